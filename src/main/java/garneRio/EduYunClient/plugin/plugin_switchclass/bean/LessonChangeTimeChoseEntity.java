/*
 * Loads the selectable time slots for a lesson change. getLessonChangeTimeChose fills the request
 * from the signed-in BaseData and sends it with TcpClient. It then parses the reply's list array
 * into LessonChangeTimeChose items inside a new entity for the OnNetRequestListener.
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
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class LessonChangeTimeChoseEntity implements Serializable {

    /**
     * This is null after the no-arg constructor or a null source, and empty when the list key is
     * absent.
     */
    public List<LessonChangeTimeChose> list;

    public LessonChangeTimeChoseEntity(JSONObject json) {                  //设置从网络回来数据
        if (json != null) {
            list = new ArrayList<>();
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    LessonChangeTimeChose sdEnum = new LessonChangeTimeChose(jsonObject);
                    list.add(sdEnum);
                }
            }
        }
    }

    public LessonChangeTimeChoseEntity() {}

    public static void getLessonChangeTimeChose(final Activity context, final OnNetRequestListener<LessonChangeTimeChoseEntity> listener) {
        JSONObject js = new JSONObject();
        try {
            BaseData mBaseData = BaseData.getInstance(context);
            js.put("uid", mBaseData.uid);
            js.put("school_id", mBaseData.getIdentity().school_id);
            js.put("user_type", mBaseData.getIdentity().user_type);
            js.put("class_id", mBaseData.getIdentity().class_id);
            // Null results and unparsable replies end the callback without calling the listener;
            // transport failures pass the content on as the error.
            TcpClient client = new TcpClient(context, 21, 98, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            listener.onRequest(new LessonChangeTimeChoseEntity(jsonObject), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is an inner, non-static class, so every slot holds a reference to an enclosing entity.
     * The entity constructor supplies that reference implicitly, but code elsewhere needs an
     * entity instance to create one.
     */
    public class LessonChangeTimeChose implements Serializable {
        public long id;
        public String name;                      //时间名称
        public String begin;                      //开始
        public String end;                        //结束


        /**
         * Keys that are missing or JSON null leave name, begin and end null, not the empty string
         * that optString would give. A missing id falls back to 0.
         */
        public LessonChangeTimeChose(JSONObject json) {                  //设置从网络回来数据
            id = json.optInt("id");
            if (!json.isNull("name")) {
                name = json.optString("name");
            }
            if (!json.isNull("begin")) {
                begin = json.optString("begin");
            }
            if (!json.isNull("end")) {
                end = json.optString("end");
            }
        }

        /**
         * Leaves every field at its default: 0 for id and null for the strings.
         */
        public LessonChangeTimeChose() {}
    }

}
