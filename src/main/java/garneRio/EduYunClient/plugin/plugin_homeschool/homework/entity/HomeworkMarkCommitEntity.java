package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import java.io.Serializable;

/**
 * 批注/答题提交内容（21/85 HOMEWORK_MARK_COMMIT 的参数）
 */
public class HomeworkMarkCommitEntity implements Serializable {
    public int mes_get_id;
    public String content = "";//批注文字
    /**
     * Starts as an empty string rather than null, so a commit without pictures still holds a
     * value.
     */
    public String mes_pic = "";//批注图片，逗号分隔
    public int is_only_save;//0：提交 1：暂存
}
