/*
 * Fetches the detail record for one show and maps the reply into public fields. getMoviesInfo
 * sends show_id and the caller-supplied uid through TcpClient. On success it parses the reply with
 * the constructor and hands the object to the listener with a null error. On failure it hands over
 * a null object and the reply content. The constructor derives upload_time from the parsed date;
 * every other field is a direct copy of its key.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MoviesInfoResult implements Serializable {
    public int show_no;//序号
    public int show_id;//作品代码
    public String show_title;//作品名称
    public long uid;
    public String nick_name;
    public int watch_times;
    public String publish_dept;
    public Date date;
    /**
     * Milliseconds taken from date; 0 when the reply has no usable upload_time.
     */
    public long upload_time;

    public String img;

    public String img_thumbnail;
    public String director;

    public String scriptwriter;

    public String photography;

    public String cutter;

    public String teacher_name;

    public String grade_name;

    public String actors;

    public String url;

    public String movies_description;

    /**
     * Raw int copied from the reply and read with optInt, so it is 0 when absent.
     */
    public int is_vote;

    public int vote_count;

    public String tel;
    public String share_url;
    public String share_content;
    public String share_title;
    public int is_amazing;
    public int amazingcount;

    public String prize;
    public int content_type;

    public String content;

    /**
     * Unlike MoviesEntity.Movies, text fields here have no isNull guard, so a missing key becomes
     * an empty string rather than null. Only date and upload_time can stay unset.
     */
    public MoviesInfoResult(JSONObject obj) {
        show_no =obj.optInt("show_no");//序号
        show_id =obj.optInt("show_id");//作品代码
        show_title =obj.optString("show_title");//作品名称
        uid =obj.optLong("uid");
        nick_name =obj.optString("nick_name");
        watch_times =obj.optInt("watch_times");//浏览次数
        // date is only parsed when upload_time is present and not JSON null. If
        // StringFormatUtil.getDate returns null, upload_time remains 0.
        if(!obj.isNull("upload_time"))
            date= StringFormatUtil.getDate(obj.optString("upload_time"));//发布时间
        if(date!=null)
            upload_time=date.getTime();
        publish_dept =obj.optString("publish_dept");//发布单位
        img =obj.optString("img");//作品缩略图
        img_thumbnail=obj.optString("img_thumbnail");
        director=obj.optString("director");//导演
        scriptwriter=obj.optString("scriptwriter");//编剧
        photography=obj.optString("photography");//摄影
        cutter=obj.optString("cutter");//剪辑
        teacher_name=obj.optString("teacher_name");//辅导老师
        grade_name=obj.optString("grade_name");//年级姓名
        actors=obj.optString("actors");//演职员表
        url=obj.optString("url");//原文链接
        movies_description=obj.optString("movies_description");
        is_vote=obj.optInt("is_vote");//是否可投票
        vote_count=obj.optInt("vote_count");//投票数
        tel=obj.optString("tel");
        share_url=obj.optString("share_url");
        share_content=obj.optString("share_content");
        share_title=obj.optString("share_title");
        is_amazing=obj.optInt("is_amazing");
        amazingcount=obj.optInt("amazingcount");
        content_type=obj.optInt("content_type");//作品种类
        content=obj.optString("content");

    }

    /**
     * Unlike the other requests in this package, the uid comes from the caller rather than from
     * BaseData.
     */
    public static void getMoviesInfo(Activity activity, int show_id, long uid, final OngetMoviesInfoListener ongetMoviesInfoListener){
        JSONObject requestObj=new JSONObject();

        try {
            requestObj.put("show_id",show_id);
            requestObj.put("uid",uid);
            new TcpClient(activity, 30, 3, requestObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result returns without calling the listener, so the caller gets no
                    // callback in that case.
                    if(result==null)
                        return;
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject1=new JSONObject(result.getContent());
                            // Success passes the parsed record with a null error.
                            ongetMoviesInfoListener.result(new MoviesInfoResult(jsonObject1),null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        ongetMoviesInfoListener.result(null,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public interface OngetMoviesInfoListener{
        void result(MoviesInfoResult result,String error);
    }
}
