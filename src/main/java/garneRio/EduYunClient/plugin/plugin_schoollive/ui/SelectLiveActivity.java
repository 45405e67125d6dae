/*
 * Shows the live-selection screen, where the user either starts a live broadcast or records or
 * picks a video for upload. Starting live first checks for a camera, then requests a video name
 * from the server and passes the returned entity to LivingAnchorActivity. The record button opens
 * a bottom menu whose OnClick callback launches either LiveRecordActivity or a system video
 * picker. The picker's result comes back through onActivityResult, which measures the video with
 * MediaPlayer and hands the path and formatted duration to RecordEndUploadActivity. The menu
 * dialog is built once and reused on later taps.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 直播选择界面
 */
public class SelectLiveActivity extends BaseActivity implements OperateDialog.OnOperateListener {
    /**
     * Request code that ties the video picker started in OnClick to the result check in
     * onActivityResult.
     */
    public static final short REQUEST_CODE_PICK_VIDEO = 0x6AB2;
    /**
     * Bottom menu, created on the first record tap and kept for reuse on later taps.
     */
    private OperateDialog recordPanel;
    /**
     * Whether the live-broadcast entry is shown; read from the launching intent and defaults to
     * true.
     */
    private boolean openLive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars are only requested on KitKat and later, where
        // these window flags exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // A caller passing false under "IntentData" hides the live option so only recording and
        // picking remain; initView reads this value, so it must be set before initView runs.
        openLive = getIntent().getBooleanExtra("IntentData", true);
        setContentView(R.layout.view_select_live_dialog);
        initView();
    }
    private void initView() {
        findViewById(R.id.home_select_live).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_lubo).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_close).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_select_live_layout).setVisibility(openLive?View.VISIBLE:View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.home_select_close:
                        finish();
                        break;
                    case R.id.home_select_live:
                        //开直播，需要有摄像头
                        if(Utility.getCameraNum()==0){
                            showMessage("本客户端不支持该功能!");
                            return;
                        }
                        // A loading indicator is shown for the network call and dismissed first
                        // thing in the callback, whatever the outcome.
                        showLoad();
                        CreateVideoNameEntity.create_video(SelectLiveActivity.this, new OnNetRequestListener<CreateVideoNameEntity>() {
                            @Override
                            public void onRequest(CreateVideoNameEntity respBean, String error) {
                                dismissLoad();
                                // A null bean means the request failed and error holds the text to
                                // show; otherwise res == 1 marks success and any other value shows
                                // the server's reason.
                                if(respBean == null){
                                    showMessage(error);
                                    return;
                                }
                                if(respBean.res ==1){
                                    Intent intent = new Intent(SelectLiveActivity.this,LivingAnchorActivity.class);
                                    intent.putExtra("CreateVideoNameEntity",respBean);
                                    // This screen stays open after starting the anchor screen,
                                    // unlike the record and pick paths, which finish it.
                                    startActivity(intent);
                                }else{
                                    showMessage(respBean.reason);
                                }
                            }
                        });
                        break;
                    case R.id.home_select_lubo:
                        showOperatorPanel();
                        break;
                }
            }
        };
    }
    private void showOperatorPanel() {//底部推出操作菜单
        if (recordPanel == null) {
            String[] list = {"录制视频","从本地相册选择"};
            recordPanel = mHostInterface.getBottomOperateDialog(this, list);
            recordPanel.setOnClickListener(this);
        }
        recordPanel.show(SelectLiveActivity.this);
    }
    @Override
    public void OnClick(int position) {//底部推出操作菜单点击后回调
        switch (position){
            case 0:
                //录制
                if(Utility.getCameraNum()==0){
                    showMessage("本客户端不支持该功能!");
                    return;
                }
                Intent intent_recoder = new Intent(this,LiveRecordActivity.class);
                startActivity(intent_recoder);
                finish();
                break;
            case 1:
                //选择
                Intent intent = null;
                // Flyme builds get ACTION_GET_CONTENT instead of ACTION_PICK for the video
                // chooser; both target external video media.
                if (isMeizuFlymeOS()) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
                break;
        }
    }

    private boolean isMeizuFlymeOS() {
        // Detection is by the ro.build.display.id property containing "flyme" in any letter case;
        // a missing or empty value counts as not Flyme.
        String meizuFlymeOSFlag  = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(meizuFlymeOSFlag)){
            return false;
        }
        return meizuFlymeOSFlag.toLowerCase().contains("flyme");
    }
    private String getSystemProperty(String propName) {
        // SystemProperties is not public API, so it is reached by reflection; any reflective
        // failure returns null, which isMeizuFlymeOS treats as not Flyme.
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the first argument to invoke is ignored; the null second argument
            // is the default returned when the property is unset.
            return (String)get.invoke(c, propName,null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            return null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through without any action here.
        if(requestCode == REQUEST_CODE_PICK_VIDEO && resultCode == RESULT_OK){//选择视频
            String filepath = UriUtil.getAbsolutePathFromUri(this,data.getData());
            //安全的获取，使用mediaplayer获取
            //获取选择视频时长
            MediaPlayer mediaPlayer = null;
            // Stays 0 if the file cannot be opened or prepared, which the check below reports as
            // an unsupported format.
            int duration_sec = 0;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filepath);
                mediaPlayer.prepare();
                // getDuration is in milliseconds and integer division drops the fraction, so a
                // clip shorter than one second gives 0 and is rejected below.
                duration_sec = mediaPlayer.getDuration()/1000;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                //解析失败
            } finally {
                // The player is released in every case, including when setDataSource or prepare
                // throws.
                if(mediaPlayer!=null){
                    mediaPlayer.release();
                }
            }
            if(duration_sec <= 0){
                showMessage("不支持的视频格式，请重新选择");
                return;
            }
            // Splits the seconds into hours, minutes and seconds, e.g. 3725 s gives 1, 2 and 5 and
            // formats as 01:02:05; hours are not capped at 24.
            int h = duration_sec / 3600;
            int m = duration_sec % 3600 / 60;
            int s = duration_sec % 60;
            String duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
            // This screen finishes after the hand-off, so Back from the upload screen does not
            // return here.
            RecordEndUploadActivity.go(this,filepath,duration,true);
            finish();
        }
    }
}
