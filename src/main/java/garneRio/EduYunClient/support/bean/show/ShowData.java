/*
 * Holds one show post, stored as a ShowData row and built either from a server JSON object or from
 * locally published data plus the current user's profile. Date, picture, type and phase fields are
 * kept as raw numbers or strings. The getters turn them into objects only on demand, passing the
 * parsing to TypeID, PhaseID and ShowPic.
 */
package garneRio.EduYunClient.support.bean.show;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.util.StringFormatUtil;

@db_table(name = "ShowData")
public class ShowData {

    /**
     * Values used in pic_type.
     */
    public static final int TYPE_PICTURE = 0;

    public static final int TYPE_VIDEO = 1;

    /**
     * Primary key of the table; the publish constructor sets it to 0.
     */
    @db_column(name = "show_id") @db_primarykey
    public long show_id;

    @db_column(name = "order_id")
    public long order_id;

    //标题
    @db_column(name = "show_title")
    public String show_title;

    //发表人Uid
    @db_column(name = "uid")
    public long uid;

    //用户头像
    @db_column(name = "img")
    public String img;

    @db_column(name = "img_thumbnail")
    public String img_thumbnail;

    //发表用户呢称
    @db_column(name = "nick_name")
    public String nick_name;

    //观看次数
    @db_column(name = "watch_times")
    public int watch_times;

    //点赞次数
    @db_column(name = "amazing_times")
    public int amazing_times;

    //发表时间
    @db_column(name = "upload_time")
    public long upload_time;

    //礼物数量
    @db_column(name = "gift_count")
    public int gift_count;

    //自己是否点赞 0-未点 1-已点
    @db_column(name = "is_amazed")
    public int is_amazed;

    //自己是否关注 0-未关注 1-已关注
    @db_column(name = "is_attention")
    public int is_attention;

    //自己是否打赏  0-未打赏 1-已打赏
    @db_column(name = "is_gifted")
    public int is_gifted;

    //图片/视频列表(JSON数组)
    @db_column(name = "pics")
    public String pics;

    //图文类型 0-图片 1-视频
    @db_column(name = "pic_type")
    public int pic_type;

    //分享次数
    @db_column(name = "share_count")
    public int share_count;

    //地址
    @db_column(name = "addr")
    public String addr;

    //类型ID
    @db_column(name = "type_ids")
    public String type_ids;

    //环节ID
    @db_column(name = "phase_ids")
    public String phase_ids;

    public List<TypeID> getTypeIDs() {
        return TypeID.getTypeIDs(type_ids);
    }

    public List<PhaseID> getPhaseIDs() {
        return PhaseID.getPhaseIDs(phase_ids);
    }

    public Date getUploadTime() {
        // An upload_time of 0 means no time was known and yields null.
        if (upload_time == 0)
            return null;
        else
            return new Date(upload_time);
    }

    public List<ShowPic> getPictureList() {
        return ShowPic.getList(pics);
    }

    public ShowData(JSONObject object){
        // A null object leaves every field at its default.
        if (object==null) return;
        show_id = object.optLong("show_id");
        order_id = object.optLong("order_id");
        // Nullable strings are read only when present and not JSON null, because optString would
        // otherwise store the text "null"; missing fields stay null.
        if (!object.isNull("show_title"))
            show_title = object.optString("show_title");
        uid = object.optLong("uid");
        if(!object.isNull("img"))
            img = object.optString("img");
        if(!object.isNull("img_thumbnail"))
            img_thumbnail = object.optString("img_thumbnail");
        if(!object.isNull("nick_name"))
            nick_name = object.optString("nick_name");
        watch_times = object.optInt("watch_times");
        amazing_times = object.optInt("amazing_times");
        //数据库存储的时间是毫秒
        Date upload_date = null;
        // upload_time arrives as a string parsed by StringFormatUtil.getDate; if it is absent or
        // getDate returns null, the field stays 0, which getUploadTime reports as null.
        if (!object.isNull("upload_time")) {
            upload_date = StringFormatUtil.getDate(object.optString("upload_time"));
        }
        if (upload_date != null) {
            upload_time = upload_date.getTime();
        }

        gift_count = object.optInt("gift_count");
        is_amazed = object.optInt("is_amazed");
        is_attention = object.optInt("is_attention");
        is_gifted = object.optInt("is_gifted");

        // pics keeps the array serialized as JSON text, and an empty or missing array leaves it
        // null rather than "[]"; getPictureList parses it back.
        JSONArray pics_array = object.optJSONArray("pics");
        if (pics_array != null && pics_array.length() > 0) {
            pics = pics_array.toString();
        }
        pic_type = object.optInt("pic_type");
        share_count = object.optInt("share_count");
        if(!object.isNull("addr"))
            addr = object.optString("addr");
        if (!object.isNull("type_ids"))
            type_ids = object.optString("type_ids");
        if (!object.isNull("phase_ids"))
            phase_ids = object.optString("phase_ids");
    }

    public ShowData() {
    }

    /**
     * Builds the entry for a freshly published post: counters and flags start at 0, identity comes
     * from baseData and content from publishData.
     */
    public ShowData(ShowPublishData publishData, BaseData baseData) {
        this.show_id = 0;
        this.order_id = 0;
        this.show_title = publishData.show_title;

        this.uid = baseData.uid;
        this.img = baseData.img;
        this.img_thumbnail = baseData.img_thumbnail;
        this.nick_name = baseData.nick_name;

        this.watch_times = 0;
        this.amazing_times = 0;
        // create_time is copied unchanged, so it must already be in milliseconds, as getUploadTime
        // reads upload_time.
        this.upload_time = publishData.create_time;

        this.gift_count = 0;
        this.is_amazed = 0;
        this.is_attention = 0;
        this.is_gifted = 0;
        this.pics = publishData.pics;

        this.pic_type = publishData.pic_type;
        this.share_count = 0;
        this.addr = publishData.addr;
        this.type_ids = publishData.type_ids;
        this.phase_ids = publishData.phase_ids;
    }
}
