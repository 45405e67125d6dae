/*
 * Requests the home page's link set (command pair 7/100) and wraps the reply object in a
 * HomeTagUntils. getUrl fills the request from the identity through UserDateBean.updateAlldate,
 * adds uid_child, and starts a TcpClient. On success the listener receives the built object and
 * null. On an unsuccessful reply it receives null and the reply content.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * 首页获取定义模块接口
 */
public class HomeTagUntils {
    public int all_link_status;         //链接地址状态
    public String homework_link;        //	作业管理地址
    public String resource_center_link; //	⼤资源中⼼地址
    public String wrong_book_link;      //	错题系统地址
    public String sync_course_link;     //	⾼清课程地址
    public String live_course_link;
    public String article_link;
    public String poetry_link;

    /**
     * optString gives an empty string for absent keys, so the link fields are empty rather than
     * null when the server omits them.
     */
    public HomeTagUntils(JSONObject obj) {
        all_link_status = obj.optInt("all_link_status");
        resource_center_link = obj.optString("resource_center_link");
        sync_course_link = obj.optString("sync_course_link");
        article_link = obj.optString("article_link");
        poetry_link = obj.optString("poetry_link");
        homework_link = obj.optString("homework_link");
        wrong_book_link = obj.optString("wrong_book_link");
        live_course_link = obj.optString("live_course_link");
    }

    /**
     * The listener is not null-checked. A reply that fails to parse, or a request that fails to
     * build, is only printed and the listener is never called.
     */
    public static void getUrl(final Context context, final IdentityBean bean, final OnResultListener<HomeTagUntils> listener) {
        JSONObject obj = new JSONObject();
        // updateAlldate runs outside the try, and bean is read again for uid_child, so a null bean
        // throws to the caller.
        UserDateBean.updateAlldate(obj, bean);
        try {
            obj.put("uid_child", bean.uid_child);
            TcpClient client = new TcpClient(context, 7, 100, obj.toString(), new onTcpListener() {
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject contentobj = new JSONObject(result.getContent());
                            HomeTagUntils bean = new HomeTagUntils(contentobj);
                            listener.onResult(bean, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
