/*
 * Draws one line of text in a set colour and size, centred in the view, with the text, colour and
 * size read once from styled attributes in the constructor. The view shares one Paint and one Rect
 * between measuring and drawing. onMeasure and onDraw each set the paint's text size and fill the
 * rect with the text bounds before using them. Measuring sizes any side that is not fixed to the
 * text plus padding, and drawing centres the text in whatever size results.
 */
package garneRio.EduYunClient.plugin.plugin_notice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public class CustomTitleView extends View {
    private Paint mPaint;

    private String mTitleText;
    private int mTitleTextColor;
    private int mTitleTextSize;

    /**
     * 绘制时控制文本绘制的範围
     */
    private Rect mRect;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

         /*
         * 获得我们所定义的自定义样式属性
         */
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTitleView, defStyleAttr, 0);

        // Index 0 of the styleable array gives the text, index 1 the colour and index 2 the size
        // in pixels. A missing text becomes empty so the later length() and getTextBounds calls
        // never get null. A missing size falls back to 2 pixels.
        mTitleText = a.getString(0);
        if (mTitleText == null) {
            mTitleText = "";
        }
        mTitleTextColor = a.getColor(1, Color.BLACK);

        mTitleTextSize = a.getDimensionPixelSize(2, 2);

        // Every attribute has been copied into fields above, so the TypedArray is handed back here
        // and must not be read after this line.
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        /**
         * 设置宽度
         */
        int desired;
        // Any mode other than EXACTLY replaces the width with padding plus text-bound width; for
        // example, paddings of 10 and 10 around text 80 pixels wide give 100.
        if (widthMode != MeasureSpec.EXACTLY)// 可不设置，宽度为文本的長度
        {
            mPaint.setTextSize(mTitleTextSize);
            // mRect is filled here for measuring; onDraw fills it again before centring the text.
            mPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mRect);
            float textWidth = mRect.width();
            desired = (int) (getPaddingLeft() + textWidth + getPaddingRight());

            widthSize = desired;
        }

        /**
         * 设置高度
         */
        if (heightMode != MeasureSpec.EXACTLY)// 可不设置，高度为文本的高度
        {
            mPaint.setTextSize(mTitleTextSize);
            mPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mRect);
            // Height comes from the tight text bounds rather than font metrics, so padding 5 and 5
            // around text bounds 30 high gives a measured height of 40.
            float textHeight = mRect.height();
            desired = (int) (getPaddingTop() + textHeight + getPaddingBottom());
            heightSize = desired;
        }

        /**
         * 保存设置的宽度和高度
         */
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.TRANSPARENT);// 透明背景
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

        mPaint.setColor(mTitleTextColor);
        mPaint.setTextSize(mTitleTextSize);
        mPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mRect);
        // Integer division centres the bounds box, and the y value is a baseline, not a top. In a
        // 100 by 50 view with text bounds 80 by 30, x is 50 - 40 = 10 and the baseline is 25 + 15
        // = 40.
        canvas.drawText(mTitleText, getWidth() / 2 - mRect.width() / 2, getHeight() / 2 + mRect.height() / 2, mPaint);
    }
}
