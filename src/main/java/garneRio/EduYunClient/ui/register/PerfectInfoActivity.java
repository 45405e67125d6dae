/*
 * Collects a nickname, a gender and an avatar to complete a user profile, arriving either right
 * after registration (uid, phone and password from the intent) or from login (uid and gender from
 * BaseData). The validated nickname and gender are sent through TcpClient, and tcpListener handles
 * the reply. On success, the login route refreshes user data and opens the home screen, while the
 * registration route logs in with the stored phone and hashed password and continues in logon. The
 * avatar is handled separately: avatarPath is set before the picker opens, survives recreation
 * through the saved state and is replaced by the crop output. The image is then uploaded at once,
 * independent of the profile submission.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.dialog.SelectHeadPanel;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 用于完善个人资料的界面
 *
 */
public class PerfectInfoActivity extends BaseTitleActivity implements Net_login.onLoginListener{
    private EditText nickNameEdit;
    SelectHeadPanel selectAvatarPanel;
    SelectGender selectGender;
    // 2 表示尚未选择性别
    int gender = 2;
    private TextView genderText;
    private CircleImageView avatar;
    /**
     * Path first set for the camera output, then replaced by the picked file's path or the crop
     * output; it is saved in onSaveInstanceState so it survives recreation while the camera or
     * crop screen is open.
     */
    private String avatarPath;

