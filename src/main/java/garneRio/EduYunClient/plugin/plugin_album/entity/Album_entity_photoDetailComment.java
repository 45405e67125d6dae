/*
 * Plain holder for one photo comment: author, text, send time, parent comment, replied-to user and
 * an illegal flag.
 */
package garneRio.EduYunClient.plugin.plugin_album.entity;

public class Album_entity_photoDetailComment {
    public int id;
    public String name;
    public String img;
    public String imgThumbnail;
    public String content;
    public String sendTime;
    public int parentId;
    public long replyUid;
    public String replyName;
    public int isIllegal;
    public long uid;
}
