/*
 * Public-field holder with an identity type code plus the school and class ids, all set by the
 * caller before use.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassSettingSchoolInfoActivityIntentData extends EduYunIntentData {
    private static final long serialVersionUID = 4938541291007374921L;

    public int identityType;
    public int schoolID;
    public int classID;
}
