package garneRio.EduYunClient.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Bubble menu around a content view built by the caller. It drops down below an anchor, either
 * flush with the anchor's right edge (the title bar's menu) or centred under it, and closes on a
 * touch outside or the back key.
 */
public class MenuPopupWindowView extends PopupWindow {

    private final Activity mActivity;

    public MenuPopupWindowView(Activity activity, View contentView) {
        // true makes the window focusable, so it receives the back key.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        // A background is needed for outside touches and the back key to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Shows below the anchor, right-aligned with it.
     */
    public void showPopupWindow(View anchor) {
        if (!canShow(anchor)) {
            return;
        }
        // The x offset lines up the right edges. With an anchor 100 px wide and content 300 px
        // wide, the offset is -200.
        showAsDropDown(anchor, anchor.getWidth() - measureContentWidth(), 0);
    }

    /**
     * Shows below the anchor, centred on it.
     */
    public void showPopupWindowCenter(View anchor) {
        if (!canShow(anchor)) {
            return;
        }
        // Half the difference centres the window: (100 - 300) / 2 = -100.
        showAsDropDown(anchor, (anchor.getWidth() - measureContentWidth()) / 2, 0);
    }

    private boolean canShow(View anchor) {
        // The window is not shown twice, and it is not shown over an activity that is finishing.
        return anchor != null && !isShowing() && mActivity != null && !mActivity.isFinishing();
    }

    private int measureContentWidth() {
        View content = getContentView();
        // Measuring with UNSPECIFIED gives the content's natural width before the window is first
        // shown.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredWidth();
    }
}
