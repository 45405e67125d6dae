/*
 * Describes one row of the LocalVideo table through column annotations: the show_id primary key
 * and the local file path stored for that show's video.
 */
package garneRio.EduYunClient.support.bean.show.publish.video;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "LocalVideo")
public class LocalVideo {
    @db_primarykey
    @db_column(name = "show_id")
    public long show_id;
    @db_column(name = "local_path")
    public String local_path;
}
