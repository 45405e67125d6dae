/*
 * Shows a full-screen panel that slides in from the bottom, with a save-picture button and a
 * cancel button. Building it hides any soft keyboard open on the activity's window. Save goes to
 * the caller's listener and does not dismiss the panel; cancel, or a tap that reaches the root
 * view, closes it.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

public class SelectSavePicPanel extends PopupWindow {
    private View mainview;

    public SelectSavePicPanel(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mainview = LayoutInflater.from(context).inflate(R.layout.view_select_save_pic,
                null);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(mainview);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);

        // peekDecorView can return null before a decor view exists, and the token is null until
        // the view is attached. Either case skips hiding the keyboard.
        View v = context.getWindow().peekDecorView();
        if (null != v && null != v.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        final View save_pic = mainview.findViewById(R.id.save_pic);// 保存图片
        // The caller's listener handles saving and must dismiss the panel itself if it should
        // close.
        save_pic.setOnClickListener(itemsOnClick);
        ((Button) mainview.findViewById(R.id.save_pic_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Taps that reach the full-screen root view close the panel.
        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
