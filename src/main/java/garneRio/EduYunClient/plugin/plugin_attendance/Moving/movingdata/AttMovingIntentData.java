/*
 * Immutable pair of a long id and a remark, made Serializable so both can be passed between
 * components as one value.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.io.Serializable;

public class AttMovingIntentData implements Serializable {

    private long id;

    private String remark;

    public AttMovingIntentData(long id, String remark) {
        this.id = id;
        this.remark = remark;
    }

    public long getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }
}
