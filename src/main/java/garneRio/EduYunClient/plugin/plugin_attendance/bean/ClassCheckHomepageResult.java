/*
 * Loads one page of class attendance rows for the main list. getClassCheckHomeResult sends the
 * filter and paging fields of a ClassCheckHomepageEntity as JSON through TcpClient. When the
 * matching reply has a positive res, the JSONObject constructor builds the header fields and one
 * ClassCheckHomepage per list element, and the result goes to the listener. Unlike the detail and
 * filter requests, res and reason are checked on the raw reply and are not kept on the result
 * object.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ClassCheckHomepageResult {
    public String att_name; //考勤名称
    public String att_time; // 考勤时间
    public int should_count;  //应签到人数
    public int class_hour;  //第几节课
    public List<ClassCheckHomepage> list; //签到列表

    public ClassCheckHomepageResult(JSONObject jsonObject) {
        att_name = jsonObject.optString("att_name");
        att_time = jsonObject.optString("att_time");
        should_count = jsonObject.optInt("should_count");
        class_hour = jsonObject.optInt("class_hour");

        // The list is created before the key is read, so it is empty, never null, when the reply
        // has no list array.
        list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // ClassCheckHomepage is an inner class, so each row is created with this result as
                // its enclosing instance and keeps a reference to it.
                ClassCheckHomepage data = new ClassCheckHomepage(jsonArray.optJSONObject(i));
                list.add(data);
            }
        }
    }

    /**
     * entity must be non-null. Besides the filter fields, the paging values last_order_id and
     * page_size are sent, and each returned row carries its own order_id.
     */
    public static void getClassCheckHomeResult(final Context context, final ClassCheckHomepageEntity entity, final OnNetRequestListener<ClassCheckHomepageResult> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", entity.uid);  //用户id
            jsonObject.put("school_id", entity.school_id);  //用户所属学校
            jsonObject.put("class_id", entity.class_id);   //班级id
            jsonObject.put("user_type", entity.user_type);  //用户身份
            jsonObject.put("date", entity.date);  //考勤日期
            jsonObject.put("classroom_ids", entity.classroom_ids);  //班级ids
            jsonObject.put("select_type", entity.select_type);  //考勤类型id
            jsonObject.put("class_hour", entity.class_hour);  //第几节课
            jsonObject.put("sign_type", entity.sign_type);  //课程类型id
            jsonObject.put("subject_ids", entity.subject_ids);  //科目id
            jsonObject.put("teacher_uids", entity.teacher_uids);   //老师id
            jsonObject.put("last_order_id", entity.last_order_id);   //最后一条数据的order_id
            jsonObject.put("page_size", entity.page_size);   //每页数据量

            // Command pair 21/87 addresses this request; the callback ignores replies with any
            // other pair.
            new TcpClient(context, (short) 21, (short) 87, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context tcpContext, TcpResult tcpResult) {
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 21 && tcpResult.getSubcommond() == 87) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                // A missing res reads as 0 and takes the failure branch, which
                                // passes the reply's reason to the listener.
                                int ret = jsonObject.optInt("res");
                                if (ret>0){
                                    // The result object is built only after success, so a failed
                                    // reply never produces one.
                                    ClassCheckHomepageResult homepageResult = new ClassCheckHomepageResult(jsonObject);
                                    listener.onRequest(homepageResult, null);
                                }else {
                                    listener.onRequest(null, jsonObject.optString("reason"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On transport failure, the raw content string becomes the error text.
                            listener.onRequest(null, tcpResult.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //班级签到列表
    public class ClassCheckHomepage {
        public long order_id; //order_id
        public String classroom_name; //班级名称
        public String att_name; // 考勤名称
        public String subject_name;  //科目名称
        public String teacher_name;  //老师姓名
        public int actual_count;  //出勤人数
        public int exception_count; //异常人数
        public int select_type;  //考勤类型
        public int is_adjust;  //是否调课
        public int sign_type; //课程类型
        public long teacher_uid;  //老师id
        /**
         * Kept as the reply's string and not parsed into a Date.
         */
        public String date; //后台接口返回日期
        public int class_hour; //第几节课

        public ClassCheckHomepage(JSONObject jsonObject) {
            order_id = jsonObject.optLong("order_id");
            classroom_name = jsonObject.optString("classroom_name");
            att_name = jsonObject.optString("att_name");
            subject_name = jsonObject.optString("subject_name");
            teacher_name = jsonObject.optString("teacher_name");
            actual_count = jsonObject.optInt("actual_count");
            exception_count = jsonObject.optInt("exception_count");
            select_type = jsonObject.optInt("select_type");
            is_adjust = jsonObject.optInt("is_adjust");
            sign_type = jsonObject.optInt("sign_type");
            // teacher_uid is read with optLong, so it keeps its full long range.
            teacher_uid = jsonObject.optLong("teacher_uid");
            date = jsonObject.optString("date");
            class_hour = jsonObject.optInt("class_hour");
        }
    }
}
