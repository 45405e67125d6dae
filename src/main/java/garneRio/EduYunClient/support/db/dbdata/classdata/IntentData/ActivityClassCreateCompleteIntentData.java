/*
 * Plain holder for a newly created class's id and name, filled in by the caller without any
 * checks.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassCreateCompleteIntentData extends EduYunIntentData {

    private static final long serialVersionUID = -208852506830679440L;
    public int classID;
    public String className;

}
