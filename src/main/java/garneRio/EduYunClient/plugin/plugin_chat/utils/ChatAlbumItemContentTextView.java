/*
 * A TextView that tells one listener, after each draw, whether its content counts as overflowing,
 * meaning the over-size value is above zero. Callers switch between showing every line and
 * truncating to a set number of lines with an end ellipsis. setShouldChange gates the callbacks,
 * so reporting can be paused without removing the listener.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ChatAlbumItemContentTextView extends TextView {

    /**
     * Only compared against zero by checkOverLine, where any positive value means overflow; it is
     * protected so subclasses can set it.
     */
    protected int mOverSize;
    private OnOverSizeChangedListener changedListener;
    /**
     * When false, neither onDraw nor the layout listener calls the listener; it starts as true.
     */
    private boolean mShouldChange = true;

    public ChatAlbumItemContentTextView(Context context) {
        super(context);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs on every redraw, so the listener can receive the same value many times in a
        // row and must tolerate repeats.
        if (changedListener != null && mShouldChange)
            changedListener.onChanged(checkOverLine());
    }

    public boolean checkOverLine(){
        return mOverSize > 0;
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            if(changedListener != null && mShouldChange)
                changedListener.onChanged(checkOverLine());
        }
    };

    public int getOverSize(){
        return mOverSize;
    }

    /**
     * Removes the line cap and the ellipsis so the whole text shows; hide reapplies both.
     */
    public void displayAll(){
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    /**
     * Caps the view at the given number of lines and ends the last visible line with an ellipsis
     * when text is cut off.
     */
    public void hide(int lines){
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(lines);
    }

    public OnOverSizeChangedListener getChangedListener(){
       return changedListener;
    }

    public void setOnOverLineChangedListener(OnOverSizeChangedListener listener){
        this.changedListener = listener;
    }

    public void setShouldChange(boolean mShouldChange) {
        this.mShouldChange = mShouldChange;
    }

    public interface OnOverSizeChangedListener{
        public void onChanged(boolean overFlow);
    }
}
