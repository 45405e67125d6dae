package garneRio.EduYunClient.plugin.plugin_contact.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * Intent payload carrying a class id, school id and class name, serialized under a fixed
 * serialVersionUID.
 */
public class ActivityParentsDetailIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -8266941417642207333L;

    public int class_id;
    public int school_id;
    public String class_name;
}
