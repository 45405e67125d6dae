/*
 * Holds one push payload parsed from eight comma-separated fields and decides whether it should
 * appear as a notification. It is Serializable so the receivers and activities can pass it as the
 * IntentData extra.
 */
package garneRio.EduYunClient.push;

import android.content.Context;

import java.io.Serializable;

public class PushInfoEntity implements Serializable {
    /**
     * Set to the creation time in milliseconds. PushTransferActivity uses it as the key for
     * dropping repeated deliveries.
     */
    private long notificationLocalID;//接收到通知的时间
    public int msgType;//类型
    public int msgID;//消息ID
    public int schoolID;
    public long uid;
    public long uid_child;//发送给某个孩子
    public int identityType;
    public String originalID;//通知类型所对应的id
    public long originalID_l;
    public int originalID_i;
    public int classID;//班级
    public long getNotificationLocalID() {
        return notificationLocalID;
    }
    /**
     * Fields are mapped by position. A non-numeric value in any numeric slot throws
     * NumberFormatException to the caller.
     */
    public PushInfoEntity(String[] temp) {
        msgType = Integer.valueOf(temp[0]);
        msgID =  Integer.valueOf(temp[1]);;
        schoolID =  Integer.valueOf(temp[2]);;
        uid =  Long.valueOf(temp[3]);;
        uid_child =  Long.valueOf(temp[4]) ;
        identityType =  Integer.valueOf(temp[5]);
        originalID = temp[6];
        classID = Integer.valueOf(temp[7]);
        notificationLocalID = System.currentTimeMillis();
        try {
            // "123" fills both fields, "5000000000" fills only originalID_l, and a non-numeric id
            // leaves both at 0.
            originalID_l = Long.valueOf(originalID);
            originalID_i = Integer.valueOf(originalID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否需要显示通知
     * @param context 上下文
     */
    public boolean isNeedNotificaton(Context context) {
        // Returns false only for types 1, 7, 28 and 30 while the app is running.
        if(PushUtils.isAppRunning(context)){
            //应用在前台时，这些类型不显示通知
            if(msgType==1
                    ||msgType==7
                    ||msgType==28
                    || msgType==30){
                return false;
            }
        }
        return true;
    }
}
