/*
 * Row model for a table keyed by name, with mtime holding a millisecond timestamp; the annotations
 * map both fields to their columns.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "FractionallineBean")
public class FractionallineBean {
    @db_primarykey
    @db_column(name = "name")
    public String name;

    @db_column(name = "mtime")
    public long mtime;

    public FractionallineBean() {
    }

    /**
     * Stamps mtime with the current epoch milliseconds at construction.
     */
    public FractionallineBean(String name) {
        this.name = name;
        this.mtime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "FractionallineBean [name=" + name + "]";
    }

}
