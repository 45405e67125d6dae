/*
 * Requests one page of movie entries from the server and parses the reply into the list plus
 * page-level fields. The two public getMoviesList overloads fill in defaults and delegate to the
 * private one. That method builds the request with the uid from BaseData and starts a TcpClient. A
 * successful reply becomes a MoviesEntity through the private constructor, which also applies the
 * reply's display switches to rank numbers and the rank link. The listener then gets the entity,
 * the requested last_order_id and a null error. On failure it gets a null entity, 0 and the reply
 * content.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MoviesEntity {
    /**
     * Used only by the overload that takes no page_size argument.
     */
    public static final int PAGE_SIZE=15;
    public List<Movies> movies_list;
    public String title;
    public String img;
    public String pdf_url;
    public String rank_url;
    public ArrayList<String> pdf_img_url;
    /**
     * Records the page size the request asked for, since the constructor is given it by the caller
     * and not by the reply.
     */
    public int page_size;

    /**
     * A null obj returns early after setting page_size, which leaves movies_list and every other
     * field null.
     */
    private MoviesEntity(JSONObject obj,int page_size) {
        this.page_size=page_size;
        if(obj==null)
            return ;

        JSONArray movies_list_json=obj.optJSONArray("movies_list");
        // movies_list is created before the array check, so a reply without movies_list still
        // yields an empty, non-null list.
        movies_list=new ArrayList<>();
        if(movies_list_json!=null){
            // show_rank_link acts as a switch for the whole page. For example, an entry with
            // rank_no 3 in a reply whose show_rank_link is 0 (or absent) is stored with rank_no 0.
            int show_rank_link=obj.optInt("show_rank_link");
            for(int i=0;i<movies_list_json.length();i++){
                JSONObject object=movies_list_json.optJSONObject(i);
                Movies movies=new Movies(object);
                if(show_rank_link==0){
                    movies.rank_no=0;
                }
                movies_list.add(movies);
            }
        }
        title=obj.optString("title");
        img=obj.optString("img");
        pdf_url=obj.optString("pdf_url");
        // rank_url is only read when show_rank_no is non-zero, so it stays null otherwise, even if
        // the reply contains it.
        int show_rank_no=obj.optInt("show_rank_no");
        if(show_rank_no!=0)
            rank_url=obj.optString("rank_url");
        // pdf_img_url stays null unless the reply has a non-empty array. An empty array does not
        // produce an empty list.
        JSONArray jsonarray=obj.optJSONArray("pdf_img_url");
        if(jsonarray!=null){
            int length=jsonarray.length();
            if(length>0){
                pdf_img_url=new ArrayList<>();
                for(int i=0;i<length;i++){
                    pdf_img_url.add(jsonarray.optString(i));
                }
            }
        }
    }

    /**
     * Browsing form: key_code is an empty string and is_search is 0, while the caller chooses
     * page_size.
     */
    public static void getMoviesList(Activity activity,int func_id,int movie_type,int last_order_id,int home_page_id,int page_size,OnMoviesListListener onMoviesListListener){
        MoviesEntity.getMoviesList(activity,
                func_id,
                movie_type,
                "",
                last_order_id,0,
                home_page_id,
                page_size,
                onMoviesListListener
        );
    }

    /**
     * Search form: the caller supplies key_code and is_search, and page_size is fixed at PAGE_SIZE
     * (15).
     */
    public static void getMoviesList(Activity activity,int func_id,int movie_type,String key_code,int last_order_id,int is_search,int home_page_id,OnMoviesListListener onMoviesListListener){
        MoviesEntity.getMoviesList(activity,
                func_id,
                movie_type,
                key_code,
                last_order_id,
                is_search,
                home_page_id,
                PAGE_SIZE,
                onMoviesListListener);
    }
    /**
     * Both overloads end here. last_order_id and page_size are final so the callback can echo the
     * former and store the latter in the entity.
     */
    private static void getMoviesList(Activity activity, int func_id, int movie_type, String key_code, final int last_order_id, int is_search, int home_page_id, final int page_size, final OnMoviesListListener onMoviesListListener){
        JSONObject requestObj=new JSONObject();

        try {
            requestObj.put("uid", BaseData.getInstance(activity).uid);
            requestObj.put("func_id",func_id);
            requestObj.put("movie_type",movie_type);
            requestObj.put("key_code",key_code);
            requestObj.put("page_size",page_size);
            requestObj.put("last_order_id",last_order_id);
            requestObj.put("is_search",is_search);
            requestObj.put("home_page_id",home_page_id);
            new TcpClient(activity, 30, 2, requestObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject1=new JSONObject(result.getContent());
                            // page_size is passed to the entity from the request side, and
                            // last_order_id is echoed unchanged.
                            onMoviesListListener.onMoviesList(new MoviesEntity(jsonObject1,page_size),last_order_id,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        onMoviesListListener.onMoviesList(null,0,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface OnMoviesListListener{
        void onMoviesList(MoviesEntity moviesEntity,int last_order_id,String error);
    }

    /**
     * One entry of movies_list. Fields guarded by isNull stay null when the key is missing or JSON
     * null, instead of taking optString's fallback value.
     */
    public static class Movies{
        public int rank_no;
        public int show_no;
        public int func_id;
        public int movie_type;
        public int show_id;
        public String show_title;
        public long uid;
        public String nick_name;
        public int watch_times;
        public String publish_dept;
        public int vote_count;
        public String img;
        public String img_thumbnail;
        public String director;

        public Date date;
        /**
         * Derived from date as milliseconds; it stays 0 when upload_time is absent or does not
         * parse into a Date.
         */
        long upload_time;//时间戳
        public int content_type;//作品类型

        public int order_id;

        /**
         * A null element still produces an entry with all defaults (0 and null), and MoviesEntity
         * adds that entry to the list.
         */
        Movies(JSONObject obj){
            if(obj==null)
                return;
            rank_no =obj.optInt("rank_no");
            show_no =obj.optInt("show_no");
            func_id =obj.optInt("func_id");
            movie_type =obj.optInt("movie_type");
            show_id =obj.optInt("show_id");
            show_title =obj.optString("show_title");
            uid =obj.optLong("uid");
            nick_name =obj.optString("nick_name");
            watch_times =obj.optInt("watch_times");
            // upload_time is only parsed when present, and the millisecond copy is only taken when
            // parsing produced a Date.
            if(!obj.isNull("upload_time"))
                date= StringFormatUtil.getDate(obj.optString("upload_time"));
            if(date!=null)
                upload_time=date.getTime();
            if(!obj.isNull("publish_dept"))
                publish_dept =obj.optString("publish_dept");
            vote_count =obj.optInt("vote_count");
            if(!obj.isNull("img"))
                img =obj.optString("img");
            if(!obj.isNull("img_thumbnail"))
                img_thumbnail=obj.optString("img_thumbnail");
            if(!obj.isNull("director"))
                director=obj.optString("director");
            // content_type keeps its default of 0 when the key is missing or null.
            if(!obj.isNull("content_type"))
                content_type=obj.optInt("content_type");
            order_id=obj.optInt("order_id");
        }
    }
}
