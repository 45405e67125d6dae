/*
 * Walks a teacher from the notice list through the notice detail to the read statistics, and from
 * there into one class's parent list, all answered by replies queued before login. Two replies sit
 * under 21/9. The one put with an extra JSONObject holding class_id 1002 carries g_noread 1, which
 * the class screen is expected to show. The other, with view_type 0, fills the grade view. The
 * test counts the 21/9 requests before tapping the class, so that it reads exactly the request
 * that tap produced.
 */
package garneRio.EduYunClient.homeschool;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeStatisticsParentDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;

/**
 * Sender's read statistics, parents tab split by grade (21/9 view_type 0): each grade
 * row sums its classes' counts, the expanded grade lists its classes, and a class opens the
 * class's parent list (21/9 with that class_id) with its counts.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeGradeStatisticsTest {

    @Test
    public void parentsByGrade_showClassCounts_andClassOpensItsList() throws Exception {
        // A backend for this test alone. All four replies are put before the login, because each
        // screen on the path sends its request as it opens.
        BackendStandIn backend = StandIn.backend();
        // A single sent notice with id 5, so row 0 of the list opens it and the detail reply below
        // answers.
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[{\"id\":5,\"res\":1,\"title\":\"春游通知\",\"context\":\"周五春游\","
                + "\"uid_send\":20001,\"uid_send_name\":\"王老师\",\"message_type_name\":\"send\",\"mes_status\":1}]}"));
        backend.put(21, 8, new JSONObject("{\"res\":0,\"id\":5,\"title\":\"春游通知\",\"context\":\"周五春游\",\"publisher\":\"王老师\","
                + "\"status\":1,\"uid_send\":20001}"));
        // The reply for the class drill-down. Its g_noread 1 is the unread figure the class screen
        // waits for.
        backend.put(21, 9, new JSONObject("{\"class_id\":1002}"), new JSONObject("{\"g_count\":1,\"g_read\":0,\"g_noread\":1,"
                + "\"genearch_list\":[{\"uid_get\":20002,\"real_name\":\"张家长\",\"get_type\":1,\"uid_child\":30001,\"class_id\":1002,"
                + "\"school_id\":101,\"mes_get_id\":51,\"message_type_id\":2,\"status\":0}]}"));
        // The grade view holds one grade whose classes have cou 2 and cou 1. The grade row shows
        // their sum, 2 + 1 = 3, and g_noread 3 is the header's unread count.
        backend.put(21, 9, new JSONObject("{\"count\":0,\"read\":0,\"noread\":0,\"g_count\":5,\"g_read\":2,\"g_noread\":3,"
                + "\"person_list\":[],\"view_type\":0,\"grade_class_list\":[{\"grade_id\":1,\"grade_name\":\"一年级\",\"list\":["
                + "{\"grade_id\":1,\"grade_name\":\"一年级\",\"class_id\":1001,\"class_name\":\"一(1)班\",\"cou\":2,\"remark\":\"未读\",\"message_type_id\":2},"
                + "{\"grade_id\":1,\"grade_name\":\"一年级\",\"class_id\":1002,\"class_name\":\"一(2)班\",\"cou\":1,\"remark\":\"未读\",\"message_type_id\":2}]}]}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SCHOOL_NOTICE);
        SchoolNoticeActivity notices = Screens.follow(home);
        StandIn.tap(StandIn.row((RecyclerView) notices.findViewById(R.id.Edu_NoticeAct_List), 0));
        EduNoticeDetailActivity detail = Screens.follow(notices);
        Screens.waitText(detail, R.id.edu_notice_messageDetail_title, "春游通知");
        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        EduNoticeStatisticsActivity statistics = Screens.follow(detail);
        // Waiting for the unread 3 in the header means the grade reply has been applied before the
        // list is read.
        Screens.waitText(statistics, R.id.edu_notice_statistics_notsee, "3");

        ExpandableListView grades = statistics.findViewById(R.id.statistics_parent_ex_list);
        assertEquals(View.VISIBLE, grades.getVisibility());
        // Expanding the only grade turns the list into three rows: the grade, class 1001 and class
        // 1002.
        StandIn.tapItem(grades, 0);// the grade opens its classes
        // Fetching flat item 2 brings the last class row into place before the child count is
        // checked.
        StandIn.item(grades, 2);
        assertEquals(3, grades.getChildCount());
        assertEquals("一年级", text(grades.getChildAt(0), R.id.Edu_Notice_Statistics_Parents_List_GradeName));
        // Counts are shown with one space on each side.
        assertEquals(" 3 ", text(grades.getChildAt(0), R.id.Edu_Notice_Statistics_Parents_List_GradeCount));
        // A class row joins class_name and remark with a single space.
        assertEquals("一(1)班 未读", text(grades.getChildAt(1), R.id.Edu_Notice_Statistics_Parents_List_GradeName));
        assertEquals(" 2 ", text(grades.getChildAt(1), R.id.Edu_Notice_Statistics_Parents_List_GradeCount));

        // The number of 21/9 requests recorded so far. The request that the class tap adds sits at
        // this index.
        int before = backend.requests(21, 9).size();
        StandIn.tapItem(grades, 2);
        EduNoticeStatisticsParentDetailActivity classList = Screens.follow(statistics);
        Screens.waitText(classList, R.id.details_notsee, "1");
        // Index before is the first 21/9 request recorded after the tap. It must name notice 5 and
        // the tapped class 1002.
        JSONObject asked = backend.requests(21, 9).get(before).context();
        assertEquals(5, asked.getInt("mes_send_id"));
        assertEquals(1002, asked.getInt("class_id"));
        // The class screen's title joins the grade name, the class name and the remark in
        // brackets.
        assertEquals("一年级一(2)班(未读)", text(classList.getWindow().getDecorView(), R.id.Edu_Notice_Statistics_ParentDetailAct_ClassName));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
