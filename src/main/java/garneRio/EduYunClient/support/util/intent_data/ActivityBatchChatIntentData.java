/*
 * Carries a string of recipient ids for a batch chat screen, empty rather than null by default.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityBatchChatIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -8627890873554441269L;
    public String getterIds = "";
}
