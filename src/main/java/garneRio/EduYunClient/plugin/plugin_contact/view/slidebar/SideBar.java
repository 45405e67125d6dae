/*
 * Draws 27 index labels stacked evenly down the view and maps a touch's y position to one of them.
 * onDraw and dispatchTouchEvent both derive the slot size from the height minus padding divided by
 * the label count. The choose field carries the highlighted index between them. The listener fires
 * only when the touched index changes, and lifting or cancelling clears the highlight and hides
 * the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A–Z (and #) index beside a contact list. Touching or dragging over a letter reports it
 * to the listener and shows it in the optional dialog TextView until the finger is lifted.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;// 选中的字母
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示当前触摸字母的提示框
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is excluded, so labels fill only the area between top and bottom padding; with
        // no usable height nothing is drawn.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        // Integer division. Example: 540 px usable gives 20 px slots (27 × 20 = 540); any
        // remainder stays blank at the bottom.
        int singleHeight = height / LETTERS.length;
        // Text takes 80% of a slot but never more than 12sp.
        float textSize = Math.min(singleHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits at the bottom of slot i, so letter 0 occupies the first slot.
            float yPos = getPaddingTop() + singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // The paint is reset after each letter, which is why color, typeface, anti-aliasing
            // and size are set again on every pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY() - getPaddingTop();
        final int oldChoose = choose;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // 点击y坐标所占总高度的比例 * LETTERS数组的长度 = 点击的字母下标
        final int touchedIndex = height > 0 ? (int) (y / height * LETTERS.length) : -1;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Example: height 540 and y 275 give (int)(275 / 540 × 27) = 13, which is "N"; an
                // index past the end while dragging below is ignored and the last highlight stays.
                if (oldChoose != touchedIndex && touchedIndex >= 0 && touchedIndex < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[touchedIndex]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[touchedIndex]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = touchedIndex;
                    invalidate();
                }
                break;
        }
        // Always returns true so the view keeps receiving the whole gesture, including moves and
        // the final up.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
