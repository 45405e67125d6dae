/*
 * Each draw paints the background, then lays the recorded parts of the MediaObject across the
 * width in proportion to mMaxDuration, then the minimum-length mark, and finally checks the
 * clamped total against the maximum to notify the listener. setData and setMaxDuration redraw at
 * once; the view keeps the MediaObject it is given and reads its parts on every draw.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.util.Iterator;

import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.OnProgressChangeListener;

/**
 * 分段录像进度条：每段录像一节，段与段之间留分隔；在最短录制时长处画一条标记。
 * 总时长达到最大时长时回调一次 OnProgressChangeListener.isFinish(true)。
 * 录制中由界面定时 invalidate 重绘。
 */
public class ProgressView extends View {

    private static final int COLOR_BACKGROUND = 0x66000000;
    private static final int COLOR_PROGRESS = 0xff1bbc9b;
    private static final int COLOR_DIVIDER = 0xffffffff;
    private static final int COLOR_MIN_MARK = 0xffffffff;

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mProgressPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final Paint mMinMarkPaint = new Paint();

    private MediaObject mMediaObject;
    /** 最大录制时长(毫秒) */
    private int mMaxDuration = 10 * 1000;
    private OnProgressChangeListener mListener;
    /** 已回调过完成，时长回落到最大值以下前不再回调 */
    private boolean mFinishNotified;
    private final int mDividerWidth;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // One dp rounded to whole pixels and never below 1: density 1.5 gives 2 px, and 0.75 gives
        // 1 px.
        mDividerWidth = Math.max(1, (int) (density + 0.5f));
        mBackgroundPaint.setColor(COLOR_BACKGROUND);
        mProgressPaint.setColor(COLOR_PROGRESS);
        mDividerPaint.setColor(COLOR_DIVIDER);
        mMinMarkPaint.setColor(COLOR_MIN_MARK);
    }

    public void setData(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        // Zero or negative values are ignored, which keeps mMaxDuration, the divisor in onDraw,
        // above zero.
        if (maxDuration > 0) {
            mMaxDuration = maxDuration;
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawRect(0, 0, width, height, mBackgroundPaint);

        int total = 0;
        if (mMediaObject != null) {
            float left = 0;
            Iterator<MediaObject.MediaPart> iterator = mMediaObject.getMedaParts().iterator();
            while (iterator.hasNext()) {
                MediaObject.MediaPart part = iterator.next();
                // Negative part durations count as 0, and each part is cut so the running total
                // never passes the maximum; e.g. with a max of 10000 ms and a width of 1000 px,
                // parts of 6000 and 6000 ms are drawn 600 and 400 px wide, and any later parts are
                // skipped.
                int duration = Math.max(0, part.duration);
                if (total >= mMaxDuration) break;
                duration = Math.min(duration, mMaxDuration - total);
                total += duration;
                float right = left + duration * (float) width / mMaxDuration;
                canvas.drawRect(left, 0, right, height, mProgressPaint);
                // 段与段之间的分隔
                if (iterator.hasNext() && right - mDividerWidth > left) {
                    canvas.drawRect(right - mDividerWidth, 0, right, height, mDividerPaint);
                }
                left = right;
            }
        }

        // 最短录制时长标记
        int minDuration = MediaRecorderActivity.RECORD_TIME_MIN;
        // The mark disappears once the total reaches the minimum, and is never drawn when the
        // minimum is not below the maximum.
        if (minDuration < mMaxDuration && total < minDuration) {
            float x = minDuration * (float) width / mMaxDuration;
            canvas.drawRect(x, 0, x + mDividerWidth, height, mMinMarkPaint);
        }

        // Notification happens while drawing, so it comes with the first draw after the total
        // reaches the maximum; if the total later drops below it, mFinishNotified resets and one
        // more callback can follow.
        if (total >= mMaxDuration) {
            if (!mFinishNotified) {
                mFinishNotified = true;
                if (mListener != null) {
                    mListener.isFinish(true);
                }
            }
        } else {
            mFinishNotified = false;
        }
    }
}
