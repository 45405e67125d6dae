package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 打开作业详情相关页面时的参数（"IntentData"）
 */
public class HomeworkDetailIntentData extends EduYunIntentData {
    /**
     * These are ints, like the ids in HomeworkListData.HomeWork and HomeworkDetailEntity.
     */
    public int mes_get_id;//收件编号
    public int mes_send_id;//发件编号
    /**
     * Which part of the homework to load: HomeworkMoreDetailsActivity.HOMEWORK_CONTENT,
     * SUBMIT_CONTENT or POSTIL_CONTENT.
     */
    public int page;
}
