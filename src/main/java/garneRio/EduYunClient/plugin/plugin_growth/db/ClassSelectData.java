/*
 * Row model for the ClassSelectData table, keyed by class_id, with two int flags that start at 0;
 * GrowthDBImpl keeps one per class and treats a flag as set when it is non-zero.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 选择班级数据
 */
@db_table(name = "ClassSelectData")
public class ClassSelectData{

    @db_column(name = "flag_list")
    public int flag_list = 0;
    @db_column(name = "flag_publish")
    public int flag_publish = 0;
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    public ClassSelectData(){}

    public ClassSelectData(int id){
        class_id = id;
    }

    /**
     * Copies all three fields, so later edits to the copy never reach c; c must not be null.
     */
    public ClassSelectData(ClassSelectData c){
        this.class_id = c.class_id;
        this.flag_list = c.flag_list;
        this.flag_publish = c.flag_publish;
    }
}
