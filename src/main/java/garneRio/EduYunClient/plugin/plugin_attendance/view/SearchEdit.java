/*
 * Extends EditText with a clickable right-hand compound drawable, a hint that hides while the
 * field has focus, and a focus helper that moves the cursor to the end and opens the keyboard. The
 * view registers itself as its own focus listener and text watcher. A focus listener set from
 * outside is stored and called after the hint handling. A tap counts as an icon click only when
 * both the press and the release land in the square at the right edge.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SearchEdit extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public SearchEdit(Context context) {
        super(context);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private Drawable mRightIcon;
    private int mRightIconRes;

    /**
     * Run by every constructor: it records the current hint so it can be restored, sizes the right
     * drawable to its intrinsic bounds, and hooks up the focus and text callbacks.
     */
    private void initView() {
        // Reads the hint in the constructor; a view without a hint keeps null.
        mHintStr = getHint() == null ? null : getHint().toString();
        mRightIcon = getCompoundDrawables()[2];
        if (mRightIcon != null) {
            mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
        }
        // super is used because this class overrides setOnFocusChangeListener to store outside
        // listeners instead of registering them.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * Returns false without doing anything when the view already has focus; otherwise, on success,
     * it puts the cursor after the last character and asks the input method to show the keyboard.
     */
    public boolean requestFocusEx() {
        if (!hasFocus()) {
            boolean f = super.requestFocus();
            if (f) {
                Editable text = getText();
                if (!TextUtils.isEmpty(text)) {
                    setSelection(text.length());
                }
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(this, 2);
            }
            return f;
        }
        return false;
    }

    private View.OnFocusChangeListener onFocusChangeListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    private static class DefaultClickIcon implements OnClickIconListener {
        @Override
        public void onClickIcon(SearchEdit searchEdit) {
            searchEdit.setText("");
        }
    }

    /**
     * Installs the text-clearing listener unless one is already installed; any other listener is
     * replaced.
     */
    public void setDefaultClickIconListener() {
        if (iconListener == null || !(iconListener instanceof DefaultClickIcon)) {
            setOnClickIconListener(new DefaultClickIcon());
        }
    }

    public interface OnClickIconListener {
        void onClickIcon(SearchEdit searchEdit);
    }

    private OnClickIconListener iconListener;

    public void setOnClickIconListener(OnClickIconListener onTouchRightIconListener) {
        this.iconListener = onTouchRightIconListener;
    }

    private boolean focusHideHint = true;

    /**
     * Turning hiding off while focused restores the saved hint right away, because onFocusChange
     * had cleared it; turning it on while focused takes effect at the next focus change.
     */
    public void setFocusHideHint(boolean focusHideHint) {
        if (this.focusHideHint != focusHideHint) {
            this.focusHideHint = focusHideHint;
            if (!this.focusHideHint) {
                if (hasFocus()) {
                    setHint(mHintStr);
                }
            }
        }
    }

    public void setRightIcon(int rightIcon) {
        // Zero and the id already loaded are ignored; the id is kept only when the drawable loads.
        if (rightIcon != 0 && mRightIconRes != rightIcon) {
            mRightIcon = getContext().getResources().getDrawable(rightIcon);
            if (mRightIcon != null) {
                mRightIconRes = rightIcon;
                mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
            }
        }
    }

    public void setRightIcon(Drawable rightIcon) {
        if (rightIcon != null && mRightIcon != rightIcon) {
            // Clearing the id means a later call with any resource id reloads it.
            mRightIconRes = 0;
            mRightIcon = rightIcon;
            mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
        }
    }

    private String mHintStr;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the hint is saved before being cleared, so a hint set while unfocused
        // is the one restored on losing focus.
        if (focusHideHint) {
            if (hasFocus) {
                mHintStr = getHint() == null ? null : getHint().toString();
                setHint(null);
            } else {
                setHint(mHintStr);
            }
        }
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private boolean mTouchIcon;//判断DOWN和UP的触摸是否都在图标上

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchIcon = touchRightIcon(event);
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchIcon && touchRightIcon(event)) {
                    OnClickIconListener onTouchRightIconListener = this.iconListener;
                    if (onTouchRightIconListener != null) {
                        onTouchRightIconListener.onClickIcon(SearchEdit.this);
                        mTouchIcon = false;
                        // After the icon listener runs, the release is passed on as a cancel, so
                        // the EditText ends the gesture without treating it as a normal tap.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(event);
                    }
                }
                mTouchIcon = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchIcon = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns false when no right drawable is set. The hit area is a square whose side is the
     * content height, sitting just inside the right padding. Example: width 300, right padding 10,
     * height 50 with top and bottom padding 5 gives h = 40. So x must be between 250 and 290 and y
     * between 5 and 45, all exclusive.
     */
    private boolean touchRightIcon(MotionEvent event) {
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable != null) {
            int x = (int) event.getX();//获取当前点的坐标
            int y = (int) event.getY();
            int paddingT = getPaddingTop();
            int height = getHeight();
            int h = height - paddingT - getPaddingBottom();
            int paddingR = getPaddingRight();
            //是否在横坐标范围内
            boolean isInnerWidth = x > (getWidth() - paddingR - h) && x < (getWidth() - paddingR);
            if (isInnerWidth) {
                //在竖直范围内
                return y > paddingT && y < (h + paddingT);
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
