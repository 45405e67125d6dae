/*
 * Carries only a class id; if the caller never sets it, the field keeps Java's default of zero.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassEnterSchoolIntentData extends EduYunIntentData {

    private static final long serialVersionUID = 1731837506470886814L;

    public int classID;

}
