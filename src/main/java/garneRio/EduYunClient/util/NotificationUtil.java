/*
 * Turns incoming chat messages into system notifications, sounds and vibrations. setNotification
 * works out a title, preview text and broadcast intent from the sender or group, looking names up
 * in DBCacheImpl and PersonDBImpl. It posts one notification per conversation under an id kept in
 * sNotifyId. setNotification, notifyWithoutBar and setSingleVibrate share one throttle: the first
 * alert sets sIsNotifyForbid, and a Timer clears it after 3 seconds. A message inside that window
 * pushes the end back instead of alerting. cancelNotify removes the posted notifications and
 * resets the id map.
 */
package garneRio.EduYunClient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

//System notification util
public class NotificationUtil {
    public static final int NOTIFY_INTENT_FLAG = 17;
    /**
     * Sender ids are compared as decimal strings against senderName, for example "10000" for the
     * system sender.
     */
    public static final long SYSTEM_SENDER_ID = 10000;
    public static final long NOTICE_SENDER_ID = 1000;
    public static final long COACH_SENDER_ID = 9999;

    /**
     * Maps a group name or sender name to its notification id, numbered by insertion: the first
     * conversation gets 1, the second 2. The same id is the PendingIntent request code, so each
     * conversation keeps one notification that is replaced on new messages.
     */
    public static HashMap<Object, Integer> sNotifyId = new HashMap<Object, Integer>();

    /**
     * The text a message is shown with outside its chat (notification, message tab).
     */
    public static String getPreviewText(ChatMsgInfo info) {
        String contentText = info.content;
        if (info.messageType == 1) {
            contentText = "[图片]";
        } else if (info.messageType == 2) {
            contentText = "[语音]";
        } else if (info.messageType == 3) {
            contentText = "[链接]";
        } else if (info.messageType == 4) {
            contentText = "[小视频]";
        } else if (info.messageType == 5) {
            contentText = "更新了相册";
        } else if (info.messageType == 6) {
            contentText = "[相册评论]";
        } else if (info.messageType == 7) {
            contentText = "[班级咨询]";
        } else if (info.messageType == 9) {
            contentText = "[分享]";
        }
        return contentText;
    }

