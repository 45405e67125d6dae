/*
 * Lets a teacher set or clear a trial video: a picked video is compressed, uploaded to object
 * storage, and the resulting file name is sent to the server over TCP. onCreate reads the teacher
 * id and any current video name from the intent and shows that video's first frame. The add button
 * opens VideoSelectActivity, whose result flows through onActivityResult into UploadVideo.
 * Compression reports back to a per-call main-thread handler, which restores the bean and forwards
 * to mHandler; mHandler uploads on a worker thread and posts the upload result back to itself. The
 * delete button sends an empty name through the same uploadShowVideo request.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 功能：添加试听视频
 */
public class AuditionVideoActivity extends BaseTitleActivity {
    /**
     * Request code that ties VideoSelectActivity's result back to onActivityResult.
     */
    private static final int ADD_AUDITION_VIDEO = 0X112;

    private View mRl_image;//缩率图区域
    private ImageView mIv_video;
    /**
     * Server-side file name of the current video, taken from the "show_video" extra; when it is
     * empty or null, no thumbnail is shown at start.
     */
    private String show_video;
    private int mTeacher_id;
    /**
     * Video being uploaded; mHandler reads its path to delete or re-upload the source file, so it
     * must be set before compression reports.
     */
    private VideoBean mVideoBean;

    /**
     * Runs on the main looper, so uploads are moved to new threads and their results are posted
     * back here, keeping view calls on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // msg.obj is taken as the path of the compressed copy and uploaded under the
                // "live/" prefix. The source file at mVideoBean's path is removed right away,
                // while the upload thread works on the copy.
                case 303317920://压缩成功
                    final String path = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String file_name = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", path);
                            Message messageHandler = mHandler.obtainMessage();
                            messageHandler.what = 303317922;
                            messageHandler.obj = file_name;
                            mHandler.sendMessage(messageHandler);
                        }
                    }).start();
                    //删除压缩前视频
                    File file = new File(mVideoBean.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                // Falls back to uploading the unmodified source, so a failed compression still
                // yields an upload.
                case 303317921://压缩失败，上传原视频
                    final String original = mVideoBean.getPath();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String file_name = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", original);
                            Message messageHandler = mHandler.obtainMessage();
                            messageHandler.what = 303317922;
                            messageHandler.obj = file_name;
                            mHandler.sendMessage(messageHandler);
                        }
                    }).start();
                    break;
                // An empty or null name from uploadvideo is treated as a network failure and ends
                // the loader; otherwise the loader stays until uploadShowVideo's reply.
                case 303317922://上传结束
                    String url = (String) msg.obj;
                    if (!StringFormatUtil.isStringEmpty(url))
                        uploadShowVideo(url);
                    else {
                        showMessage(getString(R.string.network_is_not_available));
                        dismissLoad();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition_video);
        // Defaults to 0 when the "IntentData" extra is missing, and that value is then sent as
        // teacher_id.
        mTeacher_id = getIntent().getIntExtra("IntentData", 0);
        show_video = getIntent().getStringExtra("show_video");
        initView();
    }

    private void initView() {
        mRl_image = findViewById(R.id.rl_image);
        mIv_video = (ImageView) findViewById(R.id.iv_video);
        findViewById(R.id.iv_delete).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_add_video).setOnClickListener(mUnDoubleClickListener);
        if (!StringFormatUtil.isStringEmpty(show_video)) {
            // The preview is the video's first frame, derived from the stored name and loaded
            // through the image file cache.
            String imgPath = OSSUtil.getVideoFirstFrameUrl(show_video);
            FileCacheForImage.Options options = new FileCacheForImage.Options();
            FileCacheForImage.DisplayImage(imgPath, mIv_video, options);
            mRl_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.audition_video));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener()
    {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.iv_delete://删除
                        // Deleting is an update with an empty show_video; uploadShowVideo hides
                        // the thumbnail on success only for this empty name.
                        uploadShowVideo("");
                        break;
                    case R.id.btn_add_video:
                        Intent i = new Intent(AuditionVideoActivity.this, VideoSelectActivity.class);
                        startActivityForResult(i,
                                ADD_AUDITION_VIDEO);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ArrayList<VideoBean> localVideoList = null;
            switch (requestCode) {
                case ADD_AUDITION_VIDEO:
                    if (data != null) {
                        // The selection comes back as a serializable ArrayList under "videos".
                        // Each entry is previewed and uploaded in turn, so the last one's frame
                        // stays shown.
                        localVideoList = (ArrayList<VideoBean>) data.getSerializableExtra("videos");
                        mRl_image.setVisibility(View.VISIBLE);
                        for (int i = 0; i < localVideoList.size(); i++) {
                            VideoBean mVideoBean = localVideoList.get(i);
                            Bitmap bitmap = VideoUtil.getvideoframe(mVideoBean.getPath());
                            mIv_video.setImageBitmap(bitmap);
                            UploadVideo(mVideoBean);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 上传视频
     */
    private void UploadVideo(VideoBean mVideoBean) {
        showLoad();
        this.mVideoBean = mVideoBean;
        // Splits the path at its last dot to build the target name, e.g. /sdcard/a.mp4 gives
        // /sdcard/a_c.mp4. A path with no dot makes lastIndexOf return -1, and substring then
        // throws.
        String path_a = mVideoBean.getPath().substring(0, mVideoBean.getPath().lastIndexOf("."));
        String path_b = mVideoBean.getPath().substring(mVideoBean.getPath().lastIndexOf("."), mVideoBean.getPath().length());
        String path_c = path_a + "_c" + path_b;
        // Captured so each compression callback refers to the bean it was started for.
        final VideoBean bean = mVideoBean;
        // The loader shown above is dismissed only after the server reply or an upload failure.
        mHostInterface.compressVideo(mVideoBean.getPath(), path_c, this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Another video may have been picked since this one; its own video is put back
                // before mHandler deletes or uploads it.
                AuditionVideoActivity.this.mVideoBean = bean;
                mHandler.handleMessage(msg);
            }
        });
    }

    /**
     * Sends teacher_id and show_video over TCP, where an empty name clears the video. On a
     * positive "res" only the delete case gives feedback; a non-positive res shows the server's
     * "reason", and a transport failure shows the result content.
     */
    private void uploadShowVideo(final String file_name) {
        try {
            JSONObject json = new JSONObject();
            json.put("teacher_id", mTeacher_id);
            json.put("show_video", file_name);
            mHostInterface.startTcp(this, 25, 58, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mTcpService, TcpResult result) {
                    // Dismissed before parsing, so the loader ends on success, on failure and on
                    // JSON errors alike.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonResult = new JSONObject(result.getContent());
                            if (jsonResult.optInt("res") > 0) {
                                if(TextUtils.isEmpty(file_name)){
                                    showMessage(getString(R.string.delete_success));
                                    mRl_image.setVisibility(View.GONE);
                                }
                            } else {
                                String reason = jsonResult.optString("reason");
                                showMessage(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
