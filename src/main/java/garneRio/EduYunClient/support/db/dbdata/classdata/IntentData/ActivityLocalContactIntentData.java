/*
 * Holds a name and a class id as public fields, with no behaviour of its own.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityLocalContactIntentData extends EduYunIntentData {
    private static final long serialVersionUID = 1L;

    public String name;
    public int classId;
}
