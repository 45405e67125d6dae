/*
 * Carries a school id, a class id and text content for a batch sending screen; both ids default to
 * zero.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityBatchSendingIntentData extends EduYunIntentData{
    private static final long serialVersionUID = 453067114388562984L;
    public int school_id;
    public int class_id;
    public String content;
}
