/*
 * Shows an edit text whose right (or end) drawable appears only while the field is enabled and
 * focused, and by default only while it holds text; tapping that drawable clears the text or calls
 * a listener. Construction takes the existing right drawable and hides it. Focus changes, text
 * changes, enabling and attaching to a window all re-run checkRightIcon. The widget registers
 * itself as its own focus listener and text watcher, so a focus listener passed in from outside is
 * stored and called after the widget's own handling. With focusHideHint on, the hint is saved when
 * focus is gained and restored when it is lost.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 带有icon的edittext
 */

public class EditTextWithIcon extends AppCompatEditText
        implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Visibility is expressed only through this drawable's bounds: zero bounds mean hidden, and
     * touchRightIcon reads the same bounds to decide whether taps count.
     */
    private Drawable mRightIcon;
    private int mRightIconRes;//icon资源id
    /**
     * Outside focus listener, called after the widget's own focus handling.
     */
    private View.OnFocusChangeListener onFocusChangeListener;
    /**
     * Hint text, captured at construction and on each focus gain, and put back when focus is lost.
     */
    private String mHintStr;

    public EditTextWithIcon(Context context) {
        super(context);
        initView();
    }

    public EditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private boolean iconTextVisible = true;//在输入框有文字的时候，图标显示
    private boolean focusHideHint = true;//输入焦点获得时，提示文字消失

    private void initView() {
        // Keeps the hint so it can be restored on focus loss; a missing hint is kept as null.
        mHintStr = getHint() == null ? null : getHint().toString();
        // Index 2 is the right slot; the relative array is tried next for layouts that set an end
        // drawable instead.
        mRightIcon = getCompoundDrawables()[2];
        if (mRightIcon == null) {
            mRightIcon = getCompoundDrawablesRelative()[2];
        }
        // Starts hidden; the real state is computed in onAttachedToWindow once focus is known.
        setRightIconVisible(false);
        // Goes to super because this class's own override only stores the listener and would not
        // install the widget.
        super.setOnFocusChangeListener(this);
        //增加文字监听
        addTextChangedListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkRightIcon(hasFocus());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkRightIcon(hasFocus());
    }

    /**
     * 冲获得焦点
     */
    public boolean requestFocusEx() {
        // Acts only when not already focused, so it returns false both when focus is already held
        // and when the request is refused.
        boolean ret = false;
        if (!hasFocus()) {
            ret = requestFocus();
            if (ret) {
                final Editable text = getText();
                if (!TextUtils.isEmpty(text)) {
                    this.setSelection(text.length());//光标置于文字最后
                }
                //弹出键盘
                InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            }
        }
        return ret;
    }

    /**
     * 检查图标显示，根据焦点及文字状态
     */
    private void checkRightIcon(boolean focus) {
        // Enabled, focused and iconTextVisible: shown only with text, so "ab" shows it and ""
        // hides it. Enabled and focused otherwise: always shown. Disabled or unfocused: always
        // hidden.
        if (isEnabled() && focus) {
            if (iconTextVisible)
                setRightIconVisible(getText().length() > 0);
            else
                setRightIconVisible(true);
        } else {
            setRightIconVisible(false);
        }
    }

    /**
     * icon显示或者是隐藏
     *
     * @param visible
     */
    public void setRightIconVisible(boolean visible) {
        if (mRightIcon != null) {
            if (visible) {
                // The drawable stays in its compound slot and only its size changes, which keeps
                // the text layout stable.
                mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
            } else {
                mRightIcon.setBounds(0, 0, 0, 0);
            }
            invalidate();
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Stores the listener instead of registering it, so the widget stays the real listener and
        // forwards to this one from onFocusChange.
        this.onFocusChangeListener = l;
    }

    /**
     * When null, a tap on the icon clears the text instead.
     */
    private OnClickIconListener iconListener;

    public void setOnClickIconListener(OnClickIconListener l) {
        this.iconListener = l;
    }

    /**
     * 设置在输入有输入时才显示ICON图片
     *
     * @param visible
     */
    public void setIconTextVisible(boolean visible) {
        if (iconTextVisible != visible) {
            iconTextVisible = visible;
            checkRightIcon(hasFocus());
        }
    }

    /**
     * click图标监听器
     */
    public interface OnClickIconListener {
        void onClickIcon(EditTextWithIcon editText);
    }

    /**
     * 设置在输入焦点获得时，提示文字消失
     *
     * @param focus
     */
    public void setFocusHideHint(boolean focus) {
        if (focusHideHint != focus) {
            focusHideHint = focus;
            // Turning the option off while focused puts the saved hint back at once.
            if (!focusHideHint && hasFocus())
                setHint(mHintStr);
        }
    }

    /**
     * 设置右侧的icon
     *
     * @param res
     */
    public void setRightIcon(int res) {
        // A zero id or the id already loaded is ignored; the id is cached only after the drawable
        // loads.
        if (res != 0 && mRightIconRes != res) {
            mRightIcon = getContext().getResources().getDrawable(res);
            if (mRightIcon != null) {
                mRightIconRes = res;
                setRightDrawable();
                checkRightIcon(hasFocus());
            }
        }
    }

    /**
     * 设置右侧的icon
     *
     * @param drawable
     */
    public void setRightIcon(Drawable drawable) {
        if (drawable != null && mRightIcon != drawable) {
            // Clears the cached id so a later setRightIcon(int) with the old id loads it again.
            mRightIconRes = 0;
            mRightIcon = drawable;
            setRightDrawable();
            checkRightIcon(hasFocus());
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so callers run checkRightIcon
     * afterward to size it.
     */
    private void setRightDrawable() {
        if (mRightIcon != null) {
            Drawable[] drawables = getCompoundDrawables();
            //DrawableLeft, DrawableRight
            setCompoundDrawables(drawables[0], drawables[1], mRightIcon, drawables[3]);
        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (focusHideHint) {
            if (hasFocus)
                mHintStr = getHint() == null ? null : getHint().toString();
            else
                setHint(mHintStr);
        }
        checkRightIcon(hasFocus);
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    private boolean mTouchIcon;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap counts only if both the press and the release land on the icon.
                mTouchIcon = touchRightIcon(event);
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchIcon && touchRightIcon(event)) {
                    if (iconListener == null) {
                        setText("");
                    } else {
                        iconListener.onClickIcon(this);
                    }
                    mTouchIcon = false;
                    // The release is passed on as a cancel so the field does not also handle it as
                    // a normal tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);//取消点击动作
                    return super.onTouchEvent(event);
                }
                mTouchIcon = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchIcon = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean touchRightIcon(MotionEvent event) {
        boolean ret = false;
        final Drawable drawable = mRightIcon;
        if (drawable != null) {
            final Rect bounds = drawable.getBounds();
            // Zero bounds mean the icon is hidden, so touches there are ignored.
            if (bounds.width() > 0 && bounds.height() > 0) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // Hit area is a square at the right edge inside the padding, with sides equal to
                // the content height. Width 300, right padding 10, height 60 and top/bottom
                // padding 10 give x strictly between 250 and 290 and y strictly between 10 and 50.
                int start = getWidth() - getPaddingRight() - (getHeight() - getPaddingTop() - getPaddingBottom());
                int end = getWidth() - getPaddingRight();
                if (x > start && x < end) {
                    if (y > getPaddingTop() && y < getHeight() - getPaddingBottom()) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility depends on text only in this mode.
        if (iconTextVisible)
            checkRightIcon(hasFocus());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
