/*
 * Root view for screens with a title: a relative layout with a filler view, as tall as the
 * navigation bar, pinned to the bottom. Over it sits a vertical linear layout holding a title bar
 * followed by the caller's content. Only the two constructors that take a resource or a view build
 * this structure; the context-only constructor builds none of it. Most other methods pass straight
 * through to the title bar, so they depend on one of those two constructors.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class BaseLayout extends RelativeLayout {
    private TitleBar mTitlebar;
    private View mNavBarView;
    private LinearLayout mMainLayout;

    public BaseLayout(Context context, int resource) {
        super(context);
        addMainLayout();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against mMainLayout with attachToRoot false: the XML root gets LinearLayout
        // params, but initLayout adds it later, after the title bar.
        View layout = inflater.inflate(resource, mMainLayout, false);
        initLayout(layout);
    }

    public BaseLayout(Context context, View layout) {
        super(context);
        addMainLayout();
        initLayout(layout);
    }

    public BaseLayout(Context context) {
        super(context);
    }

    private void addMainLayout() {
        Context ctx = getContext();
        // Bottom filler, as tall as the navigation bar and painted in the body background colour.
        mNavBarView = new View(ctx);
        mNavBarView.setBackgroundColor(ctx.getResources().getColor(R.color.app_body_background));
        int navBarHeight = ScreenlUtil.getNavBarHeight(ctx);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, navBarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mNavBarView, layoutParams);

        // Added after the filler so it draws on top of it, and set to match the parent so it fills
        // the whole layout.
        mMainLayout = new LinearLayout(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mMainLayout, layoutParams);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public TitleBar getTitleBar() {
        return mTitlebar;
    }

    public int getTitleBarMidMaxWidth(){
        return mTitlebar.getMidMaxWidth();
    }

    /**
     * BaseTitleActivity shrinks left and right title text to fit this width.
     */
    public int getTitleBarLeftMaxWidth(){
        return mTitlebar.getLeftMaxWidth();
    }

    private void initLayout(View layout) {
        Context context = getContext();
        setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        // The title bar is added first so it sits at the top of the vertical list, above the
        // content.
        mTitlebar = new TitleBar(context);
        mMainLayout.addView(mTitlebar);
        // Keeps the content's own LinearLayout params, as set by inflation into mMainLayout; other
        // or missing params are replaced with match-parent in both directions.
        if (layout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            mMainLayout.addView(layout);
        } else {
            mMainLayout.addView(layout,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setTitleLeft(View left) {
        mTitlebar.setTitleLeft(left);
    }

    public void setTitleRight(View right) {
        mTitlebar.setTitleRight(right);
    }

    public void setTitleMiddle(View middle) {
        mTitlebar.setTitleMiddle(middle);
    }

    public void setBarClickListener(TitleBar.BarClickListener barClickListener) {
        mTitlebar.setBarClickListener(barClickListener);
    }

    public void setLeftEnabled(boolean enable) {
        mTitlebar.setLeftEnabled(enable);
    }

    public void setRightEnabled(boolean enable) {
        mTitlebar.setRightEnabled(enable);
    }

    public void setMidEnabled(boolean enable) {
        mTitlebar.setMidEnabled(enable);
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

    public void removeLeft() {
        mTitlebar.setTitleLeft(null);
    }

    public void removeRight() {
        mTitlebar.setTitleRight(null);
    }

    public void removeMid() {
        mTitlebar.setTitleMiddle(null);
    }

    public void setTitleBarBackground(int color) {
        mTitlebar.setBackgroundColor(color);
    }

    public void setTitleVisibility(int visible) {
        mTitlebar.setVisibility(visible);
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
}
