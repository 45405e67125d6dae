/*
 * Maps a media type row to a database table through annotations and converts lists of types to and
 * from strings. getTypeIDs(String) accepts a JSON array of {type_id, type_name} objects or bare
 * ids, or a comma-separated id list. getTypeIDs(List) writes the object form, which the parser
 * reads back with names. getIds joins ids with commas, and getSelectIds filters on flag_select
 * before calling getIds.
 */
package garneRio.EduYunClient.support.bean.show;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 视听类型，type_id 为主键；flag_select 为筛选时是否选中，flag_publish 为发布时是否选中。
 */
@db_table(name = "TypeID")
public class TypeID {

    @db_primarykey
    @db_column(name = "type_id")
    public int type_id;

    @db_column(name = "type_name")
    public String type_name;

    @db_column(name = "flag_select")
    public int flag_select;

    @db_column(name = "flag_publish")
    public int flag_publish;

    /**
     * 解析保存的类型串：JSON数组，元素为 {"type_id","type_name"} 对象或单个id；
     * 也接受逗号分隔的id串。空串返回空列表。
     */
    public static List<TypeID> getTypeIDs(String type_ids) {
        List<TypeID> list = new ArrayList<>();
        // Null or empty input returns an empty list, never null.
        if (TextUtils.isEmpty(type_ids)) return list;
        String str = type_ids.trim();
        // Only a leading '[' after trimming selects JSON parsing.
        if (str.startsWith("[")) {
            try {
                // An invalid array throws here; the exception is logged and the list comes back
                // empty.
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    TypeID typeID = new TypeID();
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        typeID.type_id = object.optInt("type_id");
                        // A missing or null type_name leaves type_name as Java null.
                        if (!object.isNull("type_name"))
                            typeID.type_name = object.optString("type_name");
                    } else {
                        // Bare items are coerced by optInt, so [2,"4"] gives ids 2 and 4 with null
                        // names.
                        typeID.type_id = array.optInt(i);
                    }
                    list.add(typeID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // "2,x,4" gives ids 2 and 4; pieces that fail to parse are logged and dropped.
            for (String id : str.split(",")) {
                try {
                    TypeID typeID = new TypeID();
                    typeID.type_id = Integer.parseInt(id.trim());
                    list.add(typeID);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 把类型列表存为JSON数组串（带名称，便于本地显示标签）
     */
    public static String getTypeIDs(List<TypeID> typeIDs) {
        JSONArray array = new JSONArray();
        if (typeIDs != null) {
            for (TypeID typeID : typeIDs) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("type_id", typeID.type_id);
                    object.put("type_name", typeID.type_name);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null list gives "[]".
        return array.toString();
    }

    /**
     * 逗号分隔的类型id串
     */
    public static String getIds(List<TypeID> typeIDs) {
        StringBuilder builder = new StringBuilder();
        if (typeIDs != null) {
            for (TypeID typeID : typeIDs) {
                // The separator is added only after the first id, so ids 2 and 4 give "2,4".
                if (builder.length() > 0) builder.append(',');
                builder.append(typeID.type_id);
            }
        }
        return builder.toString();
    }

    /**
     * 筛选中选中(flag_select != 0)的类型id，逗号分隔；没有选中时为空串
     */
    public static String getSelectIds(List<TypeID> typeIDs) {
        List<TypeID> selected = new ArrayList<>();
        if (typeIDs != null) {
            for (TypeID typeID : typeIDs) {
                // Any nonzero flag_select selects a type, and the list order is kept.
                if (typeID.flag_select != 0) selected.add(typeID);
            }
        }
        return getIds(selected);
    }
}
