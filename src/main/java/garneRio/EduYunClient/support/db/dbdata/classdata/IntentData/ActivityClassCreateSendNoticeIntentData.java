/*
 * Public-field holder for a class id, a group type code and a friend uid; it has no behaviour, so
 * callers supply every value.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassCreateSendNoticeIntentData extends EduYunIntentData {

    private static final long serialVersionUID = -1656174435577561413L;

    public int ClassID;
    public int groupType;
    public long UidFriend;

}
