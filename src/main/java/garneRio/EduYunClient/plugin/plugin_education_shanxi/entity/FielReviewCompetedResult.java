/*
 * Sends two requests about a competition entry over TcpClient and turns each reply into res and
 * reason. getFielReviewCompetedEntity submits the whole entry together with the school, user type
 * and class from BaseData's identity, while getFielReviewRecallResult sends only the user id and
 * megagame_id. Both report through OnResultListener: the parsed result with its reason on success,
 * or null with the raw reply text on failure.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class FielReviewCompetedResult  implements Serializable {

    public long res;
    public String reason;

    /**
     * Absent keys give res 0 and an empty reason, so a reply without them still yields a result
     * object.
     */
    public FielReviewCompetedResult(JSONObject object){
        res = object.optLong("res");
        reason = object.optString("reason");
    }

    public static void getFielReviewCompetedEntity(final Context context, FielReviewCompetedEntity fielReviewCompetedEntity,
                                                   final OnResultListener<FielReviewCompetedResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the logged-in user's data and identity before the request is built; the
            // identity supplies school_id, user_type and class_id.
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identityBean = baseData.getIdentity();
            jsonObject.put("uid",baseData.uid);
            jsonObject.put("school_id",identityBean.school_id);
            jsonObject.put("user_type",identityBean.user_type);
            jsonObject.put("class_id",identityBean.class_id);
            // Each entity field is copied under a key of the same name, so a field added to
            // FielReviewCompetedEntity reaches the server only if it is also put here.
            jsonObject.put("megagame_id", fielReviewCompetedEntity.megagame_id);
            jsonObject.put("author_name", fielReviewCompetedEntity.author_name);
            jsonObject.put("grade_class", fielReviewCompetedEntity.grade_class);
            jsonObject.put("tutor", fielReviewCompetedEntity.tutor);
            jsonObject.put("competed_type", fielReviewCompetedEntity.competed_type);
            jsonObject.put("city", fielReviewCompetedEntity.city);
            jsonObject.put("county", fielReviewCompetedEntity.county);
            jsonObject.put("school_name", fielReviewCompetedEntity.school_name);
            jsonObject.put("article_title", fielReviewCompetedEntity.article_title);
            jsonObject.put("article_subtitle", fielReviewCompetedEntity.article_subtitle);
            jsonObject.put("article_details", fielReviewCompetedEntity.article_details);
            jsonObject.put("article_img", fielReviewCompetedEntity.article_img);
            jsonObject.put("type", fielReviewCompetedEntity.type);
            jsonObject.put("id", fielReviewCompetedEntity.id);

            TcpClient client = new TcpClient(context, 30, 10, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            FielReviewCompetedResult result = new FielReviewCompetedResult(obj);
                            // Unlike most requests in this package, success passes the server's
                            // reason as the second argument, so a caller cannot use a null string
                            // to detect success and should check whether the result is null
                            // instead.
                            onResultListener.onResult(result, result.reason);
                        }catch (JSONException e){
                            // A reply that is not valid JSON is only printed and no callback
                            // follows, so a caller waiting on the listener hears nothing.
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, tcpResult.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public static void getFielReviewRecallResult(final Context context,FielReviewCompetedEntity fielReviewCompetedEntity,
                                                  final OnResultListener<FielReviewCompetedResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            BaseData baseData = BaseData.getInstance(context);
            jsonObject.put("uid",baseData.uid);
            // Only the user id and competition id are sent; the entity's other fields are ignored
            // by this request.
            jsonObject.put("megagame_id",fielReviewCompetedEntity.megagame_id);
            TcpClient client = new TcpClient(context, 30, 18, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            FielReviewCompetedResult result = new FielReviewCompetedResult(obj);
                            onResultListener.onResult(result, result.reason);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        onResultListener.onResult(null, tcpResult.getContent());
                    }
                }
            });
            client.start();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
