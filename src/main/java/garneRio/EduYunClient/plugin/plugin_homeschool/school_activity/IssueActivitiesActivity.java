/*
 * Lets the user publish a new school activity, or edit one passed in through the "IntentData"
 * extra, with a title, text, target classes and groups, a publish time and up to nine pictures.
 * initData fills the form from the existing entity; the class, target and time pickers return
 * their choices through onActivityResult or a confirm callback. Tapping publish checks the input
 * and hands every picture path to CommonUploadPicturesDialog. Its success callback joins the
 * returned URLs, and getAddActivities sends the JSON request, closing the screen on a positive
 * result. isPublishing blocks a second submit while a publish is running, and leaving the screen
 * asks for confirmation when the form differs from its starting state.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectGroupActivity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.view.NoScrollGridView;

/**
 * Implements the upload dialog's listener, so onUploadPicturesResult, onUploadPicturesFail and
 * getOSSDirDirectory are called back by the dialog created in onClickRight.
 */
public class IssueActivitiesActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener{

    /**
     * Request codes for the class and target pickers; onActivityResult tells them apart from
     * CODE_SELECT_PICS (10) and CODE_PUBLISH_PHOTE (2).
     */
    public static final int CHOSE_CLASS_FLAG = 0x111;//跳转 选中班级界面
    public static final int CHOSE_TARGET_FLAG = 0x112;//跳转 选中发布对象界面
    /**
     * Sender flags that putPublishGroup joins into the "string_sender" field.
     */
    public static final String FLAG_GENEARCH = "genearch";
    public static final String FLAG_TEACHER = "teacher";
    private TextView edu_Activity_ChoseClass_Tx;//选择班级：文字显示
    private TextView edu_Activity_ChoseTarget_Tx;//选择对象：文字显示
    private TextView edu_Activity_ChoseTime_Tx;//选择时间：文字显示
    private EditText edu_Activity_Title;//标题
    private EditText edu_Activity_Context;//文字内容
    private CheckBox edu_activity_choseClass_list_groupCheckbox;//发送文字信息
    private NoScrollGridView PicGv;
    //传递个人数据
    private IdentityBean mIdentity;
    /**
     * True when no existing entity came in the intent; decides the request id and which checks
     * backActivity runs.
     */
    private boolean isNewPublish;//是否新增活动
    private boolean isSendSText;//是否发送文字信息
    /**
     * Set when a publish starts; cleared on upload failure, on a lost network in getAddActivities,
     * or when the request answers.
     */
    private boolean isPublishing=false;
    private SchoolActivityDetailsEntity detailBean;//原活动
    /**
     * In edit mode both start as the same set object; onActivityResult replaces newClassSet with a
     * new object rather than changing it, so isModify can compare the two.
     */
    private HashSet<Integer> newClassSet;
    private HashSet<Integer> oldClassSet;
    /**
     * Read by isModify as the title baseline for a new activity; while it is null or empty the
     * title check is skipped.
     */
    String oldTitle;
    private Date selectDate;
    /**
     * Kept across recreation by onSaveInstanceState, so the camera result can still find the file
     * it was asked to write.
     */
    private String cameraPath;
    /**
     * Holds both server pictures (isPublished true) and newly added local files; the preview panel
     * gets this same list, so changes it makes show up here.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();//图片地址组成的集合
    /**
     * Rotation per picture, keyed by the image's UUID; the adapter folds it into each ImageTag.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();//图片角度集合
    private PicAdapter mPicAdapter;
    /**
     * Side length in pixels of each square grid cell, set in initPicGv.
     */
    private int picSize;
    /**
     * Caps both the grid cell count and how many pictures the album picker may return.
     */
    private static final int MAX_PHOTOS = 9;//最多发布9张照片
    private OperateDialog operateMenu;
    private PicturePanel pictureShowPanel;//查看放大图片
    private SelectDateTime selectTimePop;
    /**
     * Set whenever pictures are added or changed in the preview panel; isModify uses it as the
     * picture check in edit mode.
     */
    private boolean pictureChange = false;
    private CommonUploadPicturesDialog uploadDialog;
    private final int CODE_SELECT_PICS = 10;//从相册选择
    private final int CODE_PUBLISH_PHOTE = 2;//调用相机
    private int compressType = 0;
    /**
     * Rebuilt from publicPicList on every publish tap and passed to the upload dialog.
     */
    private final List<String> localImages = new ArrayList<>();
    /**
     * Prefilled in initData with each server picture's URL mapped to its file name.
     */
    private final Map<String, String> uploadMap = new HashMap<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout and data setup so a pending camera result can use the saved
        // path.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_issue_activities);
        // Order matters: initData writes into the views found by initView, and initPicGv sets the
        // adapter after initData has filled publicPicList.
        initView();
        initData();
        initClickEvent();
        initPicGv();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }
    private void initView() {
        edu_Activity_Title = findViewById(R.id.Edu_Activity_Title);
        edu_Activity_Context = findViewById(R.id.Edu_Activity_Context);
        edu_Activity_ChoseClass_Tx = findViewById(R.id.Edu_Activity_ChoseClass_Tx);
        edu_Activity_ChoseTarget_Tx = findViewById(R.id.Edu_Activity_ChoseTarget_Tx);
        edu_Activity_ChoseTime_Tx = findViewById(R.id.Edu_Activity_ChoseTime_Tx);
        edu_activity_choseClass_list_groupCheckbox = findViewById(R.id.edu_activity_choseClass_list_groupCheckbox);
        PicGv = findViewById(R.id.Edu_Activity_Show_Gridview);
        TextView tv_workcount = findViewById(R.id.tv_workcount);
        // Ties the content field to the tv_workcount view with 400 as the limit.
        Utility.textHintFormat(edu_Activity_Context, tv_workcount, 400);
        // Hides the send-text checkbox row when EduYunClientApp.isShanxi() is true.
        findViewById(R.id.edu_activity_choseClass_list_groupCheckbox_layout).setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    /**
     * One pattern for both the shown time and the "plan_time" value sent to the server.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Empty means no time has been picked on this screen yet.
     */
    private String PublishDate ="";

    private void initData() {
        // When the screen is opened with a push entity, the identity is built from it; otherwise
        // the stored identity is used.
        PushInfoEntity push =(PushInfoEntity)getIntent().getSerializableExtra("intent_data_push");
        if(push == null){
            mIdentity = BaseData.getInstance(this).getIdentity();
        }else{
            mIdentity = new IdentityBean(push);
        }
        detailBean = (SchoolActivityDetailsEntity) getIntent().getSerializableExtra("IntentData");
        isNewPublish = detailBean == null;
        if(!isNewPublish){
            setTitleMiddle("编辑活动");
            //设置老的班级集合
            if(!TextUtils.isEmpty(detailBean.class_ids)) {
                // Bad entries are dropped, e.g. "12,,x,7" gives {12, 7}: the empty piece is
                // skipped and "x" fails to parse, leaving 0, which is never added.
                String[] ids = detailBean.class_ids.split(",");
                oldClassSet = new HashSet<>();
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        int intid = 0;
                        try {
                            intid = Integer.parseInt(id);
                        } catch (Exception ignore) {
                        }
                        if (intid != 0) {
                            oldClassSet.add(intid);
                        }
                    }
                }
            }
            // Both fields point at one set, or both stay null when no id was parsed.
            newClassSet = oldClassSet;
            // The stored class names are shown only when at least one class id was parsed.
            if(oldClassSet !=null && oldClassSet.size()>0){
                edu_Activity_ChoseClass_Tx.setText(detailBean.class_names);
            }
            // Created even when group_ids is empty, so in edit mode newGroup starts non-null and
            // backActivity can call equals on it.
            oldGroup = new PublishSelectGroupActivity.PublishSelectGroupIntent();
            //设置老的发布组
            if(!TextUtils.isEmpty(detailBean.group_ids)){
                String[] ids = detailBean.group_ids.split(",");
                for(String id:ids){
                    if(!TextUtils.isEmpty(id)){
                        int intid = 0;
                        try{
                            intid = Integer.parseInt(id);
                        }catch(Exception ignore){}
                        if(intid != 0){
                            oldGroup.groupIds.add(intid);
                        }
                    }
                }
            }
            oldGroup.showText = detailBean.group_names;
            edu_Activity_ChoseTarget_Tx.setText(oldGroup.showText);
            // Same object as oldGroup until the target picker returns a new one.
            newGroup = oldGroup;
            edu_Activity_Title.setText(detailBean.title);
            edu_Activity_Context.setText(detailBean.content);
            // Only the label shows the stored time; PublishDate stays empty, so loading does not
            // count as a change.
            edu_Activity_ChoseTime_Tx.setText(detailBean.publish_date);
            //显示已经存在服务器上的图片
            if(detailBean.mes_pic.size() > 0) {
                for (SchoolActivityDetailsEntity.ActivityInfoPic picBean : detailBean.mes_pic) {
                    int index = picBean.img.lastIndexOf("/");
                    if (index != -1) {
                        ImageBean imageBean = new ImageBean(picBean.img);
                        imageBean.isPublished = true;
                        publicPicList.add(imageBean);
                        uploadMap.put(picBean.img, picBean.img.substring(index + 1, picBean.img.length()));
                    }
                }
            }
            // A stored mes of 1 means the text message option was on.
            if(detailBean.mes == 1){
                isSendSText = true;
            }else{
                isSendSText = false;
            }
            edu_activity_choseClass_list_groupCheckbox.setChecked(isSendSText);
        }else{
            setTitleMiddle("发布活动");
        }
    }

    private void initClickEvent() {
        findViewById(R.id.Edu_Activity_ChoseClass).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTarget).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTime).setOnClickListener(mUnDoubleClickListener);
        // Keeps isSendSText in step with the checkbox; it is sent as "mes" and compared in
        // backActivity.
        edu_activity_choseClass_list_groupCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendSText = isChecked;
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves all three picker rows, telling them apart by view id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.Edu_Activity_ChoseClass:
                        Intent classIntent = new Intent(IssueActivitiesActivity.this, PublishSelectClassActivity.class);
                        // The current classes are passed only when there is at least one, so the
                        // picker can show them as selected.
                        if(newClassSet!= null&& newClassSet.size()>0){
                            //传递班级集合，回显选中班级
                            classIntent.putExtra("IntentData", newClassSet);
                        }
                        startActivityForResult(classIntent,CHOSE_CLASS_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTarget:
                        Intent groupIntent = new Intent(IssueActivitiesActivity.this, PublishSelectGroupActivity.class);
                        if(newGroup!= null){
                            //传递发布范围，回显发布范围
                            groupIntent.putExtra("IntentData",newGroup);
                        }
                        // Marks the group picker request as coming from the activity screen.
                        groupIntent.putExtra("isActivities",true);//行为标识,是否为活动
                        startActivityForResult(groupIntent,CHOSE_TARGET_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTime:
                        // The date-time popup is made once and reused; selectDate (null until a
                        // first pick) is passed back in each time.
                        if(selectTimePop == null){
                            selectTimePop = mHostInterface.getSelectDateTime(IssueActivitiesActivity.this);
                        }
                        selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                edu_Activity_ChoseTime_Tx.setText(dateFormat.format(date));
                                // A non-empty PublishDate becomes "plan_time" and also counts as a
                                // change in backActivity.
                                PublishDate = dateFormat.format(date);
                                selectDate = date;
                            }
                        });
                        break;
                }
            }
        };
    }

    private void initPicGv() {
        int width = ScreenlUtil.getScreenWidth(this);
        ResourcesUtil res = ResourcesUtil.getInstance(this);
        // Three cells across after 100dp of spacing, e.g. width 1080 px with 100dp = 300 px gives
        // (1080 - 300) / 3 = 260 px.
        picSize = (width - res.get_dimen_dp_int(100)) / 3;
        mPicAdapter = new PicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last cell is the add button only while pictures are fewer than cells: with 3
                // pictures the count is 4 and position 3 opens the chooser, while with 9 pictures
                // every cell is a picture.
                if (i == mPicAdapter.getCount() - 1 && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    if (pictureShowPanel == null) {
                        // Built once with live references to publicPicList and pathRotate, so
                        // later additions are visible to it.
                        pictureShowPanel = new PicturePanelImpl(IssueActivitiesActivity.this, publicPicList, pathRotate,true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                // Redraws the grid after the panel edits pictures and marks
                                // pictureChange for isModify.
                                mPicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    // Opens the viewer at the tapped picture's position.
                    pictureShowPanel.show(getTitleBar(), i);
                }
            }
        });

    }

    public void getPublishPhoto() {
        if (operateMenu == null) {
            SpannableString title = new SpannableString("请选择");
            ResourcesUtil res = ResourcesUtil.getInstance(this);
            int size = (int) (res.get_dimen_size("smaller_textsize") + 0.5f);
            // Both spans cover all three characters of the title text.
            title.setSpan(new AbsoluteSizeSpan(size), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(res.getColor("common_text_grey_color")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The menu is built once and reused on later taps.
            operateMenu = mHostInterface.getBottomOperateDialog(this, title, new String[]{"拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            //判断是否有相机设备
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 1:
                            Intent intent = new Intent(IssueActivitiesActivity.this, PictureSelectActivity.class);
                            // Lets the album add only what fits, e.g. 4 pictures already gives a
                            // limit of 9 - 4 = 5.
                            intent.putExtra("maxCount", MAX_PHOTOS - mPicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        // Without the camera permission it asks for it and returns; no capture starts on this
        // call.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            //没有权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    65450);
            return;
        }
        // A new target path for each capture, stored before launch so the result handler adds that
        // file.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to this file; the result handler reads cameraPath and never
        // the returned intent's data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }
    /**
     * Null for a new activity until a target is picked; a null newGroup makes putPublishGroup send
     * both sender flags.
     */
    private PublishSelectGroupActivity.PublishSelectGroupIntent oldGroup = null;
    private PublishSelectGroupActivity.PublishSelectGroupIntent newGroup = null;
    /**
     * Runs after the pictures are uploaded; picUrl is the comma-joined URL list, or empty when
     * there are no pictures.
     */
    private void getAddActivities(String picUrl) {
        // The network is checked again at this point; on failure isPublishing is cleared so
        // publish can be tapped again.
        if(!Utility.isNetworkAvailable(IssueActivitiesActivity.this)) {
            isPublishing = false;
            showMessage("网络异常");
            return;
        }
        boolean sendSText = isSendSText;
        if(!sendSText) {
            sendSText = false;
        }
        // If no time was picked, an edited activity keeps its stored publish time and a new one
        // (or one whose stored time cannot be read) gets the current time, both sent in the
        // "yyyy-MM-dd HH:mm" format. The value is stored in PublishDate, so backActivity will
        // then treat the form as modified.
        if(PublishDate.equals("")){
            Date date = isNewPublish ? null : StringFormatUtil.getDate(detailBean.publish_date);
            PublishDate = dateFormat.format(date != null ? date : new Date(System.currentTimeMillis()));
        }
        // The loading view shown here is dismissed in the request callback.
        showLoad();
        JSONObject json = new JSONObject();
        try {
            if (isNewPublish) {
                // Id 0 creates a new activity; an existing id edits that one.
                json.put("id", 0);
            } else {
                json.put("id", detailBean.id);
            }
            json.put("title", edu_Activity_Title.getText().toString().trim());
            json.put("context", edu_Activity_Context.getText().toString().trim());
            json.put("uid_send", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", sendSText ? 1 : 0);
            json.put("plan_time", PublishDate);
            // pic_mes is 1 only when at least one picture URL is sent.
            json.put("pic_mes", TextUtils.isEmpty(picUrl) ? 0 : 1);
            json.put("mes_pic", picUrl);
            json.put("user_type", mIdentity.user_type);
            putClassIds(json);
            putPublishGroup(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null or non-positive result shows the server message and keeps the form open; a
        // positive result closes the screen.
        SchoolActivityEntity.getAddActivitiesInfo(this, json, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer resultCode, String message) {
                dismissLoad();
                isPublishing = false;
                if (resultCode == null || resultCode <= 0) {
                    showMessage(message);
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Joins class ids with commas, e.g. {3, 8} gives "3,8" in the set's iteration order; a null or
     * empty set sends "".
     */
    private void putClassIds(JSONObject json) throws JSONException {
        if (newClassSet == null || newClassSet.size() == 0) {
            json.put("class_ids", "");
            return;
        }
        StringBuilder classBuilder = new StringBuilder();
        for (Integer ids : newClassSet) {
            classBuilder.append(ids);
            classBuilder.append(',');
        }
        //删除最后的逗号
        classBuilder.deleteCharAt(classBuilder.length() - 1);
        json.put("class_ids", classBuilder.toString());
    }

    /**
     * With no newGroup it sends group_ids "" and string_sender "genearch,teacher"; otherwise ids
     * are comma-joined and the flags follow the selection, e.g. teacher only gives "teacher" and
     * neither gives "".
     */
    private void putPublishGroup(JSONObject json) throws JSONException {
        StringBuilder stringBuilder = new StringBuilder();
        if (newGroup == null) {
            stringBuilder.append(FLAG_GENEARCH);
            stringBuilder.append(',');
            stringBuilder.append(FLAG_TEACHER);
            json.put("group_ids", "");
        } else {
            StringBuilder groupIdBuilder = new StringBuilder();
            for (Integer id : newGroup.groupIds) {
                groupIdBuilder.append(id);
                groupIdBuilder.append(',');
            }
            // Trims the comma only when there was at least one group id.
            if(!TextUtils.isEmpty(groupIdBuilder)){
                //最后一个字符一定为“,”
                groupIdBuilder.deleteCharAt(groupIdBuilder.length() - 1);
            }
            json.put("group_ids", groupIdBuilder.toString());

            if (newGroup.selectGenearch) {
                stringBuilder.append(FLAG_GENEARCH);
            }
            if (newGroup.selectTeacher) {
                // A comma goes in only when the genearch flag was already appended.
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(',');
                }
                stringBuilder.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", stringBuilder.toString());
    }


    //重写发布事件
    @Override
    public void onClickRight() {
        super.onClickRight();
        // Ignores taps while a publish is running.
        if(isPublishing) return;
        if(!Utility.isNetworkAvailable(IssueActivitiesActivity.this)) {
            showMessage("网络异常");
            return;
        }
        String title = edu_Activity_Title.getText().toString();
        if(TextUtils.isEmpty(title)){
            showMessage("标题不能为空！");
            return;
        }
        // Content may be empty only when at least one picture is attached.
        if(publicPicList.size() == 0 && TextUtils.isEmpty(edu_Activity_Context.getText().toString())){
            showMessage("内容不能为空！");
            return;
        }
        // Set before the upload dialog opens; the dialog's callbacks or the request's answer clear
        // it.
        isPublishing = true;
        localImages.clear();
        // Server URLs are listed alongside local files; uploadMap, which already names the server
        // pictures, goes to the dialog with them.
        for (ImageBean bean : publicPicList) {
            localImages.add(bean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed()  {
        backActivity();
    }
    /**
     * Asks for confirmation before closing whenever isModify or the mode-specific checks below
     * report a change.
     */
    private void backActivity() {
        boolean isModify = isModify();
        if(!isModify){
            if(isNewPublish){
                // For a new activity any content text, class or target label, picked time or
                // checked send-text box counts as a change.
                isModify = !TextUtils.isEmpty(edu_Activity_Context.getText().toString().trim())
                        || !TextUtils.isEmpty(edu_Activity_ChoseClass_Tx.getText().toString().trim())
                        || !TextUtils.isEmpty(edu_Activity_ChoseTarget_Tx.getText().toString().trim())
                        || !TextUtils.isEmpty(PublishDate) || isSendSText;
            }else{
                // For an edit, a changed title, changed content, different group selection, picked
                // time or toggled send-text option counts as a change.
                boolean oldSendSText = detailBean.mes == 1;
                boolean groupChange = !newGroup.equals(oldGroup);
                isModify = !detailBean.title.equals(edu_Activity_Title.getText().toString().trim())
                        || !detailBean.content.equals(edu_Activity_Context.getText().toString().trim())
                        || groupChange
                        || !TextUtils.isEmpty(PublishDate) || oldSendSText != isSendSText;
            }
        }
        if(isModify){
            CommonDialog.Build(this).setTitle("提示").setMessage("填写内容有变更，是否返回？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }else{
            finish();
        }
    }

    /**
     * 检查标题、图片或班级是否有修改
     * @return true-有修改
     */
    private boolean isModify() {
        boolean isModify;
        String title =  edu_Activity_Title.getText().toString().trim();
        String oldTitle;
        if (detailBean == null){
            oldTitle = this.oldTitle;
        }else{
            oldTitle  = detailBean.title;
        }
        // A title change counts only when there is a baseline title to compare with.
        if(!TextUtils.isEmpty(oldTitle)&&!oldTitle.equals(title)){
            return true;
        }

        // A new activity counts any picture; an edit counts only pictures added or changed on this
        // screen.
        isModify =  detailBean == null
                ? publicPicList.size()>0
                :pictureChange;
        if(isModify)return true;
        // For an edit with old {1, 2}, clearing the selection gives new {}, which is not equal, so
        // the result is true; for a new activity any chosen class counts.
        isModify =  detailBean == null
                ? (newClassSet!= null && newClassSet.size()>0)
                :(newClassSet != null
                ?(oldClassSet == null
                    ? newClassSet.size() > 0
                    : !newClassSet.equals(oldClassSet))
                :(oldClassSet != null && oldClassSet.size()>0));
        if(isModify)return true;
        return false;
    }



    @Override
    public void onUploadPicturesResult(List<String> result) {
        StringBuilder builder = new StringBuilder();
        if (result != null && result.size() > 0) {
            for (String url : result) {
                builder.append(url);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);//最后一个为逗号，删除逗号
        }
        String picUrl = builder.toString();
        getAddActivities(picUrl);
    }

    @Override
    public void onUploadPicturesFail(int error, String msg) {
        //停止请求
        isPublishing = false;
        if(TextUtils.isEmpty(msg)){
            return;
        }
        if(EduYunClientApp.getInstance(this).isDebug()) {
            showMessage(msg);
        }else{
            // A non-negative error is a zero-based picture index, e.g. 2 shows "第3张图片上传失败"; a
            // negative one shows the dialog's message.
            if(error >=0) {
                showMessage("第" + (error + 1) + "张图片上传失败");
            }else{
                showMessage(msg);
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Uploads go into the message directory for the current identity's school.
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are dropped, so a cancelled capture adds no picture for cameraPath.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case CODE_SELECT_PICS:// 返回图片选择结果
                if (data != null) {
                    ArrayList<PhotoBean> list = data.getParcelableArrayListExtra("input_picture_select_extra");
                    compressType = data.getIntExtra("input_picture_type_extra", 0);
                    //显示需要上传的图片
                    if (list != null && !list.isEmpty()) {
                        for (PhotoBean sendBean : list) {
                            publicPicList.add(new ImageBean(sendBean.getPath()));
                        }
                        mPicAdapter.notifyDataSetChanged();
                        pictureChange = true;
                    }
                }
                break;
            case CODE_PUBLISH_PHOTE://拍照返回结果
                // Uses the path set before launch, or the one restored in onCreate.
                publicPicList.add(new ImageBean(cameraPath));
                mPicAdapter.notifyDataSetChanged();
                pictureChange = true;
                break;
            case CHOSE_CLASS_FLAG:
                if(data != null){
                    HashSet<Integer> classIdSet = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                    if(classIdSet == null){
                        // A new empty set is swapped in, so oldClassSet keeps its classes for
                        // the comparison in isModify().
                        if(newClassSet != null){
                            newClassSet = new HashSet<>();
                        }
                    }else{
                        // Adopting the returned set, or a copy of it, keeps oldClassSet
                        // untouched.
                        if(newClassSet == null){
                            newClassSet = classIdSet;
                        }else{
                            newClassSet = new HashSet<>(classIdSet);
                        }
                    }
                    // The label shows the "name" extra the class picker returns.
                    String className = data.getStringExtra("name");
                    edu_Activity_ChoseClass_Tx.setText(className);
                }
                break;
            case CHOSE_TARGET_FLAG:
                if(data != null){
                    // Replaces the whole selection; the label changes only when the result holds a
                    // group entity.
                    newGroup = (PublishSelectGroupActivity.PublishSelectGroupIntent) data.getSerializableExtra("IntentData");
                    if(newGroup != null)
                        edu_Activity_ChoseTarget_Tx.setText(newGroup.showText);
                }
                break;
        }
    }

    /**
     * Shows one cell per picture plus an add cell, capped at MAX_PHOTOS cells.
     */
    private class PicAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public PicAdapter() {
            mInflater = LayoutInflater.from(IssueActivitiesActivity.this);
        }

        @Override
        public int getCount() {
            if (publicPicList == null) {
                return 0;
            }
            // E.g. 0 pictures gives 1 cell (add only), 8 gives 9, and 9 gives 9 with no add cell.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return publicPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.mImg_Add = convertView.findViewById(R.id.iv_add);
                holder.mIv_delete = convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Placeholder handed to the image listener for each load.
            Drawable drawable = getResources().getDrawable(R.drawable.picture_defaut);
            // Every cell is forced to the square picSize.
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            if(position == getCount()-1 && publicPicList.size()<getCount()){
                // The tag is cleared so a recycled view that later shows a picture fails the tag
                // match and reloads.
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageResource(R.drawable.addpicture);
                holder.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
                holder.mIv_delete.setVisibility(View.GONE);
            }else{
                if(position < publicPicList.size()){
                    String path = publicPicList.get(position).mPath;
                    UUID uuid = publicPicList.get(position).mUUID;
                    boolean isPublished = publicPicList.get(position).isPublished;
                    Integer rotate = pathRotate.get(uuid);
                    ImageTag tag = new ImageTag(uuid, rotate != null ? rotate : 0);
                    // Skips reloading when the view already shows this picture at this rotation; a
                    // new rotation makes a different tag and forces a reload.
                    if (!tag.equals(holder.mImg_Add.getTag())) {
                        holder.mImg_Add.setTag(tag);
                        // Clears the old bitmap before the new one loads.
                        holder.mImg_Add.setImageDrawable(null);
                        // Local files are decoded from disk, while server pictures are fetched by
                        // URL.
                        if(!isPublished){
                            FileCacheForImage.DecodeBitmap(holder.mImg_Add, path,new ImageTag.ImageListener(drawable,tag));
                        }else{
                            FileCacheForImage.DownloadImage(path,holder.mImg_Add,new ImageTag.ImageListener(drawable,tag));
                        }
                    }
                }else{
                    // A position past the list's end gets the placeholder only.
                    holder.mImg_Add.setTag(null);
                    holder.mImg_Add.setImageDrawable(drawable);
                }
                holder.mIv_delete.setVisibility(View.GONE);
            }
            // Removes the picture at this cell's position from the shared list and redraws the
            // grid.
            holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publicPicList.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Caches the two image views per cell so recycled rows skip findViewById.
         */
        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }
}
