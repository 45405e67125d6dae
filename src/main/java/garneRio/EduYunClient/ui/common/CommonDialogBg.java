/*
 * LinearLayout that paints a filled triangle over the top-left corner of its content. init builds
 * the path once from two dimension resources and sets the paint color. dispatchDraw draws the path
 * after the children, so it sits on top of them.
 */
package garneRio.EduYunClient.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;

/**
 * <p>描述：在AlertDialog的左上角绘制一个红色三角的指示框</p>
 */
public class CommonDialogBg extends LinearLayout {
    /**
     * Right triangle with its right angle at the view's origin. The vertical leg's length and the
     * horizontal leg's length come from separate dimensions.
     */
    private final Path mPath = new Path();
    private final Paint mRedPaint = new Paint();

    public CommonDialogBg(Context context) {
        super(context);
        init();
    }

    public CommonDialogBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonDialogBg(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CommonDialogBg(Context context, AttributeSet attrs) {
        // Delegates with a style attribute of 0, so init runs only once.
        this(context, attrs, 0);
    }

    private void init() {
        // Anti-aliasing smooths the triangle's diagonal edge.
        mRedPaint.setAntiAlias(true);
        Resources res = getContext().getResources();
        mRedPaint.setColor(res.getColor(R.color.dialog_red));
        //左上角点
        mPath.moveTo(0, 0);
        //左下角点
        mPath.lineTo(0, res.getDimensionPixelSize(R.dimen.common_dp_30));
        //右上角点
        mPath.lineTo(res.getDimensionPixelSize(R.dimen.common_dp_40), 0);

        //闭合
        mPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawPath(mPath, mRedPaint);
    }
}
