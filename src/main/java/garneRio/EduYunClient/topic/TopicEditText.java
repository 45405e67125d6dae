/*
 * EditText that treats topic text such as "#name#" as a single unit. The TopicInputFilter added in
 * init marks matches with TopicSpan, using this view's topic list and colour. updateTopics sets
 * the text again so the filter re-scans it after the list or colour changes, or after the text
 * grows. Selection changes are pushed out of a span's interior, and the wrapping InputConnection
 * turns a backspace just after a span's closing '#' into deleting or selecting the whole span.
 * None of this happens until resetTopBeans supplies a non-empty list.
 */
package garneRio.EduYunClient.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.MTextUtil;

public class TopicEditText extends AppCompatEditText implements TextWatcher {
    /**
     * Null until resetTopBeans gets a non-empty collection. While it is null or empty, the filter,
     * onSelectionChanged and doDel all leave text alone.
     */
    private List<TopicBean> mTopicBeans;
    private int mTopicColor;
    /**
     * Length captured in beforeTextChanged so that afterTextChanged can tell growth from deletion.
     */
    private int mSaveEditTextLength;
    /**
     * Created once with no target; onCreateInputConnection points it at each new connection.
     */
    private MyInputConnection mInputConnection;

    public TopicEditText(Context context) {
        super(context);
        init();
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mInputConnection = new MyInputConnection(null, true);
        // The anonymous filter reads both fields at filter time, so changes to mTopicBeans or
        // mTopicColor take effect on the next pass.
        MTextUtil.addInputFilter(this, new TopicInputFilter(this) {

            @Override
            public int getShowColor() {
                return mTopicColor;
            }

            @Override
            public Collection<TopicBean> getTopicBeans() {
                return mTopicBeans;
            }
        });
        mTopicColor = getContext().getResources().getColor(R.color.app_common_color);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Null or empty text counts as length 0.
        mSaveEditTextLength = TextUtils.isEmpty(s) ? 0 : s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only growth re-scans topics. The setText inside updateTopics keeps the length the same,
        // so this check also keeps it from recursing.
        if (s.length() > mSaveEditTextLength)
            updateTopics();
    }

    /**
     * When true, a backspace after a topic selects it instead of deleting it; see doDel.
     */
    private boolean mDelSelection = false;

    /**
     * 删除话题时，选中要删除的话题而不是直接删除
     */
    public void setDelSelection(boolean select) {
        mDelSelection = select;
    }

    public void setTopicColor(int color) {
        // Re-scans only on a real colour change, because each re-scan resets the text.
        if (mTopicColor != color) {
            mTopicColor = color;
            updateTopics();
        }
    }

    public void resetTopBeans(Collection<TopicBean> beans) {
        // Null or empty input clears the list but keeps the object. The first non-empty input is
        // copied into a new ArrayList, so the caller's collection is not held.
        if (beans == null || beans.size() == 0) {
            if (mTopicBeans != null)
                mTopicBeans.clear();
        } else if (mTopicBeans == null) {
            mTopicBeans = new ArrayList<TopicBean>(beans);
        } else {
            mTopicBeans.clear();
            mTopicBeans.addAll(beans);
        }
        updateTopics();
    }

    /**
     * 重新更新话题
     */
    private void updateTopics() {
        // Removes every TopicSpan, then passes the same Editable to setText so the filter re-scans
        // it with the current list and colour. The selection is read first so it can be put back,
        // but only while the view has focus.
        Editable text = getText();
        if (text == null) return;
        int length = text.length();
        if (length == 0) return;
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        TopicSpan[] spans = text.getSpans(0, length, TopicSpan.class);
        if (spans != null) {
            for (TopicSpan span : spans) {
                text.removeSpan(span);
            }
        }
        setText(text);//还原文本
        if (hasFocus()) setSelection(start, end);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new IME connection goes through the same wrapper, so that key and surrounding-text
        // deletes reach doDel.
        mInputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return mInputConnection;
    }

