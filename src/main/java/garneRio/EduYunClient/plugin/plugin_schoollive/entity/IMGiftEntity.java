/*
 * Carries one gift message: the sender's uid, nick name and thumbnail, plus picture type, url,
 * message text and score.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import org.json.JSONObject;

public class IMGiftEntity {

    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public int pic_type;
    public String url;
    public String message;
    public int score;
    /**
     * Not read from JSON; both constructors leave it false.
     */
    public boolean isShowing;


    public IMGiftEntity(){

    }

    public IMGiftEntity(JSONObject object) {
        uid = object.optLong("uid");
        url = object.optString("url");
        pic_type = object.optInt("pic_type");
        message = object.optString("message");
        nick_name = object.optString("nick_name");
        score = object.optInt("score");
        img_thumbnail = object.optString("img_thumbnail");
    }
}
