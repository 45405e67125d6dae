/*
 * Builds a task's loading dialog entirely in code. It is an indeterminate spinner inside a padded,
 * rounded, translucent dark frame. The dialog's window is made transparent so only the frame
 * shows. Padding and corner radius scale with the screen density.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import garneRio.EduYunClient.support.dialog.Loading;

/**
 * The loading dialog of a task: a spinning wheel on a small dark rounded square in the middle of
 * the screen. Back cancels it; touches outside do not.
 */
public class LoadingImpl extends Loading {

    public LoadingImpl(Context context, int taskId) {
        super(context, taskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is requested before super.onCreate and setContentView, because window features must
        // be requested before any content is added to the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;
        // This is 20dp of padding on every side of the spinner. For example, at density 3.0 it is
        // 60 pixels.
        int padding = (int) (20 * density);

        GradientDrawable background = new GradientDrawable();
        // An alpha of 0x99 (153 of 255) makes the black about 60% opaque.
        background.setColor(0x99000000);
        background.setCornerRadius(8 * density);

        FrameLayout content = new FrameLayout(getContext());
        content.setBackground(background);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            // This removes the dialog window's own background, so only the rounded frame is
            // visible around the spinner.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
