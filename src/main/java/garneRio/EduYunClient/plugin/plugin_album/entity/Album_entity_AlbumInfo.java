/*
 * Plain holder of one album's fields (name, remark, status, counts, visibility and permission
 * flags, cover and audit text), with no logic of its own.
 */
package garneRio.EduYunClient.plugin.plugin_album.entity;

public class Album_entity_AlbumInfo {
    public String album_name;
    public String album_remark;
    public int album_status;
    public int amaze_count;
    public int allow_all_republish;
    public int allow_all_upload;
    public int visible_type;
    public int view_range;
    public int gift_count;
    public String cover_photo_url;
    public int cover_status;
    public String audit_remark;
}
