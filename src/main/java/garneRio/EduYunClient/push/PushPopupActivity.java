/*
 * The Alibaba Cloud SDK opens this activity when a system notification is tapped.
 * onSysNoticeOpened parses the e extra into a PushInfoEntity and routes it. A running app goes
 * straight to the detail screen; otherwise the entity goes through PushTransferActivity. The badge
 * is raised by one in both cases.
 */
package garneRio.EduYunClient.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.mabeijianxi.smallvideorecord2.Log;

import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;

/**
 * 阿里云系统通知被点击后打开的页面
 */
public class PushPopupActivity extends AndroidPopupActivity {
    /**
     * The notification id last handled by this instance, used to ignore a repeated callback for
     * the same notification.
     */
    private String aliyun_notification_last_id;

    /**
     * 弹窗消息推送
     */
    @Override
    protected void onSysNoticeOpened(String s, String s1, Map<String, String> map) {
        // Reading "e" may return null. If the key is absent, the notification is skipped before
        // splitting.
        String acc_E = map.get("e");
        String aliyun_notification_id = map.get("_ALIYUN_NOTIFICATION_ID_");
        Log.e("AVChatStateObserver","PushActivity-onSysNoticeOpened");
        if (!TextUtils.isEmpty(aliyun_notification_last_id) && aliyun_notification_last_id.equals(aliyun_notification_id)) {//相同推送只执行一次
            return;
        }
        // Recorded before validation, so a repeat of a notification that was rejected is also
        // ignored.
        aliyun_notification_last_id = aliyun_notification_id;
        if (acc_E == null) {
            return;
        }
        String[] temp = acc_E.split(",");
        if (temp.length != 8) {
            return;
        }
        PushInfoEntity intentData = new PushInfoEntity(temp);
        if(!intentData.isNeedNotificaton(PushPopupActivity.this)){
            return;
        }
        startPushTargetActivity(intentData);
    }

    private void startPushTargetActivity(PushInfoEntity intentData) {
        // Without a running app, the transfer activity lets the app start up before the detail
        // screen opens.
        if(PushUtils.isAppRunning(PushPopupActivity.this)){//点击跳转页面
            PushUtils.goPushDetailActivity(PushPopupActivity.this, intentData);
        }else{
            //跳转至中间页面
            Intent intent = new Intent(PushPopupActivity.this, PushTransferActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("IntentData", intentData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        DesktopUnreadUtils.sendBadgeNumber(PushPopupActivity.this, 1);
    }
}
