/*
 * Models one page of class activities and groups the static requests for that feature: list,
 * clear, delete and add. Each request builds a JSON body, sends it through TcpClient with its own
 * numeric pair, and reports the parsed reply to a callback. Paging works through last_id: each
 * list reply returns the cursor that the caller passes into the next getActivityInfo call. Every
 * row of a page gets the page's has_publish_power value.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 本班 的活动类
 */
public class SchoolActivityEntity{

    /**
     * The int argument carries the reply's last_id on success and 0 on failure; the entity is null
     * whenever errorMsg is set.
     */
    public interface onActivityInfoListener{
        void onActivityInfo(SchoolActivityEntity activityEntity,int type,String errorMsg);
    }
    public int has_publish_power;
    /**
     * last_id is the paging cursor returned by the server and is sent back as "last_id" to fetch
     * the next page.
     */
    public int last_id;
    public List<ActivityQueryRows> list;

    /**
     * has_publish_power is read before the rows because each ActivityQueryRows copies it; a
     * missing "list" leaves an empty, non-null list.
     */
    public SchoolActivityEntity(JSONObject jsonObject){
        has_publish_power = jsonObject.optInt("has_publish_power");
        last_id = jsonObject.optInt("last_id");
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        list = new ArrayList<>();
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                list.add(new ActivityQueryRows(jsonArray.optJSONObject(i),has_publish_power));
    }
    /**
     * Sent as "page_size" with every list request, so each page asks for at most 20 rows.
     */
    public static final int PAGE_SIZE = 20; // 每次请求的数量
    /**
     * If building the JSON fails, the method returns before any network call and the listener is
     * never invoked.
     */
    public static void getActivityInfo(Activity activity, IdentityBean bean, int last_id, final onActivityInfoListener listener){
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_type",bean.user_type);
            requestJson.put("uid",bean.uid);
            requestJson.put("school_id",bean.school_id);
            requestJson.put("class_id",bean.class_id);
            requestJson.put("last_id",last_id);
            requestJson.put("page_size",PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new TcpClient(activity, 21, 72, requestJson.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if(result.isSuccessed()){
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        // getInt throws when "last_id" is missing, which lands in the catch below;
                        // the constructor itself uses optInt and tolerates it.
                        listener.onActivityInfo(new SchoolActivityEntity(content), content.getInt("last_id"),null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // A transport failure reports a null entity, 0 as the cursor and the reply
                    // text as the message.
                    listener.onActivityInfo(null,0,result.getContent());
                }
            }
        }).start();
    }
    /**
     * 清空班级活动
     */
    public static void getClearActivitiesInfo(Activity activity, long uid,long identity_type,long school_id,int getActivityInfo
            ,final OnNetRequestListener<Integer> listener) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_type",identity_type);
            requestJson.put("uid",uid);
            requestJson.put("school_id",school_id);
            requestJson.put("class_id",getActivityInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new TcpClient(activity, 21, 82, requestJson.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if(result.isSuccessed()){
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        if(listener!=null) {
                            // On success the server's "res" code becomes the Integer result and
                            // "res_msg" is passed as the second argument, even when the code shows
                            // success.
                            int code = content.optInt("res");
                            listener.onRequest(code,content.optString("res_msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (listener != null) {
                        // A transport failure gives a null Integer, so callers must not unbox the
                        // result without checking it.
                        listener.onRequest(null, result.getContent());
                    }
                }
            }
        }).start();
    }

    /**
     * ids is echoed back only when deletion succeeds; on any failure it is null and err holds the
     * reason.
     */
    public interface onDeteleActivityListener{
        void onDeteleActivity(List<Long> ids,int result,String err);
    }

    /**
     * A null or empty id list is reported at once as an error with result 0 and no request is
     * sent; listener must be non-null for that early callback.
     */
    public static void getDeteleActivity(Activity activity, final List<Long> ids, int user_type, long uid,final onDeteleActivityListener listener){
        if(ids == null || ids.isEmpty()){
            listener.onDeteleActivity(null,0,"请选择要删除的项");
            return;
        }
        JSONObject requestJson = new JSONObject();
        // Ids are joined with commas: for [5, 9] the builder holds "5,9," and deleting the last
        // char gives "5,9".
        StringBuilder strBuilder = new StringBuilder();
        try {
            for(Long id : ids){
                strBuilder.append(id);
                strBuilder.append(',');
            }
            // The earlier empty check guarantees at least one id, so the builder is never empty
            // here.
            strBuilder.deleteCharAt(strBuilder.length()-1); // 去掉，
            requestJson.put("ids",strBuilder.toString());
            requestJson.put("user_type",user_type);
            requestJson.put("uid",uid);
        } catch (JSONException e) {
            e.printStackTrace();
            return ;
        }
        new TcpClient(activity, 21, 75, requestJson.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if(result.isSuccessed()){
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        int res = content.optInt("res");
                        // Only res == 1 counts as success; other codes report the server's
                        // "reason" or, if that key is missing or null, a fixed "删除失败" message.
                        if(res==1){
                            listener.onDeteleActivity(ids,res,null);
                        }else {
                            if(content.isNull("reason"))
                                listener.onDeteleActivity(null,res,"删除失败");
                            else
                                listener.onDeteleActivity(null,res,content.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    if(listener!=null){
                        listener.onDeteleActivity(null,0,result.getContent());
                    }
                }
            }
        }).start();
    }

    /**
     * 添加信息
     */
    public static void getAddActivitiesInfo(Activity activity,JSONObject requestObject,final OnNetRequestListener<Integer> listener) {
        new TcpClient(activity, 21, 74, requestObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if(result.isSuccessed()){
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        if(listener!=null) {
                            int code = content.optInt("res");
                            listener.onRequest(code,content.optString("res_mes"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (listener != null) {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }
        }).start();
    }
}
