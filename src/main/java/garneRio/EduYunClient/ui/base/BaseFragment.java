/*
 * Fragment base that passes loading-dialog calls to the host activity when it is a BaseActivity
 * and shows messages through the app instance; with no such host or context the calls do nothing
 * and isloading returns false.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import garneRio.EduYunClient.EduYunClientApp;

public class BaseFragment extends Fragment {
    /**
     * Always uses the activity's default task id 0.
     */
    public void showLoad() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoad();
        }
    }

    public void dismissLoad() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoad();
        }
    }


    public boolean isloading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isloading();
        }
        return false;
    }

    public void showMessage(String text) {
        Context context = getContext();
        if (context != null) {
            EduYunClientApp.getInstance(context).showMessage(text);
        }
    }
}
