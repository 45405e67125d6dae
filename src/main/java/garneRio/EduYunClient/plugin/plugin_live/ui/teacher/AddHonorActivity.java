/*
 * Adds or edits one honor entry, made of a description and an uploaded picture, and returns it to
 * the caller through setResult. A RewardResult passed as the "honor" extra switches the page to
 * edit mode: its text and picture are shown, the delete controls appear, and the failure reason is
 * shown when audit_status is 2. Tapping the picture opens PicSelect with a fresh camera path. The
 * matching onActivityResult codes then upload that file through OSSUtil, and on success honor_img
 * is set and the preview is drawn from the local file. Save returns the entity (with "type" 1 in
 * edit mode), and the delete button returns only "type" 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/*
新增荣誉页面
 */

public class AddHonorActivity extends BaseTitleActivity {
    EditText mAddhonor_describe;
    TextView mAddhonor_limit;
    private ImageView mIv_add;
    private ImageView mIv_delete;
    private LinearLayout mLl_fail;
    private TextView mTv_fail_reason;
    private Button mBtn_delete;
    private RewardResult entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // headTempPath is restored before PicSelect is built, because setTempPath below reads it.
        if (savedInstanceState != null) {
            headTempPath = savedInstanceState.getString("headTempPath");
        }
        setContentView(R.layout.activity_add_honor);
        entity = (RewardResult) getIntent().getSerializableExtra("honor");

        Drawable defaultDrawable = getResources().getDrawable(R.drawable.picture_defaut);
        // ACTIVITYFLAG identifies this page to PicSelect. headTempPath is null here unless it was
        // restored from saved state, and is set again each time the add image is tapped.
        selectHeadPanel = new PicSelect(this, ACTIVITYFLAG);
        selectHeadPanel.setTempPath(headTempPath);