    private int mSelectionStart = 0, mSelectionEnd = 0;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also stops re-entry: setSelection calls back into this method with a selection that has
        // already been saved.
        if (mSelectionStart == selStart && mSelectionEnd == selEnd) {//光标没变
            return;
        }
        if (mTopicBeans == null || mTopicBeans.size() == 0) {
            saveSelection(selStart, selEnd);
            return;
        }
        Editable text = getText();
        if (text == null) {
            saveSelection(selStart, selEnd);
            return;
        }
        int length = text.length();
        if (length == 0) {
            saveSelection(selStart, selEnd);
            return;
        }
        TopicSpan[] spans = text.getSpans(0, length, TopicSpan.class);
        if (spans == null || spans.length == 0) {
            saveSelection(selStart);
            return;
        }
        // A caret strictly inside a span jumps to the span's end; a caret on either boundary
        // stays. Example: a span covering 3..8 ("#art#") with the caret at 5 moves to 8.
        if (selStart == selEnd) {
            //不断的判断话题的位置
            for (TopicSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (selStart > start && selStart < end) {
                    // Saved before setSelection, so the nested callback sees an unchanged
                    // selection and returns at once.
                    saveSelection(end);
                    this.setSelection(end);
                    return;
                }
            }
            //当前选择框不在里面
            saveSelection(selStart);
            return;
        } else {
            // Each selection edge that falls strictly inside a span is widened to that span's
            // edge, so a range never cuts a topic. Example: spans at 0..5 and 10..15 with
            // selection 2..12 become 0..15; a selection of 2..5 inside a span at 0..10 becomes
            // 0..10.
            int changeStart = selStart, changeEnd = selEnd;
            boolean isStart = false, isEnd = false;
            for (TopicSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (selStart > start && selStart < end) {//起始光标在其中
                    // The end edge was found in an earlier span, so both edges are known and are
                    // applied now.
                    if (isEnd) {//结束光标也在其中
                        this._setSelection(start, changeEnd);
                        return;
                    }
                    changeStart = start;
                    isStart = true;
                }
                if (selEnd > start && selEnd < end) {//结束光标在其中
                    if (isStart) {//起始光标也在其中
                        this._setSelection(changeStart, end);
                        return;
                    }
                    changeEnd = end;
                    isEnd = true;
                }
            }
            if (isStart || isEnd) {
                // Only one edge was inside a span; the other is kept as it was.
                this._setSelection(isStart ? changeStart : selStart, isEnd ? changeEnd : selEnd);
                return;
            }
        }
        saveSelection(selStart, selEnd);
    }

    /**
     * Saves before selecting, for the same re-entry reason as in onSelectionChanged.
     */
    private void _setSelection(int selStart, int selEnd) {
        saveSelection(selStart, selEnd);
        if (selStart == selEnd)
            this.setSelection(selStart);
        else
            this.setSelection(selStart, selEnd);
    }

    private void saveSelection(int index) {
        saveSelection(index, index);
    }

    private void saveSelection(int selStart, int selEnd) {
        mSelectionStart = selStart;
        mSelectionEnd = selEnd;
    }

    /**
     * Adds the bean's "#name#" text. In an empty field it is appended as is. Otherwise a space is
     * put before it, and the insert goes at the caret when the view has focus or at the end when
     * it does not. The input filter then adds its span.
     */
    public void insertTopicBean(@NonNull TopicBean bean) {
        String plainText = bean.getShowText();
        if (TextUtils.isEmpty(plainText)) return;
        Editable text = getText();
        if (TextUtils.isEmpty(text)) {
            text.append(plainText);
            return;
        }
        plainText = " " + plainText;
        int maxLength = MTextUtil.getInputLength(this);
        // Skips the insert when a positive limit from MTextUtil.getInputLength would be exceeded.
        // Example: limit 20, 15 chars present, " #art#" is 6, and 21 > 20, so nothing is inserted.
        if (maxLength > 0 && plainText.length() + text.length() > maxLength) {
            return;
        }
        if (this.hasFocus()) {
            text.insert(this.getSelectionStart(), plainText);
        } else {
            text.append(plainText);
        }
    }

    /**
     * Sends backspace from both key events and IME surrounding-text deletes through doDel before
     * the default handling.
     */
    private class MyInputConnection extends InputConnectionWrapper {
        private MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {//点击退格键
                int cursor = getSelectionStart();
                // Only a collapsed caret is checked; a range selection is deleted in the normal
                // way.
                if (cursor == getSelectionEnd() && doDel()) return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Any call whose before count exceeds its after count by exactly one, such as (1, 0),
            // is treated as a single backspace.
            if (beforeLength - afterLength == 1 && doDel()) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * Returns true only when it handled the delete. That needs the character before the caret
         * to be '#' and some TopicSpan to end exactly at the caret. The span is then removed
         * whole, or selected when mDelSelection is set, leaving the next delete to remove it.
         * Example: "hi #art#" with the caret at 8 and a span at 3..8 becomes "hi ". A caret at 2
         * or less, or a text of 2 chars or fewer, is passed through.
         */
        private boolean doDel() {
            if (mTopicBeans == null || mTopicBeans.size() == 0)
                return false;
            int cursor = getSelectionStart();
            if (cursor <= 2) {
                return false;
            }
            Editable text = getText();
            if (text == null)
                return false;
            int length = text.length();
            if (length <= 2) {
                return false;
            }
            char charBeforeCursor = text.charAt(cursor - 1);
            if (charBeforeCursor == '#') {
                TopicSpan[] spans = text.getSpans(0, length, TopicSpan.class);
                if (spans != null) {
                    for (TopicSpan span : spans) {
                        int end = text.getSpanEnd(span);
                        if (end == cursor) {
                            int start = text.getSpanStart(span);
                            if (mDelSelection)
                                setSelection(start, end);
                            else
                                text.delete(start, end);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
