/*
 * Data a reminder row needs: names, remind status and remind count.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

public interface RemindSampleBean {
    String getUserName();

    String getChildName();

    int getRemindStatus();

    int getRemindCount();
}
