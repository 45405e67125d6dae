/*
 * Gives recording screens one shared indeterminate progress dialog that the user cannot cancel. It
 * is created on the first showProgress, reused while the activity runs, and dismissed and dropped
 * in onStop.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.ProgressDialog;

import org.jivesoftware.smack.util.StringUtils;

import garneRio.EduYunClient.ui.base.BaseActivity;

public abstract class RecordBaseActivity extends BaseActivity {
    protected ProgressDialog mProgressDialog;

    public ProgressDialog showProgress(String title, String msg) {
        return this.showProgress(title, msg, -1);
    }

    /**
     * The theme is applied only when the dialog is first created; a theme of 0 or less, as the
     * two-argument form passes, uses the default. An empty title leaves any earlier title in place
     * on a reused dialog.
     */
    public ProgressDialog showProgress(String title, String msg, int theme) {
        if (this.mProgressDialog == null) {
            if (theme > 0) {
                this.mProgressDialog = new ProgressDialog(this, theme);
            } else {
                this.mProgressDialog = new ProgressDialog(this);
            }

            this.mProgressDialog.setProgressStyle(0);
            this.mProgressDialog.requestWindowFeature(1);
            this.mProgressDialog.setCanceledOnTouchOutside(false);
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setIndeterminate(true);
        }

        if (!StringUtils.isEmpty(title)) {
            this.mProgressDialog.setTitle(title);
        }

        this.mProgressDialog.setMessage(msg);
        this.mProgressDialog.show();
        return this.mProgressDialog;
    }

    public void hideProgress() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        hideProgress();
        // Clearing the field makes the next showProgress build a fresh dialog.
        this.mProgressDialog = null;
        super.onStop();
    }
}
