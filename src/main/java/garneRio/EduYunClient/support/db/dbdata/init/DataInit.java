/*
 * DataInit is a per-user record, keyed by uid, that stores the load status of five kinds of
 * initial data: school, class, circle, group and friend. Each data_* field starts at
 * DATA_INIT_NULL. isInitFinish and isInitFail both check all five fields together, and reset puts
 * every field back to NULL while keeping the same uid.
 */
package garneRio.EduYunClient.support.db.dbdata.init;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

//按用户记录各类初始化数据的加载状态，data_* 字段取 DATA_INIT_* 的值
@db_table(name = "DataInit")
public class DataInit {

    /**
     * These are the three values a data_* column can hold: not yet loaded, load failed, and load
     * finished.
     */
    public static final int DATA_INIT_NULL = 0;
    public static final int DATA_INIT_FAILED = 1;
    public static final int DATA_INIT_FINISH = 2;

    /**
     * Each constant is a distinct power of two, so several categories can be combined into one int
     * mask, for example SCHOOL | FRIEND = 0x11.
     */
    public final static int TYPE_DATA_SCHOOL = 0x1;
    public final static int TYPE_DATA_CLASS = 0x2;
    public final static int TYPE_DATA_CIRCLE = 0x4;
    public final static int TYPE_DATA_GROUP = 0x8;
    public final static int TYPE_DATA_FRIEND = 0x10;

    public DataInit() {
    }

    public DataInit(long uid) {
        this.uid = uid;
    }

    /**
     * uid is the primary key, so each user has at most one status row.
     */
    @db_primarykey
    @db_column(name = "uid")
    public long uid;

    @db_column(name = "data_school")
    public int data_school = DATA_INIT_NULL;
    @db_column(name = "data_class")
    public int data_class = DATA_INIT_NULL;
    @db_column(name = "data_circle")
    public int data_circle = DATA_INIT_NULL;
    @db_column(name = "data_group")
    public int data_group = DATA_INIT_NULL;
    @db_column(name = "data_friend")
    public int data_friend = DATA_INIT_NULL;

    /**
     * This returns true only when all five fields equal FINISH. One NULL or FAILED field makes it
     * false, for example when school, class, circle and group are 2 and friend is 0.
     */
    public boolean isInitFinish() {
        if (data_school != DATA_INIT_FINISH ||
                data_class != DATA_INIT_FINISH ||
                data_circle != DATA_INIT_FINISH ||
                data_group != DATA_INIT_FINISH ||
                data_friend != DATA_INIT_FINISH) {
            return false;
        }
        return true;
    }

    /**
     * This returns true if any field is FAILED. A mix of NULL and FINISH therefore gives false
     * here and also false from isInitFinish.
     */
    public boolean isInitFail() {
        if (data_school == DATA_INIT_FAILED ||
                data_class == DATA_INIT_FAILED ||
                data_circle == DATA_INIT_FAILED ||
                data_group == DATA_INIT_FAILED ||
                data_friend == DATA_INIT_FAILED) {
            return true;
        }
        return false;
    }

    /**
     * uid is left unchanged, so the same row can be saved again as a fresh start.
     */
    public void reset() {
        data_school = DATA_INIT_NULL;
        data_class = DATA_INIT_NULL;
        data_circle = DATA_INIT_NULL;
        data_group = DATA_INIT_NULL;
        data_friend = DATA_INIT_NULL;
    }
}
