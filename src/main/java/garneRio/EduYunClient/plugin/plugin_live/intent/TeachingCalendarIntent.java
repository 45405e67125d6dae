/*
 * Carries the teacher whose teaching calendar is opened.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 教学中心 → 教学日历
 */
public class TeachingCalendarIntent extends EduYunIntentData {
    public int teacher_id;
}
