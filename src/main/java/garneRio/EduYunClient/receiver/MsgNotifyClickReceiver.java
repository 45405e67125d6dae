/*
 * Turns a tapped chat notification broadcast into the screen it belongs to. The broadcast action
 * picks one of three activities. Extras carried on the broadcast (targetId, chat_type, class_name)
 * are copied onto a new intent, which the activity given to the constructor then starts. Chat
 * intents are shaped by chat type, while the validation and tutoring screens are brought to the
 * front if an instance is already in the host's activity list.
 */
package garneRio.EduYunClient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/**
 * 接收用户点击通知事件广播，具体处理逻辑
 */
public class MsgNotifyClickReceiver extends BroadcastReceiver {
    /**
     * The three action strings are public so the code that posts notifications can build matching
     * broadcasts; any other action is ignored.
     */
    public static  final String NOTIFY_VALIDATE_INTENT_FLAGS ="EduYunClient.XMPPMessage.Validate";
    public static  final String NOTIFY_COACH_INTENT_FLAGS ="EduYunClient.XMPPMessage.Coach"; //辅导老师的消息通知打开
    public static  final String NOTIFY_CHAT_INTENT_FLAGS ="EduYunClient.XMPPMessage.Chat";
    /**
     * Kept for the receiver's lifetime and used both as the new intent's context and to start the
     * target screen.
     */
    private Activity activity;
    public MsgNotifyClickReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receiver_intent) {
        String targetId,class_name;
        String action=receiver_intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        targetId = receiver_intent.getStringExtra("targetId");
        ChatTypeUtils.ChatType type = (ChatTypeUtils.ChatType) receiver_intent.getSerializableExtra("chat_type");
        class_name = receiver_intent.getStringExtra("class_name");
        // Stays null for an unmatched action, which makes the receiver return without starting
        // anything.
        Class toClass = null;
        switch (action) {
            case NOTIFY_VALIDATE_INTENT_FLAGS:
                toClass = ValidateCoreActivity.class;
                break;
            case NOTIFY_COACH_INTENT_FLAGS:
                toClass = OnLineCoachActivity.class;
                break;
            case NOTIFY_CHAT_INTENT_FLAGS:
                toClass = ChatActivity.class;
                break;
        }
        if (toClass == null) {
            return;
        } else {
            Intent intent = new Intent(activity, toClass);
            if (toClass == ChatActivity.class) {
                // A chat notification without a chat_type is treated as a group or class that no
                // longer exists: a message is shown and nothing opens.
                if (type == null) {
                    HostImpl.getHostInterface(activity).showMessage("该群组或班级已被解散");
                    return;
                }
                //判断单聊和群聊
                switch (type) {
                    // A one-to-one chat gets its target as a numeric uid inside one IntentData
                    // object, e.g. targetId "1024" becomes uid_target 1024; the other types pass
                    // the raw strings instead.
                    case SINGLE:
                        ActivityChatIntentDataForSingle singleData = new ActivityChatIntentDataForSingle();
                        long targetUID = Long.parseLong(targetId);
                        singleData.uid_target = targetUID;
                        intent.putExtra("IntentData", singleData);
                        break;
                    // Family, class and group chats forward the same three extras and differ only
                    // in the chat_type value re-sent; a type outside these four cases opens the
                    // chat screen with no extras.
                    case FAMILY:
                        intent.putExtra("targetId", targetId);
                        intent.putExtra("chat_type", ChatTypeUtils.ChatType.FAMILY);
                        intent.putExtra("class_name",class_name);
                        break;
                    case CLASS:
                        intent.putExtra("targetId", targetId);
                        intent.putExtra("chat_type", ChatTypeUtils.ChatType.CLASS);
                        intent.putExtra("class_name",class_name);
                        break;
                    case GROUP:
                        intent.putExtra("targetId", targetId);
                        intent.putExtra("chat_type", ChatTypeUtils.ChatType.GROUP);
                        intent.putExtra("class_name",class_name);
                        break;
                }
            } else {
                boolean isExist = false;
                // Inside this loop, activity is the loop variable (each running activity from the
                // host list), not the field.
                for (Activity activity : HostImpl.getHostInterface(context).getActivities()) {
                    if (toClass == ValidateCoreActivity.class && activity instanceof ValidateCoreActivity) {
                        isExist = true;
                        break;
                    }else if (toClass == OnLineCoachActivity.class && activity instanceof OnLineCoachActivity) {
                        isExist = true;
                        break;
                    }
                }

                // With both flags an existing instance is moved to the top and receives the intent
                // through onNewIntent instead of a second copy being created.
                if (isExist) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }

            activity.startActivity(intent);
        }
    }
}
