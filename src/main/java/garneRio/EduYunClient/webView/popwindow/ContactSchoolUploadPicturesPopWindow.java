/*
 * Uploads a list of local pictures to object storage one at a time while a full-screen progress
 * popup is shown. Each picture is compressed and uploaded with OSSUtil. On success, a
 * PicturesUploadResult holding the original path, the target and the returned key is posted to the
 * caller's handler with what 983042. Pictures already recorded in
 * WebViewActivity.picsUploadResults for the same target are skipped, and their stored result is
 * posted again instead. After each upload the listener advances currentIndex and pings an internal
 * handler, which starts the next upload or, once all are done, dismisses the popup and offers to
 * retry any failures.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 图片上传进度弹窗
 */
public class ContactSchoolUploadPicturesPopWindow extends PopupWindow implements View.OnClickListener
{
    private View mainview;
    private WebViewActivity context;
    private TextView title;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Caller's handler; it receives every result, whether newly uploaded or reused from the cache.
     */
    private Handler eduHandler;
    /**
     * Internal handler that drives the sequence; each message either starts the upload at
     * currentIndex or finishes.
     */
    private Handler handler;
    /**
     * Index into picsPath of the picture being uploaded; it equals picsPath.size() once every
     * picture has been handled.
     */
    private int currentIndex;
    /**
     * Set on dismissal so that upload callbacks arriving later are ignored.
     */
    private boolean interrupt = false;
    private int compressType;
    /**
     * Serves as the match key for cached results and, depending on targetType, as a school id or
     * the storage directory.
     */
    private String uploadUrl;
    private int targetType = 0;
    private List<String> picsPath = new ArrayList<>();
    /**
     * Pictures whose upload returned no key; they are offered for retry at the end.
     */
    private List<String> mFailedPath = new ArrayList<>();
    private int schoolId = 0;

