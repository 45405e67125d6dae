/*
 * Plain holder of an upload batch's state for one album: failed and succeeded counts, a max count,
 * local paths and done flags.
 */
package garneRio.EduYunClient.plugin.plugin_album.entity;

import java.util.List;

public class Album_entity_upload {
    public boolean status = false;
    public boolean hasUpLoadAll = false;//所有图片已经上传完成
    public String albumName;
    public int albumId;
    public int faileCount = 0;//失败数量
    public int sucessCount = 0;//成功数量
    public int maxCount = 0;

    public List<String> localPathList;
}
