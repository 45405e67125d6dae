/*
 * Holds one grade: its id, display name and owning phase id, each mapped by annotation to a column
 * of the GradeEntity table, with grade_id as the primary key.
 */
package garneRio.EduYunClient.support.db.dbdata.live.grade;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "GradeEntity")
public class GradeEntity implements Serializable {
    @db_primarykey
    @db_column(name = "grade_id")
    public int grade_id;
    @db_column(name = "name")
    public String name;
    @db_column(name = "phase_id")
    public int phase_id;
    public GradeEntity() {
    }

    /**
     * Copies all three fields from the given entity; the name string is shared, not duplicated.
     */
    public GradeEntity(GradeEntity entity) {
        grade_id = entity.grade_id;
        name = entity.name;
        phase_id = entity.phase_id;
    }

    @Override
    public String toString() {
        return "GradeEntity{" +
                "grade_id=" + grade_id +
                ", name='" + name + '\'' +
                ", phase_id=" + phase_id +
                '}';
    }
}
