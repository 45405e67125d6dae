/*
 * Helpers that walk the host's activity list from HostImpl to test for, finish or unwind to
 * activities of a given class, and to reset the app to LoginActivity. Matching compares exact
 * class names, so a subclass never matches its parent. BackActivity and RepeatLogon treat the end
 * of the list as the newest activity.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.login.LoginActivity;

public class ActivityListUtil {

    /**
     * 获取是否存在Activity
     * @param context
     * @param clzz
     * @return
     */
    public static boolean isActivityExists(Context context, Class<?> clzz){
        List<Activity> activityList = HostImpl.getHostInterface(context).getActivities();
        for (Activity activity:activityList){
            String activityName = activity.getClass().getName();
            if(activityName.equals(clzz.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * 返回activity，根据当前栈回滚到指定clzz位置
     * @param context
     * @param clzz
     * @return 返回rue 表示要跳转的activity在堆栈中，栈在其之前的全部销毁。
     * false 表示要跳转的activity不在堆栈中
     */
    public static boolean BackActivity(Context context, Class<?> clzz){
        // The existence check first means nothing is finished when clzz is absent.
        if(isActivityExists(context,clzz)){
            List<Activity> activityList = HostImpl.getHostInterface(context).getActivities();
            int index = activityList.size();
            if(index>0){
                // Walks from the end and finishes until the first match; for example, [A,B,C,D]
                // unwound to B finishes D and C and keeps B and A. With two B instances it stops
                // at the later one.
                for (int i = index-1; i>=0; i--){
                    Activity activity = activityList.get(i);
                    String activityName = activity.getClass().getName();
                    if(activityName.equals(clzz.getName())){
                        return true;
                    }else{
                        activity.finish();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /** 在栈中按类型查找activity并退出
     * @param context
     * @param clzz
     * @return 删除指定activity
     */
    public static boolean finishActivity(Context context, Class<?> clzz){
        List<Activity> activityList = HostImpl.getHostInterface(context).getActivities();
        for (Activity activity:activityList){
            String activityName = activity.getClass().getName();
            if(activityName.equals(clzz.getName())){
                activity.finish();
                return true;
            }
        }
        return false;
    }

    public static void goLoginActivity(Activity self){
        // Login is started before the others are finished; any existing LoginActivity is kept, not
        // finished.
        self.startActivity(new Intent(self,LoginActivity.class));
        for(Activity activity:HostImpl.getHostInterface(self).getActivities()){
            if(!(activity instanceof LoginActivity)){
                activity.finish();
            }
        }
    }

    /**
     * 重复登陆
     * @param context
     */
    public static void RepeatLogon(Context context){
        RepeatLogon(context,null);
    }

    public static void RepeatLogon(Context context,String message){
        List<Activity> activitys = HostImpl.getHostInterface(context).getActivities();
        if(activitys.isEmpty())
            return;
        // Every activity but the last is finished; the last is replaced by LoginActivity, with
        // repeat=true and an optional reason, unless it already is a LoginActivity, in which case
        // it stays and gets no extras.
        int index = 0,end = activitys.size()-1;
        for(Activity activity:activitys){
            if(index!=end){
                activity.finish();
            }else{
                if(!(activity instanceof LoginActivity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("repeat",true);
                    if (!TextUtils.isEmpty(message)) {
                        intent.putExtra("reason", message);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            index++;
        }
    }

    public static void clearOthersActivity(Activity self){
        for(Activity activity:HostImpl.getHostInterface(self).getActivities()){
            // Compared by identity, so other instances of self's class are finished too.
            if(activity!=self)
                activity.finish();
        }
    }
}
