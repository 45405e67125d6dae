package garneRio.EduYunClient.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * Square crop screen: the picture fills the view and can be zoomed and dragged under a square
 * frame; the area outside the frame is dimmed. clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Space between the frame and the left and right edges, in dp.
     */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private final PhotoView mZoomImageView;
    private final int mHorizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once from dp to pixels. For example, 20 dp at density 2 gives 40 px on each
        // side.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
        mZoomImageView = new PhotoView(context);
        // Cropped to fill the view, the picture always covers the frame, whatever the drag.
        mZoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mZoomImageView.enable();
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the PhotoView, so it draws on top. A plain View that is not clickable does
        // not consume touches, so they still reach the PhotoView below.
        addView(new ClipBorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * The picture inside the frame as shown, at screen resolution.
     */
    public Bitmap clip() {
        // The view must be laid out first, because createBitmap rejects a width or height of 0.
        // The PhotoView is drawn exactly as it appears on screen.
        int width = mZoomImageView.getWidth();
        int height = mZoomImageView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mZoomImageView.draw(new Canvas(bitmap));
        int size = getFrameSize(width, height);
        // Centred the same way as in ClipBorderView, so the crop matches the drawn frame. For
        // example, 1080x1920 with 40 px padding gives size 1000, x 40 and y 460.
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    private int getFrameSize(int width, int height) {
        // The frame side is the width less the padding on both sides, limited by the height. It is
        // at least 1, so createBitmap never gets a size of 0 or less.
        return Math.max(1, Math.min(width - 2 * mHorizontalPadding, height));
    }

    /**
     * Dims everything outside the centred square and draws the square's white edge.
     */
    private class ClipBorderView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mBorderWidth;

        ClipBorderView(Context context) {
            super(context);
            // The border is one dp rounded down, but never under 1 px. For example, density 2.75
            // gives 2 px.
            mBorderWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            int size = getFrameSize(width, height);
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xAA000000);
            // Four strips that do not overlap, so the dim is even. The top and bottom strips span
            // the full width; the left and right strips span only the frame's height.
            canvas.drawRect(0, 0, width, top, mPaint);
            canvas.drawRect(0, top + size, width, height, mPaint);
            canvas.drawRect(0, top, left, top + size, mPaint);
            canvas.drawRect(left + size, top, width, top + size, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRect(left, top, left + size, top + size, mPaint);
        }
    }
}
