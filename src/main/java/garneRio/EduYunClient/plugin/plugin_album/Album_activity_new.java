/*
 * An Android screen that either creates a photo album or edits an existing one, chosen by the
 * edit_type in the Serializable extra it requires. onCreate loads that extra first, then wires the
 * inputs, and for an edit it fills them from the extra. The three radio groups copy each choice
 * into the radio_* ints. Save checks the name and the network, then sends a JSON request as TCP
 * command 23 with sub-command 1 (create) or 3 (edit), and one shared listener handles both
 * replies. Back asks for confirmation when the form differs from its starting state.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class Album_activity_new extends BaseTitleActivity {
    /**
     * Extra key under which the caller must put an IntentData_album_editalbum; getIntentData
     * throws if anything else, or nothing, is found.
     */
    public static final String INTENT_DATA_EDITALBUM = "IntentData_EditAlbum";
    AQuery mAQuery;
    /**
     * Set once in getIntentData and read by almost every method: edit_type (1 means edit),
     * album_type, the ids and the original values used to fill and compare the form.
     */
    private IntentData_album_editalbum intentData;
    RadioGroup mRg_Upload;
    RadioGroup mRg_Reprint;
    RadioGroup mRg_Visible;
    RadioButton mAllow_Upload;
    RadioButton mNotallow_Upload;
    RadioButton mAllow_Reprint;
    RadioButton mNotallow_Reprint;
    RadioButton mAll_visible;
    RadioButton mFolkandpal_visible;
    RadioButton mOneself_visible;
    /**
     * Form values sent to the server. Upload and reprint use 1 allow and 0 deny; visibility uses 2
     * everyone, 1 family and friends, 0 only self. These defaults are exactly what setBack treats
     * as an untouched new album.
     */
    int radio_upload = 1;
    int radio_reprint = 1;
    int radio_visible = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_album);
        mAQuery = new AQuery(this);
        // Order matters: initUI and the edit_type check both read intentData, and initData needs
        // the RadioButton fields that initUI binds.
        getIntentData();
        initUI();
        // initUI has already registered the group listeners, so the setChecked calls in initData
        // also push the loaded values into the radio_* fields through them.
        if (intentData.edit_type == 1) {
            setTitleMiddle("编辑相册");
            initData();
        } else {
            setTitleMiddle("新建相册");
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // A missing extra gives null, which fails the instanceof test below just as a wrong type
        // does.
        EduYunIntentData data = (EduYunIntentData) (intent.getSerializableExtra(INTENT_DATA_EDITALBUM));
        if (data instanceof IntentData_album_editalbum){
            intentData = (IntentData_album_editalbum) data;
        }else{
            // An Error rather than a checked exception, so a bad launch ends the activity during
            // onCreate.
            throw new Error("未传入指定数据！");
        }
    }

    private void initData() {
        mAQuery.id(R.id.et_album_name).getEditText().setText(intentData.album_name);
        // The remark is left blank when it is empty or the literal text "null".
        if (!TextUtils.isEmpty(intentData.album_remark) && !intentData.album_remark.equals("null")) {
            mAQuery.id(R.id.album_content).getEditText().setText(intentData.album_remark);
        }
        if (intentData.album_all_republish == 1) {
            mAllow_Reprint.setChecked(true);
            mNotallow_Reprint.setChecked(false);
        } else {
            mAllow_Reprint.setChecked(false);
            mNotallow_Reprint.setChecked(true);
        }
        if (intentData.album_all_upload == 1) {
            mAllow_Upload.setChecked(true);
            mNotallow_Upload.setChecked(false);
        } else {
            mAllow_Upload.setChecked(false);
            mNotallow_Upload.setChecked(true);
        }
        // visible_type 0 checks only-self, 1 checks family-and-friends, and any other value,
        // including 2, checks everyone.
        if (intentData.visible_type == 0) {
            mAll_visible.setChecked(false);
            mFolkandpal_visible.setChecked(false);
            mOneself_visible.setChecked(true);
        } else if (intentData.visible_type == 1) {
            mAll_visible.setChecked(false);
            mFolkandpal_visible.setChecked(true);
            mOneself_visible.setChecked(false);
        } else {
            mAll_visible.setChecked(true);
            mFolkandpal_visible.setChecked(false);
            mOneself_visible.setChecked(false);
        }
    }

    private void initUI() {
        // The remark gets a limit of 50 together with the tv_limitnum view, and the name gets 20.
        // Both fields then receive the same emoji and blank/return filters.
        InputLengthControler.config(mAQuery.id(R.id.album_content).getEditText(), 50, mAQuery.id(R.id.tv_limitnum).getTextView());
        MTextUtil.ensureInputLength(mAQuery.id(R.id.et_album_name).getEditText(), 20);
        MTextUtil.wipe_Emoji(mAQuery.id(R.id.et_album_name).getEditText());
        MTextUtil.wipe_Emoji(mAQuery.id(R.id.album_content).getEditText());
        Utility.wipe_BlankAndReturn(mAQuery.id(R.id.et_album_name).getEditText());
        Utility.wipe_BlankAndReturn(mAQuery.id(R.id.album_content).getEditText());
        mRg_Upload = (RadioGroup) findViewById(R.id.rg_Upload);
        mRg_Reprint = (RadioGroup) findViewById(R.id.rg_Reprint);
        mRg_Visible = (RadioGroup) findViewById(R.id.rg_Visible);
        mAllow_Upload = (RadioButton) findViewById(R.id.allow_Upload);
        mNotallow_Upload = (RadioButton) findViewById(R.id.notallow_Upload);
        mAllow_Reprint = (RadioButton) findViewById(R.id.allow_Reprint);
        mNotallow_Reprint = (RadioButton) findViewById(R.id.notallow_Reprint);
        mAll_visible = (RadioButton) findViewById(R.id.all_visible);
        mFolkandpal_visible = (RadioButton) findViewById(R.id.folkandpal_visible);
        mOneself_visible = (RadioButton) findViewById(R.id.oneself_visible);
        // Album type chooses which option blocks show: 0 shows visibility only, 1 shows upload
        // only, 2 hides all three, and any other value keeps the layout defaults. Hidden groups
        // keep their current radio values, and those values are still sent.
        if (intentData.album_type == 0) {
            mAQuery.id(R.id.layout_Visible).visibility(View.VISIBLE);
            mAQuery.id(R.id.layout_Upload).visibility(View.GONE);
        } else if (intentData.album_type == 1) {
            mAQuery.id(R.id.layout_Visible).visibility(View.GONE);
            mAQuery.id(R.id.layout_Upload).visibility(View.VISIBLE);
        } else if (intentData.album_type == 2) {
            mAQuery.id(R.id.layout_Reprint).visibility(View.GONE);
            mAQuery.id(R.id.layout_Visible).visibility(View.GONE);
            mAQuery.id(R.id.layout_Upload).visibility(View.GONE);
        }
        mRg_Upload.setOnCheckedChangeListener(uploadListener);
        mRg_Reprint.setOnCheckedChangeListener(reprintListener);
        mRg_Visible.setOnCheckedChangeListener(visibleListener);
    }

    /**
     * The group's mapping is decided by the checked button's label, not by checkedId. Any label
     * other than the exact allow text maps to 0.
     */
    RadioGroup.OnCheckedChangeListener uploadListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioId = group.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(radioId);
            if (rb.getText().equals("允许")) {
                radio_upload = 1;
            } else {
                radio_upload = 0;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener reprintListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioId = group.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(radioId);
            // Same label rule as the upload group: only the exact allow text gives 1.
            if (rb.getText().equals("允许")) {
                radio_reprint = 1;
            } else {
                radio_reprint = 0;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener visibleListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioId = group.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(radioId);
            // A label matching none of the three leaves radio_visible at its previous value.
            if (rb.getText().equals("所有人可见")) {
                radio_visible = 2;
            } else if (rb.getText().equals("家人和好友可见")) {
                radio_visible = 1;
            } else if (rb.getText().equals("仅自己可见")) {
                radio_visible = 0;
            }
        }
    };

    @Override
    public void initTitle() {
        setDefaultBack();
        // The right title button triggers onClickRight, which saves.
        setTitleRight("保存");
    }

    @Override
    public void onClickLeft() {
        setBack();
    }

    /**
     * The hardware back key and the left title button both go through setBack, so both get the
     * unsaved-changes prompt.
     */
    @Override
    public void onBackPressed() {
        setBack();
    }

    private void setBack() {
        if (intentData.edit_type == 0) {
            // A new album counts as untouched only when both fields are empty and all radios are
            // at their defaults. For example, picking deny for upload sets radio_upload to 0, so
            // the dialog appears.
            if (TextUtils.isEmpty(mAQuery.id(R.id.et_album_name).getEditText().getText().toString()) &&
                    TextUtils.isEmpty(mAQuery.id(R.id.album_content).getEditText().getText().toString())
                    && radio_upload != 0 && radio_reprint != 0 && radio_visible == 2) {
                finish();
            } else {
                // Staying is the default. The screen closes only when the dialog's confirm is
                // pressed.
                CommonDialog.Build(this).setTitle("提示").setMessage("您当前处于编辑页面，确定返回吗？").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
            }
        } else if (intentData.edit_type == 1) {
            // Edit mode compares the untrimmed field text and the radio values with the originals
            // from the extra. Any other edit_type matches neither branch, so back does nothing.
            if (mAQuery.id(R.id.et_album_name).getEditText().getText().toString().equals(intentData.album_name) &&
                    mAQuery.id(R.id.album_content).getEditText().getText().toString().equals(intentData.album_remark) &&
                    (radio_upload == intentData.album_all_upload && radio_reprint == intentData.album_all_republish && radio_visible == intentData.visible_type)) {
                finish();
            } else {
                CommonDialog.Build(this).setTitle("提示").setMessage("您当前处于编辑页面，确定返回吗？").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
            }
        }
    }

    @Override
    public void onClickRight() {
        // The name is trimmed before the check, so a name of only spaces is rejected. The remark
        // may be empty.
        if (TextUtils.isEmpty(mAQuery.id(R.id.et_album_name).getEditText().getText().toString().trim())) {
            showMessage("相册名称不能为空");
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // edit_type 0 creates and any other value edits, whereas onCreate treats only 1 as an
        // edit.
        if (intentData.edit_type == 0) {
            creatAlbum();
        } else {
            editAlbum();
        }
    }

    /**
     * The entity is passed to startTcp as the extend payload. The listener reads it back with
     * getExtend and fills in the server's album id.
     */
    public void creatAlbum() {
        PhotoAlbumEntity entity = new PhotoAlbumEntity();
        // Placeholder until the reply supplies album_id.
        entity.id = 0;
        entity.albumType = intentData.album_type;
        entity.albumName = mAQuery.id(R.id.et_album_name).getEditText().getText().toString().trim();
        entity.creatorName = BaseData.getInstance(this).nick_name;
        entity.describe = mAQuery.id(R.id.album_content).getEditText().getText().toString().trim();
        entity.reprintAuthority = radio_reprint;
        entity.creatorId = BaseData.getInstance(this).uid;
        entity.visualRange = radio_visible;
        entity.uploadAuthority = radio_upload;
        // In create mode intentData.album_id is used as the class id. It is stored here, and for
        // types other than 0 and 2 it is also sent as class_id.
        entity.classId = entity.albumType == 0 ? 0 : intentData.album_id;
        try {
            JSONObject object = new JSONObject();
            object.put("album_type", intentData.album_type);//相册所属类型
            object.put("name", mAQuery.id(R.id.et_album_name).getEditText().getText().toString().trim());
            object.put("remark", mAQuery.id(R.id.album_content).getEditText().getText().toString().trim());
            object.put("allow_all_republish", radio_reprint);//是否允许所有人再次发布照片，0不允许，1允许
            object.put("uid", BaseData.getInstance(this).uid);
            // The key set depends on type: 0 and 2 send view_range, while every other type sends
            // class_id and allow_all_upload.
            if (intentData.album_type == 0 || intentData.album_type == 2) {
                object.put("view_range", radio_visible);//可见范围 0-仅自己可见;1-家人和好友可见;2-所有人可见;
            } else {
                object.put("class_id", intentData.album_id);
                object.put("allow_all_upload", radio_upload);//是否允许家长上传照片
            }
            // The listener calls dismissLoad first on every reply, including a null one.
            showLoad();
            // Sub-command 1 is the create request that the listener's first branch matches.
            HostImpl.getHostInterface(this).startTcp(this, 23, 1, object.toString(), entity, creatandedit_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by create and edit. A null result, any other command, or an unsuccessful result
     * returns silently once the loading indicator is dismissed.
     */
    final onTcpListener creatandedit_album_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result == null)
                return;
            if (result.getMaincommond() == 23) {
                if (result.getSubcommond() == 1) {
                    if (!result.isSuccessed())
                        return;
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // getInt throws when "result" is missing, and the catch below then shows
                        // nothing. The edit branch uses optInt instead.
                        int result_int = object.getInt("result");
                        // -1 means the name already exists in this directory, 0 is a general
                        // failure and 1 is success. Any other code shows nothing and leaves the
                        // screen open.
                        switch (result_int) {
                            case -1:
                                showMessage("创建失败，当前目录下已存在对应相册名称");
                                break;
                            case 0:
                                showMessage("创建失败");
                                break;
                            case 1:
                                showMessage("相册创建成功!");
                                PhotoAlbumEntity entity = (PhotoAlbumEntity) (result.getExtend());
                                entity.isIllegal = 1;//1-合法  0-违法
                                entity.isCoverIllegal = 1;//封面图片是否是合法的 1-合法  0-违法
                                // optInt yields 0 when album_id is absent, so a success reply
                                // without an id just closes the screen without storing or
                                // navigating.
                                int album_id = object.optInt("album_id");
                                if (album_id == 0 || entity == null) {
                                    finish();
                                    return;
                                }
                                entity.id = album_id;
                                // When Utility.PAGE is true, the new id goes back to the caller
                                // under intent_data_album_id with RESULT_OK. Otherwise the album
                                // is saved locally and the photo browse screen opens.
                                if (Utility.PAGE) {
                                    Intent intent = new Intent();
                                    intent.putExtra("intent_data_album_id", entity.id);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    //插入数据库
                                    AlbumDBDataCenter.insertOrUpdateAlbumEntities(Album_activity_new.this, entity);
                                    //跳转到相册浏览界面
                                    IntentData_album_photoBrowseActivity data = new IntentData_album_photoBrowseActivity();
                                    // The browse screen gets identity 0 and rights taken from the
                                    // current radios: canProducePicture when radio_reprint is 1,
                                    // canUploadPicture when radio_upload is 1.
                                    data.albumId = album_id;
                                    data.albumType = entity.albumType;
                                    data.identity = 0;
                                    data.classId = entity.classId;
                                    data.canProducePicture = (radio_reprint == 1);
                                    data.targetUid = entity.creatorId;
                                    data.canUploadPicture = (radio_upload == 1);
                                    Intent intent = new Intent(Album_activity_new.this, Album_activity_photoBrowse.class);
                                    intent.putExtra("IntentData", data);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getSubcommond() == 3) {
                    if (!result.isSuccessed()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject_content = new JSONObject(result.getContent());
                        // optInt returns 0 for a missing result, which shows the edit-failure
                        // message. Code 1 closes the screen without setting a result, code 2 means
                        // the album is gone, and code 3 means no permission.
                        int result_int = jsonObject_content.optInt("result");
                        switch (result_int) {
                            case -1:
                                showMessage("编辑失败，当前目录下已存在对应相册名称");
                                break;
                            case 0:
                                showMessage("编辑失败");
                                break;
                            case 1:
                                finish();
                                break;
                            case 2:
                                showMessage("相册不存在");
                                break;
                            case 3:
                                showMessage("无权限编辑相册");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Builds the edit request keyed by album_id. Unlike creatAlbum, it builds no entity and shows
     * no loading indicator.
     */
    public void editAlbum() {
        try {
            JSONObject object = new JSONObject();
            object.put("album_id", intentData.album_id);
            object.put("name", mAQuery.id(R.id.et_album_name).getEditText().getText().toString().trim());
            object.put("remark", mAQuery.id(R.id.album_content).getEditText().getText().toString().trim());
            object.put("allow_all_republish", radio_reprint);//是否允许所有人再次发布照片，0不允许，1允许
            object.put("uid", BaseData.getInstance(this).uid);
            if (intentData.album_type == 0 || intentData.album_type == 2) {
                object.put("view_range", radio_visible);//可见范围 0-仅自己可见;1-家人和好友可见;2-所有人可见;
                // Personal and type 2 albums are sent with class_id 0. Other types send the
                // album's class, since album_id here is the album's own id.
                object.put("class_id", 0);
            } else {
                // Here the class comes from intentData.class_id, while create takes it from
                // album_id.
                object.put("class_id", intentData.class_id);
                object.put("allow_all_upload", radio_upload);//是否允许家长上传照片
            }
            // Sub-command 3 matches the listener's edit branch. This startTcp call passes no
            // extend object.
            HostImpl.getHostInterface(this).startTcp(this, 23, 3, object.toString(), creatandedit_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
