/*
 * Holds one phase, a primary-key id and a name, mapped by annotations to the PhaseEntity table; it
 * has only the implicit no-argument constructor.
 */
package garneRio.EduYunClient.support.db.dbdata.live.phase;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "PhaseEntity")
public class PhaseEntity implements Serializable {
    @db_primarykey
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "name")
    public String name;
}
