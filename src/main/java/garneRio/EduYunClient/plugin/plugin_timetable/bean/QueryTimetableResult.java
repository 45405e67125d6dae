/*
 * Runs a timetable query through TcpClient and parses the reply's list array into QueryItem rows.
 * Each row names a user and the class, school, time, term and f_or_b values of one timetable.
 * getTimeTableData sends the caller's JSON body and reports through its own
 * onTimeTableDataListener. Unlike the other result beans, that listener also receives the numeric
 * res code.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;

public class QueryTimetableResult implements Serializable {
    public long res;
    public String reason;
    public List<QueryItem> list;

    /**
     * Package-private, so only code in this package builds it from JSON. list is always created,
     * so a missing array gives an empty list.
     */
    QueryTimetableResult(JSONObject result){
        res = result.optLong("res");
        reason = result.optString("reason");
        JSONArray jsonArray = result.optJSONArray("list");
        list = new ArrayList();
        if(jsonArray != null){
            for(int i = 0;i < jsonArray.length();i ++){
                QueryItem queryItem = new QueryItem(jsonArray.optJSONObject(i));
                list.add(queryItem);
            }
        }
    }

    public static void getTimeTableData(Context context, JSONObject jsonObject, final onTimeTableDataListener onResultListener){
        new TcpClient(context, 29, Sub_Evaluation.SUB_QUERY_TIMETABLE, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()){
                    try {
                        JSONObject jsonObject=new JSONObject(result.getContent());
                        QueryTimetableResult myTimetableResult=new QueryTimetableResult(jsonObject);
                        // res and reason are passed separately as well as inside the object, so
                        // listeners can branch on res without unpacking the result.
                        onResultListener.onTimeTableData(myTimetableResult, myTimetableResult.res, myTimetableResult.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // On transport failure res is reported as 0 without coming from the server, so
                    // a listener should check the result for null.
                    onResultListener.onTimeTableData(null, 0, result.getContent());
                }
            }
        }).start();
    }
    public interface onTimeTableDataListener{
        void onTimeTableData(QueryTimetableResult queryTimetableResult, long res, String reason);
    }
    /**
     * Non-static inner class, so each QueryItem holds a reference to its enclosing
     * QueryTimetableResult, and serializing an item also serializes that outer object.
     */
    public class QueryItem implements Serializable{
        public int order_id;
        public String show;
        public long uid;
        public int user_type;
        public int class_id;
        public int school_id;
        public int time_id;
        public int term_id;
        public int f_or_b;
        public String name;

        /**
         * Missing keys give 0 for numbers and an empty string for show and name.
         */
        QueryItem(JSONObject object){
            order_id = object.optInt("order_id");
            show = object.optString("show");
            uid = object.optLong("uid");
            user_type = object.optInt("user_type");
            class_id = object.optInt("class_id");
            school_id = object.optInt("school_id");
            time_id = object.optInt("time_id");
            term_id = object.optInt("term_id");
            f_or_b = object.optInt("f_or_b");
            name = object.optString("name");
        }
    }
}
