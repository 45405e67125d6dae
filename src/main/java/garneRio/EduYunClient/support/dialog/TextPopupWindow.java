/*
 * Builds a horizontal popup menu of text items that appears above an anchor view. It is drawn as a
 * dark bar with rounded corners and a small downward arrow centered on its bottom edge. The
 * constructor builds the row and measures its natural width. show centers the popup over the
 * anchor and stores a parameter. A tap reports the item index and that parameter, then dismisses
 * the popup. TextMenuLayout cuts the shape by erasing pixels after its children draw.
 */
package garneRio.EduYunClient.support.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ResourcesUtil;

/**
 * 用的Layout版本
 */
public class TextPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface onClickText {
        void click(int position, Object param);
    }

    /**
     * Item height in pixels, cached statically from 48dp and shared by all instances. show also
     * uses it as the offset above the anchor.
     */
    private static int viewheight;
    private final int[] mLocation = new int[2];
    private onClickText listener;
    private int viewwidth = 0;
    private Object mParam;

    public TextPopupWindow(Context context, String[] texts, onClickText listener) {
        super(context);
        // A null or empty menu throws an Error, because the divider removal below needs at least
        // one item.
        if (texts == null || texts.length == 0) {
            throw new Error("menus null");
        }
        this.listener = listener;
        LinearLayout popupLayout = new TextMenuLayout(context);
        ResourcesUtil rs = ResourcesUtil.getInstance(context);
        // This bottom padding uses the same 8 passed to get_dimen_dp for the corner radius, so the
        // text centers above the bottom strip where the arrow is cut.
        int paddingBottom = rs.get_dimen_dp_int(8);
        float textsize = rs.get_dimen_size("small_textsize");
        int textColor = Color.WHITE;
        int textDefaultBackground = 0xFF292A2A;
        int textPressBackground = 0xFF393A3A;
        int viewWidth = rs.get_dimen_dp_int(70);
        int viewHeight = getWindowHeight(context);
        int textcount = texts.length;
        for (int index = 0; index < textcount; ++index) {
            TextView menuView = getView(context, paddingBottom, textsize, textColor, textDefaultBackground, textPressBackground, viewWidth, viewHeight);
            menuView.setText(texts[index]);
            menuView.setTag(index);
            menuView.setOnClickListener(this);
            popupLayout.addView(menuView);
            View dividerView = getDividerView(context, textcount, 0xFF5D6160, viewHeight);
            popupLayout.addView(dividerView);
        }
        // Removes the trailing divider so dividers sit only between items. For example, 3 texts
        // give 6 children, and removing index 5 leaves item, divider, item, divider, item.
        popupLayout.removeViewAt(popupLayout.getChildCount() - 1);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(popupLayout);
        setFocusable(true);
        setAnimationStyle(R.style.anim_growth_text_menu);
        // A MeasureSpec of 0 means UNSPECIFIED, so the width is the natural sum of the items and
        // dividers: for example, three 70dp items plus two 1px dividers.
        popupLayout.measure(0, 0);
        viewwidth = popupLayout.getMeasuredWidth();
    }

    private TextView getView(Context context, int bottompadding, float textsize, int textcolor, int textDefaultBackground, int textPressBackground, int viewwidth, int viewheight) {
        TextView menuView = new TextView(context);
        menuView.setPadding(0, 0, 0, bottompadding);
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        menuView.setTextColor(textcolor);
        menuView.setGravity(Gravity.CENTER);
        menuView.setSingleLine();

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(textPressBackground));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(textDefaultBackground));
        menuView.setBackgroundDrawable(stateListDrawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewwidth, viewheight);
        menuView.setLayoutParams(layoutParams);
        return menuView;
    }

    private View getDividerView(Context context, int textcount, int dividerColor, int viewheight) {
        View dividerView = new View(context);
        dividerView.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, viewheight);
        dividerView.setLayoutParams(layoutParams);
        return dividerView;
    }

    /**
     * Fills the cache lazily, so the first context passed fixes the height for all later
     * instances.
     */
    public static int getWindowHeight(Context context) {
        if (viewheight == 0) {
            viewheight = ResourcesUtil.getInstance(context).get_dimen_dp_int(48);
        }
        return viewheight;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index set in the constructor. dismiss runs even when no listener is set.
        Integer position = (Integer) v.getTag();
        if (null != position && null != listener) {
            listener.click(position, mParam);
        }
        dismiss();
    }

    public void show(View parent, Object param) {
        mParam = param;
        parent.getLocationOnScreen(mLocation);
        int startx = mLocation[0];
        // Centers the popup over the anchor. For example, an anchor at x=100 with width 200 and a
        // popup width of 140 gives 100 + (200 - 140) / 2 = 130. The result is clamped only at the
        // left screen edge.
        int centerX = (parent.getWidth() - viewwidth) / 2;
        startx += centerX;
        if (startx < 0) {
            startx = 0;
        }
        // Subtracting the item height puts the popup's bottom, and so its arrow tip, on the
        // anchor's top edge.
        showAtLocation(parent, Gravity.NO_GRAVITY, startx, mLocation[1] - viewheight);
    }


    /**
     * Every constructor ends in init, so the paints and radius are set however the layout is
     * created.
     */
    private static class TextMenuLayout extends LinearLayout {
        private final Path mPath = new Path();
        private final Paint roundPaint = new Paint();
        private final Paint mLayerPaint = new Paint();
        private float mRadius = 0;
        final RectF mRectF = new RectF();

        public TextMenuLayout(Context context) {
            super(context);
            init();
        }

        public TextMenuLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TextMenuLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public TextMenuLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
            init();
        }

        private void init() {
            setOrientation(HORIZONTAL);
            this.mRadius = ResourcesUtil.getInstance(getContext()).get_dimen_dp(8);
            roundPaint.setAntiAlias(true);
            // DST_OUT clears the destination wherever this paint draws, so the corner paths erase
            // the pixels already drawn instead of painting over them.
            roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mLayerPaint.setXfermode(null);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // Children are drawn into an offscreen layer, so the erasing affects only this
            // layout's pixels. restore then composites the shaped result.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            drawTopLeft(canvas);
            drawTopRight(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            canvas.restore();
        }

        /**
         * Erases the area between the square corner and a quarter arc of radius r, which sweeps
         * from the top point (r, 0) back to the left point (0, r).
         */
        private void drawTopLeft(Canvas canvas) {
            mPath.reset();
            mPath.moveTo(0, mRadius);
            mPath.lineTo(0, 0);
            mPath.lineTo(mRadius, 0);
            mRectF.set(0, 0, mRadius * 2, mRadius * 2);
            mPath.arcTo(mRectF, -90, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawTopRight(Canvas canvas) {
            mPath.reset();
            final int w = getWidth();
            mPath.moveTo(w - mRadius, 0);
            mPath.lineTo(w, 0);
            mPath.lineTo(w, mRadius);
            mRectF.set(w - mRadius * 2, 0, w, mRadius * 2);
            mPath.arcTo(mRectF, 0, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawBottomLeft(Canvas canvas) {
            float h = getHeight();
            float w = getWidth() / 2f;
            mPath.reset();
            // Clears a bottom strip of height r from the left edge to the center, with a diagonal
            // from (w, h) up to (w - r, h - r), where w is half the width. Together with the
            // matching right-hand strip, this leaves a downward triangle of height r.
            mPath.moveTo(0, h);
            mPath.lineTo(w, h);
            mPath.lineTo(w - mRadius, h - mRadius);
            mPath.lineTo(0, h - mRadius);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            mPath.reset();
            // The body now ends at h - r, so its bottom-left corner is rounded against an oval
            // spanning h - 3r to h - r.
            mPath.moveTo(0, h - mRadius * 2);
            mPath.lineTo(0, h - mRadius);
            mPath.lineTo(mRadius, h - mRadius);
            mRectF.set(0, h - mRadius * 3, mRadius * 2, h - mRadius);
            mPath.arcTo(mRectF, 90, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawBottomRight(Canvas canvas) {
            float h = getHeight();
            float w = getWidth();
            float w2 = w / 2f;
            mPath.reset();
            // Mirrors the left strip: the diagonal runs from (w/2 + r, h - r) down to the arrow
            // tip at (w/2, h).
            mPath.moveTo(w2 + mRadius, h - mRadius);
            mPath.lineTo(w2, h);
            mPath.lineTo(w + 0.5f, h);
            mPath.lineTo(w + 0.5f, h - mRadius);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            mPath.reset();
            // Rounds the body's bottom-right corner with an arc sweeping from (w, h - 2r) to (w -
            // r, h - r).
            mPath.moveTo(w - mRadius, h - mRadius);
            mPath.lineTo(w, h - mRadius);
            mPath.lineTo(w, h - mRadius * 2);
            mRectF.set(w - mRadius * 2, h - mRadius * 3, w, h - mRadius);
            mPath.arcTo(mRectF, 0, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }


    }
}
