/*
 * Plain record for the SchoolR table, keyed by school_id, holding a school name and an integer
 * flag that defaults to 0. The copy constructor duplicates all three fields.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SchoolR")
public class SchoolR {
    @db_column(name = "school_id")
    @db_primarykey
    public int school_id;//学校id
    @db_column(name = "school_name")
    public String school_name;//学校名称
    @db_column(name = "flag")
    public int flag = 0;
    public SchoolR(){}

    public SchoolR(SchoolR schoolR) {
        this.school_id = schoolR.school_id;
        this.school_name = schoolR.school_name;
        this.flag = schoolR.flag;
    }

}
