/*
 * FrameLayout that masks its children into a popup shape when the radius is positive. dispatchDraw
 * draws the children into an offscreen layer, then erases paths over them with a DST_OUT paint.
 * This gives quarter-circle bottom corners and removes a top strip one radius tall, except for a
 * centred pointer triangle, with rounded top corners below the strip. The radius comes from index
 * 0 of the ProblemSelectMenu styleable or from setRoundRadius.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import garneRio.EduYunClient.R;

public class ProblemSelectMenu extends FrameLayout {
    /**
     * A radius of 0 turns the masking off, so the children draw normally.
     */
    private float mRadius = 0;

    /**
     * Reused for the layer bounds and for every arc's bounding box, so each path method sets it
     * just before use.
     */
    final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    private final Paint roundPaint = new Paint();
    private final Paint mLayerPaint = new Paint();

    public ProblemSelectMenu(Context context) {
        super(context);
        init();
    }

    public ProblemSelectMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemSelectMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProblemSelectMenu(Context _context, AttributeSet _attrs, int _defStyleAttr, int _defStyleRes) {
        super(_context, _attrs, _defStyleAttr, _defStyleRes);
        initAttr(_context, _attrs, _defStyleAttr, _defStyleRes);
        init();
    }

    /**
     * Negative values are ignored, and a redraw happens only when the value changes.
     */
    public void setRoundRadius(float roundRadius) {
        if (roundRadius < 0)
            return;
        if (mRadius != roundRadius) {
            mRadius = roundRadius;
            invalidate();
        }
    }

    private void initAttr(Context _context, AttributeSet _attrs, int _defStyle, int _defStyleRes) {
        TypedArray typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.ProblemSelectMenu, _defStyle, _defStyleRes);
        mRadius = typedArray.getDimension(0, 0);
        typedArray.recycle();

    }

    private final void init() {
        setBackgroundColor(Color.TRANSPARENT);
        roundPaint.setAntiAlias(true);
        // DST_OUT clears the destination pixels under each drawn path and adds no colour of its
        // own.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mLayerPaint.setXfermode(null);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRadius > 0) {
            mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // The layer is needed so the erasing clears only the children's pixels, not whatever
            // lies behind this view; restore then composites the result.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);

            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            drawTop(canvas);

            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    //底部左角
    private void drawBottomLeft(Canvas canvas) {
        mPath.reset();
        int height = getHeight();
        // Triangle-like piece between the corner point and the arc, erased so the corner becomes a
        // quarter circle of mRadius.
        mPath.moveTo(0f, height - mRadius);
        mPath.lineTo(0, height);
        mPath.lineTo(mRadius, height);
        mRectF.set(0, height - 2 * mRadius, mRadius * 2, height);
        mPath.arcTo(mRectF, 90, 90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    //底部右角
    private void drawBottomRight(Canvas canvas) {
        mPath.reset();
        int height = getHeight();
        int width = getWidth();

        mPath.moveTo(width, height - mRadius);
        mPath.lineTo(width, height);
        mPath.lineTo(width - mRadius, height);
        mRectF.set(width - 2 * mRadius, height - 2 * mRadius, width, height);
        // Sweeps from (width - r, height) back to (width, height - r), closing the erased
        // bottom-right piece.
        mPath.arcTo(mRectF, 90, -90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    //顶部角
    private void drawTop(Canvas canvas) {
        mPath.reset();
        int width = getWidth();
        mPath.moveTo(0f, 0f);
        mPath.lineTo(width, 0);
        // Outer edge runs down the right side to 2r, and the arc curves up to (width - r, r) to
        // round the top-right corner.
        mPath.lineTo(width, 2*mRadius);
        mRectF.set(width - 2 * mRadius, mRadius, width, mRadius * 3);
        mPath.arcTo(mRectF, 0, -90);

        // Pointer notch: with width 200 and radius 20, the outline goes (115,20) to (100,0) to
        // (85,20), so the triangle above the strip is kept.
        mPath.lineTo(0.5f * width + 0.75f * mRadius, mRadius);
        mPath.lineTo(0.5f * width, 0);
        mPath.lineTo(0.5f * width - 0.75f * mRadius, mRadius);

        mPath.lineTo(mRadius, mRadius);
        mRectF.set(0, mRadius, mRadius * 2, mRadius * 3);
        // Mirrors the right-hand arc, from (r, r) down to (0, 2r), before returning to the origin.
        mPath.arcTo(mRectF, 270, -90);
        mPath.lineTo(0f, 0f);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }



}
