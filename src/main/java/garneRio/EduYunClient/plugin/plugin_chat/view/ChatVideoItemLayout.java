/*
 * Clips its children into a chat-bubble shape, with two rounded corners on one side and a narrowed
 * edge carrying a triangular tail on the other. When the radius is positive, dispatchDraw renders
 * the children into an offscreen layer and then paints mask paths with a DST_OUT paint. Those
 * paths erase the children's pixels, and restoring the canvas composites the result. mIsSend
 * selects the side: sent bubbles round the left corners and put the tail on the right, and
 * received bubbles mirror this. The radius comes from XML or setRoundRadius, and a radius of zero
 * draws the children unclipped.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import garneRio.EduYunClient.R;

public class ChatVideoItemLayout extends FrameLayout {

    private boolean mIsSend;
    private float mRadius = 0;
    /**
     * This rect is shared scratch space. dispatchDraw sets it to the layer bounds and each draw
     * method then overwrites it with arc bounds, so its value never carries between steps.
     */
    final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    private final Paint roundPaint = new Paint();
    private final Paint mLayerPaint = new Paint();

    /**
     * This constructor skips initAttr, so mRadius stays 0 and mIsSend stays false (the received
     * layout) until setRoundRadius is called.
     */
    public ChatVideoItemLayout(Context context) {
        super(context);
        init();
    }

    public ChatVideoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVideoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatVideoItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setRoundRadius(float radius) {
        // Negative radii are ignored, and setting the current value again skips the redraw.
        if (radius < 0) {
            return;
        }

        if (this.mRadius != radius) {
            this.mRadius = radius;

            invalidate();
        }
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatVideoItemLayout, defStyleAttr, defStyle);

        // index 0: corner radius, index 1: whether the bubble is a sent message
        this.mRadius = a.getDimension(0, 0);
        this.mIsSend = a.getBoolean(1, true);

        a.recycle();
    }

    private void init() {
        setBackgroundColor(0x00000000);
        roundPaint.setAntiAlias(true);
        // With DST_OUT, wherever this paint covers, the destination alpha drops by the source
        // alpha, so an opaque path erases what the children drew there.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mLayerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRadius > 0) {
            mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());

            // The offscreen layer confines the erasing to the children's pixels; without it
            // DST_OUT would also cut through whatever the canvas already held below this view.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            if (mIsSend) {
                drawTopLeft(canvas);
                drawBottomLeft(canvas);
                drawSendRight(canvas);
            } else {
                drawTopRight(canvas);
                drawBottomRight(canvas);
                drawReceiveLeft(canvas);
            }
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    private void drawTopLeft(Canvas canvas) {
        mPath.reset();
        // This path starts at (0, R), runs to the corner and then to (R, 0), and arcs
        // counter-clockwise on the circle centred at (R, R) back to (0, R). Only the sliver
        // between the corner and the arc is erased; the bottom-left, top-right and bottom-right
        // variants mirror this.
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
        mPath.reset();
        final int h = getHeight();
        mPath.moveTo(0, h - mRadius);
        mPath.lineTo(0, h);
        mPath.lineTo(mRadius, h);
        mRectF.set(0, h - mRadius * 2, mRadius * 2, h);
        mPath.arcTo(mRectF, 90, 90);
        mPath.close();

        canvas.drawPath(mPath, roundPaint);
    }

    private void drawBottomRight(Canvas canvas) {
        mPath.reset();
        final int h = getHeight();
        final int w = getWidth();
        mPath.moveTo(w - mRadius, h);
        mPath.lineTo(w, h);
        mPath.lineTo(w, h - mRadius);
        mRectF.set(w - mRadius * 2, h - mRadius * 2, w, h);
        mPath.arcTo(mRectF, 0, 90);
        mPath.close();

        canvas.drawPath(mPath, roundPaint);
    }

    private void drawSendRight(Canvas canvas) {
        mPath.reset();
        final int w = getWidth();
        final int h = getHeight();
        // The mask erases a right strip 2R wide but keeps the bubble body out to x = w - R, with
        // rounded corners and a tail. For example, with R = 10, w = 200 and h = 100 the path runs
        // (180,0) → (200,0) → (200,100) → (180,100), then arcs to (190,90). It continues up to
        // (190,35), out to (200,27.5), back to (190,20) and up to (190,10), then arcs to (180,0).
        // The triangle with its tip on the edge is left out of the erased region, so it stays
        // visible as the tail.
        mPath.moveTo(w - mRadius * 2, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(w, h);
        mPath.lineTo(w - mRadius * 2, h);
        mRectF.set(w - mRadius * 3, h - mRadius * 2, w - mRadius, h);
        mPath.arcTo(mRectF, 90, -90);
        //下三角右顶点
        mPath.lineTo(w - mRadius, 3.5f * mRadius);
        mPath.lineTo(w, 2.75f * mRadius);
        mPath.lineTo(w - mRadius, 2f * mRadius);
        mPath.lineTo(w - mRadius, mRadius);
        mRectF.set(w - 3 * mRadius, 0, w - mRadius, mRadius * 2);
        mPath.arcTo(mRectF, 0, -90);
        mPath.close();

        canvas.drawPath(mPath, roundPaint);
    }

    private void drawReceiveLeft(Canvas canvas) {
        mPath.reset();
        final int h = getHeight();
        // Mirror image of drawSendRight: a left strip 2R wide is erased, the bubble edge sits at x
        // = R, and the tail tip touches x = 0 at y = 2.75R.
        mPath.moveTo(2*mRadius, 0);
        mPath.lineTo(0, 0);
        mPath.lineTo(0, h);
        mPath.lineTo(2*mRadius, h);
        mRectF.set(mRadius, h - mRadius * 2, 3*mRadius, h);
        mPath.arcTo(mRectF, 90, 90);
        //下三角左顶点
        mPath.lineTo(mRadius, 3.5f * mRadius);
        mPath.lineTo(0, 2.75f * mRadius);
        mPath.lineTo(mRadius, 2f * mRadius);
        mPath.lineTo(mRadius, mRadius);
        mRectF.set(mRadius, 0, 3*mRadius, mRadius * 2);
        mPath.arcTo(mRectF, 180, 90);
        mPath.close();

        canvas.drawPath(mPath, roundPaint);
    }
}
