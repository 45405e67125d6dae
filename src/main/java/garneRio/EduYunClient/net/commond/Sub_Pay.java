/*
 * Four consecutive int codes, 1 to 4, for order signing, refund, payment callback and refund
 * confirmation.
 */
package garneRio.EduYunClient.net.commond;

//微信支付回应类
public class Sub_Pay {

    public final static int GET_ORDER_SIGN = 1;//获取订单签名
    public final static int LIVE_REFUND = 2;//退款
    public final static int PAY_CALL_BACK = 3;//支付回调
    public final static int CONFIRM_REFUND = 4;//全额退款到账
}
