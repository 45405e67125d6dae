/*
 * Plain pair of an unread count and an image string, with no logic.
 */
package garneRio.EduYunClient.plugin.plugin_album.entity;

public class Album_entity_noReadCount {
    public int no_read_count;
    public String img;
}
