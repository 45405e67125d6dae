/*
 * Holds the per-class entries and share content that the multi-class exam request fills in.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import java.util.List;

public class ExamTeacherMutiInfoEntity {
    public List<ExamTeacherMutiClassEntity> list;
    public String share_content;
    public String share_title;
    public String share_url;
}
