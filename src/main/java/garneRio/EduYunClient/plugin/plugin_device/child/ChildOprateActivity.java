/*
 * Provides the screen that adds a new cared-for child or shows and edits an existing one, which
 * arrives as the "love" parcelable extra. When uid_child is 0 the form starts editable, and the
 * right title button submits an add request that needs a password. Otherwise the form starts
 * read-only, the right button switches it into edit mode, and saving sends a request only when
 * fields differ from the childmark snapshot. A newly chosen head image (picked, photographed or
 * cropped) is kept in headpathString and uploaded once the add or edit request succeeds, or on its
 * own when nothing else changed; the upload outcome arrives in result(String, String). The
 * needUpdate and updateAddr flags cause DeviceDBUtil to re-request the children list, and that
 * list's callback refreshes the shown address.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.EditTextWithIcon;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Acts as the callback for four helpers: the date picker (comfirm), the head upload
 * (result(String, String)), the gender picker (onSelected) and the children list (result(List,
 * String)).
 */
public class ChildOprateActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm
        ,Upload_head.onUploadListener,SelectGender.onSelectGender, DeviceDBUtil.onGetChildrenListener {

    /**
     * These request codes tell results apart in onActivityResult; the password code is only used
     * with startActivityForResult when adding a child.
     */
    private final short REQUEST_CODE_PWD = 2;
    private final short REQUEST_CODE_CAMERA = 3;
    private final short REQUEST_CODE_PICK = 4;
    private final short REQUEST_CODE_CROP = 5;


    /**
     * child holds the working values that the form edits and the requests send; childmark is a
     * separate copy of the incoming child that acts as the last saved state, both for change
     * detection and for restoring on cancel, and it stays null when adding.
     */
    private ChildBean child;
    private ChildBean childmark;

    /**
     * True only while an existing child's form is in edit mode; an add form is editable without
     * this flag.
     */
    private boolean bEdit = false;

    private TextView leftText;
    private View leftBack;

    private TextView headText;
    private TextView idText;
    private TextView genderText;
    private TextView dateText;
    private TextView addrText;
    private CircleImageView userhead;
    private EditTextWithIcon nameEdit;
    private EditTextWithIcon nickEdit;
    private RelativeLayout datelayout;
    private RelativeLayout addrlayout;
    private RelativeLayout phonelayout;
    private TextView pwdText;
    private TextView tv_realname;
    private LinearLayout setlayout;
    private LinearLayout focuslayout;

    private int blackTextColor;
    private int greyTextColor;
    private Drawable defaultHead;

    /**
     * headpathString is the local path of a newly chosen head image still waiting for upload,
     * empty when none; tempPath is the camera output path, assigned just before the head panel
     * opens.
     */
    String headpathString;
    String tempPath;
    SelectDateTime timeSelector;
    /**
     * Filled from the SetPwdActivity result; adding is refused while it is empty.
     */
    String pwd;

    SelectGender genderSelect;
    HeadPanel selectHeadPanel;

    /**
     * needUpdate is set after a successful add or save so onDestroy re-requests the children;
     * updateAddr is set when the address page opens so the next onResume refreshes the address.
     */
    boolean needUpdate = false;
    boolean updateAddr = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can cause this activity to be recreated, so tempPath is restored; without
        // it the camera result would read a null path.
        if (savedInstanceState != null) {
            tempPath = savedInstanceState.getString("tempPath");
        }
        Intent intent = getIntent();
        child = intent.getParcelableExtra("love");//编辑添加共用
        // With no extra, a fresh bean is edited and childmark stays null, so setvalue returns
        // early and the form keeps its empty defaults.
        if (child == null) {
            child = new ChildBean();
        } else {
            // A copy is taken so that edits written into child leave the snapshot untouched.
            childmark = new ChildBean(child);
        }
        setContentView(R.layout.activity_child_operate_new);
        init();
        selectHeadPanel = new HeadPanel();
        // Registers for children-list callbacks; the listener is removed again in onDestroy.
        DeviceDBUtil.addChildrenListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempPath", tempPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateAddr) {
            // The flag is cleared first so the refresh runs once per visit to the address page.
            updateAddr = false;
            DeviceDBUtil.requestChildren(this);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the request, and a fresh children request is sent only
        // when an add or save succeeded during this screen's life.
        DeviceDBUtil.removeChildrenListener(this);
        if (needUpdate) {
            DeviceDBUtil.requestChildren(this);
        }
        super.onDestroy();
    }

    /**
     * Caches colours and the default head, binds the views and gives every clickable row the same
     * double-click-guarded listener before filling in values.
     */
    private void init() {
        Resources res = getResources();
        defaultHead = res.getDrawable(R.drawable.care_default_head);
        blackTextColor = res.getColor(R.color.common_text_black_color);
        greyTextColor = res.getColor(R.color.common_text_grey_color);
        tv_realname = findViewById(R.id.tv_realname);
        focuslayout = findViewById(R.id.focus_layout);
        idText = (TextView) findViewById(R.id.user_id);
        userhead = (CircleImageView) findViewById(R.id.user_head);
        userhead.setOnClickListener(mUnDoubleClickListener);
        nameEdit = (EditTextWithIcon) findViewById(R.id.user_real_name);
        nameEdit.setFocusHideHint(false);
        nickEdit = (EditTextWithIcon) findViewById(R.id.user_nick_name);
        nickEdit.setFocusHideHint(false);
        genderText = (TextView) findViewById(R.id.user_gender);
        genderText.setOnClickListener(mUnDoubleClickListener);
        dateText = (TextView) findViewById(R.id.user_date);
        datelayout = (RelativeLayout) findViewById(R.id.user_date_panner);
        datelayout.setOnClickListener(mUnDoubleClickListener);
        setlayout = (LinearLayout) findViewById(R.id.child_set_layout);
        addrlayout = (RelativeLayout) findViewById(R.id.child_addr_layout);
        phonelayout = (RelativeLayout) findViewById(R.id.child_phone_layout);
        addrlayout.setOnClickListener(mUnDoubleClickListener);
        phonelayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.child_pwd_layout).setOnClickListener(mUnDoubleClickListener);
        addrText = (TextView) findViewById(R.id.child_addr);
        pwdText = (TextView) findViewById(R.id.child_pwd);
        initValue();
    }

    private void initValue() {
        String content;
        // Add mode hides the id, enables every field, shows save on the right, and hides the
        // settings block that only applies to an existing child.
        if (child.uid_child == 0) {
            idText.setVisibility(View.GONE);
            tv_realname.setText("真实姓名");
            nickEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            genderText.setEnabled(true);
            datelayout.setEnabled(true);
            setTitleRight("保存");
            setTitleLeft(leftBack);
            setlayout.setVisibility(View.GONE);
            pwdText.setText("设置登录密码");
            userhead.setImageDrawable(defaultHead);
        } else {
            // Existing child: shows the id, applies the read-only state through updateEdit, then
            // fills the fields and head from the snapshot.
            content = String.format(Locale.getDefault(),"守护号：%d", child.uid_child);
            idText.setVisibility(View.VISIBLE);
            idText.setText(content);
            updateEdit();
            setvalue(true);
            pwdText.setText("更改登录密码");
            addrText.setText(child.address);
        }
    }

    /**
     * Fills the form from childmark rather than child, so it always shows the last saved values.
     * Gender 0 and 1 map to the two labels, and any other value clears the text. Passing loadHead
     * false keeps whatever head is currently shown, such as a new image waiting for upload.
     */
    private void setvalue(boolean loadHead) {
        if (childmark == null) {
            return;
        }
        nameEdit.setText(childmark.real_name);
        nickEdit.setText(childmark.nick_name);
        switch (childmark.gender) {
            case 0:
                genderText.setText("女");
                break;
            case 1:
                genderText.setText("男");
                break;
            default:
                genderText.setText(null);
                break;
        }
        dateText.setText(StringFormatUtil.getDateString(childmark.getBirth()));

        if (loadHead) {
            if (TextUtils.isEmpty(childmark.img_thumbnail)) {
                userhead.setTag(null);
                userhead.setImageDrawable(defaultHead);
            } else {
                // The view's tag records the URL currently displayed, so the image is only
                // reloaded when the thumbnail URL differs, for example after a local image was
                // shown.
                String oldUrl = (String) userhead.getTag();
                if (!childmark.img_thumbnail.equals(oldUrl)) {
                    userhead.setTag(childmark.img_thumbnail);
                    FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead, new FileCacheForImage.Options(defaultHead));
                }
            }
        }
    }

    @Override
    public void initTitle() {
        // Builds both left views: the host's default back view for read mode and a text view for
        // edit mode; updateEdit swaps between them.
        if (child.uid_child == 0) {
            setTitleMiddle("添加关爱人");
        } else {
            setTitleMiddle("关爱人详情");
        }
        leftBack = mHostInterface.getDefauleBackView();
        leftText = new TextView(this);
        ResourcesUtil resUtil = ResourcesUtil.getInstance(this);
        leftText.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resUtil.getMediumTextSize());
        leftText.setText("取消");
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setDuplicateParentStateEnabled(true);
    }

    /**
     * Back acts like the left title button, so in edit mode it discards the edits instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (bEdit) {
            cancelEdit(true);
        } else {
            super.onClickLeft();
        }
    }

    /**
     * Only birth and gender are copied back from the snapshot, because the name fields are
     * rewritten by setvalue and read again from the edit texts on save. clearHead true drops the
     * pending image and reloads the stored head; false keeps it for an upload that follows.
     */
    private void cancelEdit(boolean clearHead) {
        focuslayout.requestFocus();
        bEdit = false;
        child.birth = childmark.birth;
        child.gender = childmark.gender;
        if (clearHead) {
            headpathString = null;
        }
        updateEdit();
        setvalue(clearHead);
    }

    @Override
    public void onClickRight() {
        // Submits in add mode or edit mode; in read mode the same button only switches into
        // editing. A nickname is required, and the real name is taken from the field only when
        // that field is enabled, otherwise from the snapshot.
        if (child.uid_child == 0 || bEdit) {
            child.nick_name = nickEdit.getText().toString().trim();
            if (TextUtils.isEmpty(child.nick_name)) {
                showMessage("请填写昵称");
                return;
            }
            if (nameEdit.isEnabled()) {
                child.real_name = nameEdit.getText().toString().trim();
            } else {
                child.real_name = childmark.real_name;
            }
            if (child.uid_child == 0) {
                if (TextUtils.isEmpty(pwd)) {
                    showMessage("请设置登录密码");
                } else {
                    addLovePerson();
                }
            } else {
                // Compares each sent field with the snapshot. For example, if only the gender went
                // from 0 to 1, update becomes true and editChild runs, uploading any pending head
                // afterwards. With no field change and no image the screen just closes; with only
                // a new image it leaves edit mode while keeping the image, and uploads it
                // directly.
                boolean update = !child.real_name.equals(childmark.real_name);
                update = update || !child.nick_name.equals(childmark.nick_name);
                update = update || child.gender != childmark.gender;
                update = update || child.birth != childmark.birth;
                if (update) {
                    editChild();
                } else if (TextUtils.isEmpty(headpathString)) {
                    showMessage("保存成功");
                    finish();
                } else {
                    cancelEdit(false);
                    showLoad();
                    upload(child.uid_child);
                }
            }
        } else {
            bEdit = true;
            updateEdit();
        }
    }

    private void updateEdit() {
        nickEdit.setEnabled(bEdit);
        // The real name is editable only when is_in_class is 0; in edit mode a locked name is
        // drawn grey so it reads as fixed.
        nameEdit.setEnabled(child.is_in_class == 0 && bEdit);
        genderText.setEnabled(bEdit);
        datelayout.setEnabled(bEdit);
        if (bEdit) {
            nameEdit.setTextColor(nameEdit.isEnabled() ? blackTextColor : greyTextColor);
            setTitleRight("保存");
            setTitleLeft(leftText);
        } else {
            nameEdit.setTextColor(blackTextColor);
            setTitleLeft(leftBack);
            setTitleRight("编辑");
        }
    }

    /**
     * Sends the edited fields. The birth is encoded as one int from year Y, month M and day D,
     * that is Y*10000+M*100+D, and falls back to 0 when no date is set or formatting fails.
     */
    private void editChild() {
        try {
            showLoad();
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("uid_child", child.uid_child);
            json.put("real_name", child.real_name);
            json.put("nick_name", child.nick_name);
            json.put("gender", child.gender);
            Date birth = child.getBirth();
            if (birth != null) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    json.put("birth", Integer.valueOf(sf.format(birth)));
                } catch (Exception e) {
                    json.put("birth", 0);
                }
            } else {
                json.put("birth", 0);
            }
            mHostInterface.startTcp(this, 3, 47, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            // res 1 means success. Without a pending image the screen closes and
                            // the list refresh is flagged. With one, the sent fields are copied
                            // into the snapshot first so cancelEdit(false) redisplays them, and
                            // the loading indicator stays up until the upload callback.
                            if (res == 1) {
                                if (TextUtils.isEmpty(headpathString)) {
                                    showMessage("保存成功");
                                    finish();
                                    if (!needUpdate) {
                                        needUpdate = true;
                                    }
                                } else {
                                    childmark.real_name = child.real_name;
                                    childmark.nick_name = child.nick_name;
                                    childmark.birth = child.birth;
                                    childmark.gender = child.gender;
                                    cancelEdit(false);
                                    upload(child.uid_child);
                                }
                            } else {
                                // On failure the server's reason is shown when present, else a
                                // default failure text.
                                dismissLoad();
                                String reason;
                                if (json.isNull("reason")) {
                                    reason = "保存失败";
                                } else {
                                    reason = json.getString("reason");
                                }
                                showMessage(reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the add request with the same birth encoding as editChild; the password is hashed
     * through the host's MD5Encrypt before it is sent.
     */
    private void addLovePerson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("child_name", child.real_name);
            json.put("nick_name", child.nick_name);

            Date birth = child.getBirth();
            int date = 0;
            if (birth != null) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    date = Integer.valueOf(sf.format(birth));
                } catch (Exception e) {
                    date = 0;
                }
            }
            json.put("birth", date);
            json.put("gender", child.gender);
            json.put("pwd", mHostInterface.MD5Encrypt(pwd));
            json.put("short_abc", "");
            showLoad();
            mHostInterface.startTcp(this, 7, 38, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            // Success flags the list refresh before branching. With a pending
                            // image, the upload uses the uid_child returned by the server, because
                            // child.uid_child is still 0. That also makes the upload callback take
                            // its add branch, which finishes the screen whatever the upload
                            // outcome.
                            if (res == 1) {
                                if (!needUpdate) {
                                    needUpdate = true;
                                }
                                if (TextUtils.isEmpty(headpathString)) {
                                    dismissLoad();
                                    showMessage("添加成功");
                                    finish();
                                } else {
                                    long uid_child = json.optLong("uid_child");
                                    upload(uid_child);
                                }
                            } else {
                                dismissLoad();
                                showMessage("添加失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the previous
        // state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PWD:
                    if (data != null) {
                        pwd = data.getStringExtra("pwd");
                    }
                    break;
                case REQUEST_CODE_PICK:
                    Uri uri0 = data.getData();
                    // The picked URI is resolved to a file path; when HeadPortraitUtil asks for
                    // cropping, cropPicture replaces headpathString with the crop output path and
                    // the image is shown only after the crop result.
                    headpathString = UriUtil.getImageAbsolutePath(this, uri0);
                    if (HeadPortraitUtil.needCrop(headpathString)) {
                        cropPicture(uri0);
                    } else {
                        showHead();
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // The camera wrote to tempPath; the path moves into headpathString and
                    // tempPath is cleared so it is not reused.
                    headpathString = tempPath;
                    tempPath = null;
                    if (HeadPortraitUtil.needCrop(headpathString)) {
                        Uri uri1 = Uri.fromFile(new File(headpathString));
                        cropPicture(uri1);
                    } else {
                        showHead();
                    }
                    break;
                case REQUEST_CODE_CROP:
                    // Shows the crop output path that cropPicture stored in headpathString.
                    showHead();
                    break;
            }
        }
    }

    private void cropPicture(Uri uri) {
        headpathString = HeadPortraitUtil.cropPicture(this, uri, REQUEST_CODE_CROP);
    }

    private void showHead() {
        // Tagging the view with the local path ensures a later setvalue sees a different value
        // from the thumbnail URL and reloads the stored head.
        userhead.setTag(headpathString);
        FileCacheForImage.DecodeBitmap(userhead, headpathString, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
    }

    private void upload(long uid_child) {
        // Completion comes back through result(String, String) on this activity.
        Upload_head.upload(this, uid_child, headpathString, this);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.user_head:
                        // The head panel opens only while the form is editable, and each opening
                        // assigns a fresh camera path.
                        if (child.uid_child == 0 || bEdit) {
                            tempPath = FilePathUtil.getCameraPath();
                            selectHeadPanel.show();
                        }
                        break;
                    case R.id.user_date_panner:
                        if (timeSelector == null) {
                            timeSelector = mHostInterface.getSelectDateTime(ChildOprateActivity.this);
                        }
                        // The picker is created lazily, anchored to the title bar and starts from
                        // the current birth; the choice arrives in comfirm.
                        timeSelector.SelectData(getTitleBar(), child.getBirth(), ChildOprateActivity.this);
                        break;
                    case R.id.user_gender:
                        if (genderSelect == null) {
                            genderSelect = new SelectGender(ChildOprateActivity.this);
                        }
                        genderSelect.selectGender(ChildOprateActivity.this);
                        break;
                    case R.id.child_pwd_layout:
                        Intent intent = new Intent(ChildOprateActivity.this, SetPwdActivity.class);
                        // When adding, the password comes back as a result and is sent with the
                        // add request; for an existing child SetPwdActivity receives the uid_child
                        // and no result is expected here.
                        if (child.uid_child == 0) {
                            startActivityForResult(intent, REQUEST_CODE_PWD);
                        } else {
                            intent.putExtra("uid_child", child.uid_child);
                            startActivity(intent);
                        }
                        break;
                    case R.id.child_addr_layout:
                        ActivityWebIntentData webData = new ActivityWebIntentData();
                        // Opens the bundled address list page with the child's uid and type=0; its
                        // right button runs the page's addAddress() script. updateAddr makes the
                        // return to this screen refresh the address.
                        webData.url = "file:///android_asset/mall/addresslist.html?uid=" + child.uid_child + "&type=0";
                        webData.title = "地址列表";
                        RightOper ro = new RightOper();
                        ro.rightTitle = "添加";
                        ro.rightUrl = "addAddress()";
                        ro.rightOperType = 2;
                        webData.rights.add(ro);
                        WebViewActivity.webActivity(ChildOprateActivity.this, webData);
                        updateAddr = true;
                        break;
                    case R.id.child_phone_layout:
                        // Associated phones only exist for a saved child, so the row does nothing
                        // in add mode.
                        if (child.uid_child != 0) {
                            startActivity(new Intent(ChildOprateActivity.this,
                                    AssociatedTelActivity.class).putExtra("uid_child", child.uid_child));
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date mDate) {
        // The date is stored on child only; it reaches the server when the right button saves.
        dateText.setText(StringFormatUtil.getDateString(mDate));
        child.setBirth(mDate);
    }

    @Override
    public void result(String ext1, String ext2) {
        // In add mode the child was already created, so the screen finishes whatever the upload
        // outcome. For an existing child an empty ext1 counts as failure: the pending image is
        // dropped and the stored thumbnail is shown again while the screen stays open; any field
        // edit sent before the upload is not rolled back here.
        if (child.uid_child == 0) {
            showMessage("添加成功");
            finish();
        } else {
            dismissLoad();
            if (TextUtils.isEmpty(ext1)) {
                showMessage("头像上传失败");
                headpathString = null;
                userhead.setTag(childmark.img_thumbnail);
                FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead, new FileCacheForImage.Options(defaultHead));
            } else {
                showMessage("保存成功");
                finish();
                if (!needUpdate) {
                    needUpdate = true;
                }
            }
        }
    }

    @Override
    public void onSelected(int gender) {
        // The chosen gender is stored on child only; change detection compares it with the
        // snapshot on save.
        genderText.setText(StringFormatUtil.getGenderString(gender));
        child.gender = gender;
    }

    @Override
    public void result(List<ChildBean> list, String ext2) {
        // Ignored in add mode or for a null list; otherwise the matching child's address replaces
        // the shown one, covering edits made on the address page.
        if (list != null && child.uid_child != 0) {
            for (ChildBean bean : list) {
                if (bean.uid_child == child.uid_child) {
                    child.address = bean.address;
                    addrText.setText(child.address);
                    break;
                }
            }
        }
    }

    /**
     * Wraps the host's bottom dialog, whose options are album, camera and view large image, at
     * indexes 0, 1 and 2.
     */
    private class HeadPanel implements OperateDialog.OnOperateListener {

        private OperateDialog dialog;

        private HeadPanel() {
            dialog = HostImpl.getHostInterface(ChildOprateActivity.this).getBottomOperateDialog(ChildOprateActivity.this, new String[]{"从相册选择", "拍照", "查看大图"});
            dialog.setOnClickListener(this);
        }

        void show() {
            dialog.show(ChildOprateActivity.this);
            // The view option appears only when there is a pending local image, or when an
            // existing child has a stored full image.
            if (TextUtils.isEmpty(headpathString)) {
                if (child.uid_child != 0 && !TextUtils.isEmpty(child.img)) {
                    dialog.setVisibility(2, View.VISIBLE);
                } else {
                    dialog.setVisibility(2, View.GONE);
                }
            } else {
                dialog.setVisibility(2, View.VISIBLE);
            }
        }

        @Override
        public void OnClick(int which) {
            switch (which) {
                case 0:
                    HeadPortraitUtil.action_pick(ChildOprateActivity.this, REQUEST_CODE_PICK);
                    break;
                case 1:
                    // Devices with no camera get a message instead of the capture intent, which
                    // writes to tempPath.
                    if (Utility.getCameraNum() == 0) {
                        showMessage("当前设备不支持该功能!");
                    } else {
                        HeadPortraitUtil.image_capture(ChildOprateActivity.this, tempPath, REQUEST_CODE_CAMERA);
                    }
                    break;
                case 2:
                    // A pending local image is previewed first; otherwise the stored full image is
                    // shown together with its thumbnail.
                    if (TextUtils.isEmpty(headpathString)) {
                        if (child.uid_child != 0 && !TextUtils.isEmpty(child.img)) {
                            mHostInterface.showPicture(ChildOprateActivity.this, child.img, child.img_thumbnail);
                        }
                    } else {
                        mHostInterface.showPicture(ChildOprateActivity.this, headpathString, null);
                    }
                    break;
            }
        }
    }
}
