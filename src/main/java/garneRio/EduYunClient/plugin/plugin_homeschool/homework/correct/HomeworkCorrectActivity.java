/*
 * Lets the teacher step through a list of picture URLs, mark the current one in
 * HomeworkCorrectView, and on the title's right button save the marked picture as a temporary JPEG
 * and return its path. Callers start it through correctHomeworkImages with startActivityForResult.
 * onCreate clamps the start position, and showImage is the one place that resets the canvas and
 * starts a download. mLoadingUrl is shared between showImage and the download callbacks so a
 * result for a picture already left behind is ignored. Prev, next, the title back button and
 * hardware back ask for confirmation only while the view holds strokes.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 批改作业图片：老师在学生提交的图片上用红笔圈画，完成后把画好的图片存成本地文件，
 * 以 "IntentData"（文件路径）返回给打开者，由它作为批注图片上传。
 */
public class HomeworkCorrectActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "position";

    /**
     * Never null after onCreate, which replaces a missing extra with an empty list.
     */
    private ArrayList<String> mImages;
    /**
     * Kept within [0, size) by onCreate and switchImage; with an empty list it stays 0.
     */
    private int mPosition;
    private HomeworkCorrectView mCorrectView;
    private TextView tv_correct_index;
    /**
     * Set to the URL that showImage last asked for, and read by both callbacks to drop stale
     * results.
     */
    private String mLoadingUrl;

    /**
     * Opens the picture at position of images for marking; the marked picture's local path comes
     * back to activity's onActivityResult (requestCode) as the String extra "IntentData".
     */
    public static void correctHomeworkImages(Activity activity, ArrayList<String> images, int position, int requestCode) {
        // A null or empty list never opens the page, so the caller gets no onActivityResult for
        // it.
        if (images == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, HomeworkCorrectActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("批改作业");
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // An out-of-range start falls back to the first picture; for example, position 7 with 3
        // pictures opens 1/3.
        if (mPosition < 0 || mPosition >= mImages.size()) {
            mPosition = 0;
        }
        setContentView(R.layout.activity_homework_correct);
        mCorrectView = findViewById(R.id.correct_view);
        tv_correct_index = findViewById(R.id.tv_correct_index);
        findViewById(R.id.tv_correct_prev).setOnClickListener(this);
        findViewById(R.id.tv_correct_next).setOnClickListener(this);
        findViewById(R.id.tv_correct_undo).setOnClickListener(this);
        findViewById(R.id.tv_correct_clear).setOnClickListener(this);
        showImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_correct_prev:
                switchImage(mPosition - 1);
                break;
            case R.id.tv_correct_next:
                switchImage(mPosition + 1);
                break;
            case R.id.tv_correct_undo:
                mCorrectView.undo();
                break;
            case R.id.tv_correct_clear:
                mCorrectView.clear();
                break;
        }
    }

    /**
     * Marks on the current picture are dropped when moving to another one, so a confirmation is
     * asked for first.
     */
    private void switchImage(final int position) {
        // Prev on the first picture or next on the last does nothing and shows no dialog.
        if (position < 0 || position >= mImages.size()) {
            return;
        }
        if (!mCorrectView.hasMarks()) {
            mPosition = position;
            showImage();
            return;
        }
        CommonDialog.Build(this).setMessage("切换图片将丢弃当前批改，是否切换？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition = position;
                showImage();
            }
        }).showconfirm();
    }

    private void showImage() {
        // The counter is 1-based: mPosition 2 of 5 pictures reads "3/5".
        tv_correct_index.setText((mPosition + 1) + "/" + mImages.size());
        // setBitmap(null) also drops every stroke, and until the download finishes
        // createResultBitmap returns null, so 完成 shows 图片未加载完成.
        mCorrectView.setBitmap(null);
        if (mImages.isEmpty()) {
            return;
        }
        final String url = mImages.get(mPosition);
        mLoadingUrl = url;
        // An empty URL starts no download and leaves the canvas blank.
        if (TextUtils.isEmpty(url)) {
            showMessage("图片加载失败");
            return;
        }
        showLoad();
        FileCacheForImage.DownloadImage(url, mCorrectView, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String u) {
            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String u, String path) {
                if (!url.equals(mLoadingUrl)) {
                    return;
                }
                dismissLoad();
                // The cached copy may be scaled for a thumbnail, so the file is decoded again at
                // screen size for drawing on.
                Bitmap full = FileCacheForImage.decodeStream(path, ScreenlUtil.getScreenWidth(HomeworkCorrectActivity.this),
                        ScreenlUtil.getScreenHeight(HomeworkCorrectActivity.this));
                // If the full-size decode fails, the copy the cache delivered is used instead.
                mCorrectView.setBitmap(full != null ? full : bitmap);
            }

            @Override
            public void onFailed(View view, String u) {
                if (!url.equals(mLoadingUrl)) {
                    return;
                }
                dismissLoad();
                showMessage("图片加载失败");
            }
        });
    }

    /**
     * 完成：保存批改后的图片并返回其路径
     */
    @Override
    public void onClickRight() {
        // Null until a picture has loaded into the view.
        Bitmap result = mCorrectView.createResultBitmap();
        if (result == null) {
            showMessage("图片未加载完成");
            return;
        }
        // The current time in the name gives every save a new file in the temp directory, for
        // example correct_<millis>.jpg.
        String path = FilePathUtil.getTempPath(this) + File.separator + "correct_" + System.currentTimeMillis() + ".jpg";
        // When saving fails, the page stays open with its strokes so the teacher can try again.
        if (!FilePathUtil.saveImage(result, path)) {
            showMessage("保存图片失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("IntentData", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClickLeft() {
        // Routes the title back button through the same unsaved-marks check as the hardware back
        // key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!mCorrectView.hasMarks()) {
            finish();
            return;
        }
        CommonDialog.Build(this).setTitle("提示").setMessage("批改内容未保存，是否返回？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }
}
