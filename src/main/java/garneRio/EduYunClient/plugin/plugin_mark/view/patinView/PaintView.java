/*
 * Shows a bitmap fitted and centred in the view and lets the user drag it, pinch-zoom it or draw
 * on it. mMatrix maps bitmap space to view space. Drag and zoom change only this matrix, while
 * stroke points are mapped through its inverse and stored in bitmap space, so finished strokes in
 * mShapes move with the picture. fitBitmap resets the matrix when the view or bitmap size changes,
 * and getBitmap composes the picture with its strokes.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * 说明：阅卷批注画板。图片按比例居中显示，可双指缩放；非画笔模式下单指拖动图片，
 * 画笔模式下单指画红色笔迹。笔迹按图片坐标保存，缩放拖动后仍贴在原处。
 * 每画完一笔，若宿主 Context 实现了 PhotoView.OnPaintUpListener，则回调带笔迹的图片。
 */
public class PaintView extends View {
    /**
     * Zoom cap, as a multiple of the fit scale.
     */
    private static final float MAX_ZOOM = 4f;
    private static final Matrix IDENTITY = new Matrix();

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();//图片到视图的变换
    /**
     * Copy of mMatrix taken at touch-down and at pinch start; each move reapplies drag or zoom to
     * this copy, so the changes do not pile up per event.
     */
    private final Matrix mSavedMatrix = new Matrix();
    private final Matrix mInvertMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<DrawShape> mShapes = new ArrayList<>();
    /**
     * Stroke in progress, kept out of mShapes until the finger lifts; null when no stroke is being
     * drawn.
     */
    private SerializablePath mCurrentPath;
    private SerializablePaint mCurrentPaint;
    private boolean mPaintMode;
    private float mStrokeWidth = 4;
    private int mPaintColor = Color.RED;
    /**
     * Scale at which the whole bitmap fits the view, used by limitScale as the lower zoom bound.
     */
    private float mFitScale = 1f;

    private int mGestureState = Constant.GestureState.NONE;
    private float mStartX, mStartY;
    private float mLastX, mLastY;
    private float mStartDistance;
    private final PointF mMidPoint = new PointF();

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置显示的图片，已画的笔迹保留；图片尺寸变化时重新居中
     */
    public void setBitmap(Bitmap bitmap) {
        // A null on either side counts as a size change, so the first bitmap refits; a same-size
        // replacement keeps the current zoom and pan.
        boolean sizeChanged = mBitmap == null || bitmap == null
                || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (sizeChanged) {
            fitBitmap();
        }
        invalidate();
    }

