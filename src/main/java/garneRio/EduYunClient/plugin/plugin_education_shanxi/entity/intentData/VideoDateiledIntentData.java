/*
 * Serializable holder of a title, an image string, show_id, movies_type and func_id.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData;

import java.io.Serializable;

/*
 * 视频详情页面传的数据
 * */
public class VideoDateiledIntentData implements Serializable {
    public String title;
    public String img;
    public int show_id;
    public int movies_type;
    public int func_id;
}
