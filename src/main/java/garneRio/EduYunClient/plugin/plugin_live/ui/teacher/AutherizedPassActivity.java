/*
 * Screen shown after certification passes, where a teacher can set, replace or remove a show video
 * and go on to choose classes to teach. A show_video passed in the intent is previewed by its
 * first frame; without one, a VideoTipDialog offers to pick a video. A picked video goes through a
 * chain: UploadVideo compresses it through mHostInterface, the compression callback passes its
 * message to mHandler, mHandler uploads the file on a worker thread and posts the result back to
 * itself, and uploadShowVideo sends the resulting name to the server over TCP. Removing the video
 * reuses uploadShowVideo with an empty name.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoSelectActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.VideoTipDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 认证通过的界面
 */

public class AutherizedPassActivity extends BaseTitleActivity {

    private Button btn_start_teach;
    /**
     * Read from the IntentData extra with 0 as the default, and sent as teacher_id with every
     * show-video request.
     */
    private int mTeacher_id;//教师id
    private String show_video;
    private String pic;
    private LinearLayout mll_add_video;
    private ImageView mIv_video, mIv_delete;
    private RelativeLayout mRl_image;
    /**
     * One request code is shared by the dialog and the add-video button, so onActivityResult
     * handles both picks the same way.
     */
    private static final int ADD_AUDITION_VIDEO = 274;
    private VideoBean mVideoBean;
    private int popup_status;
    private LinearLayout ll_auth_video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autherized_pass);
        mTeacher_id = getIntent().getIntExtra("IntentData", 0);
        show_video = getIntent().getStringExtra("show_video");
        pic = getIntent().getStringExtra("pic");
        popup_status = getIntent().getIntExtra("popup_status", -1);
        initView();
    }

    private void initView() {
        mll_add_video = (LinearLayout) findViewById(R.id.ll_add_video);
        btn_start_teach = (Button) findViewById(R.id.btn_start_teach);
        mRl_image = (RelativeLayout) findViewById(R.id.rl_image);
        mIv_video = (ImageView) findViewById(R.id.iv_video);
        mIv_delete = (ImageView) findViewById(R.id.iv_delete);
        ll_auth_video = (LinearLayout) findViewById(R.id.ll_auth_video);

        mll_add_video.setOnClickListener(mUnDoubleClickListener);
        btn_start_teach.setOnClickListener(mUnDoubleClickListener);
        mIv_delete.setOnClickListener(mUnDoubleClickListener);
        if (!StringFormatUtil.isStringEmpty(show_video)) {
            FileCacheForImage.Options options = new FileCacheForImage.Options();
            FileCacheForImage.DisplayImage(OSSUtil.getVideoFirstFrameUrl(show_video), mIv_video, options);
            mRl_image.setVisibility(View.VISIBLE);
        } else {
            final VideoTipDialog dialog = new VideoTipDialog(this);
            dialog.setOnVideoTipDialogListener(new VideoTipDialog.OnVideoTipDialogListener() {
                @Override
                public void onVideo(int status) {
                    // Status 3 opens the video picker; any other status only closes the dialog.
                    if (status == 3) {
                        Intent intent = new Intent(AutherizedPassActivity.this, VideoSelectActivity.class);
                        startActivityForResult(intent, ADD_AUDITION_VIDEO);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }


    @Override
    public void initTitle() {
        setTitleMiddle("认证通过");
        setDefaultBack();
    }


    /**
     * Created as a field, so it runs on the thread that builds the activity. The worker threads
     * never touch views; they only post their upload result back here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 303317920://视频转码完成
                    // After successful compression, msg.obj holds the compressed file's path, and
                    // that file is uploaded. The picked source file at mVideoBean's path is
                    // deleted right after the upload thread starts.
                    final String path1 = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // uploadvideo runs on this worker thread. Its returned name is posted
                            // back as the upload-finished message, where an empty name is ignored.
                            String videopath = OSSUtil.getInstance(AutherizedPassActivity.this).uploadvideo("live/", path1);
                            Message result = mHandler.obtainMessage();
                            result.what = 303317922;
                            result.obj = videopath;
                            mHandler.sendMessage(result);
                        }
                    }).start();
                    File file = new File(mVideoBean.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                case 303317921://视频转码未成功
                    // If compression did not succeed, the uncompressed picked file is uploaded
                    // instead and left on disk.
                    final String path2 = mVideoBean.getPath();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String videopath = OSSUtil.getInstance(AutherizedPassActivity.this).uploadvideo("live/", path2);
                            Message result = mHandler.obtainMessage();
                            result.what = 303317922;
                            result.obj = videopath;
                            mHandler.sendMessage(result);
                        }
                    }).start();
                    break;
                case 303317922://上传结束
                    String generalUrl = (String) msg.obj;
                    // An empty name means the server's show_video is not changed.
                    if (!StringFormatUtil.isStringEmpty(generalUrl)) {
                        uploadShowVideo(generalUrl);
                    }
                    break;
            }
        }
    };

    /**
     * @param videoBean
     * @Note 视频上传
     */
    private void UploadVideo(VideoBean videoBean) {
        showLoad();
        mVideoBean = videoBean;
        // The path is split at its last dot, so the compressed copy gets a _c suffix before the
        // extension; for example /x/v.mp4 gives /x/v and .mp4, and the target is /x/v_c.mp4.
        String resizePath = videoBean.getPath().substring(0, videoBean.getPath().lastIndexOf("."));
        String videoHardCode = videoBean.getPath().substring(videoBean.getPath().lastIndexOf("."), videoBean.getPath().length());
        final VideoBean bean = videoBean;
        // The callback Handler is created on the calling thread. Its messages are passed straight
        // into mHandler.handleMessage rather than posted again.
        mHostInterface.compressVideo(videoBean.getPath(), resizePath + "_c" + videoHardCode, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Another video may have been picked since this one; its own video is put back
                // before mHandler deletes or uploads it.
                mVideoBean = bean;
                mHandler.handleMessage(msg);
            }
        });
    }

    private void uploadShowVideo(final String file_name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacher_id", mTeacher_id);
            jsonObject.put("show_video", file_name);
            String content = jsonObject.toString();
            mHostInterface.startTcp(AutherizedPassActivity.this, 25, 58, content, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Only replies to command pair 25/58 are handled here. The loading indicator
                    // is dismissed whether or not the request succeeded.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 58) {
                        dismissLoad();

                        if (result.isSuccessed()) {
                            try {
                                JSONObject obj = new JSONObject(result.getContent());
                                // A res value above 0 counts as success; a missing res reads as 0
                                // and is treated as failure.
                                Boolean res = obj.optInt("res") > 0 ? true : false;
                                if (res) {//提交成功
                                    // Only an empty file_name, which is the delete case, shows a
                                    // success message and hides the preview; after a successful
                                    // upload the preview stays and no message is shown.
                                    if (StringFormatUtil.isStringEmpty(file_name)) {
                                        showMessage(getString(R.string.delete_success));
                                        mRl_image.setVisibility(View.GONE);
                                    }

                                } else {
                                    String message = obj.optString("reason");
                                    showMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the request fails, the content, if any, is shown as the error
                            // text.
                            if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                                showMessage(result.getContent());
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from this screen's picker request are handled; a cancelled pick changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == ADD_AUDITION_VIDEO) {
            if (data != null) {
                List<VideoBean> videoBeanList = (ArrayList
                        <VideoBean>) data.getSerializableExtra("videos");
                mRl_image.setVisibility(View.VISIBLE);
                // Each returned video starts its own compress-and-upload and overwrites the
                // preview, so only the last one keeps its preview.
                for (int i = 0; i < videoBeanList.size(); i++) {
                    VideoBean videoBean = videoBeanList.get(i);

       /* 设置第一帧图像*/
                    Bitmap b_img = VideoUtil.getvideoframe(videoBean.getPath());
                    // The local first frame is shown at once, before compression and upload
                    // finish.
                    mIv_video.setImageBitmap(b_img);
                    UploadVideo(videoBean);

                }
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.ll_add_video) {
                    Intent intent = new Intent(AutherizedPassActivity.this, VideoSelectActivity.class);
                    startActivityForResult(intent, ADD_AUDITION_VIDEO);
                } else if (id == R.id.btn_start_teach) {
                    // Starting to teach does not depend on a show video being set.
                    Intent selIntent = new Intent(AutherizedPassActivity.this, SelectClassesActivity.class);
                    startActivity(selIntent);
                } else if (id == R.id.iv_delete) {
                    // Removal is an update with an empty show_video. The preview is hidden only
                    // after the server reports success.
                    uploadShowVideo("");
                }
            }
        };
    }
}
