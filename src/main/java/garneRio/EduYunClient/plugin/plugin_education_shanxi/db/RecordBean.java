/*
 * Carries one saved search string from the local search_record table; toString prints it as
 * RecordBean [name=...].
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

public class RecordBean {
    public String name;

    public RecordBean() {
    }

    public RecordBean(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "RecordBean [name=" + name + "]";
    }
}
