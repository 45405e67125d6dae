/*
 * Broadcasts cache-change events to listeners kept in a static list that is created lazily.
 * Listeners register through addDBCacheChangeListener. Code that changes cached data calls
 * dataChange with one of the DATA_CHANGE_ codes. Each registered listener's change() then runs at
 * once on the calling thread, in the order the listeners were added.
 */
package garneRio.EduYunClient.support.db.dbdata;

import java.util.ArrayList;
import java.util.List;

/*
 * 用于改变DBCache中的缓存数据
 * */
public class DBCacheChange {
    public static final int DATA_CHANGE_ONE_INIT_STATE = 1;//数据库某一子表表数据的最大日期
    public static final int DATA_CHANGE_CLASS_LIST = 2;//班级列表
    public static final int DATA_CHANGE_CIRCLE_LIST = 3;//圈子列表
    public static final int DATA_CHANGE_GROUP_LIST = 4;//群列表
    public static final int DATA_CHANGE_CLASS_MEMBER = 5;//班级成员
    public static final int DATA_CHANGE_CIRCLE_MEMBER = 6;//圈子成员
    public static final int DATA_CHANGE_GROUP_MEMBER = 7;//群成员
    public static final int DATA_CHANGE_FRIEND_DATA = 8;//关系+人物+好友（变化任一个即代表全部改变）
    public static final int DATA_CHANGE_WATCH_CHILDREN = 9;//手表孩子数据
    public static final int DATA_CHANGE_SCHOOL_LIST = 10;//学校列表
    public static final int DATA_CHANGE_SCHOOL_MEMBER = 11;//学校教师
    public static final int DATA_CHANGE_UNREADCOUNT = 12;//新消息个数

    //缓存数据改变侦听者集合
    public static List<onDBCacheChangeListener> dataChangeListeners;

    //添加数据变化监听者
    public static void addDBCacheChangeListener(onDBCacheChangeListener listener) {
        // Null listeners are dropped here, so dispatch never calls change() on null.
        if (null == listener)
            return;
        if (dataChangeListeners == null)
            dataChangeListeners = new ArrayList<>();

        // contains() compares with equals(), so adding the same listener twice keeps one entry and
        // it is notified once per event.
        if (!dataChangeListeners.contains(listener))
            dataChangeListeners.add(listener);
    }

    //移除数据变化监听者
    public static void removeDBCacheChangeListener(onDBCacheChangeListener listener) {
        if (dataChangeListeners != null && listener != null)
            dataChangeListeners.remove(listener);
    }

    //缓存数据改变时调用此方法通知侦听者
    public static void dataChange(int type) {
        // Events that carry only a type send 0 for both extra arguments.
        dataChange(type, 0, 0);
    }

    public static void dataChange(int type, int type2, long type3) {
        if (dataChangeListeners != null) {
            // This loop walks the live list, so a listener that adds or removes listeners inside
            // change() would make the ArrayList iterator throw ConcurrentModificationException.
            for (onDBCacheChangeListener dclistener : dataChangeListeners) {
                dclistener.change(type, type2, type3);
            }
        }
    }

    public interface onDBCacheChangeListener {
        void change(int type, int type2, long type3);
    }
}
