/*
 * Loads the details of one live session and delivers them to the caller on the main thread.
 * getLiveDetail sends the live_id through the host TCP channel, and a successful reply is parsed
 * by the private constructor, so entities only come from this path. Both success and failure are
 * posted to a Handler on the main Looper before the listener runs, so the listener may touch
 * views. On success the listener gets the entity and a null desc; on failure it gets null and
 * either "json" for an unparsable reply or the server's raw content.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class LiveDetailEntity {
    // 是否被禁言的标记
    public int is_muted;
    // 是否被踢的标记
    public int is_kicked;
    // 直播类型
    public int live_type;
    // http拉流地址
    public String pull_url_http;
    // hls拉流地址
    public String pull_url_hls;
    // rtmp拉流地址
    public String pull_url_rtmp;
    // 使用者房间号
    public long room_id;
    // 录像地址
    public String record_url;
    // 用户id
    public long uid;
    // 用户头像
    public String img;
    // 用户头像缩略图
    public String img_thumbnail;
    // 直播开始时间
    public long createtime;
    // 观看人数
    public int view_count;
    // 直播名
    public String name;
    // 主播房间号
    public int anchor_room_id;
    // 是否关注标记
    public int is_concerned;
    // 返回码
    public int res;
    // 返回原因
    public String reason;
    // 分数
    public int score;
    // 点赞数量
    public int amazing_count;
    // 昵称
    public String nick_name;
    // 封面图片
    public String cover;
    /**
     * These two fields have no comment above; both are read only when their keys are present and
     * not JSON null.
     */
    public String convention;
    public String live_message;

    /**
     * Numeric fields fall back to 0 when missing; string fields are set only when the key is
     * present and not JSON null, so they stay null rather than holding optString's fallback.
     */
    private LiveDetailEntity(JSONObject object) {
        is_muted = object.optInt("is_muted");
        is_kicked = object.optInt("is_kicked");
        live_type = object.optInt("live_type");
        if (!object.isNull("pull_url_http")) {
            pull_url_http = object.optString("pull_url_http");
        }
        if (!object.isNull("pull_url_hls")) {
            pull_url_hls = object.optString("pull_url_hls");
        }
        if (!object.isNull("pull_url_rtmp")) {
            pull_url_rtmp = object.optString("pull_url_rtmp");
        }
        room_id = object.optLong("room_id");
        if (!object.isNull("record_url")) {
            record_url = object.optString("record_url");
        }
        uid = object.optLong("uid");
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
        if (!object.isNull("createtime")) {
            // createtime arrives as text and is stored as epoch milliseconds from Date.getTime; if
            // getDate returns null, the field stays 0.
            Date date = StringFormatUtil.getDate(object.optString("createtime"));
            if (date != null) {
                createtime = date.getTime();
            }
        }
        view_count = object.optInt("view_count");
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
        anchor_room_id = object.optInt("anchor_room_id");
        is_concerned = object.optInt("is_concerned");
        if (!object.isNull("live_message")) {
            live_message = object.optString("live_message");
        }
        // res is read only when present and not JSON null; otherwise it keeps 0.
        if (!object.isNull("res")) {
            res = object.optInt("res");
        }
        if (!object.isNull("reason")) {
            reason = object.optString("reason");
        }
        score = object.optInt("score");
        amazing_count = object.optInt("amazing_count");
        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("cover")) {
            cover = object.optString("cover");
        }
        if (!object.isNull("convention")) {
            convention = object.optString("convention");
        }
    }

    public static void getLiveDetail(Context context, int live_id, final onLiveDetailEntityListener listener) {
        // With no listener, no request is sent.
        if (listener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("live_id", live_id);
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.LIVE_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    String content = tcpResult.getContent();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            final LiveDetailEntity entity = new LiveDetailEntity(object);
                            // Posting to the main Looper hands the listener its result on the main
                            // thread, whatever thread runs this callback.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLiveDetailEntity(entity, null);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRequestFail(listener, "json");
                        }
                    } else {
                        onRequestFail(listener, content);
                    }
                }
            });
        } catch (JSONException e) {
            // If the request body cannot be built, only a stack trace is printed and the listener
            // is never called.
            e.printStackTrace();
        }
    }

    /**
     * This is the shared failure path: it posts a null entity and the desc to the main thread, so
     * failures reach the listener the same way successes do.
     */
    private static void onRequestFail(final onLiveDetailEntityListener listener, final String desc) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLiveDetailEntity(null, desc);
            }
        });
    }

    public interface onLiveDetailEntityListener {
        void onLiveDetailEntity(LiveDetailEntity entity, String desc);
    }
}
