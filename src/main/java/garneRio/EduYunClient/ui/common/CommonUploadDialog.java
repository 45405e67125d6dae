/*
 * Uploads a list of local files to OSS one at a time behind a progress dialog that cannot be
 * cancelled by back press or outside touch, then reports either the uploaded strings or a failure
 * through onCommonUploadListener. show() starts the chain. uploadFile(int) walks the list by index
 * and skips any path that already has a non-empty entry in the caller's uploadMap. uploadFile(T,
 * int) starts one upload, and its callback stores the result in uploadMap and moves to the next
 * index. Once the dialog is dismissed, later upload callbacks are ignored.
 */
package garneRio.EduYunClient.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 自定义上传图片等待框
 */
public class CommonUploadDialog<T extends CommonUploadBean> extends AlertDialog implements View.OnClickListener {
    /**
     * Files in upload order; the result list follows this order.
     */
    private final List<T> localImages;
    /**
     * Caller's map from local path to uploaded string. It is written on each success and read both
     * to skip finished files and to build the result.
     */
    private final Map<String, String> uploadMap;
    private TextView mTitle;
    private TextView mProgressText;
    private onCommonUploadListener mUploadListener;
    private ProgressBar progressBar;

    /**
     * Keeps the caller's list and map references as given, so the caller sees the map entries
     * added during the run.
     */
    public CommonUploadDialog(@NonNull Context context, List<T> localFileS, Map<String, String> uploadMap, onCommonUploadListener listener) {
        super(context);
        this.localImages = localFileS;
        this.uploadMap = uploadMap;
        this.mUploadListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        if (win != null) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            win.setAttributes(lp);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.view_dialog_common_upload_picture);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mTitle = findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        mProgressText = findViewById(R.id.popwindow_contact_school_upload_progress_text);
        progressBar = findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);
    }

    private void updateTitle(int index) {
        // For index 0 of 3 files the title reads 上传中(1/3).
        mTitle.setText(String.format(Locale.getDefault(), "上传中(%d/%d)", index + 1, localImages.size()));
    }
    @Override
    public void show() {
        // An empty list never shows the dialog; the listener gets a null result list, not an empty
        // one.
        if (localImages.size() > 0) {
            super.show();
            // Follows super.show(), which runs onCreate and so assigns progressBar. The screen
            // stays on during uploads until onStop clears the flag.
            progressBar.setKeepScreenOn(true);
            beginUpload();
        } else if (mUploadListener != null) {
            mUploadListener.onUploadFilesResult(null);
        }
    }

    @Override
    protected void onStop() {
        progressBar.setKeepScreenOn(false);
        super.onStop();
    }


    private void beginUpload() {
        if (localImages.size() > 0) {
            uploadFile(0);
        }
    }

    private void uploadFile(int index) {
        // Past the last index, results are built in list order. A path listed twice yields its
        // string twice, and a path with no entry yields null.
        if (index >= localImages.size()) {
            if (mUploadListener != null) {
                List<String > urlLists = new ArrayList<>();
                for (T localImage : localImages) {
                    urlLists.add(uploadMap.get(localImage.getLocalFilePath()));
                }
                mUploadListener.onUploadFilesResult(urlLists);
            }
            dismiss();
            return;
        }
        T bean = localImages.get(index);
        // Files that already have a non-empty entry are skipped by recursing straight to the next
        // index, so a run over an already filled map finishes at once.
        if (TextUtils.isEmpty(uploadMap.get(bean.getLocalFilePath()))) {
            uploadFile(bean, index);
        } else {
            uploadFile(index + 1);
        }
    }


    private void uploadFile(T bean, int index) {
        // If the dialog has already been dismissed, the chain stops here without calling the
        // listener.
        if (!isShowing()) return;
        updateTitle(index);
        progressBar.setProgress(0);
        String directory = bean.getOSSDirDirectory();
        // An empty directory aborts the whole run with code -1.
        if (TextUtils.isEmpty(directory)) {
            uploadFail(-1, "directory null");
            return ;
        }
        String localpath = bean.getLocalFilePath();
        // Pictures and other files get their OSS object names from different OSSUtil helpers.
        String name = bean.isPicture() ? OSSUtil.getOSSPictureName(localpath, true) :OSSUtil.getOSSFileName(localpath);
        OSSUtil.getInstance(getContext()).upload_ex(directory, name, localpath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String s, String s1, String s2) {
                if (isShowing()) {
                    // An empty returned string fails the run with the file's index as code.
                    // Otherwise the string is stored under the local path before the next file
                    // starts.
                    if (TextUtils.isEmpty(s)) {
                        uploadFail(index, String.format(Locale.getDefault(), "index = %d upload fail", index));
                    } else {
                        uploadMap.put(localpath, s);
                        uploadFile(index + 1);
                    }
                }
            }

            @Override
            public void progress(int i, long current, long max) {
                // Converts bytes sent to a percentage, e.g. 250 of 1000 gives 25.
                int pos = (int) (100f * current / max);
                progressBar.setProgress(pos);
                mProgressText.setText(String.format(Locale.getDefault(), "已上传%d%%", pos));
            }
        });
    }

    /**
     * Notifies the listener before dismissing; after dismissal the isShowing checks stop pending
     * callbacks.
     */
    private void uploadFail(int code, String message) {
        if (mUploadListener != null) {
            mUploadListener.onUploadFilesFail(code, message);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popwindow_conatct_school_uploads_progress_cancel) {
            // Cancel reports code -1 with a null message.
            uploadFail(-1, null);
            dismiss();
        }
    }


    /**
     * A failure code is -1 for cancel or an empty directory, otherwise the index of the file that
     * failed.
     */
    public interface onCommonUploadListener {
        void onUploadFilesFail(int code, String message);
        void onUploadFilesResult(List<String> urlLists);
    }
}
