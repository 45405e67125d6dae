/*
 * Android screen that composes a new school notice, or edits one passed in as the "IntentData"
 * extra, and sends it to the server over the host's TCP channel. initData fills the form and keeps
 * the original classes, groups and SMS flags so that isModify and backActivity can tell whether
 * leaving should be confirmed. The class, target and teacher-group pickers and the photo sources
 * all report back through onActivityResult, which updates newClassSet, newGroup, attMoveGetType
 * and noticePublicPicList. Tapping publish validates the form and opens CommonUploadPicturesDialog
 * with the image paths. Its callback joins the returned file ids and calls NoticePublishRequset or
 * reviseRequest. A positive "res" reaches the main-looper handler, which sets the result and
 * finishes.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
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
 * The activity is the click listener for its own rows and the listener for the upload dialog, so
 * onUploadPicturesResult and onUploadPicturesFail close out every publish attempt that
 * onClickRight starts.
 */
public class EduNoticePublishActivity extends BaseTitleActivity implements View.OnClickListener, CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * Grid adapter over noticePublicPicList; it adds a trailing "add picture" cell while there is
     * room.
     */
    NoticePicAdapter mNoticePicAdapter;
    Drawable imageD;
    /**
     * Request codes for the class, target and teacher-group pickers. CHOSE_CLASS_FLAG is also
     * reused as the result code after a successful edit.
     */
    public final static int CHOSE_CLASS_FLAG = 0X111;
    public final static int CHOSE_TARGET_FLAG = 0X112;
    public final static int PublishSuccess = 0X113;
    /**
     * The two flags are joined into "string_sender" when no target group was picked, which sends
     * to all parents and all teachers.
     */
    public final static int TEACHER_GROUP = 0X115;                      // 老师分组
    public final static String FLAG_GENEARCH = "genearch";            // 所有家长
    public final static String FLAG_TEACHER = "teacher";              // 所有老师
    /**
     * Backing list for the grid and for the preview panel; both read the same instance, so a
     * removal in the panel shows in the grid after notifyDataSetChanged.
     */
    private final ArrayList<ImageBean> noticePublicPicList = new ArrayList<>();
    /**
     * Cell edge length in pixels, set in initPicGv before the adapter builds any views.
     */
    private int picSize;
    private NoScrollGridView PicGv;
    private EditText noticeTitle, Edu_NoticePublishAct_Context;
    private CheckBox eduNotice_choseClass_list_groupCheckbox, group_sign, custom_sign;   // 短信
    private LinearLayout Edu_NoticePublishAct_ChoseClass, Edu_NoticePublishAct_ChoseTarget, Edu_NoticePublishAct_ChoseTime;
    private TextView Edu_NoticePublishAct_ChoseClass_Tx, Edu_NoticePublishAct_ChoseTarget_Tx, Edu_NoticePublishAct_ChoseTime_Tx;
    private TextView group_name;
    private EditText custom_name;
    /**
     * Set by any photo added or changed in the panel. isModify uses it for edited notices; new
     * notices check the list size instead.
     */
    private boolean pictureChange = false;
    /**
     * Rotation per image UUID, shared with PicturePanelImpl; the adapter folds it into each cell's
     * ImageTag so that a rotated image is redrawn.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>(); // 图片旋转后的定位

    /**
     * Minute-precision format used for the displayed time and for the "plan_time" value the server
     * receives.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SelectDateTime selectTimePop;
    private PicturePanel pictureShowPanel;
    private OperateDialog operateMenu;

    /**
     * Mirrors the SMS checkbox and is sent as the "mes" field; an edited notice starts it from
     * detailBean.mes == 1.
     */
    private boolean isSendSText; // 短信 默认FALSE
    /**
     * True when no detailBean was passed in; it chooses between the publish and revise requests
     * and between the two result codes.
     */
    private boolean isNewPublish; // 新/修改

    /**
     * newClassSet is what gets sent. In edit mode oldClassSet holds the ids parsed from the stored
     * notice, and isModify compares the two.
     */
    private HashSet<Integer> newClassSet;// 新的班级集合
    private HashSet<Integer> oldClassSet;// 原班级
    private String oldTitle;
    private Date selectDate;// 时间
    private IdentityBean mIdentity;
    private EduNoticeDetailBean detailBean;// 老通知

    /**
     * Paths handed to the upload dialog, rebuilt from noticePublicPicList on each publish tap.
     */
    private final List<String> localImages = new ArrayList<>();
    /**
     * Maps each already-published image URL to its last path segment; it is filled in initData and
     * passed to the upload dialog along with the paths.
     */
    private final Map<String, String> uploadMap = new HashMap<>();
    private CommonUploadPicturesDialog uploadDialog;
    /**
     * Request codes for the gallery picker and the camera.
     */
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;
    /**
     * Compression choice returned by the picture selector, 0 unless the selector supplies one.
     */
    private int compressType = 0;
    /**
     * An empty string means no time was picked; the request methods then fill in a time and decide
     * "is_now".
     */
    private String PublishDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // cameraPath is restored first, because the camera result can arrive after the activity
        // was recreated and CODE_PUBLISH_PHOTE reads the path.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        // Views must be bound before initData writes into them, and initPicGv needs the grid view
        // that initView found.
        setContentView(R.layout.activity_edu_notice_publish);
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

    private void initData() {
        // When started from a push, the identity is built from the push payload; otherwise the
        // signed-in account's identity is used.
        PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (pushInfoEntity == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(pushInfoEntity);
        }
        detailBean = (EduNoticeDetailBean) getIntent().getSerializableExtra("IntentData");
        // In edit mode every form field below is filled from the stored notice.
        isNewPublish = detailBean == null ? true : false;
        if (isNewPublish) {
            initNoticeTitle();
            custom_sign.setChecked(false);
            group_sign.setChecked(false);
        } else {// 修改通知
            setTitleMiddle("编辑通知");
            // Ids are split on commas, and blank, unparseable or zero entries are dropped. For
            // example "12,,x,7" yields {12, 7}.
            if (!TextUtils.isEmpty(detailBean.class_ids)) {
                String[] classids = detailBean.class_ids.split(",");
                oldClassSet = new HashSet<>();
                for (String s : classids) {
                    if (!TextUtils.isEmpty(s)) {
                        int classid = 0;
                        try {
                            classid = Integer.parseInt(s);
                        } catch (Exception e) {
                        }
                        if (classid != 0) {
                            oldClassSet.add(classid);
                        }
                    }
                }
            }
            // The copy keeps oldClassSet unchanged while picker results rewrite newClassSet, so
            // isModify can compare the two.
            newClassSet = oldClassSet == null ? null : new HashSet<>(oldClassSet);
            if (oldClassSet != null && oldClassSet.size() > 0) {
                Edu_NoticePublishAct_ChoseClass_Tx.setText(detailBean.class_names);
            }
            // The same id-parsing rule fills the group ids and the receiver uids of the stored
            // target.
            oldGroup = new EduNoticePublishChooseGroupActivity.PublishSelectGroupIntent();
            if (!TextUtils.isEmpty(detailBean.group_ids)) {
                String[] groupids = detailBean.group_ids.split(",");
                for (String s : groupids) {
                    if (!TextUtils.isEmpty(s)) {
                        int groupid = 0;
                        try {
                            groupid = Integer.parseInt(s);
                        } catch (Exception e) {
                        }
                        if (groupid != 0) {
                            oldGroup.groupIds.add(groupid);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(detailBean.receive_uid)) {
                String[] receive_uid = detailBean.receive_uid.split(",");
                for (String s : receive_uid) {
                    if (!TextUtils.isEmpty(s)) {
                        int uid = 0;
                        try {
                            uid = Integer.parseInt(s);
                        } catch (Exception e) {
                        }
                        if (uid != 0) {
                            oldGroup.childIds.add((long) uid);
                        }
                    }
                }
            }
            oldGroup.showText = detailBean.group_names;
            Edu_NoticePublishAct_ChoseTarget_Tx.setText(oldGroup.showText);
            // newGroup starts as the same object and is reassigned only when the target picker
            // returns data; backActivity then compares the two with equals.
            newGroup = oldGroup;
            noticeTitle.setText(detailBean.title);
            Edu_NoticePublishAct_Context.setText(detailBean.context);
            try {
                // Formatting the stored date can throw, for example if get_date is null, so a
                // failure only leaves the time row unfilled.
                Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(detailBean.get_date));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only entries containing '/' are kept. Each becomes an ImageBean marked as published
            // and is mapped to its file name, so "dir/b.jpg" maps to "b.jpg".
            if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                String[] picStringArray = detailBean.mes_pic.split(",");
                if (picStringArray.length > 0) {
                    for (String picPath : picStringArray) {
                        int lastS = picPath.lastIndexOf("/");
                        if (lastS != -1) {
                            ImageBean imageBean = new ImageBean(picPath);
                            imageBean.isPublished = true;
                            noticePublicPicList.add(imageBean);
                            uploadMap.put(picPath, picPath.substring(lastS + 1, picPath.length()));
                        }
                    }
                }
            }
            if (detailBean.mes == 1) {
                isSendSText = true;
            } else {
                isSendSText = false;
            }
            eduNotice_choseClass_list_groupCheckbox.setChecked(isSendSText);
            // A teacher_group_id of 0 with a group name means a custom name was used; 0 without a
            // name means neither option. A nonzero id restores the group selection and shows its
            // name in parentheses.
            int teacher_group_id = detailBean.teacher_group_id;
            if (teacher_group_id == 0) {//非分组发的
                if (!TextUtils.isEmpty(detailBean.modify_group_name)) {//自定义发送
                    custom_name.setText(detailBean.modify_group_name);
                    custom_sign.setChecked(true);
                    isSelectCustom = true;
                } else {//按新的发的
                    custom_sign.setChecked(false);
                    isSelectCustom = false;
                }
                group_sign.setChecked(false);
                isSelectGroup = false;
            } else {//按分组发的
                isSelectCustom = false;
                isSelectGroup = true;
                custom_sign.setChecked(false);
                group_sign.setChecked(true);
                group_name.setText(String.format("(%s)", detailBean.modify_group_name));
                attMoveGetType = new TeacherGroupEntity();
                attMoveGetType.id = teacher_group_id;
                attMoveGetType.name = detailBean.modify_group_name;
            }
        }

    }

    private void initView() {
        PicGv = (NoScrollGridView) findViewById(R.id.Edu_NoticePublishAct_Show_Gridview);
        noticeTitle = (EditText) findViewById(R.id.Edu_NoticePublishAct_Title);
        Edu_NoticePublishAct_ChoseClass = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseClass);
        Edu_NoticePublishAct_ChoseClass_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseClass_Tx);
        Edu_NoticePublishAct_ChoseTarget = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseTarget);
        Edu_NoticePublishAct_ChoseTarget_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseTarget_Tx);
        Edu_NoticePublishAct_ChoseTime = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseTime);
        Edu_NoticePublishAct_ChoseTime_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseTime_Tx);
        eduNotice_choseClass_list_groupCheckbox = (CheckBox) findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
        Edu_NoticePublishAct_Context = (EditText) findViewById(R.id.Edu_NoticePublishAct_Context);
        TextView showTxtNum = (TextView) findViewById(R.id.tv_workcount);
        // Binds a live character count for the content box with a limit of 400.
        Utility.textHintFormat(Edu_NoticePublishAct_Context, showTxtNum, 400);
        group_name = (TextView) findViewById(R.id.group_sign_text);
        custom_name = (EditText) findViewById(R.id.custom_name);
        group_sign = (CheckBox) findViewById(R.id.group_sign);
        custom_sign = (CheckBox) findViewById(R.id.custom_sign);
        custom_name.setOnClickListener(this);
        // Focusing or tapping the custom-name box ticks the custom option, which unticks the group
        // option through its listener.
        custom_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    checkAndSelectCustom();
                }
            }
        });
        View group_sign_send_layout = findViewById(R.id.eduNotice_choseClass_list_groupCheckbox_layout);
        // The SMS option row is hidden when EduYunClientApp.isShanxi() returns true.
        group_sign_send_layout.setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    private void initClickEvent() {
        Edu_NoticePublishAct_ChoseClass.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTarget.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTime.setOnClickListener(this);
        // The three listeners keep the flags in step with the boxes. Group and custom exclude each
        // other: ticking one calls setChecked(false) on the other, whose listener then clears its
        // own flag.
        eduNotice_choseClass_list_groupCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendSText = isChecked;
            }
        });
        group_sign.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectGroup = isChecked;
                if (isChecked) {
                    // The group picker opens from the checkbox only when no group entity is held;
                    // attMoveGetType starts as an empty entity, so the first tick does not open
                    // it, while tapping the row always does.
                    checkAndSelectGroup(attMoveGetType == null);
                    custom_sign.setChecked(false);
                }
            }
        });
        custom_sign.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectCustom = isChecked;
                if (isChecked) {
                    group_sign.setChecked(false);
                }
            }
        });
        findViewById(R.id.group_sign_layout).setOnClickListener(this);
    }

    private void initNoticeTitle() {// 现在日期+通知两个字
        // The default title is today's date string plus the word for notice; isModify treats this
        // exact text as unchanged.
        oldTitle = String.format("%s 通知", StringFormatUtil.getDateString(new Date()));
        noticeTitle.setText(oldTitle);
    }

    private void initPicGv() {
        ResourcesUtil rUtil = ResourcesUtil.getInstance(this);
        // The screen width, less ResourcesUtil's value for 60, is split over five columns. For
        // example, 1080 px minus 180 gives 180 px cells.
        picSize = (ScreenlUtil.getScreenWidth(this) - rUtil.get_dimen_dp_int(60)) / 5;
        mNoticePicAdapter = new NoticePicAdapter();
        PicGv.setAdapter(mNoticePicAdapter);
        PicGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while the list is shorter than the cell
                // count; with 9 pictures every cell is a photo, so a tap opens the preview.
                if (position == mNoticePicAdapter.getCount() - 1 && mNoticePicAdapter.getPicCount() < mNoticePicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is built once and shares the list and the rotation map, so its
                    // edits reach the grid through onChange.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(EduNoticePublishActivity.this, noticePublicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mNoticePicAdapter.notifyDataSetChanged();
                                pictureChange = true;// 改变
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }

    /**
     * Builds the two-choice bottom menu on first use and shows it again on later taps.
     */
    public void getPublishPhoto() {
        if (operateMenu == null) {
            SpannableString ss = new SpannableString("请选择");
            ResourcesUtil rUtil = ResourcesUtil.getInstance(EduNoticePublishActivity.this);
            float textSize2 = rUtil.get_dimen_size("smaller_textsize") + 0.5f;
            // Both spans cover all three characters of the prompt, giving it a smaller grey style.
            ss.setSpan(new AbsoluteSizeSpan((int) textSize2), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(rUtil.getColor("common_text_grey_color")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            operateMenu = mHostInterface.getBottomOperateDialog(EduNoticePublishActivity.this, ss, new String[]{"拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            // Devices reporting zero cameras get a message, and the capture intent
                            // is never fired.
                            if (0 == Utility.getCameraNum()) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 1:
                            Intent mIntent = new Intent(EduNoticePublishActivity.this, PictureSelectActivity.class);
                            // The selector is capped at the remaining slots. With 4 pictures it
                            // allows 9 - 4 = 5 more.
                            mIntent.putExtra("maxCount", MAX_PHOTOS - mNoticePicAdapter.getPicCount());
                            startActivityForResult(mIntent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            // Without camera permission the system prompt is requested and the method returns
            // without opening the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // The path is stored in a field, and saved in onSaveInstanceState, because the capture app
        // writes the photo there and only the request code comes back.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(cameraPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("发布通知");
        setDefaultBack();
        setTitleRight("发布");
    }

    /**
     * Upper bound on pictures; it caps both the grid cell count and the selector's maxCount.
     */
    private final static int MAX_PHOTOS = 9;
    private String cameraPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored; for the group picker goGroup is still reset
        // so the group picker can be reopened after a cancel.
        if (RESULT_OK != resultCode) {
            if (requestCode == TEACHER_GROUP) {
                goGroup = false;
                group_sign.setClickable(true);
            }
            return;
        }
        // Each case reads its own "IntentData" or picker extras; a null data Intent leaves the
        // current state as it is.
        switch (requestCode) {
            case CHOSE_CLASS_FLAG:
                if (null == data)
                    return;
                HashSet<Integer> classIds = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                // A missing set clears the existing selection. Otherwise the new ids replace the
                // contents, or become the set when none existed yet.
                if (classIds == null) {
                    if (newClassSet != null) {
                        newClassSet.clear();
                    }
                } else if (newClassSet == null) {
                    newClassSet = classIds;
                } else {
                    newClassSet.clear();
                    newClassSet.addAll(classIds);
                }
                String name = data.getStringExtra("name");
                Edu_NoticePublishAct_ChoseClass_Tx.setText(name);
                break;
            case CHOSE_TARGET_FLAG:
                if (null == data) return;
                newGroup = (EduNoticePublishChooseGroupActivity.PublishSelectGroupIntent) data.getSerializableExtra("IntentData");
                if (newGroup != null) {
                    Edu_NoticePublishAct_ChoseTarget_Tx.setText(newGroup.showText);
                }
                break;
            // A camera result carries no data, so the path saved in camera() is added.
            case CODE_PUBLISH_PHOTE:
                noticePublicPicList.add(new ImageBean(cameraPath));
                mNoticePicAdapter.notifyDataSetChanged();
                pictureChange = true;// 改变
                break;
            case TEACHER_GROUP:            // 老师选择分组
                goGroup = false;
                group_sign.setClickable(true);
                if (null == data) return;
                // Checking the box here fires its listener, which unticks the custom option.
                group_sign.setChecked(true);
                attMoveGetType = (TeacherGroupEntity) data.getSerializableExtra("IntentData");
                if (attMoveGetType != null) {
                    group_name.setText(String.format("(%s)", attMoveGetType.name));
                }
                break;
            case CODE_SELECT_PICS:
                if (null != data) {
                    ArrayList<PhotoBean> selectList = data.getParcelableArrayListExtra("input_picture_select_extra");
                    // The compression type is stored before the list is checked, so it is updated
                    // even when nothing was selected.
                    compressType = data.getIntExtra("input_picture_type_extra", 0);
                    if (null != selectList && !selectList.isEmpty()) {
                        for (PhotoBean bean : selectList) {
                            noticePublicPicList.add(new ImageBean(bean.getPath()));
                        }
                        mNoticePicAdapter.notifyDataSetChanged();
                        pictureChange = true;// 改变
                    }
                }
                break;
        }
    }

    private EduNoticePublishChooseGroupActivity.PublishSelectGroupIntent oldGroup = null;
    private EduNoticePublishChooseGroupActivity.PublishSelectGroupIntent newGroup = null;

    @Override
    public void onClickRight() {
        // isPublishing blocks repeat taps until the upload fails or the server replies.
        if (isPublishing) {
            return;
        }
        if (TextUtils.isEmpty(noticeTitle.getText().toString())) {
            showMessage("标题不能为空！");
            return;
        }
        // A notice needs a title and either text or at least one picture.
        if (noticePublicPicList.size() == 0 && TextUtils.isEmpty(Edu_NoticePublishAct_Context.getText().toString())) {
            showMessage("内容不能为空！");
            return;
        }
        isPublishing = true;
        localImages.clear();
        for (ImageBean bean : noticePublicPicList) {
            localImages.add(bean.mPath);
        }
        // The dialog uploads the paths and answers through onUploadPicturesResult with file ids,
        // or through onUploadPicturesFail.
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    private boolean isPublishing = false;

    /**
     * Sends a new notice; title and content are trimmed.
     */
    private void NoticePublishRequset(String imgUrls) {
        if (!isSendSText) {
            isSendSText = false;
        }
        // is_now is 1 only when no time was picked, and the current time is then sent as
        // plan_time.
        int isNow = 0;
        //默认现在发送
        if (PublishDate.equals("")) {
            final Date date = new Date(System.currentTimeMillis());
            PublishDate = dateFormat.format(date);//取现在的时间
            isNow = 1;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString().trim());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString().trim());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", isSendSText);
            json.put("plan_time", PublishDate);
            json.put("user_type", mIdentity.user_type);
            json.put("pic_mes", !TextUtils.isEmpty(imgUrls));
            json.put("mes_pic", imgUrls);
            json.put("is_now", isNow);
            // The helpers add class ids, group ids, receiver uids and the teacher-group or custom
            // name. Both group helpers write "string_sender" by the same rule.
            putClassIds(json);
            putPublishGroup(json);
            putPublishChild(json);
            putSignGroup(json);
            showLoad();
            // Uses the same first code as reviseRequest with a different second one; the reply is
            // handled the same way.
            HostImpl.getHostInterface(EduNoticePublishActivity.this).startTcp(EduNoticePublishActivity.this, 21, 12, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isPublishing = false;
                    String data = result.getContent();
                    // A positive "res" counts as success, and the server's "reason" is shown
                    // either way; a failed transport shows its raw content.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int flag = json.optInt("res");
                            showMessage(json.optString("reason"));
                            if (flag > 0) {
                                handler.sendEmptyMessage(PublishSuccess);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(data);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the target's child ids into "receive_uid", for example [5, 9] gives "5,9". With no
     * target the field is empty and all parents and teachers are named.
     */
    private void putPublishChild(JSONObject json) throws JSONException {
        StringBuilder sender = new StringBuilder();
        if (newGroup == null) {
            sender.append(FLAG_GENEARCH);
            sender.append(',');
            sender.append(FLAG_TEACHER);
            json.put("receive_uid", "");
        } else {
            StringBuilder childIdBd = new StringBuilder();
            for (long id : newGroup.childIds) {
                childIdBd.append(id);
                childIdBd.append(',');
            }
            // Removes the trailing comma only when at least one id was appended.
            if (!TextUtils.isEmpty(childIdBd)) {
                childIdBd.deleteCharAt(childIdBd.length() - 1);
            }
            json.put("receive_uid", childIdBd.toString());
            if (newGroup.selectGenearch) {
                sender.append(FLAG_GENEARCH);
            }
            if (newGroup.selectTeacher) {
                if (!TextUtils.isEmpty(sender)) {
                    sender.append(',');
                }
                sender.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", sender.toString());

    }

    /**
     * Sends an edit of detailBean with its "id"; title and content go as typed, without trimming.
     */
    private void reviseRequest(String imgUrls) {
        if (!isSendSText) {
            isSendSText = false;
        }
        int isNow = 0;
        // With no time picked, the stored time shown on the form is kept; only a notice without
        // one is sent now.
        if (PublishDate.equals("") && detailBean.get_date != null) {
            PublishDate = dateFormat.format(detailBean.get_date);
        }
        //默认现在发送
        if (PublishDate.equals("")) {
            final Date date = new Date(System.currentTimeMillis());
            PublishDate = dateFormat.format(date);//取现在的时间
            isNow = 1;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", isSendSText);
            json.put("plan_time", PublishDate);
            json.put("user_type", mIdentity.user_type);
            json.put("pic_mes", !TextUtils.isEmpty(imgUrls));
            json.put("mes_pic", imgUrls);
            json.put("is_now", isNow);
            // The stored notice's id tells the server which notice to update.
            json.put("id", detailBean.id);
            putClassIds(json);
            putPublishGroup(json);
            putPublishChild(json);
            putSignGroup(json);
            showLoad();
            HostImpl.getHostInterface(EduNoticePublishActivity.this).startTcp(EduNoticePublishActivity.this, 21, 11, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isPublishing = false;
                    String data = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int flag = json.optInt("res");
                            showMessage(json.optString("reason"));
                            if (flag > 0) {
                                handler.sendEmptyMessage(PublishSuccess);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(data);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The success message goes through a main-looper handler, so setResult and finish run on the
     * UI thread. The result code is 0X114 for a new notice and CHOSE_CLASS_FLAG for an edit.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PublishSuccess) {
                if (isNewPublish) {
                    setResult(0X114);
                } else {
                    setResult(CHOSE_CLASS_FLAG);
                }
                finish();
            }
        }
    };

    /**
     * A ticked group sends its id and name. A ticked custom option sends id 0 and the trimmed
     * typed name. Otherwise id 0 and an empty name are sent.
     */
    private void putSignGroup(JSONObject json) throws JSONException {
        if (group_sign.isChecked()) {
            if (attMoveGetType == null) {
                json.put("teacher_group_id", 0);
                json.put("modify_group_name", "");
            } else {
                json.put("teacher_group_id", attMoveGetType.id);
                json.put("modify_group_name", attMoveGetType.name);
            }
        } else if (custom_sign.isChecked()) {
            json.put("teacher_group_id", 0);
            json.put("modify_group_name", custom_name.getText().toString().trim());
        } else {
            json.put("teacher_group_id", 0);
            json.put("modify_group_name", "");
        }
    }

    /**
     * Joins the chosen class ids in the set's iteration order, for example {3, 5} gives "3,5". A
     * null or empty set sends "".
     */
    private void putClassIds(JSONObject json) throws JSONException {
        if (null == newClassSet || newClassSet.size() == 0) {
            json.put("class_ids", "");
        } else {
            final StringBuilder builder = new StringBuilder();
            for (Integer classId : newClassSet) {
                builder.append(classId);
                builder.append(',');
            }
            // Safe to drop the last character here because the set is non-empty, so at least one
            // id and comma were appended.
            builder.deleteCharAt(builder.length() - 1);
            json.put("class_ids", builder.toString());
        }
    }

    /**
     * With no target, group_ids is empty and the sender is "genearch,teacher". Otherwise the
     * picked ids are joined.
     */
    private void putPublishGroup(JSONObject json) throws JSONException {
        StringBuilder sender = new StringBuilder();
        if (newGroup == null) {
            sender.append(FLAG_GENEARCH);
            sender.append(',');
            sender.append(FLAG_TEACHER);
            json.put("group_ids", "");
        } else {
            StringBuilder groupIdBd = new StringBuilder();
            for (int id : newGroup.groupIds) {
                groupIdBd.append(id);
                groupIdBd.append(',');
            }
            if (!TextUtils.isEmpty(groupIdBd)) {
                groupIdBd.deleteCharAt(groupIdBd.length() - 1);
            }
            json.put("group_ids", groupIdBd.toString());

            // The sender is built from the two flags: both give "genearch,teacher", only teachers
            // give "teacher", and neither gives "".
            if (newGroup.selectGenearch) {
                sender.append(FLAG_GENEARCH);
            }
            if (newGroup.selectTeacher) {
                if (!TextUtils.isEmpty(sender)) {
                    sender.append(',');
                }
                sender.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", sender.toString());
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    /**
     * 有修改时先弹框确认再退出
     */
    private void backActivity() {
        // isModify covers the title, pictures and classes; the checks below also cover the other
        // fields before deciding to confirm.
        boolean isChange = isModify();
        if (!isChange) {
            if (isNewPublish) {
                // A new notice counts as untouched only if content, class and target texts are
                // blank and no time, SMS, group or custom option was set.
                if (TextUtils.isEmpty(Edu_NoticePublishAct_Context.getText().toString().trim()) && TextUtils.isEmpty(Edu_NoticePublishAct_ChoseClass_Tx.getText().toString().trim())
                        && TextUtils.isEmpty(Edu_NoticePublishAct_ChoseTarget_Tx.getText().toString().trim())
                        && TextUtils.isEmpty(PublishDate) && !isSendSText && !isSelectGroup && !isSelectCustom) {
                    isChange = false;
                } else {
                    isChange = true;
                }
            } else {
                boolean nowS;
                if (detailBean.mes == 1) {
                    nowS = true;
                } else {
                    nowS = false;
                }
                boolean newFlag = false;
                boolean isMe = false;
                // isMe marks a stored notice sent by group; newFlag marks one with a custom name.
                if (detailBean.teacher_group_id == 0) {
                    newFlag = !TextUtils.isEmpty(detailBean.modify_group_name);
                } else {
                    isMe = true;
                }
                // Strips the parentheses added around the group name, so "(A)" becomes "A" for
                // comparison with the stored name.
                String lastName = "";
                if (!TextUtils.isEmpty(group_name.getText().toString().trim())) {
                    lastName = group_name.getText().toString().trim();
                    lastName = lastName.substring(1, lastName.length() - 1);
                }
                boolean c = false;
                if (isSelectCustom) {
                    if (newFlag != isSelectCustom) {
                        c = true;
                    } else {
                        if (newFlag == isSelectCustom && custom_name.getText().toString().trim().equals(detailBean.modify_group_name)) {
                            c = false;
                        } else {
                            c = true;
                        }
                    }
                } else if (isSelectGroup) {
                    if (isMe != isSelectGroup) {
                        c = true;
                    } else {
                        if (isMe == isSelectGroup && lastName.equals(detailBean.modify_group_name)) {
                            c = false;
                        } else {
                            c = true;
                        }
                    }
                }
                // newGroup is compared with the original; the picker result replaces the object,
                // so equals decides whether the target changed.
                boolean isMeSignGroup = !newGroup.equals(oldGroup);
                if (detailBean.title.equals(noticeTitle.getText().toString().trim())
                        && detailBean.context.equals(Edu_NoticePublishAct_Context.getText().toString().trim()) && !isMeSignGroup
                        && TextUtils.isEmpty(PublishDate)
                        && nowS == isSendSText && !c) {
                    isChange = false;
                } else {
                    isChange = true;
                }
            }
        }
        // Changes lead to a confirm dialog before closing; otherwise the screen closes at once.
        if (isChange) {
            CommonDialog.Build(EduNoticePublishActivity.this).setTitle("提示")
                    .setMessage("您当前处于编辑页面，确定返回吗？")
                    .setConfirm(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EduNoticePublishActivity.this.finish();
                        }
                    })
                    .showconfirm();
        } else {
            EduNoticePublishActivity.this.finish();
        }
    }

    /**
     * Returns true as soon as the title, pictures or class selection differ from the starting
     * state.
     */
    private boolean isModify() {
        String currentTitle = noticeTitle.getText().toString().trim();
        String oldTitle;
        if (detailBean == null) {
            oldTitle = this.oldTitle;
        } else {
            oldTitle = detailBean.title;
        }
        // A blank starting title skips the title check.
        if (!TextUtils.isEmpty(oldTitle)) {
            if (!oldTitle.equals(currentTitle)) {
                return true;
            }
        }
        // For a new notice any picture counts as a change; for an edit only pictureChange does.
        if (detailBean == null) {
            if (noticePublicPicList.size() > 0) {
                return true;
            }
        } else {
            if (pictureChange) {
                return true;
            }
        }
        // For an edit, changed class ids, or a cleared or newly added selection, count as a
        // change.
        if (detailBean == null) {
            if (newClassSet != null && newClassSet.size() > 0) {
                return true;
            }
        } else {
            if (newClassSet != null) {
                if (oldClassSet == null) {
                    if (newClassSet.size() > 0) {
                        return true;
                    }
                } else {
                    if (!newClassSet.equals(oldClassSet)) {
                        return true;
                    }
                }
            } else {
                if (oldClassSet != null && oldClassSet.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSelectGroup = false;// 是否勾选发送给分组
    private boolean isSelectCustom = false;
    /**
     * goGroup stays true from opening the group picker until its result arrives, so a second tap
     * does not stack another picker.
     */
    private boolean goGroup = false;
    /**
     * Starts as an empty entity, not null, and is the group sent by putSignGroup when the group
     * box is ticked.
     */
    private TeacherGroupEntity attMoveGetType = new TeacherGroupEntity();// 选择的分组

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Edu_NoticePublishAct_ChoseClass:                      // 选择班级
                Intent classIntent = new Intent(EduNoticePublishActivity.this, PublishSelectClassActivity.class);
                // The current selection is passed only when non-empty, so the picker can preselect
                // it.
                if (newClassSet != null && newClassSet.size() > 0) {
                    classIntent.putExtra("IntentData", newClassSet);
                }

                startActivityForResult(classIntent, CHOSE_CLASS_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTarget:                 // 选择发送对象
                Intent targetIntent = new Intent(EduNoticePublishActivity.this, EduNoticePublishChooseGroupActivity.class);
                if (newGroup != null) {
                    targetIntent.putExtra("IntentData", newGroup);
                }
                targetIntent.putExtra("isActivities",false);
                startActivityForResult(targetIntent, CHOSE_TARGET_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTime:                   //发送时间
                if (selectTimePop == null) {
                    selectTimePop = mHostInterface.getSelectDateTime(this);
                }
                // The picker starts at the last chosen date; a confirmed time updates the label,
                // PublishDate and selectDate together.
                selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(date));
                        PublishDate = dateFormat.format(date);
                        selectDate = date;
                    }
                });
                break;
            // Tapping the group row always requests the picker; goGroup stops repeats.
            case R.id.group_sign_layout:
                checkAndSelectGroup(true);
                break;
            case R.id.custom_name:
                checkAndSelectCustom();
                break;
        }
    }

    /**
     * Opens the teacher-group picker only when asked and when none is already open, preselecting
     * the current group.
     */
    private void checkAndSelectGroup(boolean checkAndEdit) {
        if (checkAndEdit) {
            if (!goGroup) {
                goGroup = true;
                Intent intent = new Intent(EduNoticePublishActivity.this, SchoolNoticeTeacherGroupActivity.class);
                if (attMoveGetType != null) {
                    intent.putExtra("IntentData", attMoveGetType);
                }
                startActivityForResult(intent, TEACHER_GROUP);
            }
        }
    }

    private void checkAndSelectCustom(){
        custom_sign.setChecked(true);
    }

    /**
     * Joins the uploaded file ids, for example ["a", "b"] gives "a,b". With none the string is
     * empty, so "pic_mes" is sent as false.
     */
    @Override
    public void onUploadPicturesResult(List<String> fileIds) {
        StringBuilder builder = new StringBuilder();
        if (null != fileIds && fileIds.size() > 0) {
            for (String id : fileIds) {
                builder.append(id);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        if (isNewPublish) {
            NoticePublishRequset(builder.toString());
        } else {
            reviseRequest(builder.toString());
        }
    }

    /**
     * Unlocks publishing. Debug builds show the raw reason. Otherwise an index of 0 or more names
     * the failed picture counting from 1, and a negative index shows the raw reason.
     */
    @Override
    public void onUploadPicturesFail(int index, String fail) {
        isPublishing = false;
        if (!TextUtils.isEmpty(fail)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(fail);
            } else {
                if (index >= 0) {
                    showMessage("第" + (index + 1) + "张图片上传失败");
                } else {
                    showMessage(fail);
                }
            }
        }
    }

    /**
     * The upload dialog asks for this directory, which is chosen by the sender's school id.
     */
    @Override
    public String getOSSDirDirectory() {
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    /**
     * Shows up to MAX_PHOTOS cells: the pictures plus one add cell while there is room.
     */
    private class NoticePicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 pictures give 4 cells and 9 pictures give 9 cells.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return noticePublicPicList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square ImageViews sized by picSize; recycled views are reused as they are.
            ImageView child = (ImageView) convertView;
            if (child == null) {
                child = new ImageView(EduNoticePublishActivity.this);
                child.setScaleType(ScaleType.CENTER_CROP);
                AbsListView.LayoutParams paramse = new AbsListView.LayoutParams(picSize, picSize);
                child.setLayoutParams(paramse);
                convertView = child;
            }
            // The add cell is the last position only while the pictures do not fill every cell,
            // matching the click rule in initPicGv.
            if (position == getCount() - 1 && noticePublicPicList.size() < getCount()) {
                child.setTag(null);
                child.setImageResource(R.drawable.addpicture);
            } else if (position < noticePublicPicList.size()) {
                final String path = noticePublicPicList.get(position).mPath;
                UUID flag = noticePublicPicList.get(position).mUUID;
                boolean isPublished = noticePublicPicList.get(position).isPublished;
                Integer rotate = pathRotate.get(flag);
                if (null == rotate) {
                    rotate = 0;
                }
                // The tag joins the image UUID and its rotation; a recycled view already tagged
                // with the same pair keeps its bitmap, while a new rotation forces a reload.
                ImageTag tag = new ImageTag(flag, rotate);
                if (!tag.equals(child.getTag())) {
                    child.setTag(tag);
                    child.setImageDrawable(null);
                    // Local pictures are decoded from file, and published ones are loaded by URL
                    // through FileCacheForImage.
                    if (!isPublished) {
                        FileCacheForImage.DecodeBitmap(child, path, new ImageTag.ImageListener(imageD, tag));
                    } else {
                        FileCacheForImage.DownloadImage(path, child, new ImageTag.ImageListener(imageD, tag));
                    }
                }
            } else {
                child.setTag(null);
                child.setImageDrawable(imageD);
            }
            return convertView;
        }

    }
}
