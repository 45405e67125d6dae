/*
 * Requests one page of competition articles and parses the reply into a list of FielReviewArticle
 * rows. getFielReviewListResult reads the paging fields of a FielReviewListEntity, sends them
 * through TcpClient and reports through OnListListener. It passes back the request's last_order_id
 * so the caller knows which page the result belongs to.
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

public class FielReviewListResult implements Serializable {

    public long res;
    public String reason;
    public List<FielReviewArticle> ArticleList = new ArrayList<>();

    /**
     * A null object returns at once, leaving res 0, reason null and ArticleList empty rather than
     * null.
     */
    public FielReviewListResult(JSONObject object){
        if(object == null){
            return;
        }

        res = object.optLong("res");
        reason = object.optString("reason");

        JSONArray jsonArray = object.optJSONArray("ArticleList");
        if(jsonArray != null){
            int length = jsonArray.length();
            for(int i=0 ; i<length ; i++){
                // optJSONObject gives null for a non-object element, and FielReviewArticle reads
                // from its argument without a null check, so each array element must be a JSON
                // object.
                JSONObject temp = jsonArray.optJSONObject(i);
                FielReviewArticle ra = new FielReviewArticle(temp);
                ArticleList.add(ra);
            }
        }

    }

    public static class FielReviewArticle implements Serializable{
        public int order_id;
        public int rank_no;
        public String author_img;
        public String author_name;
        public String tutor;
        public int id;
        public String article_num;
        public int vote_num;
        public int recommend_type;
        public String recommend_type_mes;
        public String article_title;
        public String article_details;
        public String article_img;

        /**
         * Missing keys become 0 or an empty string; the object must not be null.
         */
        public FielReviewArticle(JSONObject object){
            order_id = object.optInt("order_id");
            rank_no = object.optInt("rank_no");
            author_img = object.optString("author_img");
            author_name = object.optString("author_name");
            tutor = object.optString("tutor");
            id = object.optInt("id");
            article_num = object.optString("article_num");
            vote_num = object.optInt("vote_num");
            recommend_type = object.optInt("recommend_type");
            recommend_type_mes = object.optString("recommend_type_mes");
            article_title = object.optString("article_title");
            article_details = object.optString("article_details");
            article_img = object.optString("article_img");
        }
    }

    /**
     * Receives the page, the last_order_id that was sent, and a message: on success the message is
     * null; on failure the page is null and the message is the raw reply.
     */
    public interface OnListListener{
        void onResult(FielReviewListResult kindBean, int last_order_id, String str);
    }

    public static void getFielReviewListResult(final Context context, final FielReviewListEntity fielReviewListEntity,
                                         final OnListListener onListListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("megagame_id", fielReviewListEntity.megagame_id);
            jsonObject.put("competed_type", fielReviewListEntity.competed_type);
            // Only these five fields are sent; isIssue, type, id and megagame_name in the entity
            // have no effect on this request.
            jsonObject.put("last_order_id", fielReviewListEntity.last_order_id);
            jsonObject.put("page_size", fielReviewListEntity.page_size);
            jsonObject.put("search_condition", fielReviewListEntity.search_condition);

            TcpClient client = new TcpClient(context, 30, 13, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            FielReviewListResult kindBean = new FielReviewListResult(obj);
                            // last_order_id is read from the entity when the reply arrives, not
                            // when the request was built, so changing the entity in between
                            // changes the value passed back. A reply that is not valid JSON gives
                            // no callback.
                            onListListener.onResult(kindBean, fielReviewListEntity.last_order_id, null);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        onListListener.onResult(null,fielReviewListEntity.last_order_id,tcpResult.getContent());
                    }
                }
            });
            client.start();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
