/*
 * Holds a class id plus invitation details: whether invited, whether from an admin, the inviter's
 * uid, a validation type code and an invite id.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassUserEnterBindChildIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -1866970181943194808L;

    public int classID;
    public boolean is_invited;
    public boolean is_from_admin;
    public long uid_from;
    public int validate_type;
    public int invite_id;
}
