/*
 * One static flag shared across the process; it is false until set.
 */
package garneRio.EduYunClient.receiver;

public class AvChatState {
    public static boolean isChatting;                 // 是否处理音视频通话状态中
}
