/*
 * Serializable teacher-selection parameters, built empty, from a LessonChangeApplyDetail, or by
 * copying another instance, and written into a JSON object by putJSON. Each ChoseTimeTable in the
 * detail's original list becomes a TimetableSel, and putJSON emits those entries as a JSON array
 * alongside the scalar ids.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.TimetableSel;

public class SelectTeacherIntentData implements Serializable {
    public final ArrayList<TimetableSel> sel_timetable = new ArrayList<>();
    public int grade_id;
    public int study_id;
    public int now_study_id;
    public long id;
    public int last;

    public SelectTeacherIntentData() {
    }

    /**
     * grade_id and study_id are not set here and stay 0.
     */
    public SelectTeacherIntentData(LessonChangeApplyDetail bean) {
        now_study_id = bean.now_study_id;
        last = bean.last;
        id = bean.now_teacher_uid;
        if (bean.original != null) {
            for (ChoseTimeTable choseTimeTable : bean.original) {
                sel_timetable.add(new TimetableSel(choseTimeTable));
            }
        }
    }

    /**
     * The list entries are shared by reference with the source; id is not copied and stays 0.
     */
    public SelectTeacherIntentData(SelectTeacherIntentData data) {
        sel_timetable.addAll(data.sel_timetable);
        grade_id = data.grade_id;
        study_id = data.study_id;
        now_study_id = data.now_study_id;
        last = data.last;
    }

    /**
     * id is not written, and a JSONException from any put passes to the caller.
     */
    public void putJSON(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (TimetableSel sel : sel_timetable) {
            jsonArray.put(sel.toJSON());
        }
        jsonObject.put("sel_timetable", jsonArray);
        jsonObject.put("grade_id", grade_id);
        jsonObject.put("study_id", study_id);
        jsonObject.put("now_study_id", now_study_id);
        jsonObject.put("last", last);
    }
}
