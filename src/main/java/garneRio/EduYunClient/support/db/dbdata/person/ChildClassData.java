/*
 * Row model for the ChildClassData table, where each public field maps to one column through its
 * db_column annotation.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name="ChildClassData")
public class ChildClassData {
    /**
     * The key is composite: rows are unique on the triple uid_child, class_id and uid_parent, not
     * on the child alone.
     */
    @db_column(name = "uid_child")
    @db_primarykey
    public long uid_child;
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "uid_parent")
    @db_primarykey
    public long uid_parent;
    @db_column(name = "gereach_id")
    public int gereach_id;

    @db_column(name = "class_remark")
    public String class_remark;

    @db_column(name = "nick_name")
    public String nick_name;

    @db_column(name = "real_name")
    public String real_name;
}
