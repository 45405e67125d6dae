/*
 * One show publication stored as a row of the ShowPublishData table through the db_table and
 * db_column annotations, with key as the primary key. toJSONStr builds the JSON text for
 * publishing. It contains the user's uid, the key, and the type and phase ids normalized through
 * TypeID and PhaseID. It also holds the title, the address, and one entry for each picture parsed
 * from the list column.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "ShowPublishData")
public class ShowPublishData {
    /**
     * Primary key, which ShowPublishDBImpl.getDate looks up.
     */
    @db_primarykey
    @db_column(name = "key")
    public String key;
    /** 更新ID */
    @db_column(name = "show_id")
    public long show_id;
    /**
     * ShowPublishDBImpl.getPublishDatas returns only rows where this is 0.
     */
    @db_column(name = "is_del")
    public int is_del;
    /** 发布图片状态 */
    @db_column(name = "pic_type")
    public int pic_type = 0;
    @db_column(name = "type_ids")
    public String type_ids;
    @db_column(name = "phase_ids")
    public String phase_ids;
    @db_column(name = "show_title")
    public String show_title;
    /** 动态的图片list，json数组 */
    @db_column(name = "list")
    public String list;
    /** 视听的图片list，json数组 */
    @db_column(name = "pics")
    public String pics;
    /** 发布的地址 */
    @db_column(name = "addr")
    public String addr;
    /** 发布时间 */
    @db_column(name = "create_time")
    public long create_time;

    /**
     * The picture entries come from the list column, not from pics. For example, a list holding
     * two ShowPicP and pic_type 1 gives
     * "list":[{"img":url1,"pic_type":1},{"img":url2,"pic_type":1}]. A null or unparsable list
     * gives an empty array, so the list key is always present.
     */
    public String toJSONStr(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", BaseData.getInstance(context).uid);
        json.put("key", key);
        json.put("type_ids", TypeID.getIds(TypeID.getTypeIDs(type_ids)));
        json.put("phase_ids", PhaseID.getIds(PhaseID.getPhaseIDs(phase_ids)));
        // A missing title is sent as "" so that the key always exists.
        json.put("show_title", TextUtils.isEmpty(show_title)? "" : show_title);
        List<ShowPicP> pics = ShowPicP.getList(list);
        JSONArray jsonArray = new JSONArray();
        if (pics != null) {
            for (ShowPicP pic : pics) {
                JSONObject p = new JSONObject();
                p.put("img", pic.img_url);
                p.put("pic_type", pic_type);
                jsonArray.put(p);
            }
        }
        json.put("list", jsonArray);
        json.put("pic_type", pic_type);
        // With org.json, putting a null value removes the key, so a null addr leaves "addr" out of
        // the JSON.
        json.put("addr", addr);
        return json.toString();
    }
}
