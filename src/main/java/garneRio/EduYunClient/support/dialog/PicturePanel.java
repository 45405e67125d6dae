/*
 * Provides a popup base for browsing a list of images. It keeps the image list, a rotation map
 * keyed by UUID and an optional change listener as protected state for subclasses. The entry point
 * is show, which does nothing for an empty list, hides the soft keyboard, and then centers the
 * popup over the parent. The page and click callbacks are empty hooks that subclasses can
 * override.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.support.bean.ImageBean;

public  class PicturePanel extends PopupWindow implements View.OnClickListener,ViewPager.OnPageChangeListener {
    protected Activity mActivity;
    protected final List<ImageBean> pictureLists;
    protected onDataChangeListener listener;
    protected final Map<UUID, Integer> pathRotate;

    public PicturePanel(Activity activity, List<ImageBean> pictureLists, Map<UUID, Integer> pathRotate){
        super(activity);
        this.mActivity = activity;
        this.pictureLists = pictureLists;
        this.pathRotate = pathRotate;
    }

    public void setOnDataChangeListener(onDataChangeListener listener){
        this.listener = listener;
    }

    public void show(View parent, int index){
        // An empty list returns before any UI work, so no blank popup appears.
        if (pictureLists.isEmpty()) return;
        //隐藏键盘
        View root = mActivity.getWindow().peekDecorView();
        // A null window token means the decor view is not attached, so there is no keyboard
        // session to close.
        if (null != root && null != root.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
        // This guard stops a repeated call from showing the same popup twice.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

    public interface onDataChangeListener {
         void onChange();
    }
}
