/*
 * Draws a fixed-height title bar with left, middle and right slots, each filled by a setTitle
 * method with one view, and a one-pixel line along the bottom. initLayout reads default sizes from
 * dimension resources, builds the slots and hides the bar until a slot gets a view; a posted task
 * then forces the bar's height once it has been added to a parent. Clicks on a filled slot go to
 * the BarClickListener, and the enable, get and remove methods act on a slot's first child.
 */
package garneRio.EduYunClient.support.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class TitleBar extends RelativeLayout {
    public static final int DEFAULT_TITLEBAR_COLOR = Color.WHITE;
    public static final int DEFAULT_TITLEBAR_LINE_COLOR = Color.LTGRAY;
    private RelativeLayout mBarLayout;
    private RelativeLayout mLeft;
    private RelativeLayout mRight;
    private RelativeLayout mMiddle;
    private int mTitleHeight;
    private int mPadding;// titlebar的padding
    private int mMidpadding;// titlebar中间padding
    private BarClickListener barClickListener;
    private View mLine;

    public interface BarClickListener {
        void onClickLeft();

        void onClickRight();

        void onClickMiddle();
    }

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

    /**
     * 父布局修正titlebar高度
     */
    private Runnable mTitlebarFitRun = new Runnable() {

        @Override
        public void run() {
            // Runs later from the message queue, when the bar may already have params from its
            // parent; their height is replaced with mTitleHeight and their width kept.
            ViewGroup.LayoutParams params = getLayoutParams();
            // No parent params yet, so the bar gets its own, full width and mTitleHeight tall.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTitleHeight);
                setLayoutParams(params);
            } else {
                params.height = mTitleHeight;
                setLayoutParams(params);
            }
        }
    };

    /**
     * 设置默认大小
     */
    private void setDefaultSize(Context context) {
        // Pixel offsets truncate each dimension to whole pixels; mMidpadding is both the width of
        // each side container and the middle slot's side margin.
        Resources resources = context.getResources();
        mTitleHeight = resources.getDimensionPixelOffset(R.dimen.defauleTitleHeight);
        mPadding = resources.getDimensionPixelOffset(R.dimen.defauleTitlePadding);
        mMidpadding = resources.getDimensionPixelOffset(R.dimen.common_dp_80);
    }

    /**
     * The default background goes through super.setBackgroundColor because the override also
     * colors mLine, which does not exist until the end of this method.
     */
    private void initLayout() {
        setDefaultSize(getContext());
        // Queued rather than run now, so it sees the params the bar gets when a parent adds it.
        post(mTitlebarFitRun);
        // 默认隐藏
        setVisibility(View.GONE);
        // 默认白色背景
        super.setBackgroundColor(DEFAULT_TITLEBAR_COLOR);
        // 增加覆盖titlebar的view
        mBarLayout = new RelativeLayout(getContext());
        // mBarLayout holds the three slots, while the line is added straight to the TitleBar, so
        // setTitleVisibility never hides the line.
        addView(mBarLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 中间布局
        mMiddle = new RelativeLayout(getContext());
        // The middle slot fills the bar minus mMidpadding on each side, leaving room for the two
        // side containers.
        RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        midLayoutParams.leftMargin = mMidpadding;
        midLayoutParams.rightMargin = mMidpadding;
        mBarLayout.addView(mMiddle, midLayoutParams);
        mMiddle.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // A click on an empty slot, or with no listener set, is dropped; the left and
                // right slots follow the same rule.
                if (mMiddle.getChildCount() > 0 && barClickListener != null) {
                    barClickListener.onClickMiddle();
                }
            }
        });
        // 左边布局
        mLeft = new RelativeLayout(getContext());
        // Padding on both sides leaves mMidpadding - 2 * mPadding for the left view, for example
        // 240 - 2 * 30 = 180, which getLeftMaxWidth returns.
        mLeft.setPadding(mPadding, 0, mPadding, 0);
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getContext());
        // A fixed-width wrapper at the bar's left edge; mLeft wraps its content inside it, so its
        // click area is the left view plus padding, at full height.
        mBarLayout.addView(layout, new RelativeLayout.LayoutParams(mMidpadding, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(mLeft, leftLayoutParams);
        mLeft.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mLeft.getChildCount() > 0 && barClickListener != null) {
                    barClickListener.onClickLeft();
                }
            }
        });
        // 右边布局
        mRight = new RelativeLayout(getContext());
        mRight.setPadding(mPadding, 0, mPadding, 0);
        RelativeLayout rlayout = new RelativeLayout(getContext());
        // The wrapper is pinned to the bar's right edge and mRight to the right inside it, so the
        // right view hugs the edge.
        RelativeLayout.LayoutParams rrparams = new RelativeLayout.LayoutParams(mMidpadding, RelativeLayout.LayoutParams.MATCH_PARENT);
        rrparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBarLayout.addView(rlayout, rrparams);
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlayout.addView(mRight, rightLayoutParams);
        mRight.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mRight.getChildCount() > 0 && barClickListener != null) {
                    barClickListener.onClickRight();
                }
            }
        });
        // 底部line 1px 设置颜色为一个分割线灰色
        mLine = new View(getContext());
        mLine.setBackgroundColor(DEFAULT_TITLEBAR_LINE_COLOR);
        // One pixel high, aligned to the bottom and added after mBarLayout, so it is drawn over
        // the slots.
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mLine, lineLayoutParams);
    }

    /**
     * Screen width minus both side containers; for example, a 1080-pixel screen with an
     * mMidpadding of 240 gives 1080 - 480 = 600.
     */
    public int getMidMaxWidth() {
        return ScreenlUtil.getScreenWidth(getContext()) - 2 * mMidpadding;
    }

    public int getLeftMaxWidth() {
        return mMidpadding - 2 * mPadding;
    }


    /**
     * Paints the bottom line in the bar's own color, so it blends into the bar.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        setBackgroundColor(color, color);
    }

    public void setBackgroundColor(@ColorInt int color, int linecolor) {
        super.setBackgroundColor(color);
        mLine.setBackgroundColor(linecolor);
    }

    public void resetBackgroundColor() {
        setBackgroundColor(DEFAULT_TITLEBAR_COLOR, DEFAULT_TITLEBAR_LINE_COLOR);
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    /**
     * Replaces whatever the slot held; a non-null view also shows the whole bar, which starts
     * GONE, while null only empties the slot and leaves visibility unchanged.
     */
    public void setTitleLeft(View view) {
        mLeft.removeAllViews();
        if (view != null) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mLeft.addView(view, layoutParams);
        }
    }

    public void setTitleRight(View view) {
        mRight.removeAllViews();
        if (view != null) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mRight.addView(view, layoutParams);
        }
    }

    public void setTitleMiddle(View view) {
        mMiddle.removeAllViews();
        if (view != null) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            // Unlike the side slots, the middle view spans the slot's full width and is centered
            // both ways.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mMiddle.addView(view, layoutParams);
        }
    }

    /**
     * Only toggles mBarLayout, so the TitleBar itself and its bottom line stay visible.
     */
    public void setTitleVisibility(int visibility) {
        mBarLayout.setVisibility(visibility);
    }

    public void setBarClickListener(BarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }

    /**
     * Sets both the current view and its container; a disabled container still takes touches but
     * fires no click, so onClickLeft stops. A view added later starts enabled while the container
     * keeps this state.
     */
    public void setLeftEnabled(boolean enabled) {
        View view = mLeft.getChildAt(0);
        if (view != null) {
            view.setEnabled(enabled);
        }
        mLeft.setEnabled(enabled);
    }

    public void setRightEnabled(boolean enabled) {
        View view = mRight.getChildAt(0);
        if (view != null) {
            view.setEnabled(enabled);
        }
        mRight.setEnabled(enabled);
    }

    public void setMidEnabled(boolean enabled) {
        View view = mMiddle.getChildAt(0);
        if (view != null) {
            view.setEnabled(enabled);
        }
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
     * Empties the slot without hiding the bar.
     */
    public void removeLeft() {
        mLeft.removeAllViews();
    }

    public void removeRight() {
        mRight.removeAllViews();
    }

    public void removeMid() {
        mMiddle.removeAllViews();
    }


    /**
     * Returns null when the slot is empty.
     */
    public View getRightView() {
        return mRight.getChildAt(0);
    }

    public View getLeftView() {
        return mLeft.getChildAt(0);
    }

    public View getMidView() {
        return mMiddle.getChildAt(0);
    }
}
