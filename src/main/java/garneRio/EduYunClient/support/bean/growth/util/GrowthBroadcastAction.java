/*
 * Builds and sends the Intents that tell other screens a growth entry was published, deleted or
 * changed; receivers must match the action and extra-key constants declared here. publishResult
 * goes out as an ordinary broadcast limited to this app's package and carries the entry as a JSON
 * string. The other senders use LocalBroadcastManager and attach the GrowthData object or id
 * directly.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;

public class GrowthBroadcastAction {
    public static final String ACTION_PUBLISH_GROWTH = "action:publish_growth";
    /**
     * Several extra keys share the string "growth"; they never collide because each travels under
     * its own action.
     */
    public static final String DATA_PUBLISH_GROWTH = "growth";

    public static final String ACTION_DELETE_GROWTH = "action:action_delete_growth_success";
    public static final String ID_DELETE_GROWTH = "growth_id";

    //反馈发布成功后，用于接收数据
    public static final String ACTION_PUBLISH_RESULT_GROWTH = "action:publish_result_growth";
    public static final String ACTION_PUBLISH_RESULT_GROWTH_DATA = "growth";

    public static final String ACTION_UPDATE_GROWTH = "action:update_growth";
    public static final String DATA_UPDATE_GROWTH = "growth";
    public static final String TYPE_UPDATE_GROWTH = "type";
    public static final int TYPE_UPDATE_GROWTH_ZAN = 1;
    public static final int TYPE_UPDATE_GROWTH_COMMENT = 2;

    /**
     * Nothing is sent when the entry is null, its JSON conversion throws, or it yields an empty
     * string.
     */
    public static void publishResult(Context c,GrowthData_p _g){
        if (_g == null){
            return;
        }
        String str = null;
        try {
            str = _g.toJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(str)){
            Intent intent = new Intent(ACTION_PUBLISH_RESULT_GROWTH);
            intent.putExtra(ACTION_PUBLISH_RESULT_GROWTH_DATA,str);
            intent.setPackage(c.getPackageName());
            c.sendBroadcast(intent);
        }
    }

    public static void publishGrowth(Context c,GrowthData g){
        if (g == null){
            return;
        }
        Intent intent = new Intent(ACTION_PUBLISH_GROWTH);
        intent.putExtra(DATA_PUBLISH_GROWTH,g);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    public static void deleteGrwoth(Context c,int growthID){
        Intent intent = new Intent(ACTION_DELETE_GROWTH);
        intent.putExtra(ID_DELETE_GROWTH,growthID);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    public static void updateGrowth(Context c,GrowthData _g){
        updateGrowth(c,_g,0);
    }

    public static void updateGrowth(Context c,GrowthData _g,int type){
        if (_g == null){
            return;
        }
        Intent intent = new Intent(ACTION_UPDATE_GROWTH);
        intent.putExtra(DATA_UPDATE_GROWTH,_g);
        // Type 0, the default from the two-argument overload, adds no type extra, so receivers get
        // only the default they pass to getIntExtra.
        if (type > 0){
            intent.putExtra(TYPE_UPDATE_GROWTH,type);
        }
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }
}
