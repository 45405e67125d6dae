/*
 * Row model for the FilterData table, keyed by range_id, with a range value that starts at
 * FILTER_RANGE_LIST_ID and two int flags; GrowthDBImpl indexes the loaded rows by range_id.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "FilterData")
public class FilterData {

    public static final int FILTER_RANGE_LIST_ID = 1;
    public static final int FILTER_RANGE_PUBLISH_ID = 2;

    @db_column(name = "range")
    public int range = FILTER_RANGE_LIST_ID;
    @db_column(name = "range_id")
    @db_primarykey
    public int range_id;
    @db_column(name = "flag_family")
    public int flag_family;
    @db_column(name = "flag_identity")
    public int flag_identity;

    public FilterData(){}

    public FilterData(int id){
        this.range_id = id;
    }

    /**
     * A null source leaves the defaults in place: range_id 0 and range FILTER_RANGE_LIST_ID.
     */
    public FilterData(FilterData c){
        if(c == null)
            return;
        this.range_id = c.range_id;
        this.range = c.range;
        this.flag_family = c.flag_family;
        this.flag_identity = c.flag_identity;
    }

    /**
     * Copies every field except range_id, so this object keeps its own key while taking another
     * row's settings; a null source changes nothing.
     */
    public void copyData(FilterData c){
        if(c == null)
            return;
        this.range = c.range;
        this.flag_family = c.flag_family;
        this.flag_identity = c.flag_identity;
    }
}
