/*
 * Holds one chosen timetable cell: its moving, study, teacher, date, class hour and classroom ids.
 * It is built either from a grid cell or from JSON, and toJson writes it back under the same keys.
 * A JSON round trip keeps every field except a null date, which comes back as an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;

public  class ChoseTimeTable implements Serializable{
        public int moving_id;
        public int study_id;
        public long teacher_uid;
        public String date;
        public int class_hour;
        public int classroom_id;

        public ChoseTimeTable(){}

        /**
         * class_hour comes from the row entry and the other ids from the cell; without a
         * classroom, classroom_id stays 0.
         */
        public ChoseTimeTable(LessonChangeTimeTableBean.LessonChangeTimeTable list, LessonChangeTimeTableBean.LessonChangeTable choseSubject, SDEnum choseClassroom) {
            this.class_hour = list.class_hour;
            if(choseClassroom != null){
                this.classroom_id = (int) choseClassroom.id;
            }
            this.date = choseSubject.date;
            this.moving_id = choseSubject.moving_id;
            this.study_id = choseSubject.study_id;
            this.teacher_uid = choseSubject.teacher_uid;
        }

        /**
         * Missing numeric keys read as 0, and date stays null when the key is absent or JSON null.
         */
        public ChoseTimeTable(JSONObject json) {
            this.moving_id = json.optInt("moving_id");
            this.study_id = json.optInt("study_id");
            this.teacher_uid = json.optLong("teacher_uid");
            if (!json.isNull("date")) {
                this.date = json.optString("date");
            }
            this.class_hour = json.optInt("class_hour");
            this.classroom_id = json.optInt("classroom_id");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("moving_id", moving_id);
            json.put("study_id", study_id);
            json.put("teacher_uid", teacher_uid);
            // A null or empty date is written as an empty string, so the date key is always
            // present.
            json.put("date", TextUtils.isEmpty(date)?"":date);
            json.put("class_hour", class_hour);
            json.put("classroom_id", classroom_id);
            return json;
        }
    }
