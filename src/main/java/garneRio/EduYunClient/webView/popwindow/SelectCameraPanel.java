/*
 * Full-screen popup menu for getting a photo, sliding in from the bottom. The caller's listener
 * receives clicks on the backdrop and on the take-photo and pick-photo buttons. It must tell these
 * apart by view id, and nothing here dismisses the panel on those clicks. Only the cancel button
 * is handled here, by dismissing. The soft keyboard is closed when the panel is built so it does
 * not cover the menu.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;

public class SelectCameraPanel extends PopupWindow
{
    private View mainview;

    public SelectCameraPanel(Activity context, View.OnClickListener onCLickListener) {
        super(context);
        mainview = LayoutInflater.from(context).inflate(R.layout.view_cameramenu,
                null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Transparent background, so only the inflated layout shows over the screen.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(mainview);
        this.setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);
        View view = context.getWindow().peekDecorView();
        // The keyboard can only be hidden through a window token, so this step is skipped when the
        // decor view is not yet attached.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ((RelativeLayout) mainview.findViewById(R.id.rlayout_dismiss)).setOnClickListener(onCLickListener);
        ((Button) mainview.findViewById(R.id.cameramenu_take_photo)).setOnClickListener(onCLickListener);
        ((Button) mainview.findViewById(R.id.cameramenu_pick_photo)).setOnClickListener(onCLickListener);
        ((Button) mainview.findViewById(R.id.cameramenu_cancel)).setOnClickListener(new View.OnClickListener() {
            // Cancel is handled here rather than passed to the caller's listener.
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