    /**
     * 图片连同笔迹合成的新图
     *
     * @param viewSize true 为当前视图中看到的样子（视图大小），false 为图片原始大小
     */
    public Bitmap getBitmap(boolean viewSize) {
        if (mBitmap == null) {
            return null;
        }
        Bitmap result;
        Canvas canvas;
        if (viewSize) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return null;
            }
            // View-size output applies mMatrix so the result matches the screen, blank border
            // included; the other branch draws in bitmap space at native size.
            result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.concat(mMatrix);
        } else {
            result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
        }
        drawContent(canvas);
        return result;
    }

    /**
     * 清除全部笔迹
     */
    public void clear() {
        mShapes.clear();
        mCurrentPath = null;
        invalidate();
    }

    public void setPaintMode(boolean paintMode) {
        mPaintMode = paintMode;
        // Switching mode in the middle of a gesture drops the pending stroke and any drag or zoom,
        // so the rest of that touch does nothing.
        mCurrentPath = null;
        mGestureState = Constant.GestureState.NONE;
    }

    /**
     * 笔迹在屏幕上的宽度（像素）
     */
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    /**
     * 是否画过笔迹
     */
    public boolean drawShaped() {
        return !mShapes.isEmpty();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    private void fitBitmap() {
        mMatrix.reset();
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller ratio keeps the whole bitmap visible; e.g. a 1000x500 bitmap in a 500x500
        // view gets scale 0.5, giving a 500x250 image with 125 pixels above and below.
        float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        mFitScale = scale;
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        drawContent(canvas);
        if (mCurrentPath != null) {
            canvas.drawPath(mCurrentPath, mCurrentPaint.setStrokeWidth());
        }
        canvas.restore();
    }

    /**
     * 在图片坐标系下画图片和笔迹
     */
    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        for (DrawShape shape : mShapes) {
            shape.draw(canvas, IDENTITY);
        }
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads only the x scale, which equals the y scale because every scaling in this view is
        // uniform.
        return values[Matrix.MSCALE_X];
    }

    private PointF toBitmapPoint(float x, float y) {
        // The inverse is recomputed on each call because the matrix may have changed since the
        // last one.
        mMatrix.invert(mInvertMatrix);
        float[] point = {x, y};
        mInvertMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = mLastX = event.getX();
                mStartY = mLastY = event.getY();
                mSavedMatrix.set(mMatrix);
                if (mPaintMode) {
                    startPath(event.getX(), event.getY());
                    mGestureState = Constant.GestureState.NONE;
                } else {
                    mGestureState = Constant.GestureState.DRAG;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == Constant.GestureFingers.DOUBLE) {
                    // 第二根手指按下：放弃刚开始的这一笔，改为缩放
                    mCurrentPath = null;
                    mStartDistance = PaintUtil.getDistance(event);
                    // Fingers closer than 10 pixels do not start a zoom, which keeps the ratio
                    // from dividing by a tiny distance; the stroke is dropped anyway.
                    if (mStartDistance > 10f) {
                        mSavedMatrix.set(mMatrix);
                        mMidPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        mGestureState = Constant.GestureState.ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureState == Constant.GestureState.ZOOM && event.getPointerCount() >= Constant.GestureFingers.DOUBLE) {
                    // Scale is relative to the finger distance at pinch start and is applied to
                    // the matrix saved then; e.g. start 100 and now 150 give 1.5 around the
                    // midpoint, then clamped.
                    float scale = PaintUtil.getDistance(event) / mStartDistance;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                    limitScale();
                    invalidate();
                } else if (mPaintMode && mCurrentPath != null) {
                    PointF last = toBitmapPoint(mLastX, mLastY);
                    PointF current = toBitmapPoint(event.getX(), event.getY());
                    // The previous point becomes the control point and the midpoint to the new
                    // point becomes the end, which smooths the line between touch samples.
                    mCurrentPath.quadTo(last.x, last.y, (last.x + current.x) / 2, (last.y + current.y) / 2);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                } else if (mGestureState == Constant.GestureState.DRAG) {
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the second finger ends the zoom; the finger still down neither drags nor
                // draws until the next touch-down.
                mGestureState = Constant.GestureState.NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (mPaintMode && mCurrentPath != null) {
                    PointF end = toBitmapPoint(event.getX(), event.getY());
                    // Ends the stroke at the lift point, so a tap with no moves still records a
                    // segment.
                    mCurrentPath.lineTo(end.x, end.y);
                    mShapes.add(new DrawPath(mCurrentPath, mCurrentPaint));
                    mCurrentPath = null;
                    invalidate();
                    // The listener is looked up on the hosting Context and receives the picture
                    // with its strokes at native size after each finished stroke.
                    if (getContext() instanceof PhotoView.OnPaintUpListener) {
                        ((PhotoView.OnPaintUpListener) getContext()).onPaintUp(getBitmap(false));
                    }
                }
                mGestureState = Constant.GestureState.NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mCurrentPath = null;
                mGestureState = Constant.GestureState.NONE;
                invalidate();
                break;
        }
        return true;
    }

    private void startPath(float x, float y) {
        PointF start = toBitmapPoint(x, y);
        mCurrentPath = new SerializablePath();
        mCurrentPath.moveTo(start.x, start.y);
        mCurrentPaint = new SerializablePaint();
        mCurrentPaint.setColor(mPaintColor);
        mCurrentPaint.setStyle(Paint.Style.STROKE);
        mCurrentPaint.setStrokeCap(Paint.Cap.ROUND);
        mCurrentPaint.setStrokeJoin(Paint.Join.ROUND);
        // 线宽换算到图片坐标，使屏幕上看到的宽度与设置一致
        mCurrentPaint.setStrokeWidth(mStrokeWidth / getCurrentScale());
    }

    /**
     * 缩放限制在适配大小的 1~MAX_ZOOM 倍之间
     */
    private void limitScale() {
        float current = getCurrentScale();
        float min = mFitScale;
        float max = mFitScale * MAX_ZOOM;
        // The correction is applied around the last pinch midpoint; e.g. with a fit scale of 0.5
        // and a current scale of 0.4, it multiplies by 1.25 to land exactly on the bound.
        if (current < min) {
            mMatrix.postScale(min / current, min / current, mMidPoint.x, mMidPoint.y);
        } else if (current > max) {
            mMatrix.postScale(max / current, max / current, mMidPoint.x, mMidPoint.y);
        }
    }
}
