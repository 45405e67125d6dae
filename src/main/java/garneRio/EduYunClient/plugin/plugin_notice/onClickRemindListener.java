/*
 * Callback interface invoked with the name bean of the entry whose remind action was tapped.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsSingleNameBean;

//点击某一个去提醒,系统通知等
public interface onClickRemindListener {
    void onClickRemind(EduNoticeStatisticsSingleNameBean remindBean);
}
