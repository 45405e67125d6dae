/*
 * Row of the t_school table, keyed by school_id.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table( name = "t_school" )
public class t_school {
    //学校信息
    /*********下面是t_school的主键*****/
    @db_primarykey
    @db_column( name = "school_id" )
    public int school_id;
    /**
     * School name and the number stored with it.
     */
    @db_column(name = "school_name")
    public String school_name;
    @db_column(name = "count")
    public int count;
}
