/*
 * Shows the id and QR code of a newly created class and offers three actions: skip, send a notice,
 * or share. The "IntentData" extra is read before init and before the QR code is built, since both
 * use its classID. The share string from QR_StrUtil is used both as the QR content and as the
 * shared link. Destroying this screen also closes any open ClassCreateActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateCompleteIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassCreateCompleteActivity extends BaseTitleActivity {
    private ActivityClassCreateCompleteIntentData intentData;
    ImageView qrImage;
    String shareUrl;
    ShareUtil uMmanager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_complete);
        // 获取传入数据
        getIntentData();
        // 初始化
        init();
        //获取分享链接
        shareUrl = QR_StrUtil.getClassQrStr(this, intentData.classID);
        int size = getResources().getDimensionPixelSize(R.dimen.common_dp_200);
        // The QR bitmap is built from the share string, using a cache path derived from that
        // string. If it comes back null, the ImageView keeps whatever the layout gives it.
        Bitmap b = CommonUtilsManager.getQRCodeBitmap(shareUrl, FileCacheUtil.getDownloadFilePath(ClassCreateCompleteActivity.this, shareUrl));
        if (b != null) {
            qrImage.setImageBitmap(b);
        }
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        intentData = (ActivityClassCreateCompleteIntentData) intent.getSerializableExtra("IntentData");
    }

    private void init() {
        TextView class_id = (TextView) findViewById(R.id.class_create_complete_class_id);
        class_id.setText(String.valueOf(intentData.classID));
        TextView notice = (TextView) findViewById(R.id.class_create_complete_no_notice);
        notice.setOnClickListener(mUnDoubleClickListener);
        TextView noticeCreate = (TextView) findViewById(R.id.class_create_complete_send_notice);
        noticeCreate.setOnClickListener(mUnDoubleClickListener);
        TextView share = (TextView) findViewById(R.id.class_create_complete_share);
        share.setOnClickListener(mUnDoubleClickListener);
        qrImage = (ImageView) findViewById(R.id.class_create_complete_class_qrcode);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("班级号");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_create_complete_no_notice:
                        // Skipping only finishes this screen, and onDestroy then closes the
                        // creation screen too.
                        finish();
                        break;
                    case R.id.class_create_complete_send_notice:
                        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                        // Only the class id is passed to the notice screen. This screen stays open
                        // underneath it.
                        data.ClassID = intentData.classID;
                        Intent intent = new Intent(ClassCreateCompleteActivity.this, ClassCreateSendNoticeActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                        break;
                    case R.id.class_create_complete_share:
                        // The ShareUtil is created and filled once, on the first tap, and later
                        // taps reuse it. The title joins name and id: a class named "Class 3" with
                        // id 1024 gives "Class 3【1024】".
                        if (uMmanager == null) {
                            uMmanager = mHostInterface.getShareUtil(ClassCreateCompleteActivity.this);
                            ShareUtil.ShareEntity sse = new ShareUtil.ShareEntity();
                            sse.url = shareUrl;
                            sse.title = intentData.className +"【"+intentData.classID+"】";
                            sse.content = "我们都在班里，等您来加入哦~在这里，成长和学习变成了一件轻松的事，还有更多有趣的功能尽在世纪守护手机客户端http://app.classroom.example";
                            uMmanager.setShare(sse);
                        }
                        uMmanager.openShare();
                        break;

                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ActivityListUtil is asked to finish ClassCreateActivity, so the creation form closes
        // together with this screen.
        ActivityListUtil.finishActivity(this, ClassCreateActivity.class);
    }
}
