/*
 * Collects a real name, an ID card number and a photo of the ID card's front, then submits them
 * over TCP as a live-streaming application. The photo is picked through PicSelectDialog by camera
 * or gallery, and onActivityResult stores its local path in headTempPath and clears card_picname.
 * On submit, the click handler checks the inputs in order. If the photo has no uploaded object key
 * yet, UploadHead sends it to OSS first, keeps the returned key and then calls getApplyForLive;
 * otherwise getApplyForLive is called directly. On success, the cached apply_status is set to 0
 * and AutidingActivity replaces this screen.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PicSelectDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.WaitDailog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 申请直播
 */
public class ApplyForLiveAvtivity extends BaseTitleActivity {

    private EditText auth_realname;
    private EditText auth_idcard;
    private ImageView img_camera;
    private ImageView img_delete;
    private CheckBox ckb_read_and_aregg;
    /**
     * Local path of the chosen photo. Empty or null means no photo, which blocks submit.
     */
    private  String headTempPath = "";
    /**
     * Object key from the last successful upload of headTempPath. Empty or null means the current
     * photo has not been uploaded yet, so the next submit uploads it first.
     */
    private String card_picname = "";
    /**
     * Path handed to the camera. It is written to instance state so the camera result can still
     * find the file after the activity is recreated.
     */
    private String cameraPath;

