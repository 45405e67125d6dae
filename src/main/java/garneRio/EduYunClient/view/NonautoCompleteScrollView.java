package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that never scrolls by itself to bring a focused child (e.g. a full-height list
 * inside it) on screen; it only moves when the user scrolls it.
 */
public class NonautoCompleteScrollView extends ScrollView {

    public NonautoCompleteScrollView(Context context) {
        super(context);
    }

    public NonautoCompleteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonautoCompleteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // ScrollView uses this when a child takes focus or asks for a rectangle on screen.
        // Returning 0 means neither case moves the view, so a child that grabs focus does not make
        // the page jump.
        return 0;
    }
}
