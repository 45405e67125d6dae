/*
 * Shows the screen reached after recording or choosing a video. There the user enters a title and
 * topics, may swap the cover, and then either uploads the video or adds it to the device media
 * store. Callers launch it through go, which packs the path, the duration text and a local flag
 * into the intent. onCreate binds the views in initView before initData reads those extras into
 * them. Submitting hands the path, the chosen cover and the title to Record_Upload_nonblocking,
 * which reports progress and the final result back through this activity's RecordUploadListener
 * methods. While the progress overlay is visible, leaving is refused; otherwise a confirm dialog
 * decides whether to discard.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.TagAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.Record_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.TopicEditText;
import garneRio.EduYunClient.topic.TopicUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class RecordEndUploadActivity extends BaseActivity implements Record_Upload_nonblocking.RecordUploadListener {
    /**
     * Request code that onActivityResult matches to recognise the cover picker's reply.
     */
    private static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 36;
    private TopicEditText live_title;
    private TextView liveLabel, mTimeText;
    private ImageView mCoverImage;
    /**
     * mCoverPath stays null until a cover is picked, so an upload without a picked cover passes
     * null as coverPath.
     */
    private String mVideoPath, mCoverPath;
    private Button saveButton;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * True when launched with local=true; it hides the save button and stops showRemind from
     * deleting the video file.
     */
    private boolean mLocalVideo;

    /**
     * Launcher for a fresh recording: local defaults to false, so the save button is shown and
     * discarding deletes the file.
     */
    public static void go(Activity fromContext, String videopath,String time) {
        go(fromContext,videopath,time,false);
    }

    /**
     * These extra keys must match the ones initData reads back.
     */
    public static void go(Activity fromContext, String videopath,String time, boolean local) {
        Intent intent = new Intent(fromContext, RecordEndUploadActivity.class);
        intent.putExtra("IntentData", videopath);
        intent.putExtra("data_time", time);
        intent.putExtra("local", local);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_transcribe_end);
        // initView must run first, because initData writes into saveButton, liveLabel, mCoverImage
        // and mTimeText, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        setViewFitStatusBar(findViewById(R.id.iv_goback_layout));
        RecyclerView tag_recyclerView = findViewById(R.id.recycler_tag);
        LabelLayoutManager layoutManager = new LabelLayoutManager(this);
        layoutManager.setVerticalSpace(getResources().getDimensionPixelOffset(R.dimen.common_dp_5));
        tag_recyclerView.setLayoutManager(layoutManager);
        // The tag list and the title editor both get the topic beans from mHostInterface, so a
        // tapped tag is one the editor was also given.
        TagAdapter tagAdapter = new TagAdapter(this, mHostInterface.getPublishTopicBeans());
        tag_recyclerView.setAdapter(tagAdapter);
        // Lets the pool keep up to 50 recycled views of type 0, so many tag chips can be reused.
        tag_recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
        tagAdapter.setOnTagCheckListener(new TagAdapter.OnTagCheckListener() {
            @Override
            public void returnTag(TopicBean bean) {
                live_title.insertTopicBean(bean);
            }
        });
        // The tag list is only made visible when there is at least one topic; with none it keeps
        // its layout default.
        if (tagAdapter.getItemCount() > 0) {
            tag_recyclerView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_goback).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.text_upload_confirm).setOnClickListener(mUnDoubleClickListener);
        saveButton = findViewById(R.id.text_save_local);
        saveButton.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.change_cover).setOnClickListener(mUnDoubleClickListener);
        live_title = findViewById(R.id.live_title);
        liveLabel = findViewById(R.id.text_video_label);
        mCoverImage = findViewById(R.id.iv_cover);
        mTimeText = findViewById(R.id.text_video_time);
        live_title.resetTopBeans(mHostInterface.getPublishTopicBeans());

        progressLayout = findViewById(R.id.video_upload_progress_layout);
        // 上传中拦截点击
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressBar = findViewById(R.id.video_upload_progress_view);
        progressText = findViewById(R.id.video_upload_progress_text);
    }

    private void initData() {
        mVideoPath = getIntent().getStringExtra("IntentData");
        // The video's first frame is the default cover preview until the user picks another image.
        mCoverImage.setImageBitmap(VideoUtil.getVideoFirstFrame(mVideoPath));
        mTimeText.setText("时长:"+getIntent().getStringExtra("data_time"));
        mLocalVideo = getIntent().getBooleanExtra("local",false);
        if(mLocalVideo){
            liveLabel.setText("请补充资料");
            saveButton.setVisibility(View.GONE);
        }else {
            liveLabel.setText("录制结束请补充资料");
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returns a new listener on each call; a view id not handled by the switch does nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_goback:  //返回
                        onBackPressed();
                        break;
                    case R.id.text_upload_confirm:  //提交
                        String title = live_title.getText().toString().trim();
                        String topicIds = TopicUtils.getTopicIds(live_title);
                        // The title was trimmed first, so a whitespace-only title is rejected here
                        // too.
                        if (TextUtils.isEmpty(title)) {
                            showMessage("请输入标题");
                            return;
                        }
                        //开始上传
                        progressLayout.setVisibility(View.VISIBLE);
                        // Keeps the screen on during the upload; onRecordUploadResult turns this
                        // off again.
                        progressLayout.setKeepScreenOn(true);
                        // The activity is passed both as context and as listener; the uploader
                        // keeps only the application context but calls back into this listener.
                        Record_Upload_nonblocking.uploadvideo(RecordEndUploadActivity.this, mVideoPath, mCoverPath, title, topicIds, RecordEndUploadActivity.this);
                        break;
                    case R.id.text_save_local: {
                        //保存本地
                        File file = new File(mVideoPath);
                        if (file.exists()) {
                            ContentResolver localContentResolver = RecordEndUploadActivity.this.getContentResolver();
                            // The same current-time value fills every date column of the new row.
                            ContentValues localContentValues = getVideoContentValues(file, System.currentTimeMillis());
                            // Only a media store row pointing at the existing file is inserted, so
                            // the gallery lists the video at mVideoPath.
                            localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                            showMessage("视频已保存在：" + mVideoPath);
                        } else {
                            showMessage("视频不存在，请重新录制");
                        }
                        // The screen closes whether or not the file existed.
                        RecordEndUploadActivity.this.finish();
                        break;
                    }
                    case R.id.change_cover: //更换封面
                        Intent pictureIntent = new Intent(RecordEndUploadActivity.this, PictureSelectActivity.class);
                        // maxCount 1 requests a single image, which matches onActivityResult
                        // reading only the first entry.
                        pictureIntent.putExtra("maxCount", 1);
                        startActivityForResult(pictureIntent, INPUT_PICTURE_SELECT_REQUEST_CODE);
                        break;
                }
            }
        };
    }

    /**
     * A visible overlay means an upload is running, so leaving is blocked with a message and no
     * dialog appears.
     */
    private void showRemind() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            showMessage("视频上传中，请稍候！");
            return;
        }
        CommonDialog.Build(RecordEndUploadActivity.this).setMessage("确定放弃该视频吗?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a video recorded for this screen is deleted on discard; a local video is
                // left where it is.
                if(!mLocalVideo && !TextUtils.isEmpty(mVideoPath)){
                    File file = new File(mVideoPath);
                    if(file.exists())
                        file.delete();
                }
                RecordEndUploadActivity.this.finish();
            }
        }).showconfirm();
    }

    /**
     * Builds the media store row for a file, with one timestamp for taken, modified and added, and
     * a fixed MIME type of video/3gp. Example: a 2,097,152-byte clip.mp4 passed with time T gives
     * title and display name clip.mp4, size 2097152 and all three dates set to T.
     */
    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/3gp");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong));
        localContentValues.put("date_added", Long.valueOf(paramLong));
        localContentValues.put(MediaStore.Images.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the on-screen back button go through showRemind, so the upload
        // guard and the discard dialog always apply.
        showRemind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INPUT_PICTURE_SELECT_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<PhotoBean> photoList = data.getParcelableArrayListExtra("input_picture_select_extra");
                    // A missing or empty list leaves the current preview and mCoverPath unchanged.
                    if (photoList != null && photoList.size() > 0) {
                        PhotoBean imageInfo = photoList.get(0);
                        mCoverImage.setImageBitmap(FileCacheForImage.decodeStream(imageInfo.getPath(), 1));
                        // The preview and mCoverPath are updated together, so the upload uses the
                        // image that is shown.
                        mCoverPath = imageInfo.getPath();
                    }
                }
                break;
        }
    }

    @Override
    public void onRecordUploadResult(boolean success, String result) {
        // This runs on the main thread, because the uploader posts every callback through a
        // main-looper Handler.
        progressLayout.setVisibility(View.GONE);
        progressLayout.setKeepScreenOn(false);
        showMessage(result);
        // On failure the user stays on this screen with the overlay hidden and can edit and retry;
        // on success BackActivity returns to SchoolLiveHomeActivity.
        if (success) {
            BackActivity(SchoolLiveHomeActivity.class);
        }
    }

    @Override
    public void onRecordUploadProgress(int progress) {
        progressBar.setProgress(progress);
        // The doubled percent sign prints a literal percent, so a progress of 42 shows as
        // 视频上传中42%.
        progressText.setText(String.format(Locale.getDefault(), "视频上传中%d%%", progress));
    }

}
