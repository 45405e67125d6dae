/*
 * Single no-argument callback for a change in topic content.
 */
package garneRio.EduYunClient.topic;

public interface onTopicBeanChangeListener {
    /**
     * 话题内容变化
     */
    void onTopicBeanChange();
}
