/*
 * Row model for the SchoolP table, keyed by school_id, with a school name and an int flag that
 * GrowthDBImpl treats as set when it is non-zero.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SchoolP")
public class SchoolP {

    @db_column(name = "flag")
    public int flag = 0;
    @db_primarykey
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "school_name")
    public String school_name;

    public SchoolP(){}

    /**
     * Copies all three fields from r, which must not be null.
     */
    public SchoolP(SchoolP r){
        this.school_id = r.school_id;
        this.school_name = r.school_name;
        this.flag = r.flag;
    }
}
