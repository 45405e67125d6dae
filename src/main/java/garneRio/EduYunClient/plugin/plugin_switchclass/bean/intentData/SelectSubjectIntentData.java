/*
 * Adds a title string to the inherited selected id; the id-only constructor leaves mTitle null.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

public class SelectSubjectIntentData extends SelectIdIntentData {
    public String mTitle;

    public SelectSubjectIntentData() {
    }

    public SelectSubjectIntentData(int id) {
        super(id);
    }
}
