/*
 * Uploads a list of local image paths to OSS one by one behind a progress dialog and hands the
 * uploaded strings, in list order, to onCommonUploadPicturesListener. Every image goes to the
 * directory the listener supplies and is named with OSSUtil.getOSSPictureName. uploadImage(int)
 * advances through the list and skips paths that already have a non-empty entry in the shared
 * uploadMap. uploadImage(String, int) uploads one path, and its callback records the result and
 * moves on. After dismissal, any late upload callback is ignored.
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
public class CommonUploadPicturesDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Paths in upload order; the result list mirrors it.
     */
    private final List<String> localImages;
    /**
     * Caller's map from path to uploaded string; it is filled on each success and read to skip
     * paths already done.
     */
    private final Map<String, String> uploadMap;
    private TextView mTitle;
    private TextView mProgressText;
    private onCommonUploadPicturesListener mUploadListener;
    private ProgressBar progressBar;

    public CommonUploadPicturesDialog(@NonNull Context context, List<String> images, Map<String, String> uploadMap, onCommonUploadPicturesListener listener) {
        super(context);
        this.localImages = images;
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
        // Index 1 of 4 shows 上传图片(2/4).
        mTitle.setText(String.format(Locale.getDefault(), "上传图片(%d/%d)", index + 1, localImages.size()));
    }
    @Override
    public void show() {
        // With an empty list no dialog appears, and the listener receives null rather than an
        // empty list.
        if (localImages.size() > 0) {
            super.show();
            // Runs after super.show(), which creates the views so progressBar is set. onStop turns
            // keep-screen-on off again.
            progressBar.setKeepScreenOn(true);
            beginUpload();
        } else if (mUploadListener != null) {
            mUploadListener.onUploadPicturesResult(null);
        }
    }

    @Override
    protected void onStop() {
        progressBar.setKeepScreenOn(false);
        super.onStop();
    }


    private void beginUpload() {
        if (localImages.size() > 0) {
            uploadImage(0);
        }
    }

    private void uploadImage(int index) {
        // When all paths are done, results follow list order. A duplicated path repeats its
        // string, and a missing entry gives null.
        if (index >= localImages.size()) {
            if (mUploadListener != null) {
                List<String > urlLists = new ArrayList<>();
                for (String image : localImages) {
                    urlLists.add(uploadMap.get(image));
                }
                mUploadListener.onUploadPicturesResult(urlLists);
            }
            dismiss();
            return;
        }
        String file = localImages.get(index);
        // Already uploaded paths are skipped through direct recursion, so a second run with the
        // same map sends only the missing images.
        if (TextUtils.isEmpty(uploadMap.get(file))) {
            uploadImage(file, index);
        } else {
            uploadImage(index + 1);
        }
    }


    private void uploadImage(String image, int index) {
        // Nothing happens once the dialog is gone, so no further callback reaches the listener.
        if (isShowing()) {
            updateTitle(index);
            progressBar.setProgress(0);
            String directory = null;
            // The directory is requested from the listener for each image. Without a listener it
            // stays null and the run fails with code -1.
            if (mUploadListener != null) {
                directory = mUploadListener.getOSSDirDirectory();
            }
            if (TextUtils.isEmpty(directory)) {
                uploadFail(-1, "directory null");
            } else {
                OSSUtil.getInstance(getContext()).upload_ex(directory, OSSUtil.getOSSPictureName(image, true), image, new OSSUtil.onUploadListener() {
                    @Override
                    public void result(String s, String s1, String s2) {
                        // Late callbacks after dismissal are dropped.
                        if (isShowing()) {
                            // An empty string fails the run with the image's index as code.
                            // Otherwise the string is stored under the path and the next image
                            // starts.
                            if (TextUtils.isEmpty(s)) {
                                uploadFail(index, String.format(Locale.getDefault(), "index = %d upload fail", index));
                            } else {
                                uploadMap.put(image, s);
                                uploadImage(index + 1);
                            }
                        }
                    }

                    @Override
                    public void progress(int i, long current, long max) {
                        // Percentage of bytes sent, e.g. 512 of 2048 gives 25.
                        int pos = (int) (100f * current / max);
                        progressBar.setProgress(pos);
                        mProgressText.setText(String.format(Locale.getDefault(), "已上传%d%%", pos));
                    }
                });
            }
        }
    }

    /**
     * Reports before dismissing; the dismissal makes pending callbacks return early.
     */
    private void uploadFail(int code, String message) {
        if (mUploadListener != null) {
            mUploadListener.onUploadPicturesFail(code, message);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popwindow_conatct_school_uploads_progress_cancel) {
            // Cancel uses code -1 and a null message.
            uploadFail(-1, null);
            dismiss();
        }
    }


    public interface onCommonUploadPicturesListener {
        void onUploadPicturesFail(int code, String message);
        void onUploadPicturesResult(List<String> urlLists);
        /**
         * Called once for each image that still needs uploading while the dialog is showing.
         */
        String getOSSDirDirectory();
    }
}
