/*
 * Base payload for chat screens; backMessageCenter starts true unless a caller clears it.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

public class ActivityChatBaseIntentData implements Serializable {
    public ActivityChatBaseIntentData() {
    }

    public boolean backMessageCenter = true;
}
