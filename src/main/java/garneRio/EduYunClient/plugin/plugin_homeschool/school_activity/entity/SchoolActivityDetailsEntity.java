/*
 * Holds the full details of one activity and fetches them from the server. getActivityDetailsInfo
 * builds a JSON request from the activity id, the user's identity and the type name, and sends it
 * through TcpClient. On success the reply body is parsed into this entity; on failure the listener
 * gets a null entity and the reply text as the error. The constructor is package-private, so
 * outside this package instances come only from that request or from deserialization. Attached
 * pictures become a list of ActivityInfoPic.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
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

public class SchoolActivityDetailsEntity implements Serializable {
    public String title;
    /**
     * 发布人的名字
     */
    public String name_send;

    /**
     * 内容
     */
    public String content;
    /**
     * 发布时间
     */
    public String publish_date;
    /**
     * 活动列表详情轮播图
     */
    public List<ActivityInfoPic> mes_pic;
    public int res;
    public String reason; // 审核不通过原因
    public String share_title;
    public String share_content;
    public String share_url; // 复制链接
    /**
     *  0待审核 1审核通过 -1未通过
     */
    public int status;
    /**
     * 列表图片里面有图片跳转到另外的界面，取出的是公司的图片文本
     */
    public String store_url;
    public long id; // 活动编号
    public long uid_send;// 发送者的id
    public String class_ids;
    public String class_names;
    public String group_ids;
    public String group_names;
    public int mes;
    public int object_type;

    /**
     * Text fields are set only when their key is present and not JSON null, so absent values stay
     * null; ints and longs fall back to 0.
     */
    SchoolActivityDetailsEntity(JSONObject obj) {
        if (!obj.isNull("title"))
            this.title = obj.optString("title");
        if (!obj.isNull("name_send"))
            this.name_send = obj.optString("name_send");
        if (!obj.isNull("content"))
            this.content = obj.optString("content");
        if (!obj.isNull("publish_date"))
            this.publish_date = obj.optString("publish_date");
        // mes_pic is always a non-null list; it stays empty when "mes_pic" is missing or not an
        // array, so callers can iterate without a null check.
        JSONArray jsonArray = obj.optJSONArray("mes_pic");
        mes_pic = new ArrayList<>();
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                mes_pic.add(new ActivityInfoPic(jsonArray.optJSONObject(i)));
        res = obj.optInt("res");
        if (!obj.isNull("reason"))
            this.reason = obj.optString("reason");
        if (!obj.isNull("share_title"))
            this.share_title = obj.optString("share_title");
        if (!obj.isNull("share_content"))
            this.share_content = obj.optString("share_content");
        if (!obj.isNull("share_url"))
            this.share_url = obj.optString("share_url");
        this.id = obj.optLong("id");
        this.uid_send = obj.optLong("uid_send");
        this.status = obj.optInt("status");
        if (!obj.isNull("class_ids"))
            this.class_ids = obj.optString("class_ids");
        if (!obj.isNull("class_names"))
            this.class_names = obj.optString("class_names");
        if (!obj.isNull("group_ids"))
            this.group_ids = obj.optString("group_ids");
        if (!obj.isNull("group_names"))
            this.group_names = obj.optString("group_names");
        // mes and object_type are copied as raw ints; no meaning is applied here.
        this.mes = obj.optInt("mes");
        if (!obj.isNull("store_url"))
            this.store_url = obj.optString("store_url");
        this.object_type = obj.optInt("object_type");
    }

    /**
     * Unlike the outer class, these fields use optString with no isNull guard, so a missing key
     * yields optString's fallback text rather than null.
     */
    public static class ActivityInfoPic implements Serializable{
        public String img;
        public String img_thumbnail;

        public ActivityInfoPic(JSONObject jsonObject) {
            this.img = jsonObject.optString("img");
            this.img_thumbnail = jsonObject.optString("img_thumbnail");
        }
    }

    /**
     * 活动详情请求
     */
    public static void getActivityDetailsInfo(Activity activity,long id,IdentityBean identityBean,
                                              String message_type_name,
                                              final OnNetRequestListener<SchoolActivityDetailsEntity> listener){
        // The request carries the activity id, four identity values and the activity type name;
        // IdentityBean must be non-null because its fields are read directly.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("id",id);
            requestJson.put("school_id",identityBean.school_id);
            requestJson.put("user_type",identityBean.user_type);
            requestJson.put("uid",identityBean.uid);
            requestJson.put("class_id",identityBean.class_id);
            requestJson.put("message_type_name",message_type_name);
            // The sibling requests in SchoolActivityEntity use the same first number and differ
            // only in the second (72, 74, 75, 82); start() sends the request and onResult handles
            // the reply.
            new TcpClient(activity, 21, 73, requestJson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Success means the transport reported isSuccessed(); the body is then parsed
                    // as one JSON object and passed whole to the constructor, with a null error
                    // string.
                    if(result.isSuccessed()){
                        try {
                            JSONObject data = new JSONObject(result.getContent());
                            if (listener != null)
                                listener.onRequest(new SchoolActivityDetailsEntity(data),null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On failure the entity is null and result.getContent() becomes the error
                        // text, so listeners should test the entity before using it.
                        if (listener != null)
                            listener.onRequest(null,result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
