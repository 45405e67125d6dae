/*
 * Looks up a chat-room member's nickname by uid for message lists.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * 按 uid 查聊天室成员昵称（由直播页面实现，消息列表调用）
 */
public interface onChatRoomMemberInterface {
    String getNickname(long uid);
}
