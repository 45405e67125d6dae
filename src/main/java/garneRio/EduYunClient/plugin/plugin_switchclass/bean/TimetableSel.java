/*
 * Holds a selected timetable slot, a class hour plus a date, built from JSON or copied from a
 * ChoseTimeTable, and written back out by toJSON.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimetableSel implements Serializable {
   public int class_hour;
   public String date;

    public TimetableSel(JSONObject object){
        class_hour = object.optInt("class_hour");
        if(!object.isNull("date")){
            date=object.optString("date");
        }
    }

    public TimetableSel(ChoseTimeTable bean){
        class_hour = bean.class_hour;
        date = bean.date;
    }

    /**
     * date is written as an empty string when it is null or empty, so the key is always present.
     */
    public JSONObject toJSON()throws JSONException {
        JSONObject object = new JSONObject();
        object.put("class_hour",  class_hour);
        object.put("date", TextUtils.isEmpty(date)? "" : date);
        return object;
    }

}
