package garneRio.EduYunClient.plugin.plugin_growth.view.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CommentTextView extends TextView {
    private boolean mHasPerformedLongPress_ = false;
    private boolean linkHit;

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean performClick() {
        if (linkHit) {
            //父控件不响应点击，链接点击由CustomLinkMovementMethod处理
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        mHasPerformedLongPress_ = super.performLongClick();
        if (mHasPerformedLongPress_) {
            //清除选中状态
            CharSequence chars = getText();
            if (chars != null && chars instanceof Spannable) {
                Spannable buffer = (Spannable) chars;
                Selection.removeSelection(buffer);
            }
        }
        return mHasPerformedLongPress_;
    }

    public boolean HasPerformedLongPress() {
        return mHasPerformedLongPress_;
    }

    public void setLinkHit(boolean hit) {
        linkHit = hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHasPerformedLongPress_ = false;
        }
        return super.onTouchEvent(event);
    }
}
