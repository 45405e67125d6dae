/*
 * Shows the entry form for a competition chosen on the previous screen, submits it, and recalls an
 * entry that is under review; the chosen FielReviewListEntity arrives under the "IntentData"
 * extra. onCreate binds the views, then starts two requests: one for the existing entry and one
 * for the category and city/county dictionary. The entry result either restores a local draft,
 * when intentData.isIssue is set, or fills the form from the server and locks it according to the
 * review status. The shared `entity` gathers the form text and the chosen category and city/county
 * ids. onClickRight either validates it, uploads the cover through OSS if needed and posts it, or
 * asks for a recall and then fetches the entry again. In draft mode, leaving the page saves the
 * form as JSON in SharedPreferences, in a store chosen by intentData.type.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetTypeAndAddressListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.WaitDailog;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

/**
 * Implements OnTouchListener so the details EditText can scroll inside a scrolling parent; onTouch
 * is registered only on article_details.
 */
public class FielReviewCompetedActivity extends BaseTitleActivity implements View.OnTouchListener {
    //获取我要参赛信息结果Data
    FielReviewGetCompetedResult resultEntity = new FielReviewGetCompetedResult();
    //提交我要参赛信息Data
    FielReviewCompetedEntity entity = new FielReviewCompetedEntity();
    //上个页面传入的Data
    FielReviewListEntity intentData;

    /**
     * Created by the first UploadHead call and reused by later uploads to show upload progress.
     */
    private WaitDailog dailog;
    //activity传值标记
    private static final int REQUEST_PIC = 0x11;//裁剪图片
    // 类别
    private TextView competed_type;
    // 市区县
    private TextView city_county;
    // 微电影名字
    private TextView megagame_name;
    // 审核状态
    private TextView megagame_type;
    // 作者姓名
    private EditText author_name;
    // 年级班级
    private EditText grade_class;
    // 指导老师
    private EditText tutor;
    // 单位学校
    private EditText school_name;
    // 文章标题
    private EditText article_title;
    // 文章副标题
    private EditText article_subtitle;
    // 文章详情
    private EditText article_details;
    /**
     * Counter for the 3000-character limit on article_details, wired by Utility.textHintFormat in
     * initView; isClick hides it while the entry is locked.
     */
    private TextView tv_details_limit;
    //封面图
    private ImageView article_img;
    /**
     * Read-only copy of the cover, shown instead of the upload layout when the status is
     * EXAMINE_ON or EXAMINE_PASS.
     */
    private ImageView iv_no_update_photo;
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * Cover source as a path or URL: the cropped local file from showHead, the draft's saved
     * value, or the server value via updateData. Submission requires it to be non-empty; the
     * delete button sets it to null.
     */
    private String headTempPath = "";

    /**
     * Values of the fetched statues. ON locks the form and turns the right button into a recall,
     * PASS locks it with no right action, and NOT_PASS and RECALL leave it editable with "提交".
     */
    public static final int EXAMINE_ON = 0;
    public static final int EXAMINE_PASS = 1;
    public static final int EXAMINE_NOT_PASS = 2;
    public static final int EXAMINE_RECALL = 3;

    /**
     * Draft store name and key. initView sets them from intentData.type, and getSaveDate and init
     * read them, so initView must run before either. Being static, they hold whatever the most
     * recently initialised page set.
     */
    private static String SP_TITLE = "";
    private static String SP_KEY = "";

    // 字典数据
    private List<SDEnum> sdEnumList;
    // 市区县数据
    private List<FielReviewGetTypeAndAddressListResult.city> city_list;

    /**
     * The right button starts as "提交"; getValue changes its text to match the fetched review
     * status.
     */
    @Override
    public void initTitle() {
        setTitleMiddle("我要参赛");
        setDefaultBack();
        setTitleRight("提交");
    }

