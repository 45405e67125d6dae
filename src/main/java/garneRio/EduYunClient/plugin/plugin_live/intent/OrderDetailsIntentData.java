/*
 * Carries the order number and user id into the order details screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 我的订单 → 订单详情
 */
public class OrderDetailsIntentData extends EduYunIntentData {
    public String order_number;
    public long uid;
}
