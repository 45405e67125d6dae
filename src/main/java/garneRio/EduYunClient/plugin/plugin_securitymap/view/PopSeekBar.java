/*
 * Draws a label above the SeekBar's thumb. Every constructor runs init, which sets up the text
 * paint and adds the label's height to the top padding. setSeekBarText stores the label and
 * redraws, and onDraw places it in that reserved strip, following the thumb and kept within the
 * view's width. A null or empty label draws nothing extra.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar that shows a text (the time of the current footprint point) above its thumb, moving
 * with it. Room for the text is added to the top padding.
 */
public class PopSeekBar extends SeekBar {
    private Paint textPaint;
    private String seekBarText;
    private int textAreaHeight;

    public PopSeekBar(Context context) {
        super(context);
        init();
    }

    public PopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Strip height is the font's full height plus a 4dp gap; e.g. top -15 and bottom 4 px at
        // density 2 give 19 + 8 = 27 px.
        textAreaHeight = fm.bottom - fm.top + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        setPadding(getPaddingLeft(), getPaddingTop() + textAreaHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setSeekBarText(String text) {
        seekBarText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(seekBarText)) {
            return;
        }
        float x;
        Drawable thumb = getThumb();
        if (thumb != null) {
            Rect bounds = thumb.getBounds();
            // SeekBar draws its thumb shifted by paddingLeft minus thumbOffset, so the same shift
            // turns the thumb's bounds into view coordinates.
            x = getPaddingLeft() - getThumbOffset() + bounds.centerX();
        } else {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            // Without a thumb, the position is estimated from progress over max across the padded
            // width; a max of 0 puts it at the left padding.
            x = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
        }
        // Keeps the whole text inside the view at both ends of the bar.
        float half = textPaint.measureText(seekBarText) / 2;
        x = Math.max(half, Math.min(getWidth() - half, x));
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Top padding includes the strip, so subtracting textAreaHeight reaches the strip's top,
        // and subtracting the negative fm.top lowers the baseline until the glyph tops meet it.
        float y = getPaddingTop() - textAreaHeight - fm.top;
        canvas.drawText(seekBarText, x, y, textPaint);
    }
}
