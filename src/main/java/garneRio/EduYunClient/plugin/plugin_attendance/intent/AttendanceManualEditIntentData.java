/*
 * Serializable bundle of a manual attendance edit's ids, merge flag and names. The copy
 * constructor copies all eight fields and shares the String references.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

public class AttendanceManualEditIntentData implements Serializable {
    /**
     * Only mReportId has an initializer, but int fields default to 0, so all five start at 0.
     */
    public int is_merge,mAttId,mClassId,mRoomId,mReportId = 0;
    public String cName,pName,mAttName;

    public AttendanceManualEditIntentData() {
    }

    public AttendanceManualEditIntentData(AttendanceManualEditIntentData copy) {
        mReportId = copy.mReportId;
        mAttId = copy.mAttId;
        mAttName = copy.mAttName;
        mClassId = copy.mClassId;
        mRoomId = copy.mRoomId;
        is_merge = copy.is_merge;
        pName = copy.pName;
        cName = copy.cName;
    }
}
