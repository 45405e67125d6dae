package garneRio.EduYunClient.plugin.plugin_notice.beans;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;

/**
 * One class row of the parent read statistics (21/9 grade_class_list[].list[]): the same row as the
 * school-activity statistics use.
 */
public class EduNoticeStatisticsParentItemsBean extends StatisticsParentItemsBean {
}