    @Override
    public void initTitle() {
        setTitleMiddle("实名认证");
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores cameraPath before any pending camera result arrives in onActivityResult.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_realname_auth);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    private void initView() {
        auth_realname = findViewById(R.id.auth_realname);
        MTextUtil.wipe_Emoji(auth_realname);
        MTextUtil.addInputFilter(auth_realname, new InputFilter() {
            // Matches one ASCII or full-width punctuation symbol or any digit. Letters, including
            // Chinese characters, are not matched.
            Pattern digits = Pattern.compile("[`~!@#$%\\^&\\*()\\+=|{}':;,\\[\\].<>/?！￥…（）—\\+\\|【】‘；：”“。，、？]|[0-9]");
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher=digits.matcher(source);
                if (matcher.find()){
                    return matcher.replaceAll("");//把非法字符替换成空字符
                }
                return null;
            }
        });
        auth_idcard = findViewById(R.id.auth_idcard);
        img_camera = findViewById(R.id.img_camera);
        img_camera.setOnClickListener(mUnDoubleClickListener);
        img_delete = findViewById(R.id.img_delete);
        img_delete.setOnClickListener(mUnDoubleClickListener);
        ckb_read_and_aregg = findViewById(R.id.ckb_read_and_aregg);
        findViewById(R.id.btn_authentication).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.argeement).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.argeement:
                        // The agreement URL comes from the launching intent's "protocol" extra. If
                        // it is missing or empty, tapping the agreement does nothing.
                        String url = getIntent().getStringExtra("protocol");
                        if (TextUtils.isEmpty(url)){
                            return;
                        }
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = getIntent().getStringExtra("protocol");
                        data.title = getResources().getString(R.string.title_live_protocol);
                        WebViewActivity.webActivity(ApplyForLiveAvtivity.this, data);
                        break;
                    case R.id.img_camera:
                        // The dialog is created once and reused. The photo path is also kept in
                        // cameraPath, which is saved in instance state, for onActivityResult.
                        if (selectHeadPanel == null)
                            selectHeadPanel = new PicSelectDialog(ApplyForLiveAvtivity.this);
                        // A fresh camera path is taken on every tap, before the dialog is shown.
                        cameraPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.show(cameraPath);
                        break;
                        case R.id.img_delete:
                            // Both values are cleared, so submit stays blocked until a new photo
                            // is chosen.
                            headTempPath = null;
                            card_picname = null;
                            img_camera.setImageResource(R.drawable.upload);
                            img_delete.setVisibility(View.GONE);
                            break;
                    case R.id.btn_authentication:
                        // Checks run in a fixed order: name, ID number, ID length, photo, then the
                        // agreement checkbox. The first check that fails shows a message and stops
                        // the submit.
                        String real_nameSTR = auth_realname.getText().toString().trim();
                        if (TextUtils.isEmpty(real_nameSTR)){
                            showMessage("请输入真实姓名");
                            return;
                        }
                        String idcardSTR = auth_idcard.getText().toString().trim();
                        if (TextUtils.isEmpty(idcardSTR)){
                            showMessage("请输入身份证号码");
                            return;
                        }
                        // Only a minimum length of 18 is checked, so a longer string passes this
                        // step.
                        if (idcardSTR.length() < 18){
                            showMessage("请输入正确的身份证号码");
                            return;
                        }
                        if (TextUtils.isEmpty(headTempPath)){
                            showMessage("请上传身份证正面照");
                            return;
                        }
                        if (!ckb_read_and_aregg.isChecked()){
                            showMessage("请同意并阅读协议");
                            return;
                        }
                        // With no key, the photo is uploaded and the application is sent from the
                        // upload callback. With a key, for example after the server rejected an
                        // earlier attempt, the application is resent without uploading again.
                        if (TextUtils.isEmpty(card_picname)){
                            UploadHead(real_nameSTR, idcardSTR);
                        }else {
                            getApplyForLive(real_nameSTR, idcardSTR);
                        }
                        break;
                }
            }
        };
    }

    private PicSelectDialog selectHeadPanel;

    private WaitDailog dailog;
    /**
     * Shows a wait dialog whose bar and percentage text follow the upload progress, and uploads
     * headTempPath under the "schoollive/idcard/" prefix.
     */
    private void UploadHead(final String real_nameSTR, final String idcardSTR) {
        // The dialog is created on first use and reused afterwards.
        if (dailog == null){
            dailog = new WaitDailog(this);
        }
        dailog.show();
        //上传身份证照片
        OSSUtil.onUploadListener upload = new OSSUtil.onUploadListener() {
            @Override
            public void result(String objectKey, String url, String tempPath) {
                dailog.dismiss();
                // An empty object key counts as a failed upload, and the application is not sent.
                if (TextUtils.isEmpty(objectKey)) {
                    showMessage("身份证上传失败");
                } else {
                    // The key is kept so that a later retry skips the upload.
                    card_picname = objectKey;
                    getApplyForLive(real_nameSTR, idcardSTR);
                }
            }

            @Override
            public void progress(int percent, long currentSize, long totalSize) {
                dailog.setProgressBar(percent);
                dailog.setTextView(percent+"%");
            }
        };
        // The object name is derived from the local photo path by OSSUtil.getOSSPictureName.
        String objName = OSSUtil.getOSSPictureName(headTempPath, false);
        HostImpl.getHostInterface(this).getOSSUtil().upload_ex("schoollive/idcard/", objName, headTempPath, upload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current photo and key unchanged.
        if (resultCode == RESULT_OK) { //如果不是取消的话

            switch (requestCode) {
                // Camera result: the path is cameraPath, kept in instance state, so it is still
                // there when the activity was recreated while the camera was open.
                case 21666://拍照
                    headTempPath = cameraPath;
                    card_picname = "";
                    // The image is decoded at the preview's current width and height.
                    Bitmap bitmap = ImageUtils.decodeStream(headTempPath, img_camera.getWidth(), img_camera.getHeight());
                    img_camera.setImageBitmap(bitmap);
                    img_delete.setVisibility(View.VISIBLE);

                    break;
                case 21667://相册
                    // For a gallery pick, the file path is resolved from the Uri in the returned
                    // intent.
                    headTempPath = UriUtil.getImageAbsolutePath(this, data.getData());
                    bitmap = ImageUtils.decodeStream(headTempPath, img_camera.getWidth(), img_camera.getHeight());
                    img_camera.setImageBitmap(bitmap);
                    // A new photo clears card_picname, so the next submit uploads it again.
                    card_picname = "";
                    img_delete.setVisibility(View.VISIBLE);
                    break;


            }
        }
    }

    /**
     * Builds JSON with real_name, idcard and idcard_photo, which is card_picname, and sends it
     * with command 27 and APPLY_FOR_LIVE. The loading view is shown until the response arrives.
     */
    private void getApplyForLive(String real_nameSTR, String idcardSTR) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("real_name", real_nameSTR);
            jo.put("idcard", idcardSTR);
            jo.put("idcard_photo", card_picname);
            showLoad();
            mHostInterface.startTcp(this, 27, Sub_SchoolLive.APPLY_FOR_LIVE, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // If the request itself fails, its content is shown as the message.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jo = new JSONObject(result.getContent());
                            // A "res" value of 1 means the application was accepted. Any other
                            // value, or a missing one, counts as rejected.
                            if (jo.optInt("res") == 1) {
                                PersonalCenterResult schoolLivePersonal = mHostInterface.getSchoolLivePersonal();
                                if (schoolLivePersonal != null) {
                                    // Sets the cached profile's apply_status to 0. This is skipped
                                    // when no profile is cached.
                                    schoolLivePersonal.apply_status = 0;
                                }
                                Intent intent = new Intent(ApplyForLiveAvtivity.this, AutidingActivity.class);
                                startActivity(intent);
                                // Finishing removes this form, so pressing back from the auditing
                                // screen does not return to it.
                                finish();
                            } else {
                                // isNull is true when "reason" is absent or JSON null, and then a
                                // generic failure message is shown.
                                if (jo.isNull("reason")) {
                                    showMessage("提交失败");
                                } else {
                                    showMessage(jo.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the user sees no message after
                            // the loading view closes.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
