/*
 * Table row mapping a user id and a growth record id, which together form the key, to the path of
 * a locally stored video file.
 */
package garneRio.EduYunClient.support.bean.growth.util.video;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "GrowthLocalVideo")
public class GrowthLocalVideo {

    @db_column(name = "uid") @db_primarykey
    public long uid;

    @db_column(name = "growth_id") @db_primarykey
    public int growth_id;

    @db_column(name = "local_path")
    public String local_path;
}
