/*
 * Row of the t_grade table, with grade_id as its key and school_id linking it to a school.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table( name = "t_grade" )
public class t_grade {
    @db_column( name = "school_id" )
    public int school_id;

    /*********下面是t_grade的主键*****/
    @db_primarykey
    @db_column( name = "grade_id" )
    public int grade_id;
    /**
     * Display name of the grade, and the number stored with it.
     */
    @db_column(name = "grade_name")
    public String grade_name;
    @db_column(name = "count")
    public int count;
    /**********以上是表格的字段*******/
}
