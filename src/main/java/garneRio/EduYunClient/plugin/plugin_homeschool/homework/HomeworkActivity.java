package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import android.app.Activity;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision.HomeworkCenterActivity;

/**
 * 作业（模块 11 HOMEWORK，家校互动的作业入口）。作业列表、筛选、删除与发布都与作业中心相同，
 * 所以直接沿用 HomeworkCenterActivity。
 */
public class HomeworkActivity extends HomeworkCenterActivity {

    /**
     * Opens one homework from a home-page message (HOMEWORK_DETAIL), whose status and ids arrive
     * as text; the page is chosen as in the homework list. Text that is not a number counts as 0.
     *
     * @param type   mes_status
     * @param getId  mes_get_id
     * @param sendId mes_send_id
     */
    public static void goHomeworkDetail(Activity activity, IdentityBean identity, String type, String getId, String sendId) {
        // Each field is converted on its own, so one unreadable value becomes 0 without affecting
        // the other two.
        HomeworkCenterActivity.goHomeworkDetail(activity, identity, toInt(type), toInt(getId), toInt(sendId));
    }

    /**
     * Null, blank or non-numeric text gives 0 instead of throwing. Spaces are trimmed first, so "
     * 12 " gives 12.
     */
    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
