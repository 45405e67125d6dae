/*
 * Fetches one page of the current user's competed entries and parses the reply into a list of
 * entries. getFielReviewMyCompetedListResult builds a JSON request from the caller's megagame_id,
 * type and last_order_id, the uid held by BaseData and the shared page size, then sends it through
 * TcpClient. A successful reply is parsed by the constructor, which turns each element of
 * MyCompetedList into a FielReviewMyCompeted. The listener then gets the parsed result and a null
 * error. On failure it gets a null result and the reply content as the error.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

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

public class FielReviewMyCompetedListResult implements Serializable {
    /**
     * Sent as page_size with every list request. It is a mutable static, so changing it affects
     * every later request from any caller.
     */
    public static int FIELREVIEW_PAGE_SIZE=10;
    public long res;
    public String reason;
    public List<FielReviewMyCompeted> MyCompetedList=new ArrayList<>();
    /**
     * Missing keys fall back to the optLong and optString defaults: res becomes 0 and reason an
     * empty string.
     */
    public FielReviewMyCompetedListResult(JSONObject jsonObj){
        res = jsonObj.optLong("res");
        reason=jsonObj.optString("reason");
        // MyCompetedList is created at its declaration, so a reply without this array leaves an
        // empty list rather than null.
        JSONArray MyCompetedListArray=jsonObj.optJSONArray("MyCompetedList");
        if(MyCompetedListArray!=null){
            int count=MyCompetedListArray.length();
            for(int i=0;i<count;i++){
                JSONObject MyCompetedListobj=MyCompetedListArray.optJSONObject(i);
                FielReviewMyCompeted fielReviewMyCompeted=new FielReviewMyCompeted(MyCompetedListobj);
                MyCompetedList.add(fielReviewMyCompeted);
            }
        }
    }
    /**
     * Maps one element of the reply's MyCompetedList array. A missing number key reads as 0 and a
     * missing text key as an empty string.
     */
    public class FielReviewMyCompeted implements Serializable {
        public int id;
        public int order_id;
        public String article_img;
        public int statues;
        public String statues_mes;
        public String article_title;

        public String author_name;

        public String upload_time;
        FielReviewMyCompeted(JSONObject obj){
            id=obj.optInt("id");
            order_id=obj.optInt("order_id");
            article_img=obj.optString("article_img");
            statues=obj.optInt("statues");
            statues_mes=obj.optString("statues_mes");
            article_title=obj.optString("article_title");
            author_name=obj.optString("author_name");
            upload_time=obj.optString("upload_time");
        }
    }


    public static void getFielReviewMyCompetedListResult(Context context, int megagame_id,
                                                       int type,
                                                       final int last_order_id,
                                          final OnListListener onResultListener){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("megagame_id",megagame_id);
            // The uid is not a parameter; it is read from the BaseData instance for this context.
            jsonObj.put("uid", BaseData.getInstance(context).uid);
            jsonObj.put("type",type);
            jsonObj.put("last_order_id",last_order_id);
            // For example, with the default of 10 each request asks for ten entries after
            // last_order_id.
            jsonObj.put("page_size",FIELREVIEW_PAGE_SIZE);
            new TcpClient(context, 30, 19, jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObj = new JSONObject(result.getContent());
                            FielReviewMyCompetedListResult fielReviewMyCompetedListResult = new FielReviewMyCompetedListResult(jsonObj);
                            // last_order_id is handed back unchanged on both paths, so the
                            // listener can tell which page request a reply answers.
                            onResultListener.onResult(fielReviewMyCompetedListResult,last_order_id,null);/*回调*/
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        onResultListener.onResult(null,last_order_id,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public interface OnListListener {
        void onResult(FielReviewMyCompetedListResult result,int last_order_id,String error);
    }

}
