/*
 * Draws one bitmap scaled to fit and centred, and turns single-finger touches into red Paths
 * stored in bitmap pixel coordinates. mMatrix maps the bitmap to the view and mInverse maps touch
 * points back; updateMatrix rebuilds both whenever the bitmap or the view size changes. onDraw and
 * createResultBitmap draw the same path list with the same paint: the first through the matrix on
 * screen, the second straight onto a full-size copy. setBitmap drops every stroke, so strokes only
 * ever belong to the current picture.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture fitted in the view and records finger strokes in picture coordinates, so
 * they land in the same place when drawn on the full picture.
 */
public class HomeworkCorrectView extends View {
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    /**
     * Strokes in drawing order; undo removes the last one.
     */
    private final List<Path> mPaths = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke under the finger; it is already in mPaths from ACTION_DOWN, so it shows and
     * counts while still being drawn.
     */
    private Path mCurrent;

    public HomeworkCorrectView(Context context) {
        this(context, null);
    }

    public HomeworkCorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaths.clear();
        mCurrent = null;
        updateMatrix();
        invalidate();
    }

    public boolean hasMarks() {
        return !mPaths.isEmpty();
    }

    public void undo() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        mPaths.clear();
        invalidate();
    }

    /**
     * @return the picture with the strokes drawn on it, or null before a picture is shown
     */
    public Bitmap createResultBitmap() {
        if (mBitmap == null) {
            return null;
        }
        // A mutable ARGB_8888 copy is needed to draw on, and leaves the shown bitmap unmarked.
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The width is taken from the current screen matrix, so the saved strokes look as thick
        // relative to the picture as they did on screen.
        mPaint.setStrokeWidth(strokeWidth());
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
        return result;
    }

    /**
     * Stroke width in picture pixels: about 3dp on screen whatever the picture's scale.
     */
    private float strokeWidth() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Worked example: a 2000 px wide picture in a 1000 px view gives scale 0.5; at density 3
        // the width is 3 * 3 / 0.5 = 18 picture pixels, shown as 9 px, which is 3dp.
        float scale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
        return 3 * getResources().getDisplayMetrics().density / scale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        mMatrix.reset();
        // Before layout, or with no bitmap, the matrix stays identity.
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view is scaled by
            // 0.5 to 1000x500 and shifted 250 px down.
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // Saving and restoring keeps the concatenated matrix from carrying over to later drawing
        // on this canvas.
        canvas.save();
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        mPaint.setStrokeWidth(strokeWidth());
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Returning false with no bitmap records no strokes and leaves the touch to other
            // views.
            return false;
        }
        float[] point = new float[]{event.getX(), event.getY()};
        // Maps view coordinates to picture pixels so strokes stay put when the picture is redrawn
        // at another scale.
        mInverse.mapPoints(point);
        // The action is not masked, so a second finger's pointer events match no case and only
        // cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new Path();
                mCurrent.moveTo(point[0], point[1]);
                mPaths.add(mCurrent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // A tap without movement still leaves a dot.
                    mCurrent.lineTo(point[0] + 0.1f, point[1] + 0.1f);
                }
                mCurrent = null;
                break;
        }
        invalidate();
        return true;
    }
}
