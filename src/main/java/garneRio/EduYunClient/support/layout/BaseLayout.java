/*
 * Builds a screen frame: a white strip the height of the status bar at the top, a strip the height
 * of the navigation bar at the bottom, and over both a vertical LinearLayout holding a TitleBar
 * followed by the body view. The two body constructors first create the strips and the column,
 * then add the title bar and the body. Most public methods forward to the title bar.
 */
package garneRio.EduYunClient.support.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class BaseLayout extends RelativeLayout {
    // 默认的titlebar
    private TitleBar mTitlebar;
    private LinearLayout mMainLayout;

    private View mNavBarView;
    private View mStateBarView;

    public int getTitleBarMidMaxWidth() {
        return mTitlebar.getMidMaxWidth();
    }

    public int getTitleBarLeftMaxWidth() {
        return mTitlebar.getLeftMaxWidth();
    }

    private static TitleBar newTitlebar(Context context) {
        return new TitleBar(context);
    }

    /**
     * Inflates bodyLayout against the column without attaching it, so the body gets LinearLayout
     * params from its XML root.
     */
    public BaseLayout(Context context, int bodyLayout, boolean navColorLight) {
        super(context);
        addMainLayout(navColorLight);
        View v = LayoutInflater.from(context).inflate(bodyLayout, mMainLayout, false);
        initLayout(v);
    }


    public BaseLayout(Context context, View bodyView, boolean navColorLight) {
        super(context);
        addMainLayout(navColorLight);
        initLayout(bodyView);
    }

    /**
     * The column is added after both strips, so it is drawn over them; only when navColorLight is
     * true does it fit system windows and pad its content away from the bars.
     */
    private void addMainLayout(boolean navColorLight) {
        Context context = getContext();
        mStateBarView = new View(context);
        mStateBarView.setBackgroundColor(Color.WHITE);
        addView(mStateBarView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenlUtil.getStatusBarHeight(context)));
        mNavBarView = new View(context);
        mNavBarView.setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenlUtil.getNavBarHeight(context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mNavBarView, params);
        mMainLayout = new LinearLayout(getContext());
        addView(mMainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if(navColorLight){
            mMainLayout.setFitsSystemWindows(true);
        }
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The title bar is added first so it sits above the body in the vertical column.
     */
    private void initLayout(View bodyView) {
        Context context = getContext();
        setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        mTitlebar = newTitlebar(context);
        mMainLayout.addView(mTitlebar);
        // Params from an inflated XML root are kept; any other body view, including one with no
        // params, is stretched to fill the column.
        if (bodyView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            mMainLayout.addView(bodyView);
        } else {
            mMainLayout.addView(bodyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds neither the strips nor the title bar, so the title bar methods here need one of the
     * other constructors.
     */
    public BaseLayout(Context context) {
        super(context);
    }

    /**
     * Also recolors the status strip to match the bar; TitleBar's single-color override paints its
     * bottom line in the same color.
     */
    public void setTitleBarBackground(int color) {
        mStateBarView.setBackgroundColor(color);
        mTitlebar.setBackgroundColor(color);
    }

    public TitleBar getTitleBar() {
        return mTitlebar;
    }

    public void setTitleLeft(View view) {
        mTitlebar.setTitleLeft(view);
    }

    public void setTitleRight(View view) {
        mTitlebar.setTitleRight(view);
    }

    public void setTitleMiddle(View view) {
        mTitlebar.setTitleMiddle(view);
    }

    public void setBarClickListener(TitleBar.BarClickListener barClickListener) {
        mTitlebar.setBarClickListener(barClickListener);
    }

    public void setLeftEnabled(boolean enabled) {
        mTitlebar.setLeftEnabled(enabled);
    }

    public void setRightEnabled(boolean enabled) {
        mTitlebar.setRightEnabled(enabled);
    }

    public void setMidEnabled(boolean enabled) {
        mTitlebar.setMidEnabled(enabled);
    }

    public boolean isLeftEnabled() {
        return mTitlebar.isLeftEnabled();
    }

    public boolean isRightEnabled() {
        return mTitlebar.isRightEnabled();
    }

    public boolean isMidEnabled() {
        return mTitlebar.isMidEnabled();
    }

    /**
     * Clearing through setTitleLeft(null) leaves the title bar's visibility as it was.
     */
    public void removeLeft() {
        mTitlebar.setTitleLeft(null);
    }

    public void removeRight() {
        mTitlebar.setTitleRight(null);
    }

    public void removeMid() {
        mTitlebar.setTitleMiddle(null);
    }


    public View getRightView() {
        return mTitlebar.getRightView();
    }

    public View getLeftView() {
        return mTitlebar.getLeftView();
    }

    public View getMidView() {
        return mTitlebar.getMidView();
    }

    /**
     * Changes the whole TitleBar, bottom line included, unlike TitleBar.setTitleVisibility, which
     * only toggles its inner bar layout.
     */
    public void setTitleVisibility(int visibility) {
        mTitlebar.setVisibility(visibility);
    }
}
