/*
 * A full-screen, focusable popup that hosts a given menu layout, moves its menu block in from the
 * bottom and right edges, and closes when any part of the layout is tapped. The two show methods
 * act as toggles: each shows the popup if it is hidden and dismisses it otherwise. Showing first
 * swaps in the shadow-colored background through resetTitleShadow.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;

public class LiveRecordMenuView extends PopupWindow {

    Activity context;

    public LiveRecordMenuView(Activity activity, View layout) {
        context = activity;
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // The lookup finds nothing in a layout without this id, so the margins are adjusted only
        // when the block exists; the cast assumes the block's parent is a RelativeLayout.
        RelativeLayout mLayoutMenu = (RelativeLayout) layout.findViewById(R.id.pop_menu_content);
        if (null != mLayoutMenu) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutMenu.getLayoutParams();
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_55);
            params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_80);
            mLayoutMenu.requestLayout();
        }

       // A color of 0 is fully transparent, so the popup starts with no visible backdrop until a
       // show call replaces it.
       setBackgroundDrawable(new ColorDrawable(0));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                resetTitleShadow(false);
            }
        });
    }

    public void showPopupWindow(View view) {

        if (!this.isShowing()) {

            resetTitleShadow(true);
            this.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        } else {
            this.dismiss();

        }
    }

    public void showPopupWindowCenter(View view) {

        if (!this.isShowing()) {

            resetTitleShadow(true);
            this.showAtLocation(view, Gravity.CENTER, 0, 0);

        } else {
            this.dismiss();

        }
    }

    public void backgroundAlpha(float bgAlpha) {
    }

    /**
     * Only true changes the background; false, as sent from the dismiss listener, leaves the
     * current background in place.
     */
    public void resetTitleShadow(boolean isShadow) {
        if(isShadow){
            setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.shadow)));
        }
    }
}
