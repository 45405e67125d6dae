/*
 * Scans a QR code from the live camera preview or from a gallery image, then acts on the decoded
 * text according to the task number read from the launching intent's "IntentData" extra. Opening
 * the camera needs three things at once: camera permission, a created preview surface and a
 * CameraManager built in onResume. initCamera is called from both onResume and surfaceCreated and
 * returns until all are present, then builds the CaptureActivityHandler that delivers results to
 * handleDecode. Decoded text goes through appDecode, which shows an alert, returns the text to the
 * caller, or starts a network lookup whose callback opens a follow-up screen and finishes this
 * one. Dismissing an alert queues a preview restart 100 ms later, so scanning continues.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.camera.CameraManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.CaptureActivityHandler;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.DecodeUtils;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.BeepManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.InactivityTimer;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.ManualInputActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.base.TitleBar;
import garneRio.EduYunClient.util.ActivityListUtil;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, TitleBar.BarClickListener,DecodeUtils.onDecodePictureListener {
    /**
     * Built in initCamera, then quit and nulled in onPause; restartPreviewAfterDelay finishes the
     * activity when this is null.
     */
    private CaptureActivityHandler handler;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Recreated on each permitted resume and closed and nulled on pause, so a closed camera is
     * never reopened through a stale manager.
     */
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private ImageView scanLine;
    private int task;//扫描类型 0 默认  1 扫班级二维码 2扫学校二维码 3 扫人
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    /**
     * While this dialog is showing, handleDecode drops new results, so one scan cannot stack
     * several alerts.
     */
    private Dialog alertDialog;
    /**
     * appDecode switches on these values; a task value not listed here falls into the common
     * branch through its default case.
     */
    public static final int TASK_SCAN_COMMON = 0;//默认扫码：扫班级二维码、 扫学校二维码、扫人、扫设备
    public static final int TASK_SCAN_CLASS = 1;//扫班级二维码
    public static final int TASK_SCAN_SCHOOL = 2;//扫描学校二维码
    public static final int TASK_SCAN_PERSON = 3;//扫描人二维码
    public static final int TASK_SCAN_DEVICE = 4;//扫描设备二维码
    public static final int TASK_SCAN_GROUP = 5;//扫描群组二维码
    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 11;
    public static final int TASK_SCAN_RESULT = 6;//结果页面扫描
    /**
     * Starts true because below Android M no runtime check is made and the camera may open at
     * once; onCreate lowers it when the M+ check fails.
     */
    private boolean mPermission = true;
    private DecodeUtils mDecodeUtils;

    /**
     * Returns null while paused or before the camera has opened.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen lit while the user aims the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read before initView, which adds the manual-input title button only for the device task.
        task = getIntent().getIntExtra("IntentData",TASK_SCAN_COMMON);
        setContentView(R.layout.activity_capture);
        initView();
        // From Android M the camera permission is checked at runtime; while mPermission is false,
        // onResume and surfaceCreated skip opening the camera.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mPermission = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
            if(!mPermission){
                // Request code 3 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }
        }
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.capture_title_bar);
        // Translucent navigation and status-bar fitting are applied only from KitKat, and the
        // light status bar only from M.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            BaseActivity.setViewFitStatusBar(window, titleBar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        titleBar.setBarClickListener(this);
        ImageView tvleft = new ImageView(this);
        tvleft.setImageResource(R.drawable.backgray);
        tvleft.setDuplicateParentStateEnabled(true);
        titleBar.setTitleLeft(tvleft);
        TextView textView = TitleBar.newTitleTextView(this);
        textView.setText("扫一扫");
        titleBar.setTitleMiddle(textView);
        titleBar.setMidEnabled(false);
        // Only the device task gets a right-hand "手动输入" button, which onClickRight turns into the
        // manual input screen.
        if(task == TASK_SCAN_DEVICE){
            TextView tvright = TitleBar.newSecondaryTitleTextView(this);
            int maxWidth = getResources().getDimensionPixelSize(R.dimen.medium_textsize);
            titleBar.setTitleRight(tvright);
            BaseTitleActivity.adjustTvTextSize(tvright,titleBar.getLeftMaxWidth(),"手动输入",maxWidth);
        }
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Registering this class as the callback is what makes surfaceCreated store the holder
        // that initCamera needs.
        surfaceHolder.addCallback(this);
        scanLine = findViewById(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Opens the image picker; the chosen image comes back in onActivityResult and is decoded
        // there instead of by the camera.
        findViewById(R.id.capture_select_picture).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                pickPhoto();
            }
        });
    }

    /**
     * Replaces the scanner with manual device input and finishes, so Back does not return to the
     * scanner.
     */
    @Override
    public void onClickRight() {
        startActivity(new Intent(this, ManualInputActivity.class));
        finish();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    /**
     * The middle title is disabled in initView, so there is nothing to handle here.
     */
    @Override
    public void onClickMiddle() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission the camera is not touched; activityResume runs on a later resume once
        // permission is held.
        if(mPermission)
            activityResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant only sets the flag and leaves opening the camera to the next onResume. On
        // denial, if the system will still show a rationale (not "don't ask again"), the screen
        // closes; otherwise the user is offered the settings page.
        if (requestCode == 3) {
            boolean granted = PermissionUtils.permissionGranted(Manifest.permission.CAMERA, permissions, grantResults);
            if(granted){
                mPermission = true;
            }else {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                    //被拒绝但未勾选不在提示，直接关闭
                    finish();
                }else {
                    showRemind();
                }
            }
        }
    }

    /**
     * Cancel closes the scanner; confirm calls startAppSetting so the user can grant the camera
     * there.
     */
    private void showRemind(){
        CommonDialog.Build(this).setMessage("扫一扫功能需打开摄像头权限,是否进入权限设置界面?").setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setConfirm("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    private void activityResume(){
        // A new manager is needed each time because onPause closed and dropped the previous one.
        cameraManager = new CameraManager(this);
        // Covers the case where the surface already exists, such as returning from another screen;
        // if it does not, surfaceCreated makes the same call later.
        initCamera();
        inactivityTimer.onResume();
        scanLine.setVisibility(View.VISIBLE);
        // The scan line moves from 0 to 0.9 of the parent's height over 3000 ms, and the repeat
        // count of -1 restarts it endlessly until onPause clears it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        // The decode handler is quit before the camera driver is closed, so decoding stops before
        // the camera it reads from is released.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        if(cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
        scanLine.clearAnimation();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The beep and inactivity timer are created once in initView, so they are released only
        // here and not on pause.
        beepManager.close();
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept even without permission; initCamera also returns early if onResume
        // has not yet built the manager, and activityResume retries it.
        mSurfaceHolder = holder;
        if(mPermission) {
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder makes initCamera return early until a new surface is created.
        mSurfaceHolder = null;
    }

    /**
     * Camera decode callback. Results are ignored while an alert is open, and empty text is
     * dropped without further action.
     */
    public void handleDecode(Result rawResult) {
        if (alertDialog != null && alertDialog.isShowing())
            return;
        String result = rawResult.getText();
        if(TextUtils.isEmpty(result))
            return;
        // Gives beep and vibration feedback, then routes the text with fromImage false, which
        // allows meeting attendance codes.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        appDecode(result,false);
    }

    private void initCamera() {
        // Returns unless a surface and a manager both exist and the camera is not open yet, which
        // stops the double call from onResume and surfaceCreated from opening it twice.
        if (mSurfaceHolder == null || cameraManager == null || cameraManager.isOpen())
            return;
        try {
            cameraManager.openDriver(mSurfaceHolder);
            // Any earlier handler is quit before it is replaced, so two decode loops never run
            // together.
            if (handler != null) {
                handler.quitSynchronously();
            }
            handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
        } catch (IOException | RuntimeException ioe) {
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        CommonDialog.Build(this).setMessage("初始化相机异常!").setTitle(getString(R.string.app_name)).setClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showclose();
    }

    /**
     * Posts restart_preview to the decode handler after delayMS and restarts the inactivity timer;
     * with no handler (paused, or the camera failed), there is no preview to restart and the
     * screen finishes. Alert dismissal calls this with 100.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
            inactivityTimer.onResume();
        } else {
            finish();
        }
    }

    /**
     * Routes decoded text by task. Each single-purpose task accepts only its own kind of code and
     * shows a mismatch alert otherwise. The device task does the reverse: text passing any class,
     * group, school or person test is rejected, and anything else is looked up as a hardware code.
     */
    public void appDecode(String result, boolean fromImage) {
        switch (task) {
            case TASK_SCAN_CLASS:
                if (isClass(result))
                    searchClass(getClassid(result));
                else
                    showAlertDialog("扫描的是非班级二维码");
                break;
            case TASK_SCAN_SCHOOL:
                if (isSchool(result))
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(result, "school_id="));
                else
                    showAlertDialog("扫描的是非学校二维码");
                break;
            case TASK_SCAN_PERSON:
                if (isPerson(result))
                    searchPerson(getUid(result));
                else
                    showAlertDialog("扫描的是非用户二维码");
                break;
            case TASK_SCAN_DEVICE:
                if (isClass(result) || isGroup(result) || isSchool(result) || isPerson(result)) {
                    showAlertDialog("扫描的是非设备二维码");
                } else {
                    handleDeviceInfo(result);
                }
                break;
            case TASK_SCAN_GROUP:
                if (isGroup(result))
                    searchClass(getGroupid(result));
                else
                    showAlertDialog("扫描的是非群组二维码");
                break;
            case TASK_SCAN_RESULT:
                // The result task returns the raw text under "IntentData" with RESULT_OK, with no
                // check on its kind.
                Intent intent = new Intent();
                intent.putExtra("IntentData",result);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case TASK_SCAN_COMMON:
            // The order of tests matters: meeting attendance first, then class, group, school and
            // person; text matching none is treated as a device hardware code. Meeting codes read
            // from a picked image are refused, so attendance needs the camera.
            default:
                if(isMeetingAttendance(result)){
                    if(fromImage)//从图片中识别无效
                        showAlertDialog("会议考勤请使用摄像头进行二维码识别！");
                    else
                        meetingAttendance(result);
                }else if(isClass(result))
                    searchClass(getClassid(result));
                else if(isGroup(result))
                    searchClass(getGroupid(result));
                else if(isSchool(result))
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(result,"school_id="));
                else if(isPerson(result))
                    searchPerson(getUid(result));
                else
                    handleDeviceInfo(result);
                break;
        }
    }

    /**
     * 处理设备信息
     * @param deviceHardwareCode 设备物理id
     */
    private void handleDeviceInfo(final String deviceHardwareCode){
        // The loader shown here is dismissed first in the callback, and the callback returns early
        // if the screen is already finishing.
        showLoad();
        DeviceInfo.getDeviceInfo_(this, deviceHardwareCode, new DeviceInfo.onDeviceInfoListener_() {
            @Override
            public void onDeviceInfo(boolean success, final DeviceInfo info, String errorMessage) {
                dismissLoad();
                if (isFinishing())
                    return;
                if (success) {
                    // A success with no device info uses the error message as the dialog title and
                    // the scanned code as its body.
                    if (info == null) {
                        showAlertDialog(errorMessage, deviceHardwareCode);
                    } else {
                        // A non-zero isbind means the device is already bound; only an unbound
                        // device opens DeviceInfoActivity, after which ContactsMoreActivity is
                        // closed through ActivityListUtil and this screen finishes.
                        if (info.isbind != 0) {
                            showAlertDialog("该设备已被绑定");
                        } else {//进入看做设备信息界面
                            Intent intent = new Intent(CaptureActivity.this, DeviceInfoActivity.class);
                            intent.putExtra("info", info);
                            startActivity(intent);
                            ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                            finish();
                        }
                    }
                } else {
                    showAlertDialog(errorMessage);
                }
            }
        });
    }

    /**
     * A class code must pass both QR_StrUtil.isClass and the "class_" match, unlike isPerson,
     * which accepts either test.
     */
    private boolean isClass(String result) {
        return QR_StrUtil.isClass(result) && QR_StrUtil.isMatching(result, "class_");
    }

    private boolean isGroup(String result) {
        return QR_StrUtil.isGroup(result) && QR_StrUtil.isMatching(result, "group_");
    }

    /**
     * The dedicated class decoder is used when isClass holds; otherwise the number from
     * QR_StrUtil.getNumber is cast from long to int.
     */
    private int getClassid(String result) {
        if (QR_StrUtil.isClass(result)) {
            return QR_StrUtil.decodeClassQrStr(result);
        }
        return (int) QR_StrUtil.getNumber(result);
    }

    /**
     * Same pattern as getClassid: the group decoder when isGroup holds, otherwise the getNumber
     * value cast to int.
     */
    private int getGroupid(String result) {
        if (QR_StrUtil.isGroup(result)) {
            return QR_StrUtil.decodeGroupQrStr(result);
        }
        return (int) QR_StrUtil.getNumber(result);
    }

    /**
     * Only the "school_" match is used; there is no second format test for schools.
     */
    private boolean isSchool(String result) {
        return QR_StrUtil.isMatching(result, "school_");
    }

    private boolean isPerson(String result) {
        return QR_StrUtil.isPersion(result) || QR_StrUtil.isMatching(result, "person_");
    }

    /**
     * A case-sensitive prefix test on text that handleDecode has already checked is non-empty.
     */
    private boolean isMeetingAttendance(String result){
        return result.startsWith("ScMtAtdc");
    }

    /**
     * Person ids stay long all the way to searchPerson and the user-centre call, unlike class and
     * group ids.
     */
    private long getUid(String result) {
        if (QR_StrUtil.isPersion(result)) {
            return QR_StrUtil.decodePersionQrStr(result);
        }
        return QR_StrUtil.getNumber(result);
    }

    /**
     * Used for both class and group codes, since both resolve to a chatroom id for the same
     * request.
     */
    private void searchClass(final int chatroom_id) {
        showLoad();
        NetworkRequest.scanChatroomQrcode(this, chatroom_id, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String errer, boolean notexit) {
                Intent nr;
                dismissLoad();
                if (isFinishing())
                    return;
                // A null bean is a failure; when notexit is set the server's error text is
                // replaced with a fixed "does not exist or disbanded" message.
                if (bean == null) {
                    if(notexit)
                        errer = "该班级或群组不存在或已解散！";
                    showAlertDialog(errer);
                } else {
                    ActivityClassUserEnterSearchResultIntentData ad = new ActivityClassUserEnterSearchResultIntentData();
                    ad.classID = bean.baseClass.class_id;
                    ad.className = bean.baseClass.getClassName();
                    ad.aboutClass = bean.baseClass.news;
                    ad.ownerTel = bean.baseClass.creator_tel;
                    ad.ownerName = bean.baseClass.creator_name;
                    ad.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                    ad.flag = bean.flag;
                    ad.validate_type = bean.validate_type;
                    ad.is_invite = false;
                    ad.is_from_admin = false;
                    ad.classAddr = bean.baseClass.class_addr;
                    ad.member_count = bean.baseClass.chatroom_user_count;
                    ad.topic = bean.baseClass.topic;
                    // class_type 0 gives pageIdentify 1 and class_type 2 gives 2; any other type
                    // leaves the field's default.
                    if (bean.baseClass.class_type == 0) {
                        ad.pageIdentify = 1;
                    } else if (bean.baseClass.class_type == 2) {
                        ad.pageIdentify = 2;
                    }
                    // flag 1 means the user is already a member, so the notice/settings screen
                    // opens with only classId and pageIdentify. Anyone else gets the join screen
                    // with the full IntentData object.
                    if (bean.flag == 1) {//已经是群成员了
                        nr = new Intent(CaptureActivity.this, ClassSettingNoticeActivity.class);
                    } else {
                        nr = new Intent(CaptureActivity.this, ClassUserEnterSearchResultActivity.class);
                    }
                    if (bean.flag == 1) {//已经是群成员了
                        nr.putExtra("classId", ad.classID);
                        nr.putExtra("pageIdentify", ad.pageIdentify);
                    } else {
                        nr.putExtra("IntentData", ad);
                    }
                    startActivity(nr);
                    ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                    finish();
                }
            }
        });
    }

    private void searchSchool(int schoolid) {
        showLoad();
        try {
            JSONObject json = new JSONObject();
            // The lookup is by id alone; name is sent as an empty string.
            json.put("school_id", schoolid);
            json.put("name", "");
            mHostInterface.startTcp(this, 20, 26, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (isFinishing())
                        return;
                    if (result.isSuccessed()) {
                        String json = result.getContent();
                        try {
                            JSONArray array = new JSONArray(json);
                            // An empty result array gets a "no such school" alert; otherwise each
                            // element is turned into an intent for the school result screen.
                            if (array.length() == 0) {
                                showAlertDialog("无对应学校");
                                return;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                int id = object.optInt("id");
                                String addr = object.optString("address");
                                String name = object.optString("name");
                                JSONArray arr = object.optJSONArray("list");
                                ArrayList<String> schoolOwnerBeans = new ArrayList<>();
                                // The null check means a missing "list" gives an empty owner list.
                                // Each owner becomes "user_name tel", for example
                                // {"user_name":"A","tel":"100"} gives "A 100".
                                for (int j = 0; arr != null && j < arr.length(); j++) {
                                    JSONObject obj = arr.getJSONObject(j);
                                    schoolOwnerBeans.add(obj.optString("user_name") + " " + obj.optString("tel"));
                                }
                                ActivityClassSchoolEnterSearchResultIntentData ad = new ActivityClassSchoolEnterSearchResultIntentData();
                                ad.classID = 0;
                                ad.schoolID = id;
                                ad.schoolName = name;
                                ad.schoolAddr = addr;
                                ad.schoolOwnerBeans = schoolOwnerBeans;
                                Intent i1 = new Intent(CaptureActivity.this, ClassEnterSchoolSearchResultActivity.class);
                                i1.putExtra("IntentData", ad);
                                startActivity(i1);
                                ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showAlertDialog(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void searchPerson(final long uid) {
        showLoad();
        try {
            JSONObject json = new JSONObject();
            // f_uid is the signed-in user and t_uid the scanned user.
            json.put("f_uid", BaseData.getInstance(this).uid);
            json.put("t_uid", uid);
            mHostInterface.startTcp(this, 3, 40, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (isFinishing())
                        return;
                    String s = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optInt("res") == 1) {//存在该用户
                                HostImpl.getHostInterface(CaptureActivity.this).goUserCenterActivity(CaptureActivity.this, uid);
                                ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
                                finish();
                            } else {
                                // Any res other than 1, including a missing field (optInt returns
                                // 0), is treated as an unknown user.
                                showAlertDialog("无此用户");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showAlertDialog(s);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAlertDialog(String msg) {
        showAlertDialog(null,msg);
    }

    /**
     * Every alert goes through here and is stored in alertDialog so handleDecode can ignore scans
     * while it shows. A null or empty title leaves the layout's own title text in place.
     */
    private void showAlertDialog(String title,String msg) {
        if(isFinishing())
            return;
        alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).create();
        View alertview = View.inflate(this, R.layout.view_capture_alert_dialog, null);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing an alert resumes scanning after 100 ms, or finishes the screen if the
                // decode handler is already gone.
                restartPreviewAfterDelay(100);
            }
        });
        alertview.findViewById(R.id.capture_alert_dialog_close).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView message = alertview.findViewById(R.id.capture_alert_dialog_message);
        message.setText(msg);
        if(!TextUtils.isEmpty(title)){
            TextView tvtitle = alertview.findViewById(R.id.capture_alert_dialog_title);
            tvtitle.setText(title);
        }
        // Width and content are applied after show(), when the created dialog has its window; the
        // width is stretched to fill the screen.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        alertDialog.setContentView(alertview);
    }

    /**
     * Sends the signed-in identity (uid, school, user type, class) with the raw QR text. A res
     * above 0 opens the result screen with sign_status, show_mes and sign_time; otherwise the
     * server's reason is shown.
     */
    private void meetingAttendance(String result) {
        try {
            JSONObject object = new JSONObject();
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("QR_code_info", result);
            // The loader starts only after the JSON is built, so a JSONException while building it
            // never leaves a loader showing.
            showLoad();
            mHostInterface.startTcp(this, 4, 46, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (isFinishing())
                        return;
                    if (result.isSuccessed()) {
                        String content = result.getContent();
                        try {
                            JSONObject object = new JSONObject(content);
                            if(object.optInt("res") > 0) {
                                MeetingAttendanceResultActivity.MeetingAttendanceResultData resultData = new MeetingAttendanceResultActivity.MeetingAttendanceResultData();
                                resultData.mAttResult = object.optInt("sign_status");
                                resultData.mAttResultShow = object.optString("show_mes");
                                resultData.mAttDate = object.optString("sign_time");
                                Intent intent = new Intent(CaptureActivity.this, MeetingAttendanceResultActivity.class);
                                intent.putExtra("IntentData", resultData);
                                startActivity(intent);
                                finish();
                            }else {
                                showAlertDialog(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showAlertDialog(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_PICK_PHOTO){
            // A cancelled pick or a missing result intent is ignored, and the camera preview
            // carries on.
            if(resultCode == RESULT_OK && data != null){
                Uri uri = data.getData();
                String path = UriUtil.getImageAbsolutePath(this,uri);
                // The file path is resolved from the picked URI, and half the screen width is
                // passed to the bitmap decoder, e.g. 540 for a 1080-pixel-wide screen. A null
                // bitmap counts as a failed decode.
                Bitmap bitmap = FileCacheForImage.decodeStream(path,ScreenlUtil.getScreenWidth(this)/2,0);
                if(bitmap == null) {
                    decodePictureFail();
                }else {
                    // One DecodeUtils is created on first use and reused; its result arrives in
                    // onDecodePicture.
                    if(mDecodeUtils == null)
                        mDecodeUtils = new DecodeUtils();
                    mDecodeUtils.decodeBitmap(bitmap,this);
                }
            }
        }
    }

    private void pickPhoto(){
        // The picker is limited to images, and its result is matched by REQUEST_PICK_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_PICK_PHOTO);
    }

    @Override
    public void onDecodePicture(Result result, String text) {
        if(result == null){
            decodePictureFail();
        }else {
            appDecode(text,true);
        }
    }

    /**
     * This alert's dismissal also triggers the delayed preview restart, so camera scanning
     * continues after a failed image.
     */
    private void decodePictureFail(){
        showAlertDialog("未识别到二维码");
    }

}
