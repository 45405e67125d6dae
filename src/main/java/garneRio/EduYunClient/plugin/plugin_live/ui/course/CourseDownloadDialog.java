/*
 * Shows a bottom operate dialog for one course recording. The dialog's title, the text of option 0
 * and whether option 1 is visible all follow the recording's download state. When nothing is
 * downloaded and the bean's size is still 0, either public show overload starts a background
 * thread. That thread sums the HTTP content lengths of the board and camera recording URLs, stores
 * the total in megabytes on the bean and, on the main thread, rewrites option 0 if the dialog is
 * still open. Both overloads then hand the state and the current size to the private show, which
 * opens and fills the dialog, and taps on options 0 and 1 go to the listener given at
 * construction.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;

/**
 * 课程下载对话框
 */

public class CourseDownloadDialog implements OperateDialog.OnOperateListener {
    private Activity activity;
    private OperateDialog mDialog;
    /**
     * Red "暂停下载" label built once in the constructor and reused as the option 0 text while a
     * download is running.
     */
    private SpannableString stopD;
    private int greyColor;
    public static final String DOWNLOAD_FAIL_INFO = "课程未录制成功，请稍后片刻，或联系客服反馈";
    /**
     * Formats megabyte sizes with at most two decimals, e.g. 12.3456 becomes "12.35" and 5.0
     * becomes "5".
     */
    private final DecimalFormat sizeDf = new DecimalFormat("#.##");
    private onCourseDownloadClickListener mListener;
    /**
     * Callbacks for the two dialog options: option 0 (download, pause, resume or play) and option
     * 1 (delete).
     */
    public interface onCourseDownloadClickListener{
        void onCourseDownloadClick();
        void onCourseDownloadDelete();
    }

    /**
     * Builds the dialog once, with option 0 for download and a red delete option 1. Every later
     * show call reuses this instance and only changes its texts, its title and the visibility of
     * option 1.
     */
    public CourseDownloadDialog(Activity activity, onCourseDownloadClickListener listener) {
        this.activity = activity;
        this.mListener = listener;
        Resources r = activity.getResources();
        greyColor = r.getColor(R.color.common_text_grey_color);
        CharSequence delText = r.getString(R.string.delete_download_video);
        SpannableString sp = new SpannableString(delText);
        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDialog = new CommonBottomOperateDialog(activity, getSuggestTitle(), new CharSequence[]{"下载视频", sp}, true);
        mDialog.setOnClickListener(this);
        sp = new SpannableString("暂停下载");
        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stopD = sp;
    }

