/*
 * Requests key codes from the server over TcpClient and turns the reply into a list of KeyCodes.
 * getKeyCode sends key_code, func_id and movies_type as JSON. On success it builds a
 * KeyCodesEntity from the reply's "key_list" array for the listener, and on failure it passes null
 * with the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.app.Activity;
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

public class KeyCodesEntity {

    public KeyCodesEntity(JSONObject object){
        JSONArray array= object.optJSONArray("key_list");
        key_list=new ArrayList<>();
        // A missing "key_list" leaves key_list empty, not null.
        if (array != null){
            for (int i = 0;i < array.length();i++){
                key_list.add(new KeyCodes(array.optJSONObject(i)));
            }
        }
    }
    public List<KeyCodes> key_list;

    public static void getKeyCode(Activity activity, String keyCode, int func_id, int movies_type, final OnNetRequestListener<KeyCodesEntity> listener){
        JSONObject object=new JSONObject();
        try {
            object.put("key_code",keyCode);
            object.put("func_id",func_id);
            object.put("movies_type",movies_type);
            new TcpClient(activity, 30, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result returns without calling the listener, so the caller gets no
                    // callback.
                    if(result  == null){
                       return;
                    }
                    if(result.isSuccessed()){
                        JSONObject jsonObject = null;
                        try {
                            // If the reply is not valid JSON, the exception is only printed and
                            // the listener is not called.
                            jsonObject = new JSONObject(result.getContent().toString());
                            listener.onRequest(new KeyCodesEntity(jsonObject),null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On failure the reply content is passed as the second argument in place
                        // of an entity.
                        listener.onRequest(null,result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public class KeyCodes{

        public KeyCodes(JSONObject object){
            // key_code stays null when the field is absent or JSON null.
            if(!object.isNull("key_code")){
                this.key_code = object.optString("key_code");
            }
        }
        public String key_code;
    }
}
