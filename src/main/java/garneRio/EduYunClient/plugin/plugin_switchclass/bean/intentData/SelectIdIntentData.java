/*
 * Serializable holder for one selected integer id, set by the constructor or directly.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;

public class SelectIdIntentData implements Serializable {
    public int mSelectId;

    public SelectIdIntentData() {
    }

    public SelectIdIntentData(int mSelectId) {
        this.mSelectId = mSelectId;
    }
}
