/*
 * Loads, for one competition, the list of entry types and the cities with their counties, so a
 * form can offer type and location choices. getFielReviewGetTypeAndAddressList sends megagame_id
 * through TcpClient and passes the parsed reply to OnResultListener. The JSON constructor fills
 * competed_type with SDEnum items and city_list with inner city objects, and each city builds its
 * own county list.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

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
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class FielReviewGetTypeAndAddressListResult implements Serializable {

    public long res;
    public String reason;
    public List<SDEnum> competed_type;
    public List<city> city_list;

    public FielReviewGetTypeAndAddressListResult(){

    }

    /**
     * Both lists are created only when json is not null; after a null argument or the no-argument
     * constructor they stay null, so callers must check them before iterating.
     */
    public FielReviewGetTypeAndAddressListResult(JSONObject json){
        if(json != null){
            competed_type = new ArrayList<>();
            city_list = new ArrayList<>();
            res = json.optLong("res");
            reason = json.optString("reason");

            JSONArray master_type_list = json.optJSONArray("competed_type");

            if(master_type_list != null){
                int length = master_type_list.length();
                for (int i = 0;i < length; i++){
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is handed to SDEnum unchanged.
                    JSONObject temp = master_type_list.optJSONObject(i);
                    SDEnum d = new SDEnum(temp);
                    competed_type.add(d);
                }
            }

            JSONArray city_list_array = json.optJSONArray("city_list");
            if(city_list_array != null){
                int length = city_list_array.length();
                for (int i = 0; i < length; i++){
                    JSONObject temp = city_list_array.optJSONObject(i);
                    city city = new city(temp);
                    city_list.add(city);
                }
            }
        }
    }

    public static void getFielReviewGetTypeAndAddressList(final Context context, final int megagame_id,final OnResultListener<FielReviewGetTypeAndAddressListResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("megagame_id",megagame_id);
            TcpClient client = new TcpClient(context, 30, 12, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            // Success gives the parsed result and a null string; failure gives
                            // null and the raw reply; text that does not parse as JSON gives no
                            // callback.
                            onResultListener.onResult(new FielReviewGetTypeAndAddressListResult(obj),null);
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

    /**
     * Declared inner rather than static, so each city holds a reference to the enclosing result
     * and can only be created through one; its JSON constructor is package-private.
     */
    public class city implements Serializable{
        public long city_id;
        public String city_name;
        public List<county> county_list;

        public city(){

        }

        /**
         * A null object leaves city_id 0, city_name null and county_list null. A non-object
         * element in county_list becomes a county with id 0 and a null name, because county
         * accepts null.
         */
        city(JSONObject jso){
            if(jso != null){
                county_list = new ArrayList<>();
                city_id = jso.optLong("city_id");
                city_name = jso.optString("city_name");

                JSONArray county_list_array = jso.optJSONArray("county_list");
                if(county_list_array != null){
                    int length = county_list_array.length();
                    for (int i = 0; i < length; i++){
                        JSONObject temp = county_list_array.optJSONObject(i);
                        county city = new county(temp);
                        county_list.add(city);
                    }
                }
            }
        }
    }

    public class county implements Serializable{
        public long county_id;
        public String county_name;

        county(JSONObject jso){
            if(jso != null){
                county_id = jso.optLong("county_id");
                county_name = jso.optString("county_name");
            }
        }
    }
}
