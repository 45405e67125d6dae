/*
 * Shows a VersionData as an update prompt: the version in the title, the notes rendered from HTML
 * in a scrolling view, and confirm/cancel buttons. Confirm starts the download through
 * UpdateNotification and closes the dialog. For a mandatory version, the cancel button is hidden
 * and back or an outside touch cannot close the dialog.
 */
package garneRio.EduYunClient.update;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class UpdateDialog extends AppCompatDialog implements View.OnClickListener {

    private Activity activity;
    private UpdateData.VersionData version;

    public UpdateDialog(Activity activity, UpdateData.VersionData version) {
        super(activity, R.style.NobackDialog);
        this.activity = activity;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        TextView titleTv = (TextView) findViewById(R.id.version_pop_title_text);
        titleTv.setText(String.format("世纪守护v%s版本", version.version));
        TextView contextTv = (TextView) findViewById(R.id.version_pop_update_info_content_text);
        contextTv.setMovementMethod(ScrollingMovementMethod.getInstance()); //设置滚动模式
        if (!TextUtils.isEmpty(version.context)) {
            contextTv.setText(Html.fromHtml(version.context));
        }
        View cancel = findViewById(R.id.version_pop_update_info_cancel_button);
        // The layout may lack a cancel button, so it is null-checked before use.
        if(cancel != null){
            if (version.is_mandatory) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setOnClickListener(this);
            }
        }
        findViewById(R.id.version_pop_update_info_comfirm_button).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Combined with the hidden cancel button, confirming is the only way a mandatory prompt
        // goes away.
        if (version.is_mandatory) {
            setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.version_pop_update_info_cancel_button:
                // Kept as a second guard, so a mandatory prompt is never dismissed through cancel.
                if(version.is_mandatory){
                    return;
                }
                dismiss();
                break;
            case R.id.version_pop_update_info_comfirm_button:
                // The dialog is dismissed even for a mandatory update once the download has been
                // started.
                UpdateNotification.getInstance(activity, version).downloadApk();
                dismiss();
                break;
        }
    }
}
