/*
 * Static helpers that map a numeric field code to one value of a row and run the edit cycle on it.
 * Codes 1, 4 and 7 pick m; 2, 5 and 8 pick c; 3, 6 and 9 pick n; 10 to 15 pick the extra fields
 * that only others rows have. The _e field holds the user's edit and the plain field the last
 * value the server accepted. getTableValue reads the edit and isTableValueChange compares the two.
 * csUpload sends the edit, then commits it with setTableValue or drops it with resetTableValue.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;

public class CSUtils {
    /**
     * Returns the edited (_e) value. An unknown code, or a code from 10 to 15 on a row that is not
     * an others row, gives an empty string.
     */
    public static String getTableValue(CSDetailTable table,int type){
        switch (type){
            default:
                break;
            case 1:
            case 4:
            case 7:
                return table.m_e;
            case 2:
            case 5:
            case 8:
                return table.c_e;
            case 3:
            case 6:
            case 9:
                return table.n_e;
        }
        // Reached only for codes outside 1 to 9, so the extra fields are checked only after the
        // shared ones are ruled out.
        if (table instanceof CSDetailOtherTable){
            CSDetailOtherTable table_o=(CSDetailOtherTable)table;
            switch (type){
                default:
                    break;
                case 10:
                    return table_o.test_time_e;
                case 11:
                    return table_o.second_course_e;
                case 12:
                    return table_o.overtimer_e;
                case 13:
                    return table_o.substitute_e;
                case 14:
                    return table_o.leave_e;
                case 15:
                    return table_o.remark_e;
            }
        }
        return "";
    }

    /**
     * Writes the committed field, not the _e copy. csUpload calls this once the server accepts the
     * value, so both fields then match and the field reads as unchanged. Unknown codes are
     * ignored.
     */
    public static void setTableValue(CSDetailTable table,int type,String value){
        switch (type){
            default:
                break;
            case 1:
            case 4:
            case 7:
                table.m=value;
                break;
            case 2:
            case 5:
            case 8:
                table.c=value;
                break;
            case 3:
            case 6:
            case 9:
                table.n=value;
                break;
        }
        if (table instanceof CSDetailOtherTable){
            CSDetailOtherTable table_o=(CSDetailOtherTable)table;
            switch (type){
                default:
                    break;
                case 10:
                    table_o.test_time=value;
                    break;
                case 11:
                    table_o.second_course=value;
                    break;
                case 12:
                    table_o.overtimer=value;
                    break;
                case 13:
                    table_o.substitute=value;
                    break;
                case 14:
                    table_o.leave=value;
                    break;
                case 15:
                    table_o.remark=value;
                    break;
            }
        }
    }

    /**
     * Discards an edit by copying the committed value back into the _e field, so the row again
     * holds what the server last accepted.
     */
    public static void resetTableValue(CSDetailTable table,int type){
        switch (type){
            default:
                break;
            case 1:
            case 4:
            case 7:
                table.m_e=table.m;
                break;
            case 2:
            case 5:
            case 8:
                table.c_e=table.c;
                break;
            case 3:
            case 6:
            case 9:
                table.n_e=table.n;
                break;
        }
        if (table instanceof CSDetailOtherTable){
            CSDetailOtherTable table_o=(CSDetailOtherTable)table;
            switch (type){
                default:
                    break;
                case 10:
                    table_o.test_time_e=table_o.test_time;
                    break;
                case 11:
                    table_o.second_course_e=table_o.second_course;
                    break;
                case 12:
                    table_o.overtimer_e=table_o.overtimer;
                    break;
                case 13:
                    table_o.substitute_e=table_o.substitute;
                    break;
                case 14:
                    table_o.leave_e=table_o.leave;
                    break;
                case 15:
                    table_o.remark_e=table_o.remark;
                    break;
            }
        }
    }

    /**
     * True when the edit differs from the committed value for the given code. Unknown codes, and
     * extra-field codes on a base row, give false.
     */
    public static boolean isTableValueChange(CSDetailTable table,int type){
        switch (type){
            default:
                break;
            case 1:
            case 4:
            case 7:
                return isValueChange(table.m_e,table.m);
            case 2:
            case 5:
            case 8:
                return isValueChange(table.c_e,table.c);
            case 3:
            case 6:
            case 9:
                return isValueChange(table.n_e,table.n);
        }
        if (table instanceof CSDetailOtherTable){
            CSDetailOtherTable table_o=(CSDetailOtherTable)table;
            switch (type){
                default:
                    break;
                case 10:
                    return isValueChange(table_o.test_time_e,table_o.test_time);
                case 11:
                    return isValueChange(table_o.second_course_e,table_o.second_course);
                case 12:
                    return isValueChange(table_o.overtimer_e,table_o.overtimer);
                case 13:
                    return isValueChange(table_o.substitute_e,table_o.substitute);
                case 14:
                    return isValueChange(table_o.leave_e,table_o.leave);
                case 15:
                    return isValueChange(table_o.remark_e,table_o.remark);
            }
        }
        return false;
    }

    /**
     * Empty and null count as equal: when value_e is empty, a change is reported only if value is
     * non-empty. Examples: "" against null gives false, "3" against "3" false, "3" against "4"
     * true, "3" against null true.
     */
    private static boolean isValueChange(String value_e,String value){
        if (TextUtils.isEmpty(value_e)){
            return !TextUtils.isEmpty(value);
        }
        return !value_e.equals(value);
    }

    /**
     * Sends one field's edited value for one row and settles the row with the reply. If a listener
     * is given, it is called on the main thread with null when the server accepted the value and
     * with the row otherwise. It also receives the server's reason or the raw reply text. If
     * building the request throws a JSONException, the listener is never called.
     */
    public static void csUpload(final Context context,final int type, final CSDetailTable table,final onRequestObjectListener<CSDetailTable> listener){
        try {
            IdentityBean identityBean=BaseData.getInstance(context).getIdentity();
            JSONObject json=new JSONObject();
            json.put("uid",identityBean.uid);
            json.put("school_id",identityBean.school_id);
            json.put("user_type",identityBean.user_type);
            json.put("class_id",identityBean.class_id);
            json.put("id",table.id);
            json.put("type",type);
            json.put("phase_id",table.phase_id);
            // The value is captured here, so the value committed on success is the one that was
            // sent, even if the _e field changes while the request is in flight.
            final String value=getTableValue(table,type);
            json.put("value",value);
            HostImpl.getHostInterface(context).startTcp(4, 63, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    // The reply is handled on the main looper, so the row updates and the listener
                    // callback run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String content=result.getContent();
                            boolean operateResult=false;
                            String str_message="";
                            if (result.isSuccessed()){
                                try{
                                    JSONObject object=new JSONObject(content);
                                    int res=object.optInt("res");
                                    str_message=object.optString("reason");
                                    // A positive res means the value was accepted and becomes the
                                    // committed one. Any other res drops the edit.
                                    if (res>0){
                                        operateResult=true;
                                        CSUtils.setTableValue(table,type,value);
                                    }else {
                                        CSUtils.resetTableValue(table,type);
                                    }
                                } catch (Exception e) {
                                    // An unparsable reply is treated as a failure: the edit is
                                    // reverted and the raw content becomes the message.
                                    e.printStackTrace();
                                    CSUtils.resetTableValue(table,type);
                                    operateResult=false;
                                    str_message=content;
                                }
                            }else {
                                CSUtils.resetTableValue(table,type);
                                operateResult=false;
                                str_message=content;
                            }
                            if (listener!=null) {
                                // Passing the row only on failure lets the caller tell failure
                                // from success and know which row was reverted.
                                listener.onRequestObject(operateResult ? null : table, str_message);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
