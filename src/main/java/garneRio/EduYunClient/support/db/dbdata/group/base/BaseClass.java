/*
 * Holds one class or group record, built from a server JSON object and stored as a row through its
 * column annotations. The avatar list imgs has no column of its own. writeformat turns it into the
 * imgs_db JSON text before a write, and readformat rebuilds it after a read, so the two must run
 * around every storage step. The creation time is kept as epoch milliseconds in create_date_db,
 * where 0 means no date. getClassName picks a display label according to class_type.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 作用：新基础班级
 */
@db_table(name = "BaseClass")
public class BaseClass {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;//班级id
    @db_column(name = "class_type")
    public int class_type;//班级类型（0基础班级 1亲子圈 2教育群组）
    @db_column(name = "name")
    public String name;//班级名称
    @db_column(name = "class_remark")
    public String class_remark;//用户班级昵称（用户备注名字）
    @db_column(name = "is_gag")
    public int is_gag;//禁言状态
    @db_column(name = "creator")
    public long creator;//班级创建者id
    @db_column(name = "creator_name")
    public String creator_name;//班级创建者姓名
    @db_column(name = "creator_tel")
    public String creator_tel;//班级创建者电话
    @db_column(name = "chatroom_user_count")
    public int chatroom_user_count;//班级成员数

    @db_column(name = "news")
    public String news;//班级公共机构动态信息

    /**
     * JSON array text of {uid, img} objects mirroring imgs; it is filled by writeformat and parsed
     * back by readformat.
     */
    @db_column(name = "imgs_db")
    public String imgs_db;
    /**
     * Not annotated, so it is never stored directly; it stays null when the JSON had no "imgs"
     * array or an empty one.
     */
    public List<Imgs> imgs;//班级成员头像列表

    @db_column(name = "class_addr")
    public String class_addr;//教育群组地址
    @db_column(name = "topic")
    public String topic;//寄语
    @db_column(name = "create_date_db")
    public long create_date_db;//创建时间

    /**
     * These are the class_type values; getClassName gives only 1 and 2 their own branch, so 0, 3
     * and any other value follow the default naming rule.
     */
    public static final int BASE_TYPE_CLASS = 0;
    public static final int BASE_TYPE_CIRCLE = 1;
    public static final int BASE_TYPE_GROUP = 2;
    public static final int BASE_TYPE_STUDENT = 3;

    public BaseClass() {
    }

    public BaseClass(JSONObject item) {
        // A null item leaves every field at its default of 0 or null.
        if (item == null) return;
        class_id = item.optInt("class_id");
        class_type = item.optInt("class_type");
        // The isNull guards leave a string field null when its key is absent or JSON null, instead
        // of the placeholder text optString would return.
        if(!item.isNull("name")){
            name = item.optString("name");
        }
        if(!item.isNull("class_remark")){
            class_remark = item.optString("class_remark");
        }
        // If getDate returns null, setCreate_date stores 0, which getCreate_date later reports as
        // null.
        setCreate_date(StringFormatUtil.getDate(item.optString("create_date")));
        chatroom_user_count = item.optInt("chatroom_user_count");
        if(!item.isNull("creator_name")){
            creator_name = item.optString("creator_name");
        }
        if(!item.isNull("creator_tel")){
            creator_tel = item.optString("creator_tel");
        }
        if(!item.isNull("class_addr")){
            class_addr = item.optString("class_addr");
        }
        creator = item.optLong("creator");

        if(!item.isNull("news")){
            news = item.optString("news");
        }
        // A missing or empty array leaves imgs null rather than an empty list; each entry is
        // wrapped as an Imgs in order.
        JSONArray array = item.optJSONArray("imgs");
        if(array!=null&&array.length()>0){
            imgs = new ArrayList<>();
            for(int i = 0;i<array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                Imgs im = new Imgs(obj);
                imgs.add(im);
            }
        }
        if(!item.isNull("topic")){
            topic = item.optString("topic");
        }
        // Unlike the other ints, is_gag is assigned only when the key is present, so an absent key
        // keeps the current value.
        if (item.has("is_gag")) {
            is_gag = item.optInt("is_gag");
        }
    }

    private void setCreate_date(Date date) {
        if(date == null){
            create_date_db = 0;
        }else{
            create_date_db = date.getTime();
        }
    }

    /**
     * A stored 0 is read as "no date", so a real epoch-zero timestamp cannot be told apart from a
     * missing one.
     */
    public Date getCreate_date() {
        if(create_date_db == 0){
            return null;
        }
        return new Date(create_date_db);
    }

    /**
     * Always returns a new list, never null, with the img strings in list order; entries may be
     * null where an avatar had no image.
     */
    public List<String> getImgs(){
        List<String> list = new ArrayList<>();
        if(imgs!=null&&!imgs.isEmpty()){
            for(Imgs im :imgs){
                list.add(im.img);
            }
        }
        return list;
    }

    /**
     * A null or empty list gives imgs_db null, and so does any JSON failure, so the row is then
     * saved with no avatars.
     */
    public void writeformat() {
        if(imgs != null && !imgs.isEmpty()){
            try {
                JSONArray arr = new JSONArray();
                for (Imgs entry : imgs) {
                    JSONObject entryJson = new JSONObject();
                    entryJson.put("uid",entry.uid);
                    entryJson.put("img",entry.img);
                    arr.put(entryJson);
                }
                imgs_db = arr.toString();
            } catch (Exception e) {
                e.printStackTrace();
                imgs_db = null;
            }
        }else{
            imgs_db = null;
        }
    }

    /**
     * Empty, "null" or "NULL" text means no avatars: an existing list is cleared but stays
     * non-null. Otherwise imgs is replaced by a fresh list, and a parse failure sets it to null.
     */
    public void readformat() {
        if (TextUtils.isEmpty(imgs_db) ||
                imgs_db.equals("null") || imgs_db.equals("NULL")) {
            if (imgs != null) {
                imgs.clear();
            }
            return;
        }
        try {
            JSONArray arr = new JSONArray(imgs_db);
            imgs = new ArrayList<>();
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    imgs.add(new Imgs(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgs = null;
        }
    }

    /**
     * Type 1 prefers name, then class_remark; type 2 uses only class_remark. Any other type
     * combines both, e.g. name "Class 3" and remark "Math" give "Class 3(Math)". With no usable
     * text, every type falls back to the id, e.g. "42".
     */
    public String getClassName() {
        switch (class_type) {
            case BASE_TYPE_CIRCLE:
                if (!TextUtils.isEmpty(name)) return name;
                if (!TextUtils.isEmpty(class_remark)) return class_remark;
                break;
            case BASE_TYPE_GROUP:
                if (!TextUtils.isEmpty(class_remark)) return class_remark;
                break;
            default:
                if (!TextUtils.isEmpty(class_remark)) {
                    if (TextUtils.isEmpty(name)) return class_remark;
                    return name + "(" + class_remark + ")";
                }
                if (!TextUtils.isEmpty(name)) return name;
                break;
        }
        return String.valueOf(class_id);
    }
}
