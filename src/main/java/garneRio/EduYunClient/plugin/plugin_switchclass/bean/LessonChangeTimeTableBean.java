/*
 * Requests and parses a lesson change timetable. getLessonChangeTimeTableBeanDate copies the
 * caller's identity and the fields of a SelectRequestData into one JSON request and sends it with
 * TcpClient. When res is positive, it builds a LessonChangeTimeTableBean for an OnResultListener.
 * The bean nests three levels: LessonChangeTimeTable rows per class hour, each holding
 * LessonChangeTable cells, each with classroom SDEnum options.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class LessonChangeTimeTableBean implements Serializable {

    /**
     * table and sep_weeks start as empty lists at declaration, so they are never null after
     * construction, even when the reply lacks those arrays.
     */
    public List<LessonChangeTimeTable> table = new ArrayList<>();    //本周
    public int op_status;        //不为0的时候，是提示消息，有提示消息时只有table会有数据，其它的参数按默认的来
    public int has_finish_button;//按钮权限
    public int has_sep_week;     //是否有分班周
    public int sep_week;    //当前周如果是分班周,返回对应的分班ID
    public String sep_weeks_now;    //当前分班的名称
    public List<SDEnum> sep_weeks = new ArrayList<>();//分班选择列表

    /**
     * js must not be null. Missing scalar keys fall back to 0 or the empty string through optInt
     * and optString.
     */
    public LessonChangeTimeTableBean(JSONObject js) {
        op_status = js.optInt("op_status");
        has_finish_button = js.optInt("has_finish_button");
        has_sep_week = js.optInt("has_sep_week");
        sep_week = js.optInt("sep_week");
        sep_weeks_now = js.optString("sep_weeks_now");

        // Rows and their cells keep the server's order, because each level is parsed by the nested
        // constructors in one pass.
        JSONArray array = js.optJSONArray("table");
        if (array != null) {
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject tableObject = array.optJSONObject(i);
                LessonChangeTimeTable timetable = new LessonChangeTimeTable(tableObject);
                table.add(timetable);
            }
        }
        array = js.optJSONArray("sep_weeks");
        if (array != null) {
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject sepWeeksObject = array.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(sepWeeksObject);
                sep_weeks.add(sdEnum);
            }
        }
    }


    /**
     * selectData must be non-null, and each of its listed fields is sent as is. request_type comes
     * from selectData.CHANGE_CLASS_TYPE, not from a method parameter.
     */
    public static void getLessonChangeTimeTableBeanDate(Context context, long uid, int school_id, int user_type, int class_id,
                                                        SelectRequestData selectData, final OnResultListener<LessonChangeTimeTableBean> resultListener) {

        JSONObject js = new JSONObject();
        try {
            js.put("uid", uid);
            js.put("school_id", school_id);
            js.put("user_type", user_type);
            js.put("class_id", class_id);
            js.put("request_type", selectData.CHANGE_CLASS_TYPE);
            js.put("table_num", selectData.table_num);
            js.put("request_id", selectData.request_id);

            js.put("begin_time", selectData.begin_time);
            js.put("original_id", selectData.original_id);
            js.put("sep_week", selectData.sep_week);
            js.put("moving_id", selectData.moving_id);
            js.put("study_id", selectData.study_id);
            js.put("teacher_uid", selectData.teacher_uid);
            js.put("date", selectData.date);
            js.put("class_hour", selectData.class_hour);

            TcpClient client = new TcpClient(context, 21, 100, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // res is read with optInt and widened to long. Any positive value
                            // counts as success; zero, a negative value or a missing key sends the
                            // reply's reason instead.
                            long res = object.optInt("res");
                            if (res > 0) {
                                 resultListener.onResult(new LessonChangeTimeTableBean(object), null);
                            } else {
                                 resultListener.onResult(null,  object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON reaches the listener as the fixed
                            // error text "json", not as the raw content.
                            resultListener.onResult(null, "json");
                        }
                    } else {
                        resultListener.onResult(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * One row of the grid: a class hour with its number, its display name and the cells for that
     * hour. list is always non-null and stays empty when the row has no list array.
     */
    public static class LessonChangeTimeTable implements Serializable {
        public int class_hour;
        public String class_hour_name;
        public List<LessonChangeTable> list;


        public LessonChangeTimeTable(JSONObject object) {
            list = new ArrayList<>();                     //设置从网络回来数据
            class_hour = object.optInt("class_hour");
            class_hour_name = object.optString("class_hour_name");

            JSONArray array = object.optJSONArray("list");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject tableObject = array.optJSONObject(i);
                    LessonChangeTable timetable = new LessonChangeTable(tableObject);
                    list.add(timetable);
                }
            }
        }
    }
    /**
     * One cell of the grid for a date and week. classrooms starts empty and grows only from the
     * cell's classrooms array.
     */
    public static class LessonChangeTable implements Serializable {
        public String date;
        public int week;
        public String class_name;
        public String show_name;
        public String show_mes;
        public String teacher;
        public String time;
        public List<SDEnum> classrooms = new ArrayList<>();
        public int can_chose;     //是否可选 0不可选 1可选
        public int study_id;
        public long teacher_uid;
        public int moving_id;

        LessonChangeTable(JSONObject jsonObject) {
            date = jsonObject.optString("date");
            week = jsonObject.optInt("week");
            class_name = jsonObject.optString("class_name");
            show_name = jsonObject.optString("show_name");
            show_mes = jsonObject.optString("show_mes");
            teacher = jsonObject.optString("teacher");
            time = jsonObject.optString("time");
            JSONArray array = jsonObject.optJSONArray("classrooms");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject classroomsObject = array.optJSONObject(i);
                    SDEnum classrooms = new SDEnum(classroomsObject);
                    this.classrooms.add(classrooms);
                }
            }
            // study_id, teacher_uid and moving_id use the same key names the request sends from
            // selectData. These fields, like can_chose, default to 0 when absent.
            can_chose = jsonObject.optInt("can_chose");
            study_id = jsonObject.optInt("study_id");
            teacher_uid = jsonObject.optLong("teacher_uid");
            moving_id = jsonObject.optInt("moving_id");
        }
    }
}
