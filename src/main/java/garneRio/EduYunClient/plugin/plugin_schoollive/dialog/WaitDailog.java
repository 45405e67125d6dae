/*
 * Shows a transparent, non-dimming progress dialog with a progress bar and a text label that
 * callers update while work such as an upload runs.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class WaitDailog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView textView;

    public WaitDailog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_wait);
        // The views are found only here, so setProgressBar and setTextView need the dialog to have
        // been created, for example by show, before they are called.
        progressBar = (ProgressBar) findViewById(R.id.pro);
        textView = (TextView) findViewById(R.id.uplodenum);
        getWindow().setDimAmount(0f);
        setCanceledOnTouchOutside(false);
        // 设置window背景
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Makes the whole window 60% opaque, while the zero dim amount above keeps the screen
        // behind it undimmed.
        layoutParams.alpha = 0.6f;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    public void setProgressBar(int number) {
        progressBar.setProgress(number);
    }

    public void setTextView(String number) {
        textView.setText(number);
    }

}
