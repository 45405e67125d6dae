/*
 * Holds one exam's statistics summary for the teacher client and fetches it over the TCP client.
 * The static getExamTeacherStatisticsList sends the exam id as JSON. On a successful result it
 * parses the response body into an instance through the private constructor and hands it to the
 * listener. A failed result hands the listener null plus the result content instead. Counts,
 * scores and rates are all kept as strings, as the server sends them.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ExamTeacherStatisticsEntity {
    public int exam_id;
    public String exam_name;
    public String class_name;
    public int has_muti_class;// 年级时，0. 显示全部和分类   1. 只显示分类
    public String should_count; //应考人数
    public String actual_count; // 实考人数
    public String abcent_count;//缺考人数
    public String full_credit_count;//满分人数
    public String zero_count;//零分人数
    public String max_score;
    public String pass_count;
    public String pass_rate;
    public String failed_count;
    public String failed_rate;
    public String average_score;
    public String min_score;
    public String request;//“使用说明”的连接地址
    public String share_title;//“发送给家长”的标题
    public String share_content;//“发送给家长”的内容
    public String share_url;// 分享的网址


    /**
     * Private, so instances come only from a parsed response. optInt and optString never throw. A
     * missing key yields 0 for exam_id and has_muti_class and an empty string for every text
     * field, so callers should test these for empty rather than null.
     */
    private ExamTeacherStatisticsEntity(JSONObject json) {
        exam_id= json.optInt("exam_id");
        exam_name= json.optString("exam_name");
        class_name= json.optString("class_name");
        has_muti_class= json.optInt("has_muti_class");
        should_count=json.optString("should_count") ;
        actual_count=json.optString("actual_count") ;
                abcent_count=json.optString("abcent_count") ;
                full_credit_count=json.optString("full_credit_count") ;
                zero_count=json.optString("zero_count") ;
                max_score=json.optString("max_score") ;
                pass_count=json.optString("pass_count") ;
                pass_rate=json.optString("pass_rate") ;
                failed_count=json.optString("failed_count") ;
                failed_rate=json.optString("failed_rate") ;
                average_score=json.optString("average_score") ;
                min_score=json.optString("min_score") ;
                request=json.optString("request") ;
                share_title=json.optString("share_title");
                share_content=json.optString("share_content") ;
                share_url=json.optString("share_url") ;
    }

    /**
     * 教师客户端，获取统计分析列表 type=53
     */
    public static void getExamTeacherStatisticsList(final Context context, int exam_id, final OnNetRequestListener<ExamTeacherStatisticsEntity> listener) {
        // The request body is a single-key object, for example exam id 7 becomes {"exam_id":7}.
        final JSONObject data = new JSONObject();
        try {
            data.put("exam_id", exam_id);
            TcpClient client = new TcpClient(context, 21, 53, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The listener's two arguments are used exclusively: (entity, null) on
                    // success, and (null, result content) otherwise.
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Only successful content is parsed. If it is not valid JSON the
                            // exception is printed and the listener is never called, so a caller
                            // waiting on it gets no callback at all.
                            JSONObject json = new JSONObject(tcpResult.getContent());
                            // A null listener is allowed; the request still runs and its result is
                            // dropped.
                            if (listener != null)
                                listener.onRequest(new ExamTeacherStatisticsEntity(json), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (listener != null)
                        listener.onRequest(null, tcpResult.getContent());
                }

            });
            // The request is sent only when start is called, after the listener has been handed to
            // the client's constructor.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
