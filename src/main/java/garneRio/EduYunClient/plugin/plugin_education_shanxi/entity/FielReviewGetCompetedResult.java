/*
 * Fetches one competition entry from the server and keeps it as a FielReviewCompetedEntity
 * subclass, so the inherited form fields can be shown or edited next to the status texts, address
 * and competition name. getFielReviewGetCompeted sends the user's identity with the entity's
 * megagame_id, type and optional id. The JSON constructor parses the reply before OnResultListener
 * receives it.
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

public class FielReviewGetCompetedResult extends FielReviewCompetedEntity implements Serializable {

    public long res = 0;
    public String reason;
    public int statues ;
    public String statues_mes;
    public String competed_type_mes;
    public String address;
    public String megagame_name;

    /**
     * Package-private, so only the request callback builds it from a reply. A null object leaves
     * res 0, the strings null and the inherited fields at their defaults. The inherited type and
     * id are never read from the reply and keep their defaults.
     */
    FielReviewGetCompetedResult(JSONObject object){
        if(object != null){
            res = object.optLong("res");
            reason = object.optString("reason");
            statues = object.optInt("statues");
            statues_mes = object.optString("statues_mes");
            competed_type_mes = object.optString("competed_type_mes");
            address = object.optString("address");
            megagame_id = object.optInt("megagame_id");
            megagame_name = object.optString("megagame_name");
            author_name = object.optString("author_name");
            grade_class = object.optString("grade_class");
            tutor = object.optString("tutor");
            competed_type = object.optLong("competed_type");
            city = object.optLong("city");
            county = object.optLong("county");
            school_name = object.optString("school_name");
            article_title = object.optString("article_title");
            article_subtitle = object.optString("article_subtitle");
            article_details = object.optString("article_details");
            article_img = object.optString("article_img");
        }
    }

    public FielReviewGetCompetedResult(){

    }

    public static void getFielReviewGetCompeted(final Context context, FielReviewCompetedEntity fielReviewCompetedEntity,
                                                final OnResultListener<FielReviewGetCompetedResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identityBean = baseData.getIdentity();
            jsonObject.put("uid",baseData.uid);
            jsonObject.put("school_id",identityBean.school_id);
            jsonObject.put("user_type",identityBean.user_type);
            jsonObject.put("class_id",identityBean.class_id);
            jsonObject.put("megagame_id",fielReviewCompetedEntity.megagame_id);
            jsonObject.put("type",fielReviewCompetedEntity.type);
            // A value of -1 leaves id out of the request. The entity's default id is 0, which is
            // sent as id 0, so a caller must set -1 explicitly to omit it.
            if(fielReviewCompetedEntity.id != -1){
                jsonObject.put("id",fielReviewCompetedEntity.id);
            }

            TcpClient client = new TcpClient(context, 30, 11, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            // Success passes a null string; failure passes null and the raw reply;
                            // a reply that is not valid JSON produces no callback.
                            onResultListener.onResult(new FielReviewGetCompetedResult(obj), null);
                        }catch (JSONException e){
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

}
