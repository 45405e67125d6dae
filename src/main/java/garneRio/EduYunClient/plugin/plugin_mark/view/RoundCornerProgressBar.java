/*
 * Draws a pill-shaped bar inside the padding: a light grey track across the full width, then a
 * filled part whose width is the progress share of 100. setProgress clamps the value and asks for
 * a redraw, and onDraw reuses one RectF for both shapes.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 说明：圆角进度条。进度取 0~max（默认 100），底色为浅灰，进度色由 setProgressColor 设置。
 */
public class RoundCornerProgressBar extends View {
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Fixed full-scale value that setProgress clamps to, so progress is read as a percentage.
     */
    private static final float MAX = 100;
    private float mProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setColor(Color.parseColor("#4A90E2"));
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        // Negative and NaN inputs become 0, and values above 100 become 100, so 150 draws a full
        // bar.
        if (progress < 0 || Float.isNaN(progress)) {
            progress = 0;
        }
        mProgress = Math.min(progress, MAX);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A radius of half the height makes both ends full semicircles.
        float radius = height / 2;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        float progressWidth = width * mProgress / MAX;
        // For example, width 200, height 20 and progress 3 give progressWidth 6, but the fill is
        // drawn 20 wide so the round cap keeps its shape; a zero share draws no fill at all.
        if (progressWidth > 0) {
            // 进度过短时至少画出一个圆头，避免圆角变形
            mRect.right = getPaddingLeft() + Math.max(progressWidth, Math.min(height, width));
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
