/*
 * Builds a loading dialog that cannot be cancelled, holding a 100dp square view with twelve petals
 * around a dark rounded background. The Builder passes direction and two colors to FlowerView,
 * which precomputes one color for each distance from the lit petal. show starts a self-reposting
 * tick that moves the lit petal one step every 80 ms and redraws. dismiss stops that tick before
 * closing the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

/**
 * 说明：加载中对话框，深色圆角底上一圈旋转的花瓣。
 * 花瓣颜色从 themeColor（当前瓣）渐变到 fadeColor（尾瓣），按 direction 顺时针或逆时针转动。
 */
public class ACProgressFlower extends Dialog {
    /**
     * 顺时针
     */
    public static final int CLOCKWISE = 100;
    /**
     * 逆时针
     */
    public static final int ANTICLOCKWISE = 101;

    /**
     * Sets the size of the color table and the rotation between petals, 360 / 12 = 30 degrees.
     */
    private static final int PETAL_COUNT = 12;
    private static final int FRAME_DELAY = 80;

    private final FlowerView mFlowerView;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        // Dialog window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFlowerView = new FlowerView(builder.context, builder.direction, builder.themeColor, builder.fadeColor);
        // 100dp scaled by display density, so at density 2 the view is 200 by 200 pixels.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, builder.context.getResources().getDisplayMetrics());
        setContentView(mFlowerView, new android.view.ViewGroup.LayoutParams(size, size));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside taps cannot close the dialog, so only dismiss ends it.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        mFlowerView.start();
    }

    @Override
    public void dismiss() {
        // Removing the pending tick first keeps it from reposting itself after the dialog closes.
        mFlowerView.stop();
        super.dismiss();
    }

    public static class Builder {
        private final Context context;
        private int direction = CLOCKWISE;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }

    private static class FlowerView extends View {
        private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mPetalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private final int[] mColors = new int[PETAL_COUNT];
        private final boolean mClockwise;
        private int mStep;
        private boolean mRunning;

        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                // A tick already queued when stop runs ends here without posting again.
                if (!mRunning) {
                    return;
                }
                // Adding PETAL_COUNT keeps the anticlockwise step non-negative: from 0 it goes to
                // (0 - 1 + 12) % 12 = 11.
                mStep = mClockwise ? (mStep + 1) % PETAL_COUNT : (mStep - 1 + PETAL_COUNT) % PETAL_COUNT;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        };

        FlowerView(Context context, int direction, int themeColor, int fadeColor) {
            super(context);
            // Any value other than ANTICLOCKWISE, including unknown ones, spins clockwise.
            mClockwise = direction != ANTICLOCKWISE;
            mBgPaint.setColor(Color.parseColor("#CC000000"));
            for (int i = 0; i < PETAL_COUNT; i++) {
                // Index 0 gets exactly themeColor and index 11 exactly fadeColor, while index 3
                // sits 3/11 of the way, about 0.27.
                float fraction = i / (float) (PETAL_COUNT - 1);
                mColors[i] = blend(themeColor, fadeColor, fraction);
            }
        }

        private static int blend(int from, int to, float fraction) {
            // Each channel is interpolated in a straight line and truncated. For example, red from
            // 255 to 64 at 0.5 gives 255 - 95.5 = 159.5, stored as 159.
            int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
            int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
            int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
            int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
            return Color.argb(a, r, g, b);
        }

        void start() {
            if (!mRunning) {
                mRunning = true;
                postDelayed(mTick, FRAME_DELAY);
            }
        }

        void stop() {
            mRunning = false;
            removeCallbacks(mTick);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float corner = Math.min(w, h) / 8;
            mRect.set(0, 0, w, h);
            canvas.drawRoundRect(mRect, corner, corner, mBgPaint);
            float cx = w / 2;
            float cy = h / 2;
            float outer = Math.min(w, h) * 0.35f;
            float inner = outer * 0.4f;
            float petalWidth = outer * 0.18f;
            // One petal rectangle stands above the center, spanning from inner to outer radius.
            // The loop rotates the canvas around the center instead of moving the rectangle, and
            // restore undoes each rotation.
            mRect.set(cx - petalWidth / 2, cy - outer, cx + petalWidth / 2, cy - inner);
            for (int i = 0; i < PETAL_COUNT; i++) {
                // 当前瓣（mStep）用主题色，其后的瓣依次渐淡
                int distance = mClockwise ? (mStep - i + PETAL_COUNT) % PETAL_COUNT : (i - mStep + PETAL_COUNT) % PETAL_COUNT;
                mPetalPaint.setColor(mColors[distance]);
                canvas.save();
                canvas.rotate(360f / PETAL_COUNT * i, cx, cy);
                canvas.drawRoundRect(mRect, petalWidth / 2, petalWidth / 2, mPetalPaint);
                canvas.restore();
            }
        }
    }
}
