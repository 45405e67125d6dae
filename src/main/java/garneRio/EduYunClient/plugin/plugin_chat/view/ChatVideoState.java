/*
 * Draws the status overlay for a video message: a play triangle in a ring, a filling pie for
 * progress, or a bitmap for a send or download failure. Callers change it through setProgress,
 * normalState or setState, and each of these triggers a redraw that onDraw dispatches on mState.
 * setup, run from onSizeChanged, derives the ring radius from the width, and nothing is drawn
 * while that radius is zero.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public class ChatVideoState extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_SEND_FAIL = 2;
    public static final int STATE_DOWNLOAD_FAIL = 3;
    /**
     * -1 matches none of the state constants, so a new view draws nothing until a state is set.
     */
    private int mState = -1;
    private int mProgress = 0;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private final Paint mBorderPaint = new Paint();
    private static final int DEFAULT_BORDER_WIDTH = 2;
    private static final int DEFAULT_BORDER_COLOR = 0x99ffffff;
    private static final int DEFAULT_STATE_COLOR = 0xbbffffff;
    // 圆的半径
    private float radius = 0f;
    private RectF mRect = new RectF();

    public ChatVideoState(Context context) {
        super(context);
        init();
    }

    public ChatVideoState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVideoState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored with no state change, while any value from 0 to 100 also
        // switches the view into the progress state.
        if (progress >= 0 && progress <= 100) {
            mState = STATE_PROGRESS;
            mProgress = progress;
            invalidate();
        }
    }

    public void normalState() {
        // Skips the redraw when the view is already in the normal state.
        if(mState != STATE_NORMAL){
            mState = STATE_NORMAL;
            invalidate();
        }
    }

    public void setState(int state){
        // The value is not validated, and anything outside 0–3 matches no case in onDraw, so
        // nothing is drawn.
        mState = state;
        invalidate();
    }


    public int getState(){
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }

    private void init(){
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);
        mPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size));

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This check also returns for the failure states, even though their bitmap does not use
        // the radius.
        if (radius <= 0) {
            return;
        }

        switch (mState){
            // The case labels are the literal values of the STATE_ constants.
            case 0:
                float x = getWidth() / 2f;
                float y = getHeight() / 2f;
                canvas.drawCircle(x, y, radius, mBorderPaint);
                mPath.reset();
                // The play triangle is sized from the radius. With radius 30 centred at (30,30),
                // the tip is (45,30) and the back corners are (20,40) and (20,20).
                mPath.moveTo(x + radius / 2f, y);
                mPath.lineTo(x - radius / 3f, y + radius / 3f);
                mPath.lineTo(x - radius / 3f, y - radius / 3f);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                break;
            case 1:
                x = getWidth() / 2f;
                y = getHeight() / 2f;
                canvas.drawCircle(x, y, radius, mBorderPaint);
                // The pie is inset 4 px so it sits inside the 2 px ring stroke. The sweep starts
                // at 270°, which is 12 o'clock, and runs clockwise; for example progress 25 sweeps
                // 90° to 3 o'clock. useCenter = true fills it as a wedge.
                float borderWidth = radius - 4;
                mRect.set(x - borderWidth, y - borderWidth, x + borderWidth, y + borderWidth);
                canvas.drawArc(mRect, 270f, (float) mProgress * 360f / 100f, true, mPaint);
                break;
            case 2:
                // Both failure states draw the same drawable, decoded from resources on each
                // onDraw call and drawn unscaled at the view's top-left.
                canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.video_chatpage_nosend_button), 0, 0,mPaint);
                break;
            case 3:
                canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.video_chatpage_nosend_button), 0, 0,mPaint);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setup();
    }

    private void setup(){
        final int mw = getWidth();
        final int mh = getHeight();
        if (mw > 0 && mh > 0) {
            // The radius uses only the width and integer division, so a width of 61 gives 30.
            radius = mw / 2;
            float borderWidth = radius - 4;
            mRect.set(mw / 2 - borderWidth, mh / 2 - borderWidth, mw / 2 + borderWidth, mh / 2 + borderWidth);
        } else {
            // A zero width or height sets the radius to 0, and onDraw then draws nothing.
            radius = 0;
            mRect.setEmpty();
        }
        invalidate();
    }
}
