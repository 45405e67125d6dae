/*
 * Turns an auto-complete text view into a tap-only dropdown. It removes key input and the cursor
 * and always allows filtering. Each short tap then toggles the dropdown, tracked in isPopup, with
 * an empty-string filter to list every item. Item clicks are routed through itself to
 * onItemChosen, which reports the position to the listener. isPopup is reset on focus loss and
 * after a pick so the next tap opens the list again.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

/**
 * 说明：不可输入的下拉选择框。点一下展开全部选项（不按已显示文字过滤），再点收起；
 * 选中后文字换成该项，并回调 onItemClickListener.onClick(位置)。
 * 适配器需同时是 ListAdapter 和 Filterable（如 SpinnerAdapter）。
 */
public class BetterSpinner extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener {

    public interface onItemClickListener {
        void onClick(int position);
    }

    /**
     * In milliseconds; a press at least this long does not toggle the dropdown.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;
    /**
     * The view's own record of whether it opened the dropdown, used to decide open or close on the
     * next tap.
     */
    private boolean isPopup;
    private onItemClickListener mItemClickListener;

    public BetterSpinner(Context context) {
        super(context);
        init();
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A null key listener makes the text non-editable.
        setKeyListener(null);
        setCursorVisible(false);
        // The super call registers this view with AutoCompleteTextView; the public setter below
        // takes a different listener type and only stores it.
        super.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets the dropdown open even when the text is empty.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            hideKeyboard();
        } else {
            // Focus loss closes the list, so the next tap must open it again.
            isPopup = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at 1000 ms and up at 1150 ms is 150 ms and toggles; up at 1250 ms
                // does not.
                if (System.currentTimeMillis() - startClickTime < MAX_CLICK_DURATION) {
                    if (isPopup) {
                        dismissDropDown();
                        isPopup = false;
                    } else {
                        requestFocus();
                        hideKeyboard();
                        // 空串过滤：展开时列出全部选项
                        performFiltering("", 0);
                        showDropDown();
                        isPopup = true;
                    }
                }
                break;
        }
        // The event still reaches the superclass whether or not the dropdown was toggled.
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isPopup = false;
        // The item comes from the dropdown's adapter view at the clicked position.
        onItemChosen(position, parent.getItemAtPosition(position));
    }

    /**
     * 选中一项后的回调，子类可按选项对象回调
     */
    protected void onItemChosen(int position, Object item) {
        if (mItemClickListener != null) {
            mItemClickListener.onClick(position);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