    public void show(final BreakpointDownloadUtils.DownloadState state, final MyCourseDetailBean bean) {
        // The size lookup runs only when nothing is downloaded and no size is known yet; a bean
        // that already has a size skips the network. The bean must be non-null because its size is
        // read here.
        if (state != null && state == BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL && bean.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network calls run off the main thread. Only a positive total is applied,
                    // so a failed lookup leaves the size at 0 and the plain "开始下载" text stays.
                    final long length = getDownloadLength(bean.record_url_board, bean.record_url_camera);
                    if (length > 0)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Converts bytes to megabytes: 5767168 bytes gives 5.5, and the
                                // option reads "开始下载(5.5M)". The size is kept on the bean, so the
                                // next show for the same course skips the lookup.
                                bean.size = length / 1024f / 1024f;
                                // Skips the update if the dialog was closed before the lookup
                                // finished.
                                if (mDialog.isShowing())
                                    mDialog.setText(0, String.format("开始下载(%sM)", sizeDf.format(bean.size)));
                            }
                        });
                }
            }).start();
        }
        // Runs right after the thread starts, so the dialog first shows with the current size and
        // is updated later when the length arrives.
        show(state, bean.size);
    }

    /**
     * Same flow as the overload above, applied to a course-center bean.
     */
    public void show(final BreakpointDownloadUtils.DownloadState state, final EduCourseCenterDetailResultBean bean) {
        if (state != null && state == BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL && bean.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long length = getDownloadLength(bean.record_url_board, bean.record_url_camera);
                    if (length > 0)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                bean.size = length / 1024f / 1024f;
                                if (mDialog.isShowing())
                                    mDialog.setText(0, String.format("开始下载(%sM)", sizeDf.format(bean.size)));
                            }
                        });
                }
            }).start();
        }
        show(state, bean.size);

    }

    /**
     * A null state leaves the dialog untouched. Otherwise the dialog is opened if needed, and
     * option 1 (delete) is shown only for a finished download while every other state hides it. An
     * unlisted state returns after opening the dialog without changing its texts.
     */
    private void show(final BreakpointDownloadUtils.DownloadState state, double size) {
        if (state != null) {
            if (!mDialog.isShowing())
                mDialog.show(activity);
            Resources r = activity.getResources();
            CharSequence text;
            CharSequence tit;
            switch (state) {
                case DOWNLOAD_NULL:
                    tit = getSuggestTitle();
                    if (size == 0)
                        text = "开始下载";
                    else
                        text = String.format("开始下载(%sM)", sizeDf.format(size));
                    mDialog.setVisibility(1, View.GONE);
                    break;
                case DOWNLOAD_PAUSE:
                    tit = getSuggestTitle();
                    mDialog.setVisibility(1, View.GONE);
                    text = "恢复下载";
                    break;
                case DOWNLOAD_ING:
                    tit = getSuggestTitle();
                    text = stopD;
                    mDialog.setVisibility(1, View.GONE);
                    break;
                // The finished state replaces the suggestion title with a grey "视频已下载完成" and turns
                // option 0 into a play action.
                case DOWNLOAD_FINISH:
                    SpannableString sp = new SpannableString("视频已下载完成");
                    tit = sp;
                    sp.setSpan(new ForegroundColorSpan(greyColor), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mDialog.setVisibility(1, View.VISIBLE);
                    text = "播放视频";
                    break;
                default:
                    return;
            }
            mDialog.setText(0, text);
            mDialog.setTitle(tit);
        }
    }

    /**
     * Builds a new grey span over the suggest_wifi string on each call. It serves as the title for
     * every state except finished.
     */
    private CharSequence getSuggestTitle() {
        Resources r = activity.getResources();
        CharSequence tit = r.getString(R.string.suggest_wifi);
        SpannableString sp = new SpannableString(tit);
        sp.setSpan(new ForegroundColorSpan(greyColor), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Index 0 maps to the download click and index 1 to delete. Other indexes, or a null listener,
     * are ignored.
     */
    @Override
    public void OnClick(int whichClick) {
        if (mListener != null)
        switch (whichClick) {
            case 0:
                mListener.onCourseDownloadClick();
                break;
            case 1:
                mListener.onCourseDownloadDelete();
                break;
        }
    }

    /**
     * Opens each non-empty URL in turn with a 400 ms connect timeout and a 200 ms read timeout,
     * and adds its reported content length to the total. Null or empty entries are skipped. This
     * is blocking network I/O, so it is called only from the worker thread started in show.
     */
    private long getDownloadLength(String... downloadurl) {
        long length = 0;
        if (downloadurl != null && downloadurl.length > 0) {
            URL url = null;
            for (String str : downloadurl) {
                if (!TextUtils.isEmpty(str)) {
                    int count = 0;
                    HttpURLConnection urlConnection = null;
                    InputStream is = null;
                    try {
                        url = new URL(str);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(400);
                        urlConnection.setReadTimeout(200);
                        urlConnection.connect();
                        is = urlConnection.getInputStream();
                        count = urlConnection.getContentLength();
                        length += count;
                    } catch (Exception e) {
                        // When the connection fails, count is still 0, so that URL adds nothing
                        // and the loop moves on to the next one.
                        length += count;
                    } finally {
                        // The stream and the connection are released whether or not the lookup
                        // succeeded.
                        if (is != null)
                            try {
                                is.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            }
            return length;
        } else
            return length;

    }
}
