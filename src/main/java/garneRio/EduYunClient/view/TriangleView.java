/*
 * Custom view that fills a triangle across its whole canvas in a single colour. One side of the
 * triangle lies along the edge chosen by BaseType. The opposite vertex sits on the facing edge, at
 * the fraction mVertex of that edge's length. Values come from XML attributes in initAttr, which
 * must run before init so the paint picks up the colour. The setters change values later and
 * redraw only when a value differs.
 */
package garneRio.EduYunClient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public class TriangleView extends View {

    /**
     * Opaque black.
     */
    private static final int DEFAULT_COLOR =0xff000000;
    private static final int DEFAULT_VERTEX = 50;// 顶点位置从零到100
    private BaseType mBaseType;
    private float mVertex;// 顶点比例
    private int mColor;
    // 实例化对象
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    public TriangleView(Context context) {
        super(context);
        // initAttr runs before init, because init copies mColor into the paint.
        initAttr(context, null, 0, 0);
        init();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr,0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr,defStyleRes);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
    }
    /**
     * 读取xml属性
     */
    private void  initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TriangleView, defStyleAttr,defStyleRes);
        // The attribute is read as an index into sBaseTypeArray; the default 3 selects BOTTOM.
        mBaseType=sBaseTypeArray[typedArray.getInt(R.styleable.TriangleView_baseType, 3)];
        int vertex = typedArray.getInt(R.styleable.TriangleView_vertex, DEFAULT_VERTEX);
        // Out-of-range percentages fall back to the middle instead of being clamped: 150 gives
        // 0.5, while 30 gives 0.3.
        if (vertex<0||vertex>100){
            mVertex=0.5f;
        } else {
            mVertex=(float)vertex/100;
        }
        mColor=typedArray.getColor(R.styleable.TriangleView_triangleColor, DEFAULT_COLOR);
        // A TypedArray has to be recycled once its values are read.
        typedArray.recycle();
    }

    public void setBaseType(BaseType baseType) {
        // Null is ignored, so onDraw's switch always has a type.
        if (baseType==null){
            return;
        }
        if (mBaseType!=baseType){
            mBaseType=baseType;
            invalidate();
        }
    }

    /**
     * Takes a whole percentage. Values outside 0 to 100 are ignored here, not reset to the middle
     * as initAttr does.
     */
    public void setmVertex(int percent) {
        if (percent<0||percent>100){
            return;
        }
        // Compares against the stored fraction scaled back to a percentage, so setting an
        // unchanged value does not trigger a redraw.
        if ((int)(mVertex*100)!=percent){
            mVertex=((float)percent)/100;
            invalidate();
        }
    }

    public void setColor(int color) {
        if (mColor!=color){
            mColor=color;
            mPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();//画布宽
        int height=canvas.getHeight();//画布高
        // The path is reused across draws, so it is cleared first. After reset it starts at the
        // origin, which is why LEFT and TOP need no moveTo.
        mPath.reset();
        switch (mBaseType){
            // LEFT: the base runs down the left edge from (0,0) to (0,height), and the vertex sits
            // on the right edge. E.g. height 200 with mVertex 0.25 puts it at (width, 50).
            case LEFT:
                // 移动到左下角
                mPath.lineTo(0, height);
                // 移动到右边
                mPath.lineTo(width, height*mVertex);
                break;
            case TOP:
                // 移动到右上角
                mPath.lineTo(width, 0);
                // 移动到下部
                mPath.lineTo(width*mVertex, height);
                break;
            case RIGHT:
                // Starts at the bottom-right corner so the base runs up the right edge.
                mPath.moveTo(width, height);
                // 移动到右上角
                mPath.lineTo(width, 0);
                // 移动到左边
                mPath.lineTo(0, height*mVertex);
                break;
            case BOTTOM:
                mPath.moveTo(width, height);
                // 移动到左下角
                mPath.lineTo(0, height);
                //移动到上部
                mPath.lineTo(width*mVertex, 0);
                break;
            default:
                // A type not listed here draws nothing.
                return;
        }
        // 封闭图形
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
    public enum BaseType {
        LEFT,TOP,RIGHT,BOTTOM
    }
    /**
     * initAttr indexes this array with the baseType attribute's integer, so this order decides
     * which value picks which side: 0 LEFT, 1 TOP, 2 RIGHT, 3 BOTTOM.
     */
    private static final BaseType[] sBaseTypeArray={
            BaseType.LEFT,
            BaseType.TOP,
            BaseType.RIGHT,
            BaseType.BOTTOM,
    };
}
