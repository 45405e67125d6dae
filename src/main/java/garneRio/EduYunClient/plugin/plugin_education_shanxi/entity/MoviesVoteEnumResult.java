/*
 * Fetches the vote options for one show and parses them into a two-level list: vote groups, each
 * with its detail rows. setVoteData sends show_id and the caller's uid through TcpClient. On
 * success it builds a MoviesVoteEnumResult and passes it to the listener with a null error. On
 * failure it passes null and the reply content. The constructor walks vote_list, and each
 * MoviesVoteEnum walks its own vote_dtl_list into MoviesVoteDtl rows.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

public class MoviesVoteEnumResult {
    /**
     * Null only when the result was built from a null object. Otherwise it is a list, empty if the
     * reply had no vote_list.
     */
    public List<MoviesVoteEnum> vote_list;

    /**
     * The null check returns before vote_list is created, which is why that case leaves the field
     * null.
     */
    public MoviesVoteEnumResult(JSONObject obj) {
        if(obj==null)
            return ;
        vote_list=new ArrayList<>();
        JSONArray vote_list_json=obj.optJSONArray("vote_list");
        if(vote_list_json!=null){
            int length=vote_list_json.length();
            for(int i=0;i<length;i++){
                JSONObject vote_list_obj=vote_list_json.optJSONObject(i);
                MoviesVoteEnum moviesVoteEnum=new MoviesVoteEnum(vote_list_obj);
                vote_list.add(moviesVoteEnum);
            }
        }
    }

    /**
     * One vote group. It is a non-static inner class, so instances need an enclosing
     * MoviesVoteEnumResult; the outer constructor supplies one.
     */
    public class MoviesVoteEnum{
        public String vote_name;
        public int show_id;
        /**
         * Created at declaration, so a group without vote_dtl_list still has an empty, non-null
         * list.
         */
        public List<MoviesVoteDtl> vote_dtl_list=new ArrayList<>();
        public MoviesVoteEnum(JSONObject obj){
            vote_name=obj.optString("vote_name");
            show_id=obj.optInt("show_id");
            JSONArray vote_dtl_list_json=obj.optJSONArray("vote_dtl_list");
            if(vote_dtl_list_json!=null){
                int length=vote_dtl_list_json.length();
                for(int i=0;i<length;i++){
                    JSONObject vote_dtl_list_obj=vote_dtl_list_json.optJSONObject(i);
                    MoviesVoteDtl moviesVoteDtl=new MoviesVoteDtl(vote_dtl_list_obj);
                    vote_dtl_list.add(moviesVoteDtl);
                }
            }
        }
    }
    /**
     * One option row within a group. All fields are read with optInt or optString, giving 0 or an
     * empty string when a key is missing.
     */
    public class MoviesVoteDtl{
        public int value_index;
        public String vote_to_value;
        public int is_vote;
        public int vote_to_type;
        public int vote_count;
        public int vote_no;
        public MoviesVoteDtl(JSONObject obj){
            value_index=obj.optInt("value_index");
            vote_to_value=obj.optString("vote_to_value");
            is_vote=obj.optInt("is_vote");
            vote_to_type=obj.optInt("vote_to_type");
            vote_count=obj.optInt("vote_count");
            vote_no=obj.optInt("vote_no");
        }
    }

    /**
     * Despite the name, this sends a read request and delivers the parsed vote options to the
     * listener. The uid is taken from the caller.
     */
    public static void setVoteData(Context context, int show_id, long uid,final onVoteDataListener listener) {
        JSONObject requestObj=new JSONObject();
        try {
            requestObj.put("show_id",show_id);
            requestObj.put("uid",uid);
            new TcpClient(context, 30, 7, requestObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {

                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject1=new JSONObject(result.getContent());
                            MoviesVoteEnumResult moviesVoteEnumResult=new MoviesVoteEnumResult(jsonObject1);
                            // Success delivers the parsed options with a null error.
                            listener.result(moviesVoteEnumResult,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        listener.result(null,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public interface onVoteDataListener{
        void result(MoviesVoteEnumResult data,String error);
    }

}
