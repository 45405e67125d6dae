/*
 * EducationSpResult is a Serializable model mapped to the EducationSpResult table. It holds a date
 * range, a description and an audit outcome, and it declares no @db_primarykey field.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "EducationSpResult")
public class EducationSpResult implements Serializable {
    @db_column(name = "begin")
    public String begin;
    @db_column(name = "end")
    public String end;
    @db_column(name = "desc")
    public String desc;
    @db_column(name = "audit_status")
    public int audit_status;
    @db_column(name = "audit_time")
    public String audit_time;
    @db_column(name = "failure_reason")
    public String failure_reason;
}
