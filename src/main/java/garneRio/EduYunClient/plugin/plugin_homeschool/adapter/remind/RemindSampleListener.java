/*
 * Callbacks a reminder list uses for remind taps and child-name visibility.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

public interface RemindSampleListener<T extends RemindSampleBean> {
    void onClickRemind(T bean, int pos);

    boolean isShowChildName();
}
