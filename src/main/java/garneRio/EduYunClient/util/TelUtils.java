/*
 * Opens the system dialer or SMS composer for a phone number, but only when a SIM card can be
 * detected. The numeric overloads drop a zero number and convert any other to text. The text
 * overloads build a "tel:" or "smsto:" URI, and every path that gets that far ends in an intent
 * started from the given context. When no SIM serial can be read, including when READ_PHONE_STATE
 * is not granted, the host interface shows a message instead.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class TelUtils {

    /**
     *打电话
     * @param context
     * @param tel
     */
    public static void startDial(Context context, long tel){
        // A zero number counts as absent, so nothing is launched and no message is shown.
        if(tel == 0){
            return;
        }
        startDial(context,String.valueOf(tel));
    }

    /**
     *打电话
     * @param context
     * @param tel  电话号码
     */
    public static void startDial(Context context, String tel){
        // The string is inserted unchanged, e.g. "12345" becomes "tel:12345", so any formatting in
        // the input reaches the dialer as is.
        String spec = String.format("tel:%s", tel);
        Uri telefn = Uri.parse(spec);
        startDial(context, telefn);
    }

    public static void startDial(Context context, Uri telefn){
        if(hasSIM(context)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, telefn);
            // Starting an activity from a non-Activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise the platform throws.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }else{
            HostImpl.getHostInterface(context).showMessage("没有电话卡");
        }
    }

    public static void startSendto(Context context, long tel){
        if(tel == 0){
            return;
        }
        // Forwards to the long-with-body overload, which checks zero again and then passes a null
        // body that becomes an empty sms_body.
        startSendto(context,tel,null);
    }

    public static void startSendto(Context context,  String tel){
        startSendto(context,tel,null);
    }

    /**
     *发短信
     * @param context
     * @param tel
     */
    public static void startSendto(Context context, long tel, String msg){
        if(tel == 0){
            return;
        }
        startSendto(context,String.valueOf(tel),msg);
    }

    /**
     * 发短信
     * @param context
     * @param tel  电话号码
     * @param msg  短信内容
     */
    public static void startSendto(Context context, String tel, String msg){
        if(hasSIM(context)) {
            String spec = String.format("smsto:%s", tel);
            Uri telefn = Uri.parse(spec);
            Intent intent = new Intent(Intent.ACTION_SENDTO, telefn);
            // The sms_body extra pre-fills the message text; a null or empty msg is sent as "".
            intent.putExtra("sms_body", TextUtils.isEmpty(msg) ? "" : msg);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }else{
            HostImpl.getHostInterface(context).showMessage("没有电话卡");
        }
    }

    /**
     * 判断手机卡插入
     * @param act
     * @return
     */
    private static boolean hasSIM(Context act) {
        // Missing permission and an empty serial both return false, so the "no card" message also
        // appears when permission has not been granted.
        if (PermissionUtils.checkPermission(act,Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager mgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
            if(null != mgr){
                return !TextUtils.isEmpty(mgr.getSimSerialNumber());
            }
        }
        return false;
    }
}
