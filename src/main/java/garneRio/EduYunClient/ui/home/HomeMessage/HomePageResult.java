/*
 * Fetches home-page message entries over TcpClient and turns each JSON object of the reply into a
 * HomePageResult, with an optional image list. Two static requests exist: getHomePageResults for
 * the first load (command pair 7/95) and getMoreEduNewsResults for paging (7/96). Each builds a
 * JSON request, starts a TcpClient, and in its callback parses the reply content as a JSON array
 * of message objects. It then hands the listener either the full list with a null failure text, or
 * null with a failure text. Neither request does anything when the listener is null.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 获取首页模块消息内容接口
 */
public class HomePageResult {
    public int mes_send_id;          // 消息id
    public int message_type_id;      // 消息所属模块对应的id
    public long sender_uid;          // 消息发布者id
    public int comment_times;        // 消息评论总数
    public int show_com_count;       // 消息可显示评论总数
    public int browse_count;         // 消息浏览次数
    public String title;             // 消息标题
    public String context;           // 新闻内容
    public Date send_time;           // 消息发布时间
    public int readstatus;           // 阅读状态
    public List<HomePageImgs> imgs;  // 图片列表
    public long original_id;         // 滚动条使用的id
    public int is_send;
    public int mes_get_id;           // id
    public int mes_status;
    public long uid_child;           // 要查询的子女ID

    /**
     * Missing numeric keys read as 0. The isNull checks leave title and context null when a key is
     * absent or JSON null, instead of the string optString would return.
     */
    private HomePageResult(JSONObject object) {
        mes_send_id = object.optInt("mes_send_id");
        message_type_id = object.optInt("message_type_id");
        sender_uid = object.optLong("sender_uid");
        comment_times = object.optInt("comment_times");
        show_com_count = object.optInt("show_com_count");
        browse_count = object.optInt("browse_count");
        if (!object.isNull("title")) {
            title = object.optString("title");
        }
        if (!object.isNull("context")) {
            context = object.optString("context");
        }
        // An absent send_time key passes an empty string to StringFormatUtil.getDate.
        send_time = StringFormatUtil.getDate(object.optString("send_time"));
        readstatus = object.optInt("readstatus");
        JSONArray tempArray = object.optJSONArray("imgs");
        // imgs stays null, not an empty list, when the array is missing or empty, so callers must
        // null-check it.
        if (tempArray != null && tempArray.length() > 0) {
            imgs = new ArrayList<>();
            for (int i = 0; i < tempArray.length(); i++) {
                // A non-object element gives null here, and the HomePageImgs constructor then
                // throws. Inside the request callbacks that exception lands in the "数据解析异常"
                // branch.
                JSONObject tempObj = tempArray.optJSONObject(i);
                HomePageImgs homePageImgs = new HomePageImgs(tempObj);
                imgs.add(homePageImgs);
            }
        }
        original_id = object.optLong("original_id");
        is_send = object.optInt("is_send");
        mes_get_id = object.optInt("mes_get_id");
        mes_status = object.optInt("mes_status");
        uid_child = object.optLong("uid_child");
    }

    public static class HomePageImgs{
        public String img;           // 图片url
        public String thumbnail_img; // 缩略图

        private HomePageImgs(JSONObject obj) {
            if (!obj.isNull("img")) {
                img = obj.optString("img");
            }
            if (!obj.isNull("thumbnail_img")) {
                thumbnail_img = obj.optString("thumbnail_img");
            }
        }
    }

    /**
     * A null bean is reported as "param null" right away, before any request is sent. is_only_mes
     * is forwarded unchanged.
     */
    public static void getHomePageResults(final Context context, int is_only_mes, IdentityBean bean, final onHomePageResultsListener listener) {
        if (listener == null) return;
        if (bean == null) {
            listener.result(null, "param null");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", bean.uid);
            obj.put("uid_child", 0);//须传0
            obj.put("is_only_mes", is_only_mes);
            obj.put("identity", bean.user_type);
            obj.put("class_id", bean.class_id);
            obj.put("school_id", bean.school_id);
            // The callback only checks isSuccessed. A failed reply passes its content to the
            // listener as the failure text.
            TcpClient client = new TcpClient(context, 7, 95, obj.toString(), new onTcpListener() {
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            List<HomePageResult> arrayList = new ArrayList<>();
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = array.getJSONObject(i);
                                arrayList.add(new HomePageResult(object));
                            }
                            // The listener is called only after every element has parsed, so one
                            // bad element fails the whole page.
                            listener.result(arrayList, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, "数据解析异常");
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, "json异常");
        }
    }


    /**
     * results is the parsed list on success and null otherwise; fail is null on success.
     */
    public interface onHomePageResultsListener {
        void result(List<HomePageResult> results, String fail);
    }


    /**
     * 分页加载数据
     */
    public static void getMoreEduNewsResults(final Context context, IdentityBean identityBean, long first_original_id, int size, final onHomePageResultsListener listener) {
        // identityBean is not null-checked. A null one throws on identityBean.uid, which the outer
        // catch reports as "json异常".
        if (listener == null) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", identityBean.uid);
            obj.put("school_id",identityBean.school_id);// 学校id
            obj.put("first_original_id", first_original_id);// 分页ID
            obj.put("size", size);// 每页显示的条数
            // The reply is parsed exactly as in getHomePageResults, only the command pair differs.
            TcpClient client = new TcpClient(context, 7, 96, obj.toString(), new onTcpListener() {
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            List<HomePageResult> arrayList = new ArrayList<>();
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = array.getJSONObject(i);
                                arrayList.add(new HomePageResult(object));
                            }
                            listener.result(arrayList, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, "数据解析异常");
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, "json异常");
        }
    }
}
