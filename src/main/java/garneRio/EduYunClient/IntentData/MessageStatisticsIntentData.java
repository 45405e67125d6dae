package garneRio.EduYunClient.IntentData;

import java.io.Serializable;

/**
 * 新版教学反馈传参
 */

public class MessageStatisticsIntentData implements Serializable {

    /**
     * 学校id
     */
    public int school_id;

    /**
     * 班级id
     */
    public int class_id;

    /**
     * 当前数据的id
     */
    public long mes_send_id;

}
