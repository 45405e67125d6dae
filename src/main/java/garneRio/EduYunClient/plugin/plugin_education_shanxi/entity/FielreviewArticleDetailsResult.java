/*
 * Loads the full details of one article by id and flattens the reply into public fields.
 * getFielreviewArticleDetailsResult sends only the id through TcpClient. On success it parses the
 * reply with the constructor and passes the object to the listener with a null error. On failure
 * it passes a null object and the reply content as the error.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * All fields are plain copies of same-named reply keys, with no derived values.
 */
public class FielreviewArticleDetailsResult implements Serializable {
    public String author_img;
    public String author_name;
    public int vote_num;
    public int id;
    public String article_num;
    public int rank_no;
    public int recommend_type;
    public String recommend_type_mes;
    public String tutor;
    public String school_name;
    public String grade_class;
    public String article_img;
    public String article_title;
    public String article_subtitle;
    /**
     * Kept as the raw int from the reply; nothing in this class turns it into a flag or acts on
     * it.
     */
    public int  show_article_subtitle;
    public String article_details;

    /**
     * Also a raw int copied from the reply, read with optInt, so it is 0 when the key is absent.
     */
    public int vote_status;

    public String  share_url;
    public String  share_title;
    public String  share_content;

    /**
     * Every field is read with optInt or optString, so a key missing from the reply becomes 0 or
     * an empty string rather than failing the parse.
     */
    public FielreviewArticleDetailsResult(JSONObject jsonObj){
        author_img=jsonObj.optString("author_img");
        author_name=jsonObj.optString("author_name");
         vote_num=jsonObj.optInt("vote_num");
         id=jsonObj.optInt("id");
         article_num=jsonObj.optString("article_num");
         rank_no=jsonObj.optInt("rank_no");
         recommend_type=jsonObj.optInt("recommend_type");
         recommend_type_mes=jsonObj.optString("recommend_type_mes");
         tutor=jsonObj.optString("tutor");
         school_name=jsonObj.optString("school_name");
         grade_class=jsonObj.optString("grade_class");
         article_img=jsonObj.optString("article_img");
         article_title=jsonObj.optString("article_title");
        article_subtitle=jsonObj.optString("article_subtitle");
        show_article_subtitle=jsonObj.optInt("show_article_subtitle");
         article_details=jsonObj.optString("article_details");

        vote_status=jsonObj.optInt("vote_status");

        // The share fields are read like the rest and are empty strings when the reply leaves them
        // out.
        share_url=jsonObj.optString("share_url");
        share_title=jsonObj.optString("share_title");
        share_content=jsonObj.optString("share_content");

    }
    public static void getFielreviewArticleDetailsResult(Context context, int id,
                                          final OnResultListener<FielreviewArticleDetailsResult> onResultListener){
        JSONObject jsonObj=new JSONObject();
        try {
            // Only the id is sent; unlike the vote and share requests in this package, no uid is
            // added.
            jsonObj.put("id",id);
            new TcpClient(context, 30, 14, jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObj = new JSONObject(result.getContent());
                            FielreviewArticleDetailsResult fielreviewArticleDetailsResult = new FielreviewArticleDetailsResult(jsonObj);
                            // The listener gets the parsed details and a null error; the failure
                            // branch below reverses this.
                            onResultListener.onResult(fielreviewArticleDetailsResult,null);/*回调*/
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        onResultListener.onResult(null,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
