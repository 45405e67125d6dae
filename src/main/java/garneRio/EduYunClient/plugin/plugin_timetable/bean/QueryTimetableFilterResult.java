/*
 * Fetches timetable filter options through TcpClient and parses them into four parallel slots.
 * Each slot is a selected enum id, its display name and a list of SDEnum choices.
 * getQueryTimetableFilter sends a JSON body that the caller builds. On a successful reply it runs
 * the JSON constructor and passes the result and its reason to an OnNetRequestListener. On failure
 * it passes null and the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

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
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class QueryTimetableFilterResult implements Serializable {
    public long res;
    public String reason;
    public int enum_one;
    public String enum_one_name;
    public List<SDEnum> list_one;
    public int enum_two;
    public String enum_two_name;
    public List<SDEnum> list_two;
    public int enum_three;
    public String enum_three_name;
    public List<SDEnum> list_three;
    public int enum_four;
    public String enum_four_name;
    public List<SDEnum> list_four;

    /**
     * Reads slots one to four in the same order and the same way, so adding a slot means copying
     * one block and its three keys. Unlike MyTimetableResult, the lists are created here.
     */
    public QueryTimetableFilterResult(JSONObject result) {
        res = result.optLong("res");
        reason = result.optString("reason");
        enum_one = result.optInt("enum_one");
        // isNull is true for a missing key and for an explicit JSON null. In both cases the name
        // stays null instead of taking whatever text optString would return.
        if(!result.isNull("enum_one_name")) {
            enum_one_name = result.optString("enum_one_name");
        }
        JSONArray jsonArray = result.optJSONArray("list_one");
        // The list is created before the null check, so an absent or non-array list_one still
        // gives an empty list, not null.
        list_one = new ArrayList();
        if(jsonArray != null){
            for(int i = 0;i < jsonArray.length();i ++){
                SDEnum sdEnum = new SDEnum(jsonArray.optJSONObject(i));
                list_one.add(sdEnum);
            }
        }
        enum_two = result.optInt("enum_two");
        if(!result.isNull("enum_two_name")) {
            enum_two_name = result.optString("enum_two_name");
        }
        JSONArray jsonArray1 = result.optJSONArray("list_two");
        list_two = new ArrayList();
        if(jsonArray1 != null){
            for(int i = 0;i < jsonArray1.length();i ++){
                SDEnum sdEnum1 = new SDEnum(jsonArray1.optJSONObject(i));
                list_two.add(sdEnum1);
            }
        }
        enum_three = result.optInt("enum_three");
        if(!result.isNull("enum_three_name")) {
            enum_three_name = result.optString("enum_three_name");
        }
        JSONArray jsonArray2 = result.optJSONArray("list_three");
        list_three = new ArrayList();
        if(jsonArray2 != null){
            for(int i = 0;i < jsonArray2.length();i ++){
                SDEnum sdEnum2 = new SDEnum(jsonArray2.optJSONObject(i));
                list_three.add(sdEnum2);
            }
        }
        enum_four = result.optInt("enum_four");
        if(!result.isNull("enum_four_name")) {
            enum_four_name = result.optString("enum_four_name");
        }
        JSONArray jsonArray3 = result.optJSONArray("list_four");
        list_four = new ArrayList();
        if(jsonArray3 != null){
            for(int i = 0;i < jsonArray3.length();i ++){
                SDEnum sdEnum3 = new SDEnum(jsonArray3.optJSONObject(i));
                list_four.add(sdEnum3);
            }
        }
    }
    /**
     * Leaves all four lists and names null and every number 0, so callers must fill them before
     * reading.
     */
    public QueryTimetableFilterResult(){

    }

    /**
     * The caller's JSON object is sent as it is, so its keys must match what the server expects
     * for SUB_QUERY_TIMETABLE_FILTER.
     */
    public static void getQueryTimetableFilter(Context context, JSONObject jsonObject, final OnNetRequestListener<QueryTimetableFilterResult> onResultListener){
        new TcpClient(context, 29, Sub_Evaluation.SUB_QUERY_TIMETABLE_FILTER, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    // A reply that is not valid JSON is only printed, and onRequest is not called
                    // for it.
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        QueryTimetableFilterResult termResult = new QueryTimetableFilterResult(jsonObject);
                        onResultListener.onRequest(termResult, termResult.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the listener gets null and the raw content as the reason, so it
                    // must null-check the result.
                    onResultListener.onRequest(null, result.getContent());
                }
            }
        }).start();
    }

}
