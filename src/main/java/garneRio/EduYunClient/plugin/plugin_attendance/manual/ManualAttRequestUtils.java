/*
 * Static helpers that build JSON requests and send them through the host interface's startTcp.
 * Results come back either through an onRequestObjectListener or as a shown message.
 * getStudentAttList and getManualDetails both delegate to getManualAttDetails and differ only in
 * the ids they pass: the student list sends record id 0 with the child uid, and the details call
 * sends attTypeId with uid_child 0. Successful list and statistics responses are parsed into
 * ManualAttHomeResult, and listeners get either a result with a null error or a null result with
 * an error text.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class ManualAttRequestUtils {

    /**
     * Does nothing when listener is null. Sends the identity's ids plus attId as report_id. A
     * failed reply passes its content as the error, and a request that cannot be built reports
     * "json". A reply that fails to parse is only logged and does not call the listener.
     */
    public static void getManualAttStatistics(Activity activity, IdentityBean mIdentity, int attId,final onRequestObjectListener<ManualAttHomeResult> listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("user_type", mIdentity.user_type);
            object.put("school_id", mIdentity.school_id);
            object.put("class_id", mIdentity.class_id);
            object.put("uid_child", mIdentity.uid_child);
            object.put("report_id", attId);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 27, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context activity, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            ManualAttHomeResult r = new ManualAttHomeResult(json);
                            listener.onRequestObject(r, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequestObject(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRequestObject(null, "json");
        }
    }

    public static void getStudentAttList(Activity activity, AttendanceManualStuIntentData mData, Date mSelectedDate, onRequestObjectListener<ManualAttHomeResult> listener) {
        // Student list: manual_attendance_id 0 and the child uid from the intent data, for the
        // chosen date.
        getManualAttDetails(activity,BaseData.getInstance(activity).uid,mData.user_type,0,mData.school_id,mData.class_id,mData.room_id,mData.uid_child ,mSelectedDate, listener);
    }

    public static void getManualDetails(Activity activity, AttendanceManualStatisticsIntentData mData, onRequestObjectListener<ManualAttHomeResult> listener) {
        // Details for one attendance type: attTypeId is sent, uid_child is 0, and the date comes
        // from the statistics intent data.
        getManualAttDetails(activity,BaseData.getInstance(activity).uid,mData.user_type,mData.attTypeId,mData.user_schoolid,mData.class_id,mData.room_id,0,mData.mDate, listener);
    }

    /**
     * Shared builder for both list requests. It does nothing when listener is null, and the
     * listener always receives either a parsed result or an error text.
     */
    private static void getManualAttDetails(Activity activity, long uid, int user_type, int attTypeId, int school_id, int class_id, int room_id, long uid_child, Date mSelectedDate, final onRequestObjectListener<ManualAttHomeResult> listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("manual_attendance_id", attTypeId);

            object.put("uid", uid);
            object.put("user_type", user_type);
            object.put("school_id", school_id);
            object.put("class_id", class_id);
            object.put("uid_child", uid_child);
            object.put("room_id", room_id);
            String date = StringFormatUtil.getDateString(mSelectedDate);
            // An empty formatted date is sent as an empty string.
            object.put("check_attendance_time", TextUtils.isEmpty(date) ? "" : date);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 28, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context activity, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            ManualAttHomeResult r = new ManualAttHomeResult(json);
                            listener.onRequestObject(r, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A successful reply that cannot be parsed reports "result-json",
                            // which lets callers tell it apart from a request-building failure
                            // ("json").
                            listener.onRequestObject(null, "result-json");
                        }
                    } else {
                        listener.onRequestObject(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRequestObject(null, "json");
        }
    }

    /**
     * Sends the record's message to the parent (g_uid) about the record's uid, using the current
     * identity's class and school. There is no listener; the outcome is shown as a message, and a
     * null record sends nothing.
     */
    public static void attManualPush(Activity activity, MAttStudent att) {
        if(att == null){
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("uid", BaseData.getInstance(activity).uid);
            request.put("message", att.message);
            request.put("g_uid", att.genearch_uid);
            HostInterfaceImpl mHostInterface = HostImpl.getHostInterface(activity);
            IdentityBean identity = BaseData.getInstance(activity).getIdentity();
            request.put("class_id", identity.class_id);
            request.put("school_id", identity.school_id);
            request.put("c_uid", att.uid);

            mHostInterface.startTcp(activity, 21, 34, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            String message;
                            // A non-null reason from the server is shown as is. Otherwise res 1
                            // shows the success text and any other value shows the failure text.
                            if (json.isNull("reason")) {
                                if (res == 1) {
                                    message = "push推送成功";
                                } else {
                                    message = "push推送失败";
                                }
                            } else {
                                message = json.optString("reason");
                            }
                            HostImpl.getHostInterface(context).showMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
