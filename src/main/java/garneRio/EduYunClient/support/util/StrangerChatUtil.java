/*
 * Decides from cached school and class membership whether the given user may be chatted with,
 * returning true as soon as the user is found.
 */
package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;

/**
 * 添加陌生人聊天
 */

public class StrangerChatUtil {

    /**
     * @return false 是被禁止的
     */
    public static boolean isNoForbidUser(Long uid){
        if(DBCache.schoolmemberuids!=null&&DBCache.schoolmemberuids.contains(uid)){
            return true;
        }
        if(DBCache.classUserArray!=null) {
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                ClassData item = DBCache.classUserArray.valueAt(i);
                if (item.user_identity < 3) {//个群不允许
                    // For a class entry with identity below 3, a missing member map ends the whole
                    // search with false instead of going on to other classes.
                    if (DBCache.groupMembers.get(item.class_id) == null) {//得检测下班级数据是否等入
                        return false;
                    } else if (DBCache.groupMembers.get(item.class_id).get(uid.longValue()) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
