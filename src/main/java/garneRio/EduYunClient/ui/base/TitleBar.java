/*
 * Title bar built entirely in code. A fixed-height inner bar holds a middle area, a left and a
 * right area each inside a fixed-width holder, and a one-pixel bottom line. Callers fill an area
 * with setTitleLeft, setTitleMiddle or setTitleRight, which replace that area's previous content
 * and make the whole view visible, since it starts out GONE. Clicks on an area reach the single
 * BarClickListener only when the inner bar is visible and the area holds a child. Background and
 * bottom-line colors are set together through setBackgroundColor.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 标题栏
 */
public class TitleBar extends RelativeLayout {

    /**
     * Pixel height of the inner bar. It is read from resources in setDefaultSize and returned by
     * getTitleHeight.
     */
    private int mTitleHeight;
    /**
     * Horizontal padding inside the left and right areas, which getLeftMaxWidth subtracts twice.
     */
    private int mPadding;
    /**
     * Inner bar whose visibility setTitleShow toggles and the click handlers check. The outer
     * view's own visibility is separate from it.
     */
    private RelativeLayout mBarLayout;
    private RelativeLayout mMiddle;
    private RelativeLayout mLeft;
    private RelativeLayout mRight;
    private View mLine;
    /**
     * Width of the left and right holders, and also the left and right margin of the middle area,
     * so the middle never overlaps them.
     */
    private int mMidpadding;

    /**
     * java设置的默认标题栏背景颜色
     */
    public static final int DEFAULT_TITLEBAR_COLOR = 0xffffffff;
    /**
     * java设置的默认标题栏底部线条的颜色
     */
    public static final int DEFAULT_TITLEBAR_LINE_COLOR = 0xffcccccc;

