/*
 * Holds the class id and exam subject id that identify one class report.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityReportDetailIntentData extends EduYunIntentData {

    public int class_id;
    public int exam_subject_id;
}