    public static void setNotification(Context context, ChatMsgInfo info) {
        // Messages sent by this user never produce a notification.
        if (info.bSelf){
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent();
        notificationIntent.addFlags(NOTIFY_INTENT_FLAG);

        // A non-empty groupName marks a group message; everything below then keys off groupName
        // rather than senderName.
        boolean isGroup = !TextUtils.isEmpty(info.groupName);
        String contentText = getPreviewText(info);

        String showtext = info.senderName;
        String title = "";

        if (isGroup) {
            if (!sNotifyId.containsKey(info.groupName)) {
                sNotifyId.put(info.groupName, sNotifyId.size() + 1);
            }
            notificationIntent.putExtra("targetId", info.groupName);
            // A groupName that is not a number leaves id at 0, which skips every group lookup and
            // lands in the generic branch.
            int id = 0;
            try {
                id = Integer.parseInt(info.groupName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Class groups are checked before circles and plain groups, so an id known in several
            // caches is treated as a class. The preview is prefixed with the sender's group card
            // name (or user name), and the intent carries the chat type and group title.
            if (id != 0 && (DBCacheImpl.getClassUserData(id) != null || DBCacheImpl.getClassStudentData(id) != null)) {
                String cardName = DBCacheImpl.getUserGroupCard(id, Long.parseLong(showtext));
                if (cardName.equals(showtext)) {//表示没有群名片
                    cardName = DBCacheImpl.getUserName(Long.parseLong(showtext));
                }
                contentText = cardName + ": " + contentText;

                title = DBCacheImpl.getClassName(id);
                notificationIntent.putExtra("chat_type", ChatTypeUtils.ChatType.CLASS);
                notificationIntent.putExtra("class_name", title);

            } else if (id != 0 && DBCacheImpl.getCircleUserData(id) != null) {
                String cardName = DBCacheImpl.getUserGroupCard(id, Long.parseLong(showtext));
                if (cardName.equals(showtext)) {
                    cardName = DBCacheImpl.getUserName(Long.parseLong(showtext));
                }
                contentText = cardName + ": " + contentText;

                title = DBCacheImpl.getClassName(id);
                notificationIntent.putExtra("chat_type", ChatTypeUtils.ChatType.FAMILY);
                notificationIntent.putExtra("class_name", title);
            } else if (id != 0 && DBCacheImpl.getGroupUserData(id) != null) {
                String cardName = DBCacheImpl.getUserGroupCard(id, Long.parseLong(showtext));
                if (cardName.equals(showtext)) {
                    cardName = DBCacheImpl.getUserName(Long.parseLong(showtext));
                }
                contentText = cardName + ": " + contentText;

                title = DBCacheImpl.getGroupName(id);
                notificationIntent.putExtra("chat_type", ChatTypeUtils.ChatType.GROUP);
                notificationIntent.putExtra("class_name", title);
            } else {
                contentText = showtext + ": " + contentText;
                title = context.getResources().getString(R.string.app_name);
            }
            notificationIntent.setAction("EduYunClient.XMPPMessage.Chat");
        } else {
            // Direct messages are keyed by sender name, so each sender gets its own notification
            // id.
            if (!sNotifyId.containsKey(info.senderName)) {
                sNotifyId.put(info.senderName, sNotifyId.size() + 1);
            }
            // Notice and coach messages use their own actions and carry no targetId.
            if (showtext.equals(NOTICE_SENDER_ID + "")) {
                title = context.getResources().getString(R.string.notice_sender);
                contentText = "通知消息: " + contentText;
                notificationIntent.setAction("EduYunClient.XMPPMessage.Validate");
            } else if (showtext.equals(COACH_SENDER_ID + "")) {
                title = context.getResources().getString(R.string.coach_seader);
                // Concatenation with "" turns a null cg_msg_content into the text "null" instead
                // of failing.
                contentText = "" + info.cg_msg_content;
                notificationIntent.setAction("EduYunClient.XMPPMessage.Coach");
            } else {
                notificationIntent.setAction("EduYunClient.XMPPMessage.Chat");
                notificationIntent.putExtra("targetId", info.senderName);
                notificationIntent.putExtra("chat_type", ChatTypeUtils.ChatType.SINGLE);

                // The first two characters are cut and the rest upper-cased for the watch-user
                // lookup; for example, "t_ab12" looks up "AB12".
                if (showtext.contains("t_")) {
                    title = DBCacheImpl.getWatchUserName(showtext.substring(2).toUpperCase(Locale.getDefault()));
                    contentText = showtext + ": " + contentText;
                } else if (info.senderName.equals(SYSTEM_SENDER_ID + "")) {
                    title = context.getResources().getString(R.string.system_sender);
                    // One special message type replaces the preview with a reward notice.
                    if (info.messageType == 0x00FFFF01) {
                        contentText = "您收到一份打赏";
                    }
                } else {
                    // A sender name that does not parse leaves uid at 0. A stored person flagged
                    // isService 1 is titled as the service account; anyone else is titled by user
                    // name.
                    long uid = 0;
                    try {
                        uid = Long.valueOf(info.senderName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PersonData data = new PersonDBImpl(context).get(uid);
                    if (data != null && data.isService == 1) {
                        title = context.getResources().getString(R.string.server_sender);
                    } else {
                        try {
                            title = DBCacheImpl.getUserName(uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The big-text style shows the full preview when the notification is expanded.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

        // The key was inserted above on both paths, so this lookup never returns null before
        // unboxing.
        int id = sNotifyId.get(isGroup ? info.groupName : info.senderName);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLights(0xFF00FF00, 0, 1);

        // Inside the quiet window, the pending reset is cancelled and a new one is set 3 seconds
        // from now. Example: messages at 0, 2 and 4 seconds alert only at 0, and the window then
        // ends at 7 seconds. sNotifyTimer is non-null here because the flag is only set true after
        // a timer is created.
        if (sIsNotifyForbid){
            sNotifyTimer.cancel();
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }
        // Outside the window, sound and vibration follow the user's push settings, and the window
        // then opens for 3 seconds.
        if (!sIsNotifyForbid){
            if (EduYunClientApp.getInstance(context).getPushVoiceSetting()) {
                builder.setDefaults(Notification.DEFAULT_SOUND)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (EduYunClientApp.getInstance(context).getPushVibrationSetting()) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE)
                        .setVibrate(new long[]{500, 200, 100, 200});
            }
            sIsNotifyForbid=true;
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }

        Notification n = builder.build();
        // Auto-cancel is also set on the built notification, so a tap removes it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // The manager is fetched once from the first caller's context and cached.
        if (sNotificationManager == null) {
            sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Posting under an existing id replaces that conversation's earlier notification.
        sNotificationManager.notify(id, n);
    }

    /**
     * Plays the alert without posting a notification and shares the same 3-second throttle, so an
     * alert from any of the three entry points silences the others within the window.
     */
    public static void notifyWithoutBar(Context context, ChatMsgInfo info){
        if (info.bSelf){
            return;
        }
        if (sIsNotifyForbid){
            sNotifyTimer.cancel();
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }
        if (!sIsNotifyForbid){
            if (EduYunClientApp.getInstance(context).getPushVoiceSetting()) {
                playNotifyRingTone(context);
            }
            if (EduYunClientApp.getInstance(context).getPushVibrationSetting()) {
                setVibrate(context);
            }
            sIsNotifyForbid=true;
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }
    }

    /**
     * Android reads the pattern as off and on durations in milliseconds: wait 500, vibrate 200,
     * pause 100, vibrate 200, played once.
     */
    private static void setVibrate(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 第一个｛｝里面是节奏数组， 第二个参数是重复起始下标，-1为不重复
        vibrator.vibrate(new long[] { 500, 200, 100, 200 }, -1);
    }

    /**
     * Vibration-only alert under the same throttle; the voice setting is not consulted here.
     */
    public static void setSingleVibrate(Context context, ChatMsgInfo info){
        if (info.bSelf){
            return;
        }
        if (sIsNotifyForbid){
            sNotifyTimer.cancel();
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }
        if (!sIsNotifyForbid){
            if (EduYunClientApp.getInstance(context).getPushVibrationSetting()) {
                setVibrate(context);
            }
            sIsNotifyForbid=true;
            sNotifyTimer=new Timer();
            sNotifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sIsNotifyForbid=false;
                }
            },3000);
        }
    }

    /**
     * Throttle state shared by all alert methods; the flag is cleared from the Timer's own thread.
     */
    private static Timer sNotifyTimer;
    private static boolean sIsNotifyForbid;
    private static NotificationManager sNotificationManager;
    /**
     * Plays the device's default notification sound once.
     */
    private static void playNotifyRingTone(Context context){
        Ringtone mRingtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mRingtone.play();
    }

    /**
     * Cancels each tracked id, then everything this app has posted; errors from cancelAll are
     * ignored. Clearing the map restarts id numbering at 1.
     */
    public static void cancelNotify(Context context){
        List<Integer> notifyId = new ArrayList<Integer>(
                NotificationUtil.sNotifyId.values());
        if (notifyId.size() > 0) {
            for (int i = 0; i < notifyId.size(); i++) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId.get(i));
            }
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception e) {
        }
        NotificationUtil.sNotifyId.clear();
    }
}
