/*
 * Loads the classroom choices for a lesson change. The request takes uid, school, user type and
 * class from the signed-in BaseData. The reply's list array becomes SDEnum entries wrapped in this
 * entity, which is handed to an OnNetRequestListener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class LessonChangeClassRoomEntity implements Serializable {

    /**
     * This is null after the no-arg constructor or when built from a null object, and empty when
     * the reply has no list array.
     */
    public List<SDEnum> list; //教室选择

    public LessonChangeClassRoomEntity(JSONObject json) {                  //设置从网络回来数据
        if (json != null) {
            list = new ArrayList<>();
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    SDEnum sdEnum = new SDEnum(jsonObject);
                    list.add(sdEnum);
                }
            }
        }
    }

    public LessonChangeClassRoomEntity() {}

    public static void getLessonChangeClassRoom(final Activity context, final OnNetRequestListener<LessonChangeClassRoomEntity> listener){
        JSONObject js = new JSONObject();
        try {
            BaseData mBaseData = BaseData.getInstance(context);
            js.put("uid",mBaseData.uid);
            js.put("school_id",mBaseData.getIdentity().school_id);
            js.put("user_type",mBaseData.getIdentity().user_type);
            js.put("class_id",mBaseData.getIdentity().class_id);
            // A null result ends the callback silently, and so does a reply that fails to parse as
            // JSON. Only a transport failure reaches the listener, as onRequest(null, content).
            TcpClient client = new TcpClient(context, 21, 103, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            // On success the listener receives the new entity and a null error.
                            JSONObject mJsonObject = new JSONObject(result.getContent().toString());
                            listener.onRequest(new LessonChangeClassRoomEntity(mJsonObject),null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        listener.onRequest(null,result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