    public ContactSchoolUploadPicturesPopWindow(final WebViewActivity context, List<String> pics, Handler handler, String url, int compressType, int targetType) {
        super(context);
        // For an empty list the window is dismissed before any view or field is set, and
        // construction stops here.
        if (pics == null || pics.size() == 0)
        {
            dismiss();
            return;
        }
        this.context = context;
        this.targetType = targetType;
        this.picsPath = pics;
        this.compressType = compressType;
        this.uploadUrl = url;
        try {
            // The url doubles as a school id when it parses as an integer, e.g. "123" gives 123.
            schoolId = Integer.valueOf(url);
        }catch (Exception e)
        {
            // url 不是数字时 schoolId 保持为 0
        }
        this.eduHandler = handler;
        // A no-argument Handler binds to the constructing thread's looper, so the sequence steps
        // run on that thread.
        this.handler = getHandler();
        mainview = LayoutInflater.from(context).inflate(R.layout.popwindow_contact_school_upload_pictures, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(mainview);
        this.setFocusable(true);
        // Any dismissal, including the cancel button and completion, sets interrupt so in-flight
        // callbacks do nothing.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                interrupt = true;
            }
        });
        progressBar = (ProgressBar) mainview
                .findViewById(R.id.popwindow_contact_school_upload_pictrues_progressbar);
        title = (TextView) mainview
                .findViewById(R.id.popwindow_contact_school_upload_pictrues_count);
        progressText = (TextView) mainview.findViewById(R.id.popwindow_contact_school_upload_progress_text);
        mainview.findViewById(R.id.popwindow_conatct_school_uploads_progress_cancel).setOnClickListener(this);
        // Skips the leading run of pictures already uploaded to this same url. Each match posts
        // its stored result again and advances currentIndex, and the scan stops at the first
        // picture without a non-empty stored result. For example, with [a, b, c] where only a and
        // c are cached, a is posted again and uploading starts at b.
        for (int i = 0; i < pics.size(); i++)
        {
            boolean isFound = false;
            for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++)
            {
                WebViewActivity.PicturesUploadResult result = WebViewActivity.picsUploadResults.get(j);
                if (result.originalPath.equals(pics.get(i)) && result.targetUrl.equals(url))
                    if (!TextUtils.isEmpty(result.result))
                    {
                        Message msg = eduHandler.obtainMessage();
                        msg.what = 983042;
                        msg.obj = result;
                        msg.sendToTarget();
                        currentIndex++;
                        isFound = true;
                        break;
                    }
            }
            if (!isFound)
                break;
        }
        // If every picture was cached, the handler is pinged so it sees currentIndex equal to the
        // size and dismisses; no upload starts and mFailedPath is empty.
        if (currentIndex == pics.size())
        {
            this.handler.obtainMessage().sendToTarget();
            return;
        }
        // Hides the soft keyboard before the popup covers the screen.
        View view = context.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The picture is compressed at compressType first, and the compressed file is uploaded
        // under a storage name derived from it.
        final String filePath = PictureCompress.compressPicture(context, pics.get(currentIndex), compressType);
        OSSUtil.getInstance(context).upload_ex(getTargetDirectory(), OSSUtil.getOSSPictureName(filePath, false), filePath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String key, String path, String fileName) {
                // This result belongs to a dismissed window, so nothing is posted and no further
                // upload is started.
                if (interrupt)
                    return;
                if (key != null) {
                    Message msg = eduHandler.obtainMessage();
                    msg.what = 983042;
                    WebViewActivity.PicturesUploadResult result = new WebViewActivity.PicturesUploadResult();
                    result.originalPath = picsPath.get(currentIndex);
                    result.targetUrl = uploadUrl;
                    result.result = key;
                    msg.obj = result;
                    msg.sendToTarget();
                }else
                {
                    // A null key counts as a failure, and the current picture is kept for the
                    // retry prompt.
                    if (picsPath.size() != 1)
                        mFailedPath.add(picsPath.get(currentIndex));
                    else
                        mFailedPath.add(picsPath.get(0));
                }
                // Unless this was the last picture, moves on and again skips a run of cached
                // pictures, posting their results. For example, with size 3, index 0 just done and
                // index 1 cached, currentIndex becomes 2. At the last picture, currentIndex simply
                // reaches the size.
                if (currentIndex != picsPath.size() - 1)
                {
                    currentIndex++;
                    for (int i = currentIndex; i < picsPath.size(); i++)
                    {
                        boolean isFound = false;
                        for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++)
                        {
                            WebViewActivity.PicturesUploadResult result = WebViewActivity.picsUploadResults.get(j);
                            if (result.originalPath.equals(picsPath.get(i)) && result.targetUrl.equals(uploadUrl))
                                if (!TextUtils.isEmpty(result.result))
                                {
                                    Message msg = eduHandler.obtainMessage();
                                    msg.what = 983042;
                                    msg.obj = result;
                                    msg.sendToTarget();
                                    currentIndex++;
                                    isFound = true;
                                    break;
                                }
                        }
                        if (!isFound)
                            break;
                    }
                }else
                    currentIndex++;
                // Wakes the internal handler, which uploads picsPath at currentIndex or finishes
                // when the index equals the size.
                ContactSchoolUploadPicturesPopWindow.this.handler.obtainMessage().sendToTarget();
            }

            @Override
            public void progress(int id, long progress, long total) {
                // Converts bytes sent into a percentage, e.g. 512 of 2048 gives 25.
                int pro = (int)((progress * 100f) / total);
                progressBar.setProgress(pro);
                progressText.setText("已上传" + pro + "%");
            }
        });
        progressBar.setProgress(0);
        // A single picture gets a title without a count; otherwise the title shows the 1-based
        // position, e.g. currentIndex 2 shows picture 3.
        if (pics.size() == 1)
            title.setText("图片正在上传...");
        else
            title.setText("第" + (currentIndex + 1) + "张图片正在上传...");
    }

    /**
     * Creates the handler that drives the upload sequence, repeating the constructor's upload,
     * failure recording and cache-skipping logic for the picture at currentIndex.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler() {
        return new Handler() {
            // Overriding dispatchMessage means every message runs this step, whatever its what
            // value.
            @Override
            public void dispatchMessage(Message msg) {
                // All pictures are handled: close the popup and, if any failed, ask whether to
                // retry them.
                if (currentIndex == picsPath.size())
                {
                    dismiss();
                    if (!mFailedPath.isEmpty()) {
                        CommonDialog.Build(context).setTitle("提示").setMessage("存在图片上传失败，是否重新上传？").setCancel("否", null).setConfirm("是", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry covers only the failed paths and reuses eduHandler,
                                // uploadUrl and targetType, but passes compressType 0.
                                new ContactSchoolUploadPicturesPopWindow(context, mFailedPath, eduHandler, uploadUrl, 0, targetType).showAtLocation(context.getTitleBar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }).showconfirm();
                    }
                    return;
                }
                String filePath = PictureCompress.compressPicture(context, picsPath.get(currentIndex), compressType);
                OSSUtil.getInstance(context).upload_ex(getTargetDirectory(), OSSUtil.getOSSPictureName(filePath, false), filePath, new OSSUtil.onUploadListener() {
                    @Override
                    public void result(String key, String path, String fileName) {
                        // As in the constructor's listener, results arriving after dismissal are
                        // ignored.
                        if (interrupt)
                            return;
                        if (key != null) {
                            Message msg = eduHandler.obtainMessage();
                            msg.what = 983042;
                            WebViewActivity.PicturesUploadResult result = new WebViewActivity.PicturesUploadResult();
                            result.originalPath = picsPath.get(currentIndex);
                            result.targetUrl = uploadUrl;
                            result.result = key;
                            msg.obj = result;
                            msg.sendToTarget();
                        } else {
                            if (picsPath.size() != 1)
                                mFailedPath.add(picsPath.get(currentIndex));
                            else
                                mFailedPath.add(picsPath.get(0));
                        }
                        // Advances past the finished picture and any cached ones right after it,
                        // posting their stored results.
                        if (currentIndex != picsPath.size() - 1)
                        {
                            currentIndex++;
                            for (int i = currentIndex; i < picsPath.size(); i++)
                            {
                                boolean isFound = false;
                                for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++)
                                {
                                    WebViewActivity.PicturesUploadResult result = WebViewActivity.picsUploadResults.get(j);
                                    if (result.originalPath.equals(picsPath.get(i)) && result.targetUrl.equals(uploadUrl))
                                        if (!TextUtils.isEmpty(result.result))
                                        {
                                            Message msg = eduHandler.obtainMessage();
                                            msg.what = 983042;
                                            msg.obj = result;
                                            msg.sendToTarget();
                                            currentIndex++;
                                            isFound = true;
                                            break;
                                        }
                                }
                                if (!isFound)
                                    break;
                            }
                        }else
                            currentIndex++;
                        // Schedules the next step of the sequence on the internal handler.
                        ContactSchoolUploadPicturesPopWindow.this.handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void progress(int id, long progress, long total) {
                        int pro = (int)((progress * 100f) / total);
                        progressBar.setProgress(pro);
                        progressText.setText("已上传" + pro + "%");
                    }
                });
                progressBar.setProgress(0);
                // Shows the 1-based position of the picture now uploading.
                title.setText("第" + (currentIndex + 1) + "张图片正在上传...");
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this listener; dismissing sets interrupt, which stops
        // further uploads.
        switch (v.getId()) {
            case R.id.popwindow_conatct_school_uploads_progress_cancel:
                dismiss();
                break;
            default:

                break;
        }
    }

    /**
     * Chooses the storage directory. targetType 0 uses the message directory for schoolId, which
     * is 0 when uploadUrl is not numeric. Any other type uses uploadUrl itself as the directory.
     */
    private String getTargetDirectory()
    {
        switch (targetType)
        {
            case 0:
                return OSSUtil.getMessageDirectory(schoolId);
            default:
                return uploadUrl;
        }
    }
}
