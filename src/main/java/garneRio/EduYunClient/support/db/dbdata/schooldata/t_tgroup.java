/*
 * Row of the t_tgroup table: a teacher group keyed by teacher_group_id, tied to a school, and
 * Serializable so it can be passed whole.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table( name = "t_tgroup" )
public class t_tgroup implements Serializable {
    @db_column( name = "school_id" )
    public int school_id;
    /**
     * schoolMemberSet matches TYPE_GROUP member rows against these ids.
     */
    @db_primarykey
    @db_column( name = "teacher_group_id" )
    public int teacher_group_id;
    @db_column( name = "name" )
    public String name;
    @db_column( name = "count" )
    public int count;
    /**
     * Compared per group through t_tgroupDBImpl.getVersions.
     */
    @db_column(name = "version")
    public long version;
}
