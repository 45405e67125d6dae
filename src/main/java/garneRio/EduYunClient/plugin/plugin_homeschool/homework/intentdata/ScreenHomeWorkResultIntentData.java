/*
 * Carries the class ids, class names and date chosen as filters for viewing homework results
 * between screens.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 查看作业，筛选条件
 */
public class ScreenHomeWorkResultIntentData extends EduYunIntentData {
    public String class_ids;//已选班级id集合
    public String class_names;//已选班级名称集合
    public String date;//时间
}
