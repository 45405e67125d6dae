/*
 * RewardResult is a Serializable model mapped to the RewardResult table. It holds a picture, a
 * description and an audit outcome, and it has no primary key annotation.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "RewardResult")
public class RewardResult implements Serializable {
    @db_column(name = "audit_status")
    public int audit_status;
    @db_column(name = "audit_time")
    public String audit_time;
    @db_column(name = "desc")
    public String desc;
    @db_column(name = "failure_reason")
    public String failure_reason;
    @db_column(name = "pic")
    public String pic;
}