    public TitleBar(Context context) {
        super(context);
        initLayout();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void setDefaultSize(Context context) {
        Resources res = context.getResources();
        mTitleHeight = res.getDimensionPixelOffset(R.dimen.defauleTitleHeight);
        mPadding = res.getDimensionPixelOffset(R.dimen.defauleTitlePadding);
        mMidpadding = res.getDimensionPixelOffset(R.dimen.common_dp_80);
    }

    private void initLayout() {
        // Must run first, because the inner bar height and the holder widths built below come from
        // the sizes it reads.
        setDefaultSize(getContext());
        // The bar stays hidden until one of the setTitle methods adds a non-null view.
        setVisibility(GONE);
        // super is called directly because the overridden setBackgroundColor also colors mLine,
        // which has not been created yet at this point.
        super.setBackgroundColor(DEFAULT_TITLEBAR_COLOR);
        mBarLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTitleHeight);
        addView(mBarLayout, params);

        mMiddle = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins equal to the holder width keep the middle between the two holders. For example,
        // a 240px margin on a 1080px-wide bar leaves 600px for the middle.
        params.rightMargin = params.leftMargin = mMidpadding;
        mBarLayout.addView(mMiddle, params);
        mMiddle.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks are ignored when setTitleShow(false) hid the inner bar or the area is
                // empty. The left and right handlers below apply the same guard.
                if (mBarLayout.getVisibility() == View.VISIBLE
                        && mMiddle.getChildCount() > 0
                        && barClickListener != null) {
                    barClickListener.onClickMiddle();
                }
            }
        });

        mLeft = new RelativeLayout(getContext());
        mLeft.setPadding(mPadding, 0, mPadding, 0);
        // The left area sits inside a holder mMidpadding wide, so its content is limited to that
        // width instead of reaching into the middle.
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(mMidpadding, LayoutParams.MATCH_PARENT);
        mBarLayout.addView(rl, cparams);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rl.addView(mLeft, params);
        mLeft.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mBarLayout.getVisibility() == View.VISIBLE
                        && mLeft.getChildCount() > 0
                        && barClickListener != null) {
                    barClickListener.onClickLeft();
                }
            }
        });

        mRight = new RelativeLayout(getContext());
        mRight.setPadding(mPadding, 0, mPadding, 0);
        rl = new RelativeLayout(getContext());
        cparams = new RelativeLayout.LayoutParams(mMidpadding, LayoutParams.MATCH_PARENT);
        // Both the holder and the area inside it align to the parent's right, so right-side
        // content sits against the right edge.
        cparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBarLayout.addView(rl, cparams);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addView(mRight, params);
        mRight.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mBarLayout.getVisibility() == View.VISIBLE
                        && mRight.getChildCount() > 0
                        && barClickListener != null) {
                    barClickListener.onClickRight();
                }
            }
        });
        mLine = new View(getContext());
        mLine.setBackgroundColor(DEFAULT_TITLEBAR_LINE_COLOR);
        // One-pixel line along the bottom of the inner bar. It is recolored by
        // setBackgroundColor(int, int).
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBarLayout.addView(mLine, params);
    }

    /**
     * 获得中间区域最大宽度
     *
     * @return
     */
    public int getMidMaxWidth() {
        // Computed from the screen width, not from this view's width, minus both side margins. For
        // example, 1080 - 2 × 240 = 600px.
        return ScreenlUtil.getScreenWidth(getContext()) - mMidpadding * 2;
    }

    /**
     * 获得左侧区域最大宽度
     *
     * @return
     */
    public int getLeftMaxWidth() {
        // Holder width minus the area's padding on both sides. For example, 240 - 2 × 30 = 180px.
        return mMidpadding - mPadding * 2;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The single color is passed as both the background and line color, so the bottom line
        // blends into the bar.
        setBackgroundColor(color, color);
    }

    /**
     * 设置背景颜色及底部线条颜色
     * @param color 背景颜色
     * @param lineColor 底部线条颜色
     */
    public void setBackgroundColor(@ColorInt int color, int lineColor){
        super.setBackgroundColor(color);
        mLine.setBackgroundColor(lineColor);
    }

    /**
     * 重置背景色
     */
    public void resetBackgroundColor() {
        // Restores the white background and grey line that initLayout sets.
        setBackgroundColor(DEFAULT_TITLEBAR_COLOR, DEFAULT_TITLEBAR_LINE_COLOR);
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    /**
     * 设置左边布局
     *
     * @param view
     */
    public void setTitleLeft(View view) {
        // Previous content is removed first, so passing null just clears the area. A non-null view
        // also makes the whole view visible.
        mLeft.removeAllViews();
        if (view != null) {
            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mLeft.addView(view, params);
        }
    }

    /**
     * 设置右边布局
     *
     * @param view
     */
    public void setTitleRight(View view) {
        mRight.removeAllViews();
        if (view != null) {
            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mRight.addView(view, params);
        }
    }

    /**
     * 设置中间布局
     *
     * @param view
     */
    public void setTitleMiddle(View view) {
        mMiddle.removeAllViews();
        if (view != null) {
            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);
            // Unlike the side areas, the middle child takes the full width, so a single-line title
            // such as newTitleTextView can center and ellipsize within it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mMiddle.addView(view, params);
        }
    }

    /**
     * 设置标题栏是否显示,但添加了view后，会自动显示出来
     *
     * @param show
     */
    public void setTitleShow(boolean show) {
        // INVISIBLE keeps the bar's height in the layout. Only the inner bar changes, not the
        // outer visibility that the setTitle methods turn on.
        mBarLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One listener shared by all three areas. While it is null, the guards in initLayout drop
     * every click.
     */
    private BarClickListener barClickListener;

    public void setBarClickListener(BarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }

    /**
     * bar bar点击事件监听接口
     */
    public interface BarClickListener {
        public abstract void onClickLeft();

        public abstract void onClickMiddle();

        public abstract void onClickRight();
    }

    /**
     * 设置左侧按钮是否可用，可用于防止按钮重复点击
     *
     * @param enabled
     */
    public void setLeftEnabled(boolean enabled) {
        View v = mLeft.getChildAt(0);//只设置第一个元素
        if (v != null)
            v.setEnabled(enabled);
        // Disabling the area itself also stops its click handler from running, and isLeftEnabled
        // reads this state.
        mLeft.setEnabled(enabled);
    }

    /**
     * 设置右侧按钮是否可用，可用于防止按钮重复点击
     *
     * @param enabled
     */
    public void setRightEnabled(boolean enabled) {
        View v = mRight.getChildAt(0);//只设置第一个元素
        if (v != null)
            v.setEnabled(enabled);
        // Same as setLeftEnabled, for the right area.
        mRight.setEnabled(enabled);
    }

    /**
     * 设置标题栏是否可用，可用于防止按钮重复点击
     *
     * @param enabled
     */
    public void setMidEnabled(boolean enabled) {
        View v = mMiddle.getChildAt(0);//只设置第一个元素
        if (v != null)
            v.setEnabled(enabled);
        mMiddle.setEnabled(enabled);
    }

    public boolean isLeftEnabled() {
        return mLeft.isEnabled();
    }

    public boolean isRightEnabled() {
        return mRight.isEnabled();
    }

    public boolean isMidEnabled() {
        return mMiddle.isEnabled();
    }

    /**
     * 清除左侧view
     */
    public void removeLeft() {
        // Leaves the view's visibility unchanged, so the bar stays shown even if every area ends
        // up empty.
        mLeft.removeAllViews();
    }

    /**
     * 清除右侧view
     */
    public void removeRight() {
        mRight.removeAllViews();
    }

    /**
     * 清除中间标题
     */
    public void removeMid() {
        mMiddle.removeAllViews();
    }

    /**
     * 获得右侧view
     *
     * @return
     */
    public View getRightView() {
        // Returns null when the right area is empty.
        return mRight.getChildAt(0);
    }

    /**
     * 获得左侧view
     *
     * @return
     */
    public View getLeftView() {
        return mLeft.getChildAt(0);
    }

    /**
     * 获得中间标题view
     *
     * @return
     */
    public View getMidView() {
        return mMiddle.getChildAt(0);
    }

    /**
     * 标题框专用
     *
     * @param context
     * @return
     */
    public static TextView newTitleTextView(Context context) {
        Resources mRes = context.getResources();
        TextView mTitleView = new TextView(context);
        mTitleView.setTextColor(mRes.getColor(R.color.app_titleBar_text_color));
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setMaxLines(1);
        // One line with a trailing ellipsis, so a long title is cut to fit the middle area.
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimensionPixelSize(R.dimen.title_textsize));
        return mTitleView;
    }

    /**
     * 标题栏副控件，如：筛选之类的
     *
     * @param context
     * @return
     */
    public static TextView newSecondaryTitleTextView(Context context) {
        Resources mRes = context.getResources();
        TextView mTitleView = new TextView(context);
        // A color state list plus duplicateParentState lets the text color follow the state, such
        // as enabled, of the area the view is placed in.
        ColorStateList mColorStateList = mRes.getColorStateList(R.color.titlebar_text_color);
        mTitleView.setTextColor(mColorStateList);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setDuplicateParentStateEnabled(true);
        mTitleView.setMaxLines(1);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimensionPixelSize(R.dimen.medium_textsize));
        return mTitleView;
    }
}
