/*
 * Holds one participant's uid and nick name in an answer result list.
 */
package garneRio.EduYunClient.plugin.plugin_live.model;

public class AnswerUser {
    public int uid;
    public String nick_name;
}