        mAddhonor_describe = findViewById(R.id.et_addhonor_describe);
        mAddhonor_limit = findViewById(R.id.tv_addhonor_limit);
        mIv_add = findViewById(R.id.iv_add);
        mIv_delete = findViewById(R.id.iv_delete);
        mLl_fail = findViewById(R.id.ll_fail);
        mTv_fail_reason = findViewById(R.id.tv_fail_reason);//失败原因
        mBtn_delete = findViewById(R.id.btn_delete);
        Utility.textHintFormat(mAddhonor_describe, mAddhonor_limit, 150);
        // A null entity means a new honor, so there is nothing to delete and no audit failure to
        // show.
        if (entity == null) {//新增
            mIv_delete.setVisibility(View.GONE);
            mBtn_delete.setVisibility(View.GONE);
            mLl_fail.setVisibility(View.GONE);
        } else {
            mIv_delete.setVisibility(View.VISIBLE);
            mBtn_delete.setVisibility(View.VISIBLE);
            mAddhonor_describe.setText(entity.desc);
            if (!StringFormatUtil.isStringEmpty(entity.pic)) {
                // A pic value containing "/" is loaded as it is. Otherwise the
                // NetUtil.getPicPrefix() value is put in front, so "a.jpg" becomes that prefix
                // followed by "a.jpg".
                if (entity.pic.contains("/")) {
                    FileCacheForImage.DisplayImage(entity.pic, mIv_add, new FileCacheForImage.Options(defaultDrawable));
                } else {
                    FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + entity.pic, mIv_add, new FileCacheForImage.Options(defaultDrawable));
                }
                mIv_delete.setVisibility(View.VISIBLE);
                // The existing picture is taken as the current one, so saving without a new upload
                // still passes the picture check.
                honor_img = entity.pic;
            }
            // audit_status 2 is the value handled as a failed audit here, and only then is
            // failure_reason shown.
            if (entity.audit_status == 2) {//失败
                mLl_fail.setVisibility(View.VISIBLE);
                mTv_fail_reason.setText(entity.failure_reason);
            } else {
                mLl_fail.setVisibility(View.GONE);
            }
        }
        mIv_add.setOnClickListener(mUnDoubleClickListener);
        mIv_delete.setOnClickListener(mUnDoubleClickListener);
        mBtn_delete.setOnClickListener(mUnDoubleClickListener);
        // The listener is attached after the setText call above, so filling in the existing
        // description does not reset audit_status. Only the user's own edits do.
        mAddhonor_describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (entity != null) {
                    entity.audit_status = 1;
                    mLl_fail.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera path is kept across recreation so that onActivityResult can still find the
        // file it has to upload.
        outState.putString("headTempPath", headTempPath);
    }

    @Override
    public void onClickRight() {
        // The empty check is run on trimmed text, but the untrimmed text is what gets stored
        // below.
        if (TextUtils.isEmpty(mAddhonor_describe.getText().toString().trim())) {
            showMessage("请输入荣誉描述!");
            return;
        }
        if (TextUtils.isEmpty(honor_img)) {
            showMessage("请选择一张荣誉照!");
            return;
        }
        // A new honor returns no "type" extra, while an edited honor returns "type" 1. The caller
        // can tell the two cases apart by that extra.
        if (entity == null) {
            entity = new RewardResult();
            entity.desc = mAddhonor_describe.getText().toString();
            entity.pic = honor_img;
            Intent intent = new Intent();
            intent.putExtra("RewardResult", entity);
            setResult(RESULT_OK, intent);
        } else {
            entity.desc = mAddhonor_describe.getText().toString();
            entity.pic = honor_img;
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("RewardResult", entity);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("增加所获荣誉");
        setTitleRight("保存");
        setDefaultBack();
    }

    PicSelect selectHeadPanel;
    /**
     * This flag is passed to PicSelect and identifies this page to it.
     */
    private final static int ACTIVITYFLAG = 6835;
    String headTempPath;
    String honor_img;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_add:
                        // Each tap creates a new camera path, which replaces any path restored
                        // from saved state.
                        headTempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.show(AddHonorActivity.this, headTempPath);
                        break;
                    case R.id.iv_delete:
                        // Removing the picture clears both honor_img and entity.pic, so Save is
                        // refused until a new picture is uploaded.
                        if (entity != null) {
                            entity.pic = "";
                        }
                        honor_img = "";
                        mIv_add.setImageResource(R.drawable.addpicture);
                        mIv_delete.setVisibility(View.GONE);
                        break;
                    case R.id.btn_delete:
                        // This button is visible only in edit mode. It returns "type" 0 and no
                        // entity, and the caller reads that as a removal request.
                        Intent intent = new Intent();
                        intent.putExtra("type", 0);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };
    }

    private void UploadHead() {
        //上传到阿里云
        showLoad();
        OSSUtil.onUploadListener onUploadListener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String path, String code, String msg) {
                // The loading indicator is dismissed before the branch, so it closes on both
                // success and failure.
                dismissLoad();
                if (!StringFormatUtil.isStringEmpty(path)) {//上传成功。显示图像。。
                    // honor_img keeps the prefixed path, and that value is what Save writes into
                    // entity.pic.
                    honor_img = NetUtil.getPicPrefix() + path;
                    // The preview is decoded from the local temp file at the view's current size
                    // instead of being downloaded again.
                    Bitmap bitmap = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth(), mIv_add.getHeight());
                    mIv_add.setImageBitmap(bitmap);
                    mIv_delete.setVisibility(View.VISIBLE);
                    // A new picture on an existing honor resets it to audit_status 1 and hides the
                    // failure panel, the same as editing the text.
                    if (entity != null) {
                        entity.audit_status = 1;
                        mLl_fail.setVisibility(View.GONE);
                    }
                } else {
                    showMessage("荣誉证书上传失败，请重新上传!");
                }
            }

            @Override
            public void progress(int progress, long fileSize, long max) {

            }
        };

        // The file is uploaded under "live/" with a name derived from the temp path, and the
        // listener above handles the outcome.
        OSSUtil.getInstance(this).upload_ex("live/", OSSUtil.getOSSPictureName(headTempPath, false), headTempPath, onUploadListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens unless the result is RESULT_OK. Codes 21664 and 21672 upload the file
        // already at headTempPath, while 21673 first resolves the returned Uri into a file path
        // and stores it in headTempPath.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 21664:
                case 21672:
                    UploadHead();
                    break;
                case 21673:
                    headTempPath = UriUtil.getImageAbsolutePath(this, data.getData());
                    UploadHead();
                    break;
            }
        }
    }
}
