/*
 * Keeps one static on/off flag, true until set, with a static setter and getter shared by every
 * caller.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

public class ChatApplication {
    private static boolean sMsgSpeakerOpen = true;//消息音量是否为喇叭模式

    public static void setMsgSpeakerMode(boolean open) {
        sMsgSpeakerOpen = open;
    }

    public static boolean getSpeakerOpen() {
        return sMsgSpeakerOpen;
    }
}
