/*
 * Serializable contact selection that holds PersonData entries in a string-keyed map, together
 * with the school, class and send-type integers.
 */
package garneRio.EduYunClient.support.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public class ContactsSelectedFile implements Serializable {

    private static final long serialVersionUID = 8706078436141751799L;
    public int mSchoolId;
    public int mClassId;
    public int mSendType;

    public Map<String, PersonData> selectedData = new HashMap<>();

}