    /**
     * In draft mode the current form is written to the draft store; otherwise the page finishes.
     */
    @Override
    public void onClickLeft() {
        super.onClickLeft();
        if (intentData.isIssue) {
            getSaveDate();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling first, then makes the same choice as onClickLeft: save the
        // draft when isIssue is set, otherwise finish.
        super.onBackPressed();
        if (intentData.isIssue) {
            getSaveDate();
        } else {
            finish();
        }
    }

    private void getSaveDate() {
        // Builds a new local result object, separate from the resultEntity field, from the text
        // fields, headTempPath and the ids held in entity. The label texts competed_type_mes and
        // address are saved with the ids so updateData can restore the labels without the
        // dictionary.
        FielReviewGetCompetedResult resultEntity = new FielReviewGetCompetedResult();
        resultEntity.type = intentData.type;
        resultEntity.megagame_id = intentData.megagame_id;
        resultEntity.author_name = author_name.getText().toString().trim();
        resultEntity.grade_class = grade_class.getText().toString().trim();
        resultEntity.tutor = tutor.getText().toString().trim();
        resultEntity.school_name = school_name.getText().toString().trim();
        resultEntity.article_title = article_title.getText().toString().trim();
        resultEntity.article_subtitle = article_subtitle.getText().toString().trim();
        resultEntity.article_details = article_details.getText().toString().trim();
        resultEntity.article_img = headTempPath;
        resultEntity.competed_type = entity.competed_type;
        resultEntity.competed_type_mes = competed_type.getText().toString().trim();
        resultEntity.city = entity.city;
        resultEntity.county = entity.county;
        resultEntity.address = city_county.getText().toString().trim();
        // commit() writes synchronously, so the draft is stored before this method returns.
        SharedPreferences prefShared = getSharedPreferences(SP_TITLE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(resultEntity);
        SharedPreferences.Editor prefEdit = prefShared.edit();
        prefEdit.putString(SP_KEY, json);
        prefEdit.commit();
    }


    /**
     * Restores a saved draft, if one exists. An empty store leaves the form as it is. The entity's
     * article_img is cleared, so a draft cover, which is a local path, is uploaded when
     * submitting.
     */
    public void init() {
        SharedPreferences prefShared = getSharedPreferences(SP_TITLE, Context.MODE_PRIVATE);
        String spData = prefShared.getString(SP_KEY, "");
        // An empty string means no draft is stored.
        if (!TextUtils.isEmpty(spData)) {
            Gson g = new Gson();
            FielReviewGetCompetedResult save_entity = g.fromJson(spData, FielReviewGetCompetedResult.class);
            updateData(save_entity);
            entity.article_img = "";
            Drawable defaultHead = getResources().getDrawable(R.drawable.album_6_8_picture);
            String headurl = save_entity.article_img;
            // Empty path: show the upload placeholder and clear the tag. Same path as the tag:
            // nothing is reloaded. Any other path: tag it and load it with DisplayImage.
            if (TextUtils.isEmpty(headurl)) {
                article_img.setTag(null);
                article_img.setImageDrawable(getResources().getDrawable(R.drawable.shangchaun));
            } else if (headurl.equals(article_img.getTag()))
                ;
            else {
                article_img.setTag(headurl);
                FileCacheForImage.DisplayImage(headurl, article_img, new FileCacheForImage.Options(defaultHead));
            }
        }
    }

    /**
     * Copies saved or fetched data into the form. Each label is right-aligned when empty and
     * left-aligned when filled. headTempPath and the three ids are restored too, so a submit works
     * without reopening the dialogs.
     */
    private void updateData(FielReviewGetCompetedResult data) {
        author_name.setText(data.author_name);
        grade_class.setText(data.grade_class);
        tutor.setText(data.tutor);
        competed_type.setText(data.competed_type_mes);
        competed_type.setGravity(TextUtils.isEmpty(data.competed_type_mes) ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
        city_county.setText(data.address);
        city_county.setGravity(!TextUtils.isEmpty(data.address) ? (Gravity.LEFT | Gravity.CENTER_VERTICAL) : (Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        school_name.setText(data.school_name);
        article_title.setText(data.article_title);
        article_subtitle.setText(data.article_subtitle);
        article_details.setText(data.article_details);
        // The delete button is shown only when there is a cover to delete.
        findViewById(R.id.shanchu).setVisibility(TextUtils.isEmpty(data.article_img)?View.GONE:View.VISIBLE);
        headTempPath = data.article_img;
        entity.competed_type = data.competed_type;
        entity.city = data.city;
        entity.county = data.county;
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Submits when the page is in draft mode, or the fetch gave no positive res, or the
        // entry is not under review. Only a non-draft page whose fetched status is EXAMINE_ON
        // takes the recall path instead.
        if (intentData.isIssue || (resultEntity.res <= 0 || resultEntity.statues != EXAMINE_ON)) {
            // In draft mode the id sent is megagame_id; a non-draft submit sends -1.
            if (intentData.isIssue) {
                entity.id = intentData.megagame_id;
            } else {
                entity.id = -1;
            }
            entity.type = intentData.type;
            entity.megagame_id = intentData.megagame_id;
            entity.author_name = author_name.getText().toString().trim();
            entity.grade_class = grade_class.getText().toString().trim();
            entity.tutor = tutor.getText().toString().trim();
            entity.school_name = school_name.getText().toString().trim();
            entity.article_title = article_title.getText().toString().trim();
            entity.article_subtitle = article_subtitle.getText().toString().trim();
            entity.article_details = article_details.getText().toString().trim();
            // The subtitle is required only for type 1; initView hides the subtitle row for type
            // 2.
            boolean hint_details = intentData.type == 1 && TextUtils.isEmpty(entity.article_subtitle);
            // City/county passes when at least one of the two ids is non-zero. For example, city 5
            // with county 0 passes, and 0 with 0 fails. Any missing field shows one "信息未填写完整"
            // dialog and nothing is sent.
            if (TextUtils.isEmpty(entity.author_name) ||
                    TextUtils.isEmpty(entity.grade_class) ||
                    TextUtils.isEmpty(entity.tutor) ||
                    //微电影类别
                    entity.competed_type == 0 ||
                    //市、区县
                    !(entity.city != 0 || entity.county != 0) ||
                    TextUtils.isEmpty(entity.school_name) ||
                    TextUtils.isEmpty(entity.article_title) ||
                    hint_details ||
                    TextUtils.isEmpty(entity.article_details) ||
                    TextUtils.isEmpty(headTempPath)
            ) {
                CommonDialog.Build(this).setMessage("信息未填写完整").setConfirm("继续填写", null).showaffirm();
            } else {
                // Empty article_img means the cover at headTempPath has not been uploaded; the
                // upload callback then submits. A non-empty value is the file name getValue kept
                // from the server URL, so the submit goes straight out.
                if (TextUtils.isEmpty(entity.article_img)) {
                    UploadHead();
                } else {
                    getFielReviewCompetedEntity();
                }
            }
        } else {
            getFielReviewRecallResult();
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Read first because initView and both fetches use its type, ids and name.
        intentData = (FielReviewListEntity) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_fielreview_cometed);
        initView();
        //获取参赛信息以及字典、地址数据
        getFielReviewGetCompeted();
        getFielReviewGetTypeAndAddressList();
    }

    private void initView() {
        // Type 1 uses the film-review draft store; any other type uses the micro-script one.
        if (intentData.type == 1) {
            SP_TITLE = "SP_FILM_REVIEW";
            SP_KEY = "KEY_FILM_REVIEW";
        } else {
            SP_TITLE = "SP_MICRO_SCRIPT";
            SP_KEY = "KEY_MICRO_SCRIPT";
        }
        megagame_type = (TextView) findViewById(R.id.megagame_type);
        megagame_name = (TextView) findViewById(R.id.megagame_name);
        megagame_name.setText(intentData.megagame_name);
        competed_type = (TextView) findViewById(R.id.competed_type);
        city_county = (TextView) findViewById(R.id.city_county);
        author_name = (EditText) findViewById(R.id.author_name);
        grade_class = (EditText) findViewById(R.id.grade_class);
        tutor = (EditText) findViewById(R.id.tutor);
        school_name = (EditText) findViewById(R.id.school_name);

        article_title = (EditText) findViewById(R.id.article_title);
        article_subtitle = (EditText) findViewById(R.id.article_subtitle);
        article_details = (EditText) findViewById(R.id.article_details);
        // Registers onTouch only on the details field.
        article_details.setOnTouchListener(this);
        tv_details_limit = (TextView) findViewById(R.id.tv_details_limit);
        Utility.textHintFormat(article_details, tv_details_limit, 3000);
        article_img = (ImageView) findViewById(R.id.article_img);
        iv_no_update_photo = (ImageView) findViewById(R.id.iv_no_update_photo);

        competed_type.setOnClickListener(mUnDoubleClickListener);
        city_county.setOnClickListener(mUnDoubleClickListener);
        article_img.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.shanchu).setOnClickListener(mUnDoubleClickListener);
        // Type 2 hides the subtitle row, which matches the submit check requiring a subtitle only
        // for type 1.
        findViewById(R.id.layout_article_subtitle).setVisibility(intentData.type == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    // Clears both the path and the uploaded name, so the submit check fails until
                    // a new cover is chosen. article_img becomes clickable again so a new image
                    // can be picked.
                    case R.id.shanchu:
                        headTempPath = null;
                        entity.article_img = null;
                        article_img.setImageResource(R.drawable.addpicture);
                        findViewById(R.id.shanchu).setVisibility(View.GONE);
                        article_img.setClickable(true);
                        break;
                    case R.id.article_img:
                        // Opens the gallery; onActivityResult handles request code 27314 and sends
                        // the picked image on to cropping.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 27314);
                        break;
                    case R.id.competed_type:
                        competedtypeDialog();
                        break;
                    case R.id.city_county:
                        cityCountyDialog();
                        break;
                }
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.article_details) {
            // Only a field that can scroll claims the gesture; a short text leaves scrolling to
            // the parent.
            if (Utility.canVerticalScroll(article_details)) {//EditText竖直方向能否够滚动
                // 解决ScrollView中嵌套EditText导致EditText无法滚动的问题
                v.getParent().requestDisallowInterceptTouchEvent(true);// 请求父控件不要拦截自己的事件，用自己的
                if (event.getAction() == MotionEvent.ACTION_UP) { // 解决Scrollview里存在多个EditText可上下滚动
                    v.getParent().requestDisallowInterceptTouchEvent(false);  // 请求父控件要拦截自己的事件
                }
            }
        }
        // Returning false leaves the event to the EditText's own handling, such as cursor
        // placement and focus.
        return false;
    }

    /**
     * Uploads headTempPath under "solicit/" with a name from OSSUtil.getOSSPictureName. Progress
     * drives the wait dialog. An empty serverPath counts as failure: the form stays as it is,
     * entity.article_img stays empty, and the next submit uploads again. On success the server
     * path is stored and the entry is posted.
     */
    private void UploadHead() {
        if (dailog == null) {
            dailog = new WaitDailog(FielReviewCompetedActivity.this);
        }
        dailog.show();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String serverPath, String OSSkey, String localPath) {
                dailog.dismiss();
                if (TextUtils.isEmpty(serverPath)) {
                    showMessage("封面图上传失败");
                } else {
                    entity.article_img = serverPath;
                    getFielReviewCompetedEntity();
                }
            }

            @Override
            public void progress(int progress, long cur, long total) {
                dailog.setProgressBar(progress);
                dailog.setTextView(progress + "%");
            }
        };
        HostImpl.getHostInterface(this).getOSSUtil().upload_ex("solicit/", OSSUtil.getOSSPictureName(headTempPath, false), headTempPath, listener);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored, so the current cover stays.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 从相册选图后进入裁剪
                case 27314:
                    if (intent != null) {
                        Intent mIntent = new Intent(this, CutPhotoActivity.class);
                        // Converts the gallery URI to an absolute file path for CutPhotoActivity.
                        mIntent.putExtra("IntentData", UriUtil.getImageAbsolutePath(this, intent.getData()));
                        startActivityForResult(mIntent, REQUEST_PIC);
                    }
                    break;
                case REQUEST_PIC:
                    if (intent != null) {
                        // The crop screen returns the cropped file path under "result_path".
                        String imageUri = intent.getStringExtra("result_path");
                        showHead(imageUri);
                    }
                    break;
            }
        }
    }

    /**
     * Takes the cropped path as the new cover and clears entity.article_img, so the next submit
     * uploads this file instead of reusing an earlier upload.
     */
    private void showHead(String head) {
        headTempPath = head;
        entity.article_img = "";
        FileCacheForImage.DisplayImage(publicPicList == null ? null : headTempPath, article_img, new FileCacheForImage.Options());
        findViewById(R.id.shanchu).setVisibility(View.VISIBLE);
    }


    private void getFielReviewGetCompeted() {
        // Without network, this returns before the request, so the form stays empty and
        // resultEntity keeps its previous value.
        if (!Utility.isNetworkAvailable(FielReviewCompetedActivity.this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        entity.type = intentData.type;
        entity.megagame_id = intentData.megagame_id;
        // Sends intentData.id here; onClickRight later overwrites entity.id for the submit.
        entity.id = intentData.id;
        FielReviewGetCompetedResult.getFielReviewGetCompeted(this, entity, new OnResultListener<FielReviewGetCompetedResult>() {
            @Override
            public void onResult(FielReviewGetCompetedResult data, String message) {
                dismissLoad();
                if (data == null) {
                    return;
                }
                resultEntity = data;
                // res 2 shows the server's reason in a dialog that finishes the page when closed;
                // the form below is still filled in the meantime.
                if (resultEntity.res == 2) {
                    CommonDialog.Build(FielReviewCompetedActivity.this).setMessage(resultEntity.reason).setConfirm("关闭", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showaffirm();
                }
                // Draft pages restore the local draft; other pages show the server entry and its
                // status. recall calls this method again to refresh the status.
                if(!intentData.isIssue){
                    getValue(data);
                }else {
                    init();
                }
            }
        });
    }

    private void getValue(FielReviewGetCompetedResult data) {
        // The cometed_type section is hidden only for a recalled entry.
        findViewById(R.id.cometed_type).setVisibility(data.statues == EXAMINE_RECALL ? View.GONE : View.VISIBLE);
        megagame_type.setText(data.statues_mes);
        isClick(data.statues);
        if (data.statues == EXAMINE_ON) {
            megagame_type.setTextColor(getResources().getColor(R.color.orange));
            setTitleRight("撤回编辑");
        } else if (data.statues == EXAMINE_PASS) {
            megagame_type.setTextColor(getResources().getColor(R.color.green));
            setTitleRight("");
        } else if (data.statues == EXAMINE_NOT_PASS || data.statues == EXAMINE_RECALL) {
            megagame_type.setTextColor(getResources().getColor(R.color.red));
            setTitleRight("提交");
        }
        updateData(data);
        Drawable defaultHead = getResources().getDrawable(R.drawable.album_6_8_picture);
        String headurl = data.article_img;
        // Loads the cover into the editable view. The tag holds the URL already shown, so the same
        // URL is not downloaded twice.
        if (TextUtils.isEmpty(headurl)) {
            article_img.setTag(null);
            article_img.setImageDrawable(defaultHead);
        } else if (headurl.equals(article_img.getTag()))
            ;
        else {
            article_img.setTag(headurl);
            FileCacheForImage.DownloadImage(headurl, article_img, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
        }

        // The read-only view gets the same image, with its own tag check.
        if (TextUtils.isEmpty(headurl)) {
            iv_no_update_photo.setTag(null);
            iv_no_update_photo.setImageDrawable(defaultHead);
        } else if (headurl.equals(iv_no_update_photo.getTag()))
            ;
        else {
            iv_no_update_photo.setTag(headurl);
            FileCacheForImage.DownloadImage(headurl, iv_no_update_photo, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
        }

        if (TextUtils.isEmpty(data.article_img)) {
            article_img.setTag(null);
            article_img.setImageDrawable(defaultHead);
        } else if (headurl.equals(article_img.getTag()))
            ;
        else {
            article_img.setTag(headurl);
            FileCacheForImage.DownloadImage(headurl, article_img, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
        }
        // Keeps only the part after the last '/', for example "a/b/c.jpg" gives "c.jpg". Because
        // the value is non-empty, a resubmit skips the upload; an empty URL gives "" and forces an
        // upload.
        entity.article_img = data.article_img.substring(data.article_img.lastIndexOf("/") + 1, data.article_img.length());
        // Delete is offered only while the entry is editable, that is, not ON or PASS.
        findViewById(R.id.shanchu).setVisibility((data.statues == EXAMINE_ON || data.statues == EXAMINE_PASS) ? View.GONE : View.VISIBLE);
    }

    private void isClick(int statues) {
        // True for ON or PASS: the fields are disabled, the dialogs and image picker stop
        // responding, and the read-only cover replaces the upload layout.
        boolean flag=statues == EXAMINE_ON || statues == EXAMINE_PASS;
        author_name.setEnabled(!flag);
        grade_class.setEnabled(!flag);
        tutor.setEnabled(!flag);
        competed_type.setClickable(!flag);
        city_county.setClickable(!flag);
        school_name.setEnabled(!flag);
        article_title.setEnabled(!flag);
        article_subtitle.setEnabled(!flag);
        article_details.setEnabled(!flag);
        article_img.setClickable(!flag);
        findViewById(R.id.shanchu).setClickable(!flag);
        tv_details_limit.setVisibility((statues == EXAMINE_ON || statues == EXAMINE_PASS) ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_update_photo).setVisibility((statues == EXAMINE_ON || statues == EXAMINE_PASS) ? View.GONE : View.VISIBLE);
        iv_no_update_photo.setVisibility((statues == EXAMINE_ON || statues == EXAMINE_PASS) ? View.VISIBLE : View.GONE);
    }


    //类型和地址-字典数据
    private void getFielReviewGetTypeAndAddressList() {
        // Without network this returns before the request, so both lists stay null and the dialogs
        // ask for them again when tapped.
        if (!Utility.isNetworkAvailable(FielReviewCompetedActivity.this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        FielReviewGetTypeAndAddressListResult.getFielReviewGetTypeAndAddressList(this, intentData.megagame_id, new OnResultListener<FielReviewGetTypeAndAddressListResult>() {
            @Override
            public void onResult(FielReviewGetTypeAndAddressListResult data, String message) {
                dismissLoad();
                if (data == null) {
                    return;
                }
                // Each response builds new lists. Because the dialogs are built only once, a later
                // reload does not change a dialog that already exists.
                sdEnumList = new ArrayList<>();
                city_list = new ArrayList<>();
                sdEnumList.addAll(data.competed_type);
                city_list.addAll(data.city_list);
            }
        });
    }


    //微电影上传信息接口
    private void getFielReviewCompetedEntity() {
        // Posts entity. A non-null response shows the server message and finishes the page,
        // whatever the message says; a null response leaves the page open so the user can retry.
        if (!Utility.isNetworkAvailable(FielReviewCompetedActivity.this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        FielReviewCompetedResult.getFielReviewCompetedEntity(this, entity, new OnResultListener<FielReviewCompetedResult>() {
            @Override
            public void onResult(FielReviewCompetedResult data, String message) {
                dismissLoad();
                if (data == null) {
                    return;
                }
                showMessage(message);
                finish();
            }
        });
    }

    //微电影撤回信息接口
    private void getFielReviewRecallResult() {
        // Asks the server to recall the entry. On a non-null response the entry is fetched again,
        // so getValue unlocks the form and resets the button to match the new status.
        if (!Utility.isNetworkAvailable(FielReviewCompetedActivity.this)) {
            showMessage("网络异常");
            return;
        }
        entity.megagame_id = intentData.megagame_id;
        FielReviewCompetedResult.getFielReviewRecallResult(this, entity, new OnResultListener<FielReviewCompetedResult>() {
            @Override
            public void onResult(FielReviewCompetedResult data, String message) {
                dismissLoad();
                if (data == null) {
                    return;
                }
                showMessage(message);
                getFielReviewGetCompeted();
            }
        });
        showLoad();
    }


    /**
     * Category sheet, built by the first competedtypeDialog call that finds sdEnumList loaded and
     * reused after that.
     */
    private CommonBottomOperateDialog competedtypedialog;

    /**
     * Built once from sdEnumList; a tap before the type list has loaded asks for it again. A
     * negative which means nothing was chosen.
     */
    private void competedtypeDialog() {
        if (competedtypedialog == null) {
            if (sdEnumList == null) {
                getFielReviewGetTypeAndAddressList();
                return;
            }
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < sdEnumList.size(); i++) {
                nameList.add(sdEnumList.get(i).name);
            }
            // Names are added in sdEnumList order, so the index `which` maps straight back to the
            // matching SDEnum id.
            competedtypedialog = new CommonBottomOperateDialog(this, nameList.toArray(new String[nameList.size()]));
            competedtypedialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    if (which >= 0) {
                        entity.competed_type = sdEnumList.get(which).id;
                        competed_type.setText(sdEnumList.get(which).name);
                        competed_type.setGravity(TextUtils.isEmpty(sdEnumList.get(which).name) ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
                    }
                }
            });
        }
        competedtypedialog.show(this);
    }


    /**
     * City/county picker, built by the first cityCountyDialog call that finds city_list loaded and
     * reused after that.
     */
    CityCountyDialog cityCountyDialog;

    /**
     * Built once from city_list on first use; a tap before it has loaded asks for it again. A
     * selection stores both ids and also notifies the listener set through OnClickListener, if
     * there is one.
     */
    private void cityCountyDialog() {
        if (cityCountyDialog == null) {
            if (city_list == null) {
                getFielReviewGetTypeAndAddressList();
                return;
            }
            cityCountyDialog = new CityCountyDialog(FielReviewCompetedActivity.this, city_list);
            cityCountyDialog.setOnClickListener(new CityCountyDialog.OnClickListener() {
                @Override
                public void resultClick(FielReviewGetTypeAndAddressListResult.city cityEntity, FielReviewGetTypeAndAddressListResult.county countyEntity) {
                    if (onClickListener != null) {
                        onClickListener.resultClick(cityEntity, countyEntity);
                    }
                    // The label joins the two names with a space. That space keeps the string
                    // non-empty even for empty names (for example "" + " " + "" gives " "), so the
                    // label is always left-aligned here.
                    city_county.setText(cityEntity.city_name + " " + countyEntity.county_name);
                    city_county.setGravity(TextUtils.isEmpty(cityEntity.city_name + " " + countyEntity.county_name) ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
                    entity.city = cityEntity.city_id;
                    entity.county = countyEntity.county_id;
                }
            });
        }
        cityCountyDialog.show();
    }

    /**
     * Outside listener told of each city/county selection; it stays null unless set through
     * OnClickListener.
     */
    private CityCountyDialog.OnClickListener onClickListener;

    /**
     * Passing null stops the forwarding; the form still stores the selection.
     */
    public void OnClickListener(CityCountyDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
