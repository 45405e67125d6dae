/*
 * Fetches one order's details over the host's TCP channel and turns the JSON reply into an
 * OrderDetailEntity. getOrderDetails packs the order number and user id into a JSON request and
 * hands it to HostImpl's host interface with a reply listener; that listener parses the reply and
 * reports to the caller's OnResultListener. The caller learns the outcome only through that
 * listener: an entity with a null message on success, or null with the raw reply content on
 * failure.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Field container filled only inside the reply handler of getOrderDetails; each field maps to the
 * reply key of the same name.
 */
public class OrderDetailEntity implements Serializable {
    public int course_id;
    public String endtime;
    public long uid;
    public String grade_name;
    public String card_number;
    public String begintime;
    public String img;
    public String order_remark;
    public int is_delete;
    public int operate_status;
    public double unit_price;
    public int discount_score;
    /**
     * Money fields (unit_price, amount, order_total, dis_total) are read with optDouble and no
     * fallback, so a missing key gives NaN.
     */
    public double amount;
    public String bank_id;
    public int order_total_score;
    public String order_time;
    public String teacher_name;
    public String img_thumbnail;
    /**
     * teacher_uid and uid are longs here, read with optLong.
     */
    public long teacher_uid;
    public String transaction_result;
    public double order_total;
    public String order_number;
    public int back_way;
    public String course_name;
    public String pay_time;
    public int order_status;
    public int lessoncount;
    public int order_pay_type_id;
    public String back_time;
    public int order_type;
    public String order_pay_type_name;
    public String subject_name;
    public int teacher_id;
    public double dis_total;
    public int is_score_course;


    /**
     * context must be an Activity, since it is cast to one for startTcp; otherwise the cast throws
     * before any request is sent. The method returns nothing; results arrive only through
     * onResultListener.
     */
    public static void getOrderDetails(Context context, String orderNumber, Long user, final OnResultListener<OrderDetailEntity> onResultListener) {
        try {
            JSONObject object = new JSONObject();
            object.put("order_number", orderNumber);
            // JSONObject.put with a null value removes the key, so a null user sends a request
            // without uid.
            object.put("uid", user);
            // function 25, sub-command 36: order details request
            HostImpl.getHostInterface(context).startTcp((Activity) context, 25, 36, object.toString(), new onTcpListener() {
                // Only the TcpResult argument is used by this handler.
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A reply that reports success but cannot be parsed is passed to the
                    // listener as a failure.
                    if (result.isSuccessed()) {
                        try {
                            // A reply body that is not a JSON object throws here and falls to the
                            // catch below.
                            JSONObject object = new JSONObject(result.getContent());
                            // A new entity is built for each reply; nothing is shared between
                            // calls.
                            OrderDetailEntity orderDetailEntity = new OrderDetailEntity();
                            orderDetailEntity.course_id = object.optInt("course_id");
                            orderDetailEntity.endtime = object.optString("endtime");
                            orderDetailEntity.uid = object.optLong("uid");
                            orderDetailEntity.dis_total = object.optDouble("dis_total");
                            orderDetailEntity.grade_name = object.optString("grade_name");
                            orderDetailEntity.card_number = object.optString("card_number");
                            orderDetailEntity.begintime = object.optString("begintime");
                            orderDetailEntity.img = object.optString("img");
                            orderDetailEntity.order_remark = object.optString("order_remark");
                            orderDetailEntity.is_delete = object.optInt("is_delete");
                            orderDetailEntity.operate_status = object.optInt("operate_status");
                            orderDetailEntity.unit_price = object.optDouble("unit_price");
                            orderDetailEntity.amount = object.optDouble("amount");
                            orderDetailEntity.bank_id = object.optString("bank_id");
                            orderDetailEntity.order_total_score = object.optInt("order_total_score");
                            orderDetailEntity.order_time = object.optString("order_time");
                            orderDetailEntity.teacher_name = object.optString("teacher_name");
                            orderDetailEntity.img_thumbnail = object.optString("img_thumbnail");
                            orderDetailEntity.teacher_uid = object.optLong("teacher_uid");
                            orderDetailEntity.transaction_result = object.optString("transaction_result");
                            orderDetailEntity.order_total = object.optDouble("order_total");
                            orderDetailEntity.order_number = object.optString("order_number");
                            orderDetailEntity.back_way = object.optInt("back_way");
                            orderDetailEntity.course_name = object.optString("course_name");
                            orderDetailEntity.pay_time = object.optString("pay_time");
                            orderDetailEntity.order_status = object.optInt("order_status");
                            orderDetailEntity.discount_score = object.optInt("discount_score");
                            orderDetailEntity.lessoncount = object.optInt("lessoncount");
                            orderDetailEntity.order_pay_type_id = object.optInt("order_pay_type_id");
                            orderDetailEntity.teacher_id = object.optInt("teacher_id");
                            orderDetailEntity.back_time = object.optString("back_time");
                            orderDetailEntity.order_type = object.optInt("order_type");
                            orderDetailEntity.order_pay_type_name = object.optString("order_pay_type_name");
                            orderDetailEntity.subject_name = object.optString("subject_name");
                            orderDetailEntity.is_score_course = object.optInt("is_score_course");
                            // A null listener is allowed; the parsed entity is then discarded.
                            if (onResultListener != null) {
                                // Success is signalled by a non-null entity with a null second
                                // argument.
                                onResultListener.onResult(orderDetailEntity, null);
                            }
                        } catch (JSONException e) {
                            if (onResultListener != null) {
                                onResultListener.onResult(null, result.getContent());
                            }
                        }
                    } else {
                        if (onResultListener != null) {
                            // On failure the listener gets a null entity and the reply's raw
                            // content as the second argument.
                            onResultListener.onResult(null, result.getContent());
                        }
                    }

                }
            });
        } catch (JSONException e) {
            // If the request cannot be built, startTcp is never called and the listener is never
            // invoked, so the caller gets no result at all.
            e.printStackTrace();
        }
    }
}
