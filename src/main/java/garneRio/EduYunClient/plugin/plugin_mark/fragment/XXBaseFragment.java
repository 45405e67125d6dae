/*
 * Base fragment giving subclasses one lazily built loading dialog and a message helper that goes
 * through the app object.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.plugin.plugin_mark.view.ACProgressFlower;

public class XXBaseFragment extends Fragment {
    private ACProgressFlower mDialog;
    public void showLoad(){
        // Built once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if(mDialog==null){
            mDialog = new ACProgressFlower.Builder(getActivity())
                    .direction(100)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
        }
        mDialog.show();
    }
    public void dismissLoad(){
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    public boolean isloading(){
        return mDialog !=null && mDialog.isShowing();
    }

    public void showMessage(String message){
        Context context = getContext();
        // getContext is null while the fragment is detached, and the message is dropped then.
        if(context!=null) {
            EduYunClientApp.getInstance(context).showMessage(message);
        }
    }
}
