/*
 * Receives Alibaba Cloud push callbacks and turns them into user-facing actions. onMessage reads
 * the JSON content for a title, a body and a comma-separated field string, which is parsed into a
 * PushInfoEntity. If the user is logged in and the entity allows it, AddNotificationBroadcast
 * posts a system notification whose tap opens PushTransferActivity. onNotificationOpened parses
 * the same field string from the extras and starts PushTransferActivity directly. Both paths raise
 * the launcher badge by one, and the remaining callbacks only log.
 */
package garneRio.EduYunClient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;

/**
 * 阿里云消息接收器
 */

public class AliCloudMessageReceiver extends MessageReceiver {
    //最后收到限制消息时间
    static public Long lastNotification = 0L;
    /**
     * Set lazily in onMessage. AddNotificationBroadcast uses it without a null check, so it must
     * run after onMessage has set it.
     */
    private NotificationManager nm;

    /**
     * 消息接收部分的LOG_TAG
     */
    private static final String REC_TAG = "AVChatStateObserver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e(REC_TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e(REC_TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // A missing isLogin key counts as logged in, so only an explicitly saved false suppresses
        // the push.
        if (!context.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE)
                .getBoolean("isLogin", true)) {
            return;//已退出登录
        }
        try {
            // The content must be JSON. Key t becomes the title, c the body and e the fields.
            // optString returns an empty string for a missing key, and that string splits into one
            // element, which the length check below rejects.
            JSONObject json = new JSONObject(cPushMessage.getContent());
            String acc_title = json.optString("t");
            String acc_content = json.optString("c");
            String acc_E = json.optString("e");
            String[] temp = acc_E.split(",");
            // PushInfoEntity reads indices 0 to 7, so exactly eight parts are required. For
            // example, "1,2,3,4,5,6,7,8" passes, while seven or nine parts are dropped silently.
            if (temp.length != 8) {
                return;
            }
            /****判断是否需要显示通知****/
            PushInfoEntity intentData = new PushInfoEntity(temp);
            if(!intentData.isNeedNotificaton(context)){
                return;
            }
            // Sound and vibration count as on when the settings were never saved.
            boolean pushVoice = context.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE).getBoolean("pushSound", true);
            boolean pushVibration = context.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE).getBoolean("pushVibration", true);
            // Every message uses notification ID 0, so each new one replaces the one still shown.
            AddNotificationBroadcast(context, 0, acc_title, acc_content, intentData, pushVoice, pushVibration);
            DesktopUnreadUtils.sendBadgeNumber(context.getApplicationContext(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        super.onNotificationOpened(context, title, summary, extraMap);
        Log.e(REC_TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        if (!context.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE).getBoolean("isLogin", true)) {
            return;//已退出登录
        }
        try {
            // Here the extras string itself is parsed as JSON, and only its e field is used. The
            // same eight-part check and type filter apply.
            JSONObject json = new JSONObject(extraMap);
            String message = json.optString("e");
            String[] temp = message.split(",");
            if (temp.length != 8) {
                return;
            }
            /****判断是否需要显示通知****/
            PushInfoEntity intentData = new PushInfoEntity(temp);
            if(!intentData.isNeedNotificaton(context)){
                return;
            }
            // Opens the transfer activity at once instead of posting a notification, and leaves
            // the routing decision to that activity.
            Intent intent = new Intent(context, PushTransferActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从非Activity的上下文启动Activity必须加此标志
            Bundle bundle = new Bundle();
            bundle.putSerializable("IntentData", intentData);
            intent.putExtras(bundle);
            context.startActivity(intent);
            DesktopUnreadUtils.sendBadgeNumber(context.getApplicationContext(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This callback and the next two only log, under a different tag from the rest of the class.
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * 添加通知，交互改变
     */
    public void AddNotificationBroadcast(Context context, int ID, String title, String content, PushInfoEntity intentData, boolean PlaySound, boolean Vibration) {

        // Builds an expandable notification that shows the full body and is routed to
        // PushTransferActivity with the entity as the IntentData extra, then posts it through nm.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(content);
        mBuilder.setStyle(bigStyle);
        Intent intent = new Intent(context, PushTransferActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IntentData", intentData);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. A tap therefore delivers the newest entity, which matches the single
        // notification ID.
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())// 通知产生的时间
                .setAutoCancel(true)// 点击后自动取消该通知
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))//这里我们设置了通知一旦被点击，会启动哪个Activty
                .setLights(0xFF00FF00, 0, 1);//status颜色灯光
        // For example, a message at 10000 ms rings only if the previous one came before 7000 ms. A
        // further message at 12000 ms is 2000 ms later, so it stays silent.
        Long nowTime = System.currentTimeMillis();//3秒内连续的通知不重复响铃和震动
        if (nowTime - lastNotification > 3000) {
            if (PlaySound) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));// 通知声音
            }
            if (Vibration) {
                long[] vibrate = {1000, 1000, 1000, 1000};
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                        .setVibrate(vibrate);// 震动效果
            }
        }
        // Updated on every call, silent ones included. Messages that keep arriving less than 3 s
        // apart therefore stay silent until a longer gap occurs.
        lastNotification = nowTime;
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除
        nm.notify(ID, notification);
    }

}
