/*
 * Rounds the corners of a FrameLayout by clipping what its children draw and by giving its
 * background matching corners. Radii come from XML attributes in the constructor or from
 * setRoundRadius, and are kept in four per-corner fields. In dispatchDraw the children are drawn
 * into an offscreen layer. A DST_OUT paint then fills the shape outside each corner arc, erasing
 * it, before the layer is restored. The background is drawn before dispatchDraw and so outside
 * that layer, so resetRoundBackground gives it the same corner radii.
 */
package garneRio.EduYunClient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import garneRio.EduYunClient.R;

public class RoundFrameLayout extends FrameLayout {
    /**
     * Radii are in pixels and zero leaves a corner square; setRoundRadius never stores a negative
     * value.
     */
    protected float mLTRadius = 0;  //左上角圆角半径
    protected float mLBRadius = 0;  //左下角圆角半径
    protected float mRTRadius = 0;  //右上角圆角半径
    protected float mRBRadius = 0;  //右下角圆角半径

    /**
     * Stays false while the super constructor runs, so any background set there is not converted
     * before the radii are read. Every constructor sets it once the super constructor returns.
     */
    private boolean radiusInit = false;

    /**
     * Scratch rectangle shared by dispatchDraw and the corner helpers: it first bounds the layer,
     * then each helper overwrites it with the oval for its arc, so its value only holds within one
     * call.
     */
    final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    /**
     * With DST_OUT (set in init) only this paint's alpha matters, and the default Paint color is
     * opaque, so filled areas are cleared completely.
     */
    private final Paint roundPaint = new Paint();
    private final Paint mLayerPaint = new Paint();

