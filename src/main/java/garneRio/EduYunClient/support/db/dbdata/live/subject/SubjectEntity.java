/*
 * Holds one subject: a primary-key id, a name and a phase_ids text value, each mapped by
 * annotation to a column of the SubjectEntity table.
 */
package garneRio.EduYunClient.support.db.dbdata.live.subject;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SubjectEntity")
public class SubjectEntity implements Serializable {
    @db_primarykey
    @db_column(name = "subject_id")
    public int subject_id;
    @db_column(name = "phase_ids")
    public String phase_ids;
    @db_column(name = "name")
    public String name;

    public SubjectEntity() {
    }

    /**
     * Copies all three fields; the strings are shared with the source.
     */
    public SubjectEntity(SubjectEntity entity) {
        subject_id = entity.subject_id;
        name = entity.name;
        phase_ids = entity.phase_ids;
    }
}
