/*
 * Holds one school search result tied to a class: ids, name, address and a list of owner strings,
 * each left null until set.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityClassSchoolEnterSearchResultIntentData extends EduYunIntentData {

    public int schoolID;
    public int classID;
    public String schoolName;
    public String schoolAddr;
    public List<String> schoolOwnerBeans;
}
