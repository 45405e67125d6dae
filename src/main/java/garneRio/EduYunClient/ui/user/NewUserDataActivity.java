/*
 * Shows the signed-in user's profile from BaseData and lets the user enter an edit mode to change
 * nickname, real name, gender, birth date and head image. The right title button toggles the mode:
 * the first press enables editing, and a later press validates and sends the text fields as a
 * TcpClient 3/46 request through editUserData. After that request succeeds, or when only the image
 * changed, a picked head image is uploaded through Upload_head before finishing. Pending choices
 * live in tempGender, tempDate and headPathString until saved, and setSaveEnable compares them
 * with BaseData to decide whether save is enabled. Coming back to the screen reloads user data
 * from the server, and the views refresh through onResult.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.dialog.SelectHeadPanel;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.UserHeadPanel;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewUserDataActivity extends BaseTitleActivity implements onRequestListener {
    TextView userId;
    EditText nickNameEdit, nameEdit;
    TextView userGender;
    TextView userTime;
    TextView userAddr;
    TextView headEdit;
    /**
     * Local path of a newly taken, picked or cropped head image; when non-empty, saving will
     * upload it.
     */
    String headPathString;
    /**
     * Camera output path, kept in the instance state so the camera result can still be found if
     * the activity is recreated.
     */
    String tempPath;
    LinearLayout timeLayout, addrLayout;

    /**
     * Set when the address page is opened; onResume clears it and reloads the user data once.
     */
    boolean needUpdate = false;

    @Override
    public void onResult(boolean isOK, String message) {
        if (isOK) {
            // Outside edit mode this refreshes the head image too, since this is the reply to the
            // reload requested in onRestart. While editing only the address is refreshed.
            if (bEdit) {
                setAddr();
            } else {
                // Outside edit mode the pending gender and date are reset to the stored values so
                // setData and later comparisons start from the server data.
                BaseData baseData = BaseData.getInstance(this);
                tempGender = baseData.gender;
                tempDate = baseData.birth;
                setData(true);
            }
        }
    }

    private CircleImageView userHead;
    /**
     * Created on the first upload and reused for later uploads.
     */
    Upload_head.onUploadListener headListener = null;
    private Drawable defaultHead;
    /**
     * Day-precision yyyyMMdd format, used for the integer birth value sent to the server and for
     * comparing dates by day; 1990-05-07 becomes "19900507".
     */
    private final SimpleDateFormat serverSp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            tempPath = savedInstanceState.getString("tempPath");
        }
        setContentView(R.layout.activity_new_user_data);
        BaseData baseData = BaseData.getInstance(this);
        // Pending values must match the stored ones before setData and before any setSaveEnable
        // comparison.
        tempGender = baseData.gender;
        tempDate = baseData.birth;
        initView();
        updateEdit();
        setData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempPath", tempPath);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The reply arrives in this activity's onResult.
        NetworkRequest.requestUserData(this, BaseData.getInstance(this).uid, this);
    }

    private void initView() {
        defaultHead = getResources().getDrawable(R.drawable.care_default_head);
        userId = (TextView) findViewById(R.id.user_id);
        userHead = findViewById(R.id.user_head);
        nickNameEdit = findViewById(R.id.user_nick_name);
        MTextUtil.wipe_Emoji(nickNameEdit);
        nameEdit = findViewById(R.id.user_name);
        MTextUtil.wipe_Emoji(nameEdit);
        userGender = findViewById(R.id.user_sex);
        userTime = findViewById(R.id.user_time);
        userAddr = findViewById(R.id.user_addr);
        addrLayout = findViewById(R.id.user_addr_layout);
        timeLayout = findViewById(R.id.user_time_layout);
        headEdit = findViewById(R.id.user_hea_describ);
        headEdit.setOnClickListener(mUnDoubleClickListener);
        userHead.setOnClickListener(mUnDoubleClickListener);
        userGender.setOnClickListener(mUnDoubleClickListener);
        timeLayout.setOnClickListener(mUnDoubleClickListener);
        addrLayout.setOnClickListener(mUnDoubleClickListener);
        nickNameEdit.setOnClickListener(mUnDoubleClickListener);
        nickNameEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (bEdit)
                    setSaveEnable();
            }
        });
        nameEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (bEdit)
                    setSaveEnable();
            }
        });
    }

    /**
     * needupdatehead false keeps the head image currently shown, such as a locally picked image
     * waiting to be uploaded.
     */
    private void setData(boolean needupdatehead) {
        BaseData baseData = BaseData.getInstance(this);
        userId.setText(String.format(Locale.getDefault(), "守护号：%d", baseData.uid));
        nickNameEdit.setText(baseData.nick_name);
        nameEdit.setText(baseData.realName);
        userAddr.setText(baseData.full_address);
        if (needupdatehead) {
            if (TextUtils.isEmpty(baseData.img_thumbnail)) {
                userHead.setTag(null);
                userHead.setImageDrawable(defaultHead);
            } else {
                // The view's tag holds the URL last displayed, so the same thumbnail is not loaded
                // again; a null tag never equals a non-empty URL.
                String curl = (String) userHead.getTag();
                if (!baseData.img_thumbnail.equals(curl)) {
                    userHead.setTag(baseData.img_thumbnail);
                    FileCacheForImage.DisplayImage(baseData.img_thumbnail, userHead, new FileCacheForImage.Options(defaultHead));
                }
            }
        }
        // An empty address or a null birth date shows a placeholder label instead of blank text.
        if (TextUtils.isEmpty(baseData.full_address)) {
            userAddr.setText("详细地址");
        } else
            userAddr.setText(baseData.full_address);
        if (baseData.birth == null) {
            userTime.setText("出生日期");
        } else
            userTime.setText(StringFormatUtil.getDateString(baseData.birth));
        // Gender 0 shows female, 1 shows male, and any other value shows the placeholder label.
        switch (baseData.gender) {
            case 0:
                userGender.setText("女");
                break;
            case 1:
                userGender.setText("男");
                break;
            default:
                userGender.setText("性别");
                break;
        }
    }

    /**
     * Refreshes only the address, so unsaved edits in the other fields are not overwritten.
     */
    private void setAddr() {
        BaseData baseData = BaseData.getInstance(this);
        if (TextUtils.isEmpty(baseData.full_address))
            userAddr.setText("详细地址");
        else
            userAddr.setText(baseData.full_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the request so each visit to the address page triggers only one reload.
        if (needUpdate) {
            needUpdate = false;
            NetworkRequest.requestUserData(NewUserDataActivity.this, BaseData.getInstance(this).uid, new onRequestListener() {
                @Override
                public void onResult(boolean isOK, String message) {
                    // The address is refreshed only when the reply succeeds and the screen is
                    // still in edit mode.
                    if (isOK && bEdit)
                        setAddr();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the image handling, but setSaveEnable below still runs.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case SelectHeadPanel.REQUEST_CODE_CAMERA:
                    // The camera wrote to tempPath; it is moved into headPathString and cleared so
                    // the next tap generates a fresh camera path.
                    headPathString = tempPath;
                    tempPath = null;
                    // If a crop is needed, the cropped file's path replaces headPathString and the
                    // image is shown when REQUEST_CODE_CROP returns.
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(Uri.fromFile(new File(headPathString)));
                    } else
                        showHead();
                    break;
                case SelectHeadPanel.REQUEST_CODE_PICK:
                    uri = data.getData();
                    // The gallery URI is resolved to an absolute file path so it can be decoded
                    // and uploaded like a camera file.
                    headPathString = UriUtil.getImageAbsolutePath(this, uri);
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(uri);
                    } else {
                        showHead();
                    }
                    break;
                case SelectHeadPanel.REQUEST_CODE_CROP:
                    // headPathString already holds the crop output path set in cropPicture.
                    showHead();
                    break;
            }
        }
        setSaveEnable();
    }

    private void showHead() {
        // Decodes the local file into the head view; if decoding fails or yields no bitmap, the
        // previous image stays.
        FileCacheForImage.DecodeBitmap(userHead, headPathString, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String path) {

            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String memoryPath, String filePath) {
                if (bitmap != null)
                    userHead.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(View view, String failUrl) {
            }
        });
    }

    private void cropPicture(Uri uri) {
        // The crop output path replaces the source path, so the cropped file is the one later
        // displayed and uploaded.
        headPathString = UserHeadPanel.cropPicture(uri, this);
    }

    private void UploadHead() {
        if (headListener == null)
            headListener = new Upload_head.onUploadListener() {
                @Override
                public void result(String img, String thumbnail) {
                    // A non-empty img URL counts as success; both the full image URL and the
                    // thumbnail URL are stored and persisted before closing.
                    dismissLoad();
                    if (!TextUtils.isEmpty(img)) {
                        showMessage("保存成功");
                        BaseData baseData = BaseData.getInstance(NewUserDataActivity.this);
                        baseData.img = img;
                        baseData.img_thumbnail = thumbnail;
                        baseData.SaveData();
                        finish();
                    } else {
                        // On failure the pending image is dropped, save is re-enabled, and the
                        // stored thumbnail is shown again with the tag updated to match.
                        headPathString = null;
                        showMessage("头像上传失败");
                        setRightEnabled(true);
                        String curl = BaseData.getInstance(NewUserDataActivity.this).img_thumbnail;
                        userHead.setTag(curl);
                        FileCacheForImage.DisplayImage(curl, userHead, new FileCacheForImage.Options(defaultHead));
                    }
                }
            };
        Upload_head.upload(this, BaseData.getInstance(this).uid, headPathString, headListener);
    }

    /**
     * Enables save as soon as any pending value differs, checking in order: a pending image, then
     * nickname, real name, gender and birth date. With no picked date save stays off, and with no
     * stored birth any picked date enables it. Otherwise the yyyyMMdd strings are compared, so
     * 1990-05-07 picked at a different time of day still counts as unchanged.
     */
    private void setSaveEnable() {
        if (!bEdit)
            return;
        BaseData baseData = BaseData.getInstance(this);
        String nick_name = nickNameEdit.getText().toString().trim();
        String real_name = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(headPathString)) {
            setRightEnabled(true);
            return;
        } else if (nick_name.equals(baseData.nick_name)) {
            setRightEnabled(false);
            if (!real_name.equals(baseData.realName)) {
                setRightEnabled(true);
                return;
            } else {
                setRightEnabled(false);
                if (tempGender != baseData.gender) {
                    setRightEnabled(true);
                    return;
                } else {
                    setRightEnabled(false);
                    if (tempDate == null) {
                        setRightEnabled(false);
                        return;
                    } else if (baseData.birth == null) {
                        setRightEnabled(true);
                        return;
                    }
                    setRightEnabled(!serverSp.format(baseData.birth).equals(serverSp.format(tempDate)));
                }
            }
        } else {
            setRightEnabled(true);
            return;
        }
    }

    /**
     * Pending gender and birth date chosen in the pickers, applied only on save and reset by
     * cancelEdit.
     */
    int tempGender;
    Date tempDate;
    SelectDateTime selectTimePop;
    SelectGender selectGender;

    /**
     * Enables the input views only in edit mode and swaps the title buttons between back plus edit
     * and cancel plus save; the cursor is placed at the end of the nickname.
     */
    private void updateEdit() {
        userHead.setEnabled(bEdit);
        nickNameEdit.setEnabled(bEdit);
        nameEdit.setEnabled(bEdit);
        userGender.setEnabled(bEdit);
        userTime.setEnabled(bEdit);
        timeLayout.setEnabled(bEdit);
        if (bEdit) {
            setTitleLeft(leftText);
            setTitleRight("保存");
            int len = nickNameEdit.getText().toString().length();
            nickNameEdit.setSelection(len);
        } else {
            setTitleLeft(leftBack);
            setTitleRight("编辑");
        }
    }

    private View leftBack;
    private TextView leftText;

    @Override
    public void initTitle() {
        setTitleMiddle("个人资料");
        // Both left views are kept so updateEdit can swap between the default back view and the
        // cancel text.
        leftBack = mHostInterface.getDefauleBackView();
        leftText = new TextView(this);
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        leftText.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resourcesUtil.getMediumTextSize());
        leftText.setText("取消");
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        // Lets the cancel text take its pressed state from its container, so the color state list
        // reacts to presses on the title area.
        leftText.setDuplicateParentStateEnabled(true);
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (bEdit)
            cancelEdit(true);
        else
            super.onClickLeft();
    }

    /**
     * iscancel true discards the picked image and reloads the stored head. False is used before an
     * upload: it keeps headPathString and the image shown so UploadHead can still send it. Either
     * way the right button, which now reads edit, is re-enabled.
     */
    private void cancelEdit(boolean iscancel) {
        bEdit = false;
        BaseData baseData = BaseData.getInstance(this);
        tempDate = baseData.birth;
        tempGender = baseData.gender;
        if (iscancel) {
            headPathString = null;
        }
        updateEdit();
        setData(iscancel);
        setRightEnabled(true);
    }

    private long lastClickTime;

    /**
     * Ignores a press that comes within 1000 ms of the last accepted one, and only accepted
     * presses update lastClickTime. For example, if a press is accepted at 5000, one at 5600 is
     * ignored and one at 6100 is accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private boolean bEdit = false;

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (isFastDoubleClick())
            return;
        // Entering edit mode starts with save disabled until setSaveEnable finds a difference.
        if (!bEdit) {
            bEdit = true;
            updateEdit();
            setRightEnabled(false);
        } else {
            String s_nick_name = nickNameEdit.getText().toString();
            final String nick_name = s_nick_name.trim();
            String s_real_name = nameEdit.getText().toString();
            final String real_name = s_real_name.trim();
            BaseData baseData = BaseData.getInstance(this);
            // The nickname is required; the real name may be empty but not a single character.
            if (TextUtils.isEmpty(nick_name)) {
                showMessage("请填写昵称！");
                return;
            } else if (real_name.length() == 1) {
                showMessage("您设置的真实姓名过短！");
                return;
            }
            final int gender = tempGender;
            // Follows the same order of checks as setSaveEnable, but compares dates through
            // getDateString. An image alone does not count as a change here.
            boolean isChange = false;
            if (!nick_name.equals(baseData.nick_name)) {
                isChange = true;

            } else if (!real_name.equals(baseData.realName)) {
                isChange = true;

            } else if (tempGender != baseData.gender) {
                isChange = true;

            } else {
                if (tempDate == null) {
                    isChange = false;
                } else if (baseData.birth == null) {
                    isChange = true;
                } else {
                    isChange = !StringFormatUtil.getDateString(tempDate).equals(StringFormatUtil.getDateString(baseData.birth));

                }
            }
            if (isChange) {
                // When no date was picked, the stored birth is sent so the server keeps it.
                editUserData(real_name, nick_name, gender, tempDate == null ? baseData.birth : tempDate);
            } else {
                // With no field change, an image-only edit skips the 3/46 request and goes
                // straight to the upload.
                if (TextUtils.isEmpty(headPathString)) {
                    showMessage("保存成功");
                    finish();
                } else {
                    // Leaves edit mode but keeps the pending image so UploadHead can use
                    // headPathString.
                    cancelEdit(false);
                    showLoad();
                    UploadHead();
                }
            }
        }
    }

    /**
     * Birth is sent as a yyyyMMdd integer, or 0 when there is none; for example, 1990-05-07 is
     * sent as 19900507.
     */
    private void editUserData(final String real_name, final String nick_name, final int gender, final Date birth) {
        try {
            final BaseData baseData = BaseData.getInstance(this);
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("real_name", real_name);
            json.put("nick_name", nick_name);
            json.put("gender", gender);
            if (birth == null)
                json.put("birth", 0);
            else
                json.put("birth", Integer.valueOf(serverSp.format(birth)));
            showLoad();
            TcpClient tcpClient = new TcpClient(this, 3, 46, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // The reply content is a JSON object whose res field decides the
                            // outcome; optInt yields 0 when res is missing, which takes the
                            // failure branch.
                            JSONObject resulJB = new JSONObject(result.getContent());
                            int res = resulJB.optInt("res");
                            if (res == 1) {//保存成功
                                // BaseData is updated with the sent values only after the server
                                // confirms, so a failed save leaves the stored profile untouched.
                                baseData.realName = real_name;
                                baseData.nick_name = nick_name;
                                baseData.gender = gender;
                                baseData.birth = birth;
                                baseData.SaveData();
                                if (TextUtils.isEmpty(headPathString)) {
                                    showMessage("保存成功");
                                    finish();
                                } else {
                                    // The loading indicator shown before the request stays up
                                    // through the upload; headListener dismisses it.
                                    cancelEdit(false);
                                    UploadHead();
                                }
                            } else {
                                dismissLoad();
                                // Shows the server's reason text when present, otherwise a generic
                                // failure message.
                                String reason = resulJB.isNull("reason") ? "保存失败" : resulJB.getString("reason");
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
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    UserHeadPanel selectHeadPanel;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.user_sex:
                        if (selectGender == null)
                            selectGender = new SelectGender(NewUserDataActivity.this);
                        selectGender.selectGender(new SelectGender.onSelectGender() {
                            @Override
                            public void onSelected(int gender) {
                                // The chosen gender stays pending in tempGender until saved; only
                                // the label and the save state change now.
                                tempGender = gender;
                                userGender.setText(StringFormatUtil.getGenderString(gender));
                                setSaveEnable();
                            }
                        });
                        break;
                    case R.id.user_head:
                    case R.id.user_hea_describ:
                        // The image panel opens only in edit mode; the gender and date views are
                        // disabled outside it by updateEdit.
                        if (bEdit) {
                            if (selectHeadPanel == null)
                                selectHeadPanel = new UserHeadPanel(NewUserDataActivity.this);
                            // A camera path is generated once and reused until onActivityResult
                            // consumes it after a camera result.
                            if (TextUtils.isEmpty(tempPath)) {
                                tempPath = FilePathUtil.getCameraPath();
                                selectHeadPanel.setTempPath(tempPath);
                            }
                            selectHeadPanel.show(NewUserDataActivity.this, headPathString);//不使用tempPath，因为tempPath有可能有值
                        }
                        break;
                    case R.id.user_time_layout:
                        if (selectTimePop == null)
                            selectTimePop = HostImpl.getHostInterface(NewUserDataActivity.this).getSelectDateTime(NewUserDataActivity.this);
                        selectTimePop.SelectData(getTitleBar(), tempDate, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date time) {
                                long nowTime = new Date().getTime();
                                // Future dates are rejected and tempDate keeps its previous value.
                                if (time.getTime() > nowTime) {
                                    showMessage("请选择正确的出生年月");
                                    return;
                                }
                                tempDate = time;
                                userTime.setText(StringFormatUtil.getDateString(tempDate));
                                setSaveEnable();
                            }
                        });
                        break;
                    case R.id.user_addr_layout:
                        ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                        // Opens the bundled address-list page for this uid. needUpdate makes
                        // onResume reload the user data, so the address label refreshes on return.
                        activityWebIntentData.url = "file:///android_asset/mall/addresslist.html?uid=" + BaseData.getInstance(NewUserDataActivity.this).uid + "&type=0";
                        activityWebIntentData.title = "地址列表";
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = "添加";
                        rightOper.rightUrl = "addAddress()";
                        rightOper.rightOperType = 2;//地址列表page中定义的操作
                        activityWebIntentData.rights.add(rightOper);
                        WebViewActivity.webActivity(NewUserDataActivity.this, activityWebIntentData);
                        needUpdate = true;
                        break;
                }
            }
        };
    }
}
