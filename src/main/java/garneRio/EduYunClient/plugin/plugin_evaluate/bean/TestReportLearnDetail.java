/*
 * Four learning-situation texts read from a JSON object, each left null when its key is missing or
 * holds JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

/**
 * 学习状况
 */

public class TestReportLearnDetail {
    public String learn_way; // 思维学习
    public String learn_habit; //学习习惯
    public String learn_keep; // 专注程度
    public String learn_mem; //记忆状况


    /**
     * The object must be non-null, and no other checks are made on it.
     */
    public TestReportLearnDetail(JSONObject object) {
        if (!object.isNull("learn_way"))
            learn_way = object.optString("learn_way");
        if (!object.isNull("learn_habit"))
            learn_habit = object.optString("learn_habit");
        if (!object.isNull("learn_keep"))
            learn_keep = object.optString("learn_keep");
        if (!object.isNull("learn_mem"))
            learn_mem = object.optString("learn_mem");
    }
}
