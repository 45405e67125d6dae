/*
 * Row linking a show_id to a func_id; both columns form the key, so one show may be listed under
 * several func_ids but only once per func_id.
 */
package garneRio.EduYunClient.support.bean.show;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "ShowDataCache")
public class ShowDataCache {
    @db_column(name = "show_id") @db_primarykey
    public long show_id;

    @db_column(name = "func_id") @db_primarykey
    public int func_id;

    public ShowDataCache() {
    }

    public ShowDataCache(long show_id, int func_id) {
        this.show_id = show_id;
        this.func_id = func_id;
    }
}
