/*
 * Passes a class id, its type code and the child ids; the ids travel as one string, and nothing
 * here splits or checks it.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 家长申请作为班级成员时需要的参数
 */

public class ActivityClassUserEnterApplyIntentData extends EduYunIntentData {
    private static final long serialVersionUID = 4759153046688682480L;

    public int classID;
    public int class_type;
    public String childIDs;
}
