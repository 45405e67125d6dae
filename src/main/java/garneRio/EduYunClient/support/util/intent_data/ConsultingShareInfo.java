/*
 * Serializable share card made of id, image, title and content strings, plus an isWebShare flag
 * that starts false; SHARE_INFO_DATA is a fixed string key.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

public class ConsultingShareInfo implements Serializable {
    private static final long serialVersionUID = -3489496744988752817L;
    public static final String SHARE_INFO_DATA = "share_info_data";
    public String share_id;
    public String share_img;
    public String share_title;
    public boolean isWebShare = false;
    public String share_content;
}
