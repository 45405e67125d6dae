/*
 * Sends an edit of a manual attendance report to the server over TCP and reports the outcome
 * through an OnNetRequestListener. The first editManualAtt joins the absent, leave and late
 * student lists into comma-separated uid strings. It passes them, with the report's other fields,
 * to the second overload. That overload builds the JSON request, adds the current user's uid and
 * parses the reply.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualStudent;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 考勤请求
 */
public class AttRequestUtils {
    /**
     * 修改手动考勤
     */
    public static void editManualAtt(Activity activity, AttendanceManualEditPreviewIntentData data, final OnNetRequestListener<Integer> listener) {
        // Each list becomes its uids joined by commas; for uids 5 and 9 the loop builds "5,9," and
        // the trailing comma is then removed to give "5,9".
        StringBuilder absent = new StringBuilder();
        // The size check keeps deleteCharAt from running on an empty builder, which would throw;
        // an empty list is sent as an empty string.
        if (data.absent_list.size() > 0) {
            for (ManualStudent manualStudent : data.absent_list) {
                absent.append(manualStudent.uid).append(',');
            }
            absent.deleteCharAt(absent.length() - 1);
        }
        StringBuilder leave = new StringBuilder();
        if (data.leave_list.size() > 0) {
            for (ManualStudent manualStudent : data.leave_list) {
                leave.append(manualStudent.uid).append(',');
            }
            leave.deleteCharAt(leave.length() - 1);
        }
        StringBuilder late = new StringBuilder();
        if (data.late_list.size() > 0) {
            for (ManualStudent manualStudent : data.late_list) {
                late.append(manualStudent.uid).append(',');
            }
            late.deleteCharAt(late.length() - 1);
        }
        editManualAtt(activity, data.mAttId, data.mReportName, absent.toString(), leave.toString(), late.toString(), data.mClassId, data.mRoomId, data.mReportDate, data.mOldReportId, listener);
    }

    public static void editManualAtt(Activity activity, int manual_attendance_id, String attendance_name, String absent_uids, String leave_uids,
                                      String late_uids, int class_id, int room_id, Date check_attendance_time, int manual_attendance_report_id,
                                      final OnNetRequestListener<Integer> listener) {
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("manual_attendance_id", manual_attendance_id);
            jobject.put("attendance_name", attendance_name);
            jobject.put("absent_uids", absent_uids);
            jobject.put("leave_uids", leave_uids);
            jobject.put("late_uids", late_uids);
            jobject.put("class_id", class_id);
            jobject.put("room_id", room_id);
            // The Date is sent as a formatted date-time string.
            jobject.put("check_attendance_time", StringFormatUtil.getDateTimeString(check_attendance_time));
            jobject.put("uid", BaseData.getInstance(activity).uid);
            jobject.put("manual_attendance_report_id", manual_attendance_report_id);
            // The JSON goes as the request content with command codes 21 and 31; the reply arrives
            // in onResult.
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 31, jobject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jobject = new JSONObject(tcpResult.getContent());
                            // A nonzero res counts as success and is handed to the listener as the
                            // result; zero or a missing res counts as failure.
                            int id = jobject.optInt("res", 0);
                            if (id != 0) {
                                listener.onRequest(id, "保存成功");
                            } else {
                                // Without a reason field the listener gets a fixed failure
                                // message; otherwise the server's reason text is passed on.
                                if (jobject.isNull("reason")) {
                                    listener.onRequest(null, "保存失败");
                                } else {
                                    listener.onRequest(null, jobject.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            // If the reply is not valid JSON the listener is never called.
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the result's content is passed as the message
                        // with a null result.
                        listener.onRequest(null, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, nothing is sent and the listener is not called.
            e.printStackTrace();
        }
    }
}
