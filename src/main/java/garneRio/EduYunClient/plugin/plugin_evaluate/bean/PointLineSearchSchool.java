/*
 * Sends a point-line school search over TCP with main command 29 and SUB_POINT_LINE_SEARCH_SCHOOL,
 * then parses the reply into PointLineSearchSchool. getSearchSchool takes a request JSON already
 * built by the caller and sends its text unchanged. On success the reply becomes a list of
 * SearchSchool entries, passed to the listener with res and reason. On failure the listener gets
 * null, 0 and the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;

public class PointLineSearchSchool {

    PointLineSearchSchool(JSONObject object) {

        res = object.optLong("res");

        // reason stays null when the key is missing or JSON null, rather than taking an optString
        // default.
        if(!object.isNull("reason"))
            reason = object.optString("reason");
        JSONArray list_arr = object.optJSONArray("list");

        list = new ArrayList<>();
        // A reply without a list array leaves the list empty.
        if (list_arr != null) {
            for (int i = 0; i < list_arr.length(); i++) {
                JSONObject list_obj = list_arr.optJSONObject(i);
                SearchSchool searchSchool = new SearchSchool(list_obj);
                list.add(searchSchool);
            }
        }
    }

    public long res;
    public String reason;
    public List<SearchSchool> list;

    /**
     * Inner class, so entries are created through the enclosing result. order_id and id default to
     * 0 when absent, while name and img stay null.
     */
    public class SearchSchool{

        SearchSchool(JSONObject list_obj){

            order_id = list_obj.optInt("order_id");
            id = list_obj.optLong("id");
            if(!list_obj.isNull("name"))
                name = list_obj.optString("name");
            if(!list_obj.isNull("img"))
                img = list_obj.optString("img");
        }

        public int order_id;
        public long id;
        public String name;
        public String img;


    }

    public interface onSearchSchoolListener {
        void onSearchSchool(PointLineSearchSchool result, long res, String reason);
    }

    /**
     * The caller owns the request shape: no uid or identity fields are added here.
     */
    public static void getSearchSchool(final Context context, JSONObject object, final onSearchSchoolListener onResultListener) {


        final TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_POINT_LINE_SEARCH_SCHOOL, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result.getContent());

                        PointLineSearchSchool PointLineSearchSchool = new PointLineSearchSchool(object);
                        onResultListener.onSearchSchool(PointLineSearchSchool,PointLineSearchSchool.res, PointLineSearchSchool.reason);
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is printed, and the listener receives no
                        // call.
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onSearchSchool(null, 0, result.getContent());
                }
            }
        });
        client.start();
    }

}
