/*
 * Holds a province id and a type id as fields of an EduYunIntentData subclass.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class BatchDetailsIntentData extends EduYunIntentData {

    public int province_id;
    public long type_id;
}