    public RoundFrameLayout(@NonNull Context context) {
        super(context);
        // No attributes are read here, so the radii stay zero and the background call in init
        // returns at once.
        radiusInit = true;
        init();
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the radii and sets radiusInit, so init can round a background that the super
        // constructor applied from XML.
        initAttr(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Delegates with defStyleAttr 0, so no default style attribute is looked up.
     */
    public RoundFrameLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Calls super first so that getBackground returns the new drawable when
        // resetRoundBackground converts it.
        super.setBackgroundColor(color);
        resetRoundBackground();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        resetRoundBackground();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        resetRoundBackground();
    }

    /**
     * A ColorDrawable is replaced by a rounded GradientDrawable and an existing GradientDrawable
     * has its radii changed in place. Any other drawable, or no background, is left as it is.
     * Nothing happens before radiusInit is set or while all four radii are zero.
     */
    private void resetRoundBackground(){
        if (!radiusInit) return;
        if (mLTRadius  ==  0 && mLBRadius  ==  0 && mRTRadius  ==  0
                && mRBRadius  ==  0) return;
        Drawable back = getBackground();
        if (back instanceof ColorDrawable){
            ColorDrawable colorDrawable = (ColorDrawable) back;
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The color is stored fully opaque and its alpha is applied through setAlpha; for
            // example 0x80FF0000 becomes color 0xFFFF0000 with alpha 0x80.
            gradientDrawable.setColor(colorDrawable.getColor() | 0xFF000000);
            gradientDrawable.setAlpha(colorDrawable.getAlpha());
            // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left; both values of each pair are equal, so the corners are circular.
            float[] radii = new float[8];
            radii[0] = radii[1] = mLTRadius;
            radii[2] = radii[3] = mRTRadius;
            radii[4] = radii[5] = mRBRadius;
            radii[6] = radii[7] = mLBRadius;
            gradientDrawable.setCornerRadii(radii);
            // Calls the super method directly, since this class's override would run
            // resetRoundBackground again.
            super.setBackground(gradientDrawable);
        } else if (back instanceof GradientDrawable){
            // mutate gives this drawable its own state, so changing its radii doesn't alter other
            // drawables loaded from the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) back.mutate();
            float[] radii = new float[8];
            radii[0] = radii[1] = mLTRadius;
            radii[2] = radii[3] = mRTRadius;
            radii[4] = radii[5] = mRBRadius;
            radii[6] = radii[7] = mLBRadius;
            gradientDrawable.setCornerRadii(radii);
        }
    }

    /**
     * 设置圆角半径
     * @param radius 圆角半径
     */
    public void setRoundRadius(float radius){
        setRoundRadius(radius, radius, radius, radius);
    }

    /**
     * 设置圆角半径
     * @param lt 左上角
     * @param lb 左下角
     * @param rt 右上角
     * @param rb 右下角
     */
    public void setRoundRadius(float lt, float lb, float rt, float rb){
        setRoundRadius(lt, lb, rt, rb, true);
    }

    /**
     * 设置圆角半径
     * @param lt 左上角
     * @param lb 左下角
     * @param rt 右上角
     * @param rb 右下角
     * @param resetBackground 设置背景圆角
     */
    public void setRoundRadius(float lt, float lb, float rt, float rb, boolean resetBackground){
        // A negative value for any corner discards the whole call and leaves all four radii
        // unchanged.
        if (lt < 0 || lb < 0 || rt < 0 || rb < 0) return;
        // Unchanged values skip both the background update and the redraw.
        if (mLTRadius != lt || mLBRadius != lb || mRTRadius != rt
                || mRBRadius != rb ){
            mLTRadius = lt;
            mLBRadius = lb;
            mRTRadius = rt;
            mRBRadius = rb;
            // With resetBackground false only the clipping of children changes; the background
            // keeps its previous corners.
            if (resetBackground) resetRoundBackground();
            invalidate();
        }
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout, defStyleAttr, defStyleRes);
        // allRadius (default 0) seeds all four corners, and each per-corner attribute overrides it
        // only when present. For example, allRadius 8dp with leftTopRadius 0dp gives a square
        // top-left corner and 8dp elsewhere. getDimension returns pixels.
        mLTRadius = mLBRadius = mRTRadius = mRBRadius
                = typedArray.getDimension(R.styleable.RoundFrameLayout_allRadius, 0);
        mLTRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_leftTopRadius, mLTRadius);
        mLBRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_leftBottomRadius, mLBRadius);
        mRTRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_rightTopRadius, mRTRadius);
        mRBRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_rightBottomRadius, mRBRadius);
        typedArray.recycle();
        radiusInit = true;
    }

    private void init(){
        roundPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so a filled corner
        // path erases what the children drew there.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        //图层paint，用于添加临时图层；
        mLayerPaint.setXfermode(null);
        // Converts any background the super constructor set from XML, now that the radii are
        // known.
        resetRoundBackground();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // The layer spans the view's size.
        int width = getWidth();
        int height = getHeight();
        mRectF.set(0, 0, width, height);
        // Children render into an offscreen layer the size of the view, so DST_OUT clears only
        // that layer and not whatever lies beneath the view on the canvas.
        canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // A corner with radius zero is skipped and stays square.
        if (mLTRadius  >  0){   //左上
            drawTopLeft(mLTRadius, canvas, paddingLeft, paddingTop);
        }
        if (mLBRadius  >  0){   //左下
            drawBottomLeft(mLBRadius, canvas, height, paddingLeft, paddingBottom);
        }
        if (mRTRadius  >  0){   //右上
            drawTopRight(mRTRadius, canvas, width, paddingTop, paddingRight);
        }
        if (mRBRadius  >  0){   //右下
            drawBottomRight(mRBRadius, canvas, width, height, paddingRight, paddingBottom);
        }
        // restore composites the layer, with its erased corners, back onto the canvas.
        canvas.restore();
    }

    /**
     * Erases the region between the view's top-left edges and a quarter circle whose ends sit on
     * the padded edges. With padding 10 and radius 20 the shape runs (10,30), (0,30), (0,0),
     * (30,0), (30,10), then arcs around centre (30,30) back to (10,30). The conditional lineTo
     * calls only add the vertices that padding creates.
     */
    private void drawTopLeft(float radius, Canvas canvas, int paddingLeft, int paddingTop) {
        mPath.reset();
        float left = paddingLeft;
        float right = left + radius;
        float top = paddingTop;
        float bottom = top + radius;
        mPath.moveTo(left, bottom);
        if (paddingLeft > 0)    mPath.lineTo(0, bottom);
        mPath.lineTo(0, 0);
        mPath.lineTo(right, 0);
        if (paddingTop > 0)    mPath.lineTo(right, top);
        mRectF.set(left, top, right + radius, bottom + radius);
        // Android angles grow clockwise from the positive x axis, so starting at -90 and sweeping
        // -90 runs from the arc's top point to its left point.
        mPath.arcTo(mRectF, -90f, -90f);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Top-right counterpart, inset by paddingTop and paddingRight and extended to the view's top
     * and right edges.
     */
    private void drawTopRight(float radius, Canvas canvas, int width, int paddingTop, int paddingRight) {
        mPath.reset();
        float top = paddingTop;
        float bottom = top + radius;
        float right = width - paddingRight;
        float left = right - radius;
        mPath.moveTo(left, top);
        if (paddingTop > 0)  mPath.lineTo(left, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width, bottom);
        if (paddingRight > 0)    mPath.lineTo(right, bottom);
        mRectF.set(left - radius, top, right, bottom + radius);
        // Starts at the arc's right point (right, top + radius) and sweeps counter-clockwise to
        // its top point (left, top), where the path began.
        mPath.arcTo(mRectF, 0f, -90f);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Bottom-left counterpart, inset by paddingLeft and paddingBottom and extended to the view's
     * left and bottom edges.
     */
    private void drawBottomLeft(float radius, Canvas canvas, int height, int paddingLeft, int paddingBottom) {
        mPath.reset();
        float left = paddingLeft;
        float right = left + radius;
        float bottom = height - paddingBottom;
        float top = bottom - radius;
        mPath.moveTo(left, top);
        if (paddingLeft > 0)  mPath.lineTo(0, top);
        mPath.lineTo(0, height);
        mPath.lineTo(right, height);
        if (paddingBottom > 0)    mPath.lineTo(right, bottom);
        mRectF.set(left, top - radius, right + radius, bottom);
        // Sweeps clockwise from the arc's bottom point (right, bottom) to its left point (left,
        // top), where the path began.
        mPath.arcTo(mRectF, 90f, 90f);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Bottom-right counterpart, inset by paddingRight and paddingBottom and extended to the view's
     * right and bottom edges.
     */
    private void drawBottomRight(float radius, Canvas canvas, int width, int height, int paddingRight, int paddingBottom) {
        mPath.reset();
        float right = width - paddingRight;
        float left = right - radius;
        float bottom = height - paddingBottom;
        float top = bottom - radius;
        mPath.moveTo(left, bottom);
        if (paddingBottom > 0)    mPath.lineTo(left, height);
        mPath.lineTo(width, height);
        mPath.lineTo(width, top);
        if (paddingRight > 0)   mPath.lineTo(right, top);
        mRectF.set(left - radius, top - radius, right, bottom);
        // Sweeps clockwise from the arc's right point (right, top) to its bottom point (left,
        // bottom), where the path began.
        mPath.arcTo(mRectF, 0f, 90f);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
}
