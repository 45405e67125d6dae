/*
 * Identifies a student through class id, creator id and child uid, and carries the child's name
 * alongside them.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 学生详细信息
 */

public class ActivityStudentIntentData extends EduYunIntentData {
    private static final long serialVersionUID = 196571017250033298L;

    public int classID;
    public long creator_id;
    public long child_uid;
    public String child_name;
}
