/*
 * Maps a grade row to a database table through annotations and converts lists of grades to and
 * from strings. getPhaseIDs(String) reads either a JSON array, whose items are objects with id and
 * name or bare ids, or a comma-separated id list. getPhaseIDs(List) writes the object form, so its
 * output parses back with names kept. getIds joins ids with commas, and getSelectIds keeps only
 * rows with a nonzero flag_select before handing them to getIds.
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
 * 年级(环节)，phase_id 为主键；flag_select 为筛选时是否选中，flag_publish 为发布时是否选中。
 */
@db_table(name = "PhaseID")
public class PhaseID {

    @db_primarykey
    @db_column(name = "phase_id")
    public int phase_id;

    @db_column(name = "phase_name")
    public String phase_name;

    @db_column(name = "flag_select")
    public int flag_select;

    @db_column(name = "flag_publish")
    public int flag_publish;

    /**
     * 解析保存的年级串：JSON数组，元素为 {"phase_id","phase_name"} 对象或单个id；
     * 也接受逗号分隔的id串。空串返回空列表。
     */
    public static List<PhaseID> getPhaseIDs(String phase_ids) {
        List<PhaseID> list = new ArrayList<>();
        // Null or empty input gives an empty list that can be added to, never null.
        if (TextUtils.isEmpty(phase_ids)) return list;
        String str = phase_ids.trim();
        // The JSON path is chosen only when the trimmed text starts with '['; any other text goes
        // to comma splitting.
        if (str.startsWith("[")) {
            try {
                // If the text is not a valid array, the constructor throws, the catch logs it, and
                // the method returns an empty list.
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    PhaseID phaseID = new PhaseID();
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        phaseID.phase_id = object.optInt("phase_id");
                        // Checking isNull first means a missing or JSON-null name stays a Java
                        // null instead of whatever string optString would return.
                        if (!object.isNull("phase_name"))
                            phaseID.phase_name = object.optString("phase_name");
                    } else {
                        // A non-object item is read as a number, so [3,"5",{"phase_id":7}] gives
                        // ids 3, 5 and 7, with no names on the first two.
                        phaseID.phase_id = array.optInt(i);
                    }
                    list.add(phaseID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // "1, 2,x" gives ids 1 and 2; "x" and empty pieces such as the one in "1,,2" fail
            // parseInt and are skipped.
            for (String id : str.split(",")) {
                try {
                    PhaseID phaseID = new PhaseID();
                    phaseID.phase_id = Integer.parseInt(id.trim());
                    list.add(phaseID);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 把年级列表存为JSON数组串（带名称，便于本地显示标签）
     */
    public static String getPhaseIDs(List<PhaseID> phaseIDs) {
        JSONArray array = new JSONArray();
        if (phaseIDs != null) {
            for (PhaseID phaseID : phaseIDs) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("phase_id", phaseID.phase_id);
                    // A null name is read back as null by the parser's isNull check.
                    object.put("phase_name", phaseID.phase_name);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null or empty list gives "[]".
        return array.toString();
    }

    /**
     * 逗号分隔的年级id串
     */
    public static String getIds(List<PhaseID> phaseIDs) {
        StringBuilder builder = new StringBuilder();
        if (phaseIDs != null) {
            for (PhaseID phaseID : phaseIDs) {
                // A comma goes only before later ids, so ids 3 and 5 give "3,5"; an empty list
                // gives "".
                if (builder.length() > 0) builder.append(',');
                builder.append(phaseID.phase_id);
            }
        }
        return builder.toString();
    }

    /**
     * 筛选中选中(flag_select != 0)的年级id，逗号分隔；没有选中时为空串
     */
    public static String getSelectIds(List<PhaseID> phaseIDs) {
        List<PhaseID> selected = new ArrayList<>();
        if (phaseIDs != null) {
            for (PhaseID phaseID : phaseIDs) {
                // Any nonzero flag counts as selected, and the original order is kept.
                if (phaseID.flag_select != 0) selected.add(phaseID);
            }
        }
        return getIds(selected);
    }
}