    private boolean isLogin; // 是否从登陆界面跳转过来的
    private String phone;
    private String pwd;
    /**
     * Stays 0 when the registration intent carries no "res" extra.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout and intent are read so a pending camera or crop result still
        // finds its file.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("avatarPath");
        }
        setContentView(R.layout.activity_prefectinfo);

        initDataFromIntent();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("avatarPath", avatarPath);
    }

    private void initDataFromIntent() {
        Intent intent = getIntent();
        isLogin = intent.getBooleanExtra("login", false);
        // The registration route keeps phone and pwd only for the automatic login after the
        // profile is saved.
        if(!isLogin){
            uid = intent.getLongExtra("res", 0);
            phone = intent.getStringExtra("phone");
            pwd = intent.getStringExtra("pwd");
        }else{
            // The login route preloads gender so init's label shows the stored value and
            // perfectInfo accepts it without a new choice; the layout is already set, so
            // findViewById works here.
            BaseData baseData = BaseData.getInstance(this);
            uid = baseData.uid;
            gender = baseData.gender;
            avatar = (CircleImageView) findViewById(R.id.info_head);
            FileCacheForImage.DisplayImage(baseData.img_thumbnail, avatar, new FileCacheForImage.Options());
        }
    }

    // 完善个人信息
    private void perfectInfo() {
        String nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showMessage("昵称不能为空");
            return;
        } else if (nickName.length() == 1) {
            showMessage("您设置的昵称过短");
            return;
        }
        // Gender 2 is still the initial value, meaning the user has never picked one.
        if (gender == 2) {
            showMessage("请选择性别");
            return;
        }
        requestPerfectInfo(nickName);
    }

    // 提交完善个人信息
    private void requestPerfectInfo(String nickName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nick_name", nickName);
            jsonObject.put("gender", gender);
            jsonObject.put("uid", uid);
            // The loader is shown only after the JSON is built, so a JSONException never leaves it
            // on screen; the reply is matched by subcommand 36 in tcpListener.
            showLoad();
            new TcpClient(this, 3, 36, jsonObject.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        selectAvatarPanel = new SelectHeadPanel(PerfectInfoActivity.this);
        avatar = (CircleImageView) findViewById(R.id.info_head);

        genderText = (TextView)findViewById(R.id.info_gendel);
        genderText.setText(StringFormatUtil.getGenderString(gender));
        nickNameEdit = (EditText) findViewById(R.id.info_nick);
        // The hint disappears while the field has focus and comes back when focus leaves.
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean focus) {
                if(focus){
                    nickNameEdit.setHint("");
                }else{
                    nickNameEdit.setHint("点击填写昵称");
                }
            }
        });
        findViewById(R.id.register_complete).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_avatar).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_nick_name).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_gender).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The four rows registered in init are told apart by view id.
                switch (v.getId()) {
                case R.id.register_info_avatar:
                    showAvatarSelectPanel();
                    break;
                case R.id.register_info_nick_name:
                    checkNickNameFocus();
                    break;
                case R.id.register_info_gender:
                    showGenderSelectPanel();
                    break;
                case R.id.register_complete:
                    perfectInfo();
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void checkNickNameFocus(){
        // If the row itself holds focus it is made unfocusable, so the focus request below lands
        // on the edit text.
        if (findViewById(R.id.register_info_nick_name).hasFocus()) {
            findViewById(R.id.register_info_nick_name).clearFocus();
            findViewById(R.id.register_info_nick_name).setFocusable(false);
            findViewById(R.id.register_info_nick_name).setFocusableInTouchMode(false);
        }
        nickNameEdit.requestFocus();
        // The cursor is placed after any existing text, or at 0 when getText returns null.
        nickNameEdit.setSelection(nickNameEdit.getText() == null ? 0 : nickNameEdit.getText().length());
    }

    // 头像上传监听
    garneRio.EduYunClient.net.Upload_head.onUploadListener headListener = null;

    private void showAvatarSelectPanel() {
        // Each opening of the panel gets a new camera path, replacing any earlier avatarPath.
        avatarPath = FilePathUtil.getCameraPath();
        selectAvatarPanel.show(PerfectInfoActivity.this, avatarPath);
    }

    private void showGenderSelectPanel() {
        // The gender dialog is built on first use and reused after that.
        if(selectGender == null) {
            selectGender = new SelectGender(this);
        }
        selectGender.selectGender(new SelectGender.onSelectGender(){
            @Override
            public void onSelected(int g) {
                gender = g;
                genderText.setText(StringFormatUtil.getGenderString(gender));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving avatarPath as it was.
        if (resultCode == RESULT_OK) {
            // The camera has already written to avatarPath, so the file is either cropped or
            // uploaded as is.
            if (requestCode == SelectHeadPanel.REQUEST_CODE_CAMERA) {// 拍照裁剪
                if (selectAvatarPanel.needCrop(avatarPath)) {
                    Uri uri = Uri.fromFile(new File(avatarPath));
                    cropPicture(uri);
                } else {
                    uploadAvatar();
                }
            } else if (requestCode == SelectHeadPanel.REQUEST_CODE_PICK) {// 从相册选取裁剪
                // The gallery returns a content Uri; its file path is needed for needCrop and
                // upload, while cropping uses the Uri itself.
                Uri uri = data.getData();
                avatarPath = UriUtil.getImageAbsolutePath(this, uri);
                if (selectAvatarPanel.needCrop(avatarPath)) {
                    cropPicture(uri);
                } else {
                    uploadAvatar();
                }
            } else if (requestCode == SelectHeadPanel.REQUEST_CODE_CROP) {
                // avatarPath already points at the crop output set by cropPicture.
                uploadAvatar();
            }
        }
    }

    private void cropPicture(Uri uri) {
        avatarPath = selectAvatarPanel.cropPicture(uri);
    }

    private void uploadAvatar() {
        // The local preview is shown at once, before the upload result, and is reset to the
        // default head if the upload fails.
        Bitmap bitmap = FileCacheForImage.decodeStream(avatarPath, 150, 0);
        avatar.setImageBitmap(bitmap);
        showLoad();
        // One listener is created lazily and reused for every later upload.
        if (headListener == null) {
            headListener = new garneRio.EduYunClient.net.Upload_head.onUploadListener() {
                @Override
                public void result(String head, String headTh) {
                    dismissLoad();
                    // An empty head value is the only failure signal checked.
                    if (TextUtils.isEmpty(head)) {
                        showMessage("头像上传失败");
                        avatar.setImageResource(R.drawable.defaulthead);
                    } else {
                        showMessage("头像上传成功");
                    }
                }
            };
        }
        Upload_head.upload(this, uid, avatarPath, headListener);
    }

    @Override
    public void initTitle(){
        setTitleMiddle("完善资料");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        // Coming from login, back returns to the login screen instead of the previous activity.
        if(isLogin){
            goLoginActivity();
        }else {
            super.onBackPressed();
        }
    }

    onTcpListener tcpListener = new onTcpListener(){

        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            // Replies for other subcommands are ignored.
            if (tcpResult.getSubcommond() == 36) {

                if (tcpResult.isSuccessed()) {
                    // Content is read as a number: 0 means no such user, 1 means saved and 2 means
                    // the save failed.
                    int result = Integer.valueOf(tcpResult.getContent());
                    switch (result) {
                        case 0:
                            dismissLoad();
                            showMessage("该用户不存在");
                            break;
                        case 1:
                            // The loader stays up on success until the follow-up request finishes.
                            showMessage("保存成功");
                            if (isLogin) {
                                // If the refresh fails, the loader is dismissed and the user stays
                                // on this screen.
                                NetworkRequest.requestUserData(PerfectInfoActivity.this, uid, new onRequestListener() {
                                    @Override
                                    public void onResult(boolean successed, String error) {
                                        dismissLoad();
                                        if (successed) {
                                            startActivity(new Intent(PerfectInfoActivity.this, HomeFragmentActivity.class));
                                        }
                                    }
                                });
                            } else {
                                // The result of this login arrives in logon.
                                new Net_login(PerfectInfoActivity.this).beginLogin(phone, EduYunClientApp.MD5Encrypt(pwd));
                            }
                            break;
                        case 2:
                            dismissLoad();
                            showMessage("保存失败");
                            break;
                    }
                } else {
                    // On a failed reply, its content is shown as the error message.
                    dismissLoad();
                    showMessage(tcpResult.getContent());
                }
            }
        }
    };

    @Override
    public void logon(int result, String error) {
        dismissLoad();
        if(result == 0){
            startActivity(new Intent(PerfectInfoActivity.this, HomeFragmentActivity.class));
        }else{
            goLoginActivity();
        }
    }
}
