/*
 * Searches for teachers that match a text within the current attendance filter and turns each hit
 * into a ClassCheckSearchTeacheEntity. getSearchTecher sends the filter fields plus the search
 * text txt from a ClassCheckHomepageEntity over TcpClient, then parses the matching reply. It
 * builds one entity per element of the reply's teachers array. On success the listener gets the
 * list and the reply's message string; on failure it gets null and an error text.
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

public class ClassCheckSearchTeacheEntity {
    /**
     * Filled from the reply key teacher_uid, not uid.
     */
    public long uid; //老师id
    public String name; //老师名称
    public int class_hour; //第几节课
    public String date; //后台接口返回日期
    public int has_data; //是否处理过考勤

    public ClassCheckSearchTeacheEntity() {
    }

    public ClassCheckSearchTeacheEntity(JSONObject jsonObject) {
        uid = jsonObject.optLong("teacher_uid");
        name = jsonObject.optString("name");
        class_hour = jsonObject.optInt("class_hour");
        date = jsonObject.optString("date");
        has_data = jsonObject.optInt("has_data");
    }

    //搜索老师
    public static void getSearchTecher(final Context context, final ClassCheckHomepageEntity entity, final OnNetRequestListener<List<ClassCheckSearchTeacheEntity>> listener) {

        // Sends the same fields as the filter request plus txt. A null txt or null ID string is
        // dropped from the request, because put removes a key whose value is null.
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
            jsonObject.put("txt", entity.txt);   //搜索老师

            // Command pair 21/89 addresses this request; replies with any other pair are ignored.
            new TcpClient(context, (short) 21, (short) 89, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context tcpContext, TcpResult tcpResult) {
                    // A null result ends the callback without a listener call.
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 21 && tcpResult.getSubcommond() == 89) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                // A missing res reads as 0 and selects the failure branch.
                                long ret = jsonObject.optLong("res");
                                if (ret>0){
                                    // A successful reply without "teachers" gives an empty list.
                                    JSONArray jsonArray = jsonObject.optJSONArray("teachers");
                                    List<ClassCheckSearchTeacheEntity> list = new ArrayList<>();
                                    for (int i=0;jsonArray != null && i<jsonArray.length();i++){
                                        JSONObject jb = jsonArray.optJSONObject(i);
                                        ClassCheckSearchTeacheEntity de = new ClassCheckSearchTeacheEntity(jb);
                                        list.add(de);
                                    }
                                    // On success this passes a second argument as well, the
                                    // reply's message. Unlike the other requests, a non-null
                                    // second argument here does not mean failure.
                                    listener.onRequest(list, jsonObject.optString("message"));
                                }else {
                                    listener.onRequest(null, jsonObject.optString("reason"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A transport failure passes the raw content string as the error text.
                            listener.onRequest(null, tcpResult.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
