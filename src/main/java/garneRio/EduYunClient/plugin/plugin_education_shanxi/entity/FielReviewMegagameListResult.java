/*
 * Fetches the list of competitions for a given type and parses it into megagame items, each with
 * its own list of entry types. getFielReviewMegagameListResult sends type through TcpClient and
 * hands the parsed result to OnResultListener. The constructors build the nested megagame and
 * SDEnum objects from the reply arrays.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class FielReviewMegagameListResult implements Serializable {
    public long res;
    public String reason;
    public List<megagame> megagameList = new ArrayList<>();

    /**
     * Unlike the other result classes here, this constructor has no null check, so object must not
     * be null.
     */
    public FielReviewMegagameListResult(JSONObject object){
        res = object.optLong("res");
        reason = object.optString("reason");

        JSONArray jsonArray = object.optJSONArray("megagameList");
        if(jsonArray != null){
            int length = jsonArray.length();
            for(int i=0 ; i<length ; i++){
                JSONObject temp = jsonArray.optJSONObject(i);
                // A non-object array element yields null from optJSONObject, and the megagame
                // constructor reads from it without a check.
                megagame ra = new megagame(temp);
                megagameList.add(ra);
            }
        }
    }

    /**
     * Inner class, so each instance is tied to the outer result; it is Serializable like the
     * outer class.
     */
    public class megagame implements Serializable {
        public int megagame_id;
        public String megagame_name;
        public List<SDEnum> competedtypelist = new ArrayList<>();
        public int show_competed_statues;

        public megagame(JSONObject object){
            megagame_id = object.optInt("megagame_id");
            megagame_name = object.optString("megagame_name");
            // Missing keys give 0 or an empty string; competedtypelist starts empty, so it is
            // never null even when the reply has no such array.
            show_competed_statues = object.optInt("show_competed_statues");

            JSONArray jsonArray = object.optJSONArray("competedtypelist");
            if(jsonArray != null){
                int length = jsonArray.length();
                for(int i=0 ; i<length ; i++){
                    JSONObject temp = jsonArray.optJSONObject(i);
                    SDEnum ra = new SDEnum(temp);
                    competedtypelist.add(ra);
                }
            }
        }
    }

    /**
     * megagame's competedtypelist uses this nested SDEnum, not the one in the bean package. It
     * keeps only id and name and needs a non-null object.
     */
    public class SDEnum implements Serializable {
        public long id;
        public String name;

        public SDEnum(JSONObject jso){
            id = jso.optLong("id");
            name = jso.optString("name");
        }
    }

    public static void getFielReviewMegagameListResult(final Context context, int type,
                                              final OnResultListener<FielReviewMegagameListResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
            TcpClient client = new TcpClient(context, 30, 16, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            FielReviewMegagameListResult listResult = new FielReviewMegagameListResult(obj);
                            // Success passes a null message; failure passes null with the raw
                            // reply; a reply that is not valid JSON gives no callback.
                            onResultListener.onResult(listResult,null);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        onResultListener.onResult(null,tcpResult.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
}
