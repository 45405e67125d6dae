/*
 * Row model for a searched teacher name. The name column is the primary key, and mtime holds the
 * creation time in epoch milliseconds.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "TeacherRecordBean")
public class TeacherRecordBean {

    @db_column(name = "name")
    @db_primarykey
    public String name;
    @db_column(name = "mtime")
    public long mtime;

    /**
     * TeacherRecordDao fills a no-arg instance field by field from a cursor row.
     */
    public TeacherRecordBean() {}

    public TeacherRecordBean(String teacher_name){
        this.name = teacher_name;
        // The timestamp is taken when the record is built, not when it is saved.
        mtime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "TeacherRecordBean [name=" + name + "]";
    }
}
