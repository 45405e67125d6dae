/*
 * A single Robolectric test walks the home-school module from its hub to a school activity's
 * statistics and then to one class's parent details. Each screen is reached through Screens.follow
 * from the one before it. Replies are scripted on the BackendStandIn by two numbers, and
 * Screens.sent reads back what each screen asked, so the test checks both the sent context and the
 * shown text. Partway through, the backend is reset and rescripted, so the later request counts
 * start again from zero for the paging check. text reads one TextView from a row that an adapter
 * has built.
 */
package garneRio.EduYunClient.homeschool;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesParentDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesStatisticsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;

/**
 * The publisher opens a school activity's statistics (21/9): teachers and parents by
 * grade from the reply; "全部提醒" on the parents tab reminds them all (21/10, message_type_id 8).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStatisticsTest {

    @Test
    public void publisher_seesWhoReadTheActivityAndRemindsTheParents() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // The activity list has one row with id 8, which the statistics and reminder requests must
        // carry as mes_send_id.
        backend.put(21, 72, new JSONObject("{\"has_publish_power\":1,\"last_id\":0,\"list\":[{\"id\":8,\"res\":1,\"title\":\"运动会\","
                + "\"message_type_name\":\"send\",\"status\":1}]}"));
        backend.put(21, 73, new JSONObject("{\"res\":1,\"id\":8,\"title\":\"运动会\",\"content\":\"周三下午\",\"uid_send\":20001,"
                + "\"status\":1,\"mes_pic\":[]}"));
        // Teacher counts and person_list feed the teacher tab; the g_ counts and grade_class_list
        // feed the parents tab. The 18 shown there is held by both g_noread and the class's cou.
        backend.put(21, 9, new JSONObject("{\"count\":1,\"read\":0,\"noread\":1,\"g_count\":30,\"g_read\":12,\"g_noread\":18,"
                + "\"person_list\":[{\"real_name\":\"李老师\",\"uid_get\":20003,\"status\":0,\"mes_send_id\":8}],\"view_type\":0,"
                + "\"grade_class_list\":[{\"grade_id\":1,\"grade_name\":\"一年级\",\"list\":[{\"grade_id\":1,\"grade_name\":\"一年级\","
                + "\"class_id\":1001,\"class_name\":\"一年级1班\",\"cou\":18,\"message_type_id\":8,\"remark\":\"未读\"}]}]}"));
        backend.put(21, 10, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOME_CHAT);
        HomeSchoolActivity hub = Screens.follow(home);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.rv_schoollist), 0));
        SchoolActivitiesDetailsActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_activities_content, "周三下午");

        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        SchoolActivitiesStatisticsActivity statistics = Screens.follow(detail);
        // The context carries the activity id and the page size, and the size must equal the
        // screen's own SIZE constant.
        JSONObject asked = Screens.sent(backend, 21, 9).context();
        assertEquals(8, asked.getInt("mes_send_id"));
        assertEquals(SchoolActivitiesStatisticsActivity.SIZE, asked.getInt("size"));
        // noread 1 is shown on the teacher tab, which is the tab that opens first.
        Screens.waitText(statistics, R.id.activity_statistics_notsee, "1");
        ListAdapter teachers = ((ListView) statistics.findViewById(R.id.edu_noticeAct_statisticsTeachFragment_List)).getAdapter();
        // getView with null arguments makes the adapter build the row directly, so no layout pass
        // is needed.
        assertEquals("李老师", text(teachers.getView(0, null, null), R.id.StatisticsAct_Teach_List_Name));

        StandIn.tap(statistics.findViewById(R.id.activity_statistics_parent_ck));
        // Settling lets the tab switch rebind the counts before they are read.
        Screens.settle();
        assertEquals("18", ((TextView) statistics.findViewById(R.id.activity_statistics_notsee)).getText().toString());
        ExpandableListAdapter parents = ((ExpandableListView) statistics.findViewById(R.id.Edu_Notice_Statistics_Parents_List))
                .getExpandableListAdapter();
        assertEquals("一年级", text(parents.getGroupView(0, false, null, null), R.id.Edu_Notice_Statistics_Parents_List_GradeName));
        // The child row joins class_name and remark with a space.
        assertEquals("一年级1班 未读", text(parents.getChildView(0, 0, true, null, null), R.id.Edu_Notice_Statistics_Parents_List_GradeName));

        // tapRight taps the title bar's right action, which here sends the reminder for the whole
        // parents tab.
        StandIn.tapRight(statistics);
        JSONObject remind = Screens.sent(backend, 21, 10).context();
        assertEquals(1, remind.getInt("user_type"));
        // class_id is 0, not 1001, because the reminder covers the whole tab; school_id 101 comes
        // from none of the replies above.
        assertEquals(0, remind.getInt("class_id"));
        assertEquals(101, remind.getInt("school_id"));
        assertEquals(8, remind.getInt("mes_send_id"));
        assertEquals(8, remind.getInt("message_type_id"));
        Screens.waitToast("提醒成功");
        StandIn.waitFor(() -> backend.requests(21, 9).size() == 2);// the statistics are fetched again

        // A class's parents: a load-more the backend refuses stops the footer, and the next one asks that page again.
        backend.reset();
        // Page 1 of the class's parents is answered with one parent, and putError scripts a
        // refusal with code 3 for the 21/9 call that the first load-more makes.
        backend.put(21, 9, new JSONObject("{\"index\":1}"), new JSONObject("{\"g_count\":30,\"g_read\":12,\"g_noread\":18,"
                + "\"genearch_list\":[{\"real_name\":\"张家长\",\"status\":0}]}"));
        backend.putError(21, 9, 3, "查询失败");
        ExpandableListView classes = statistics.findViewById(R.id.Edu_Notice_Statistics_Parents_List);
        classes.expandGroup(0);
        // Flat position 1 is the first child, because the expanded group's own row is position 0.
        StandIn.tapItem(classes, 1);
        SchoolActivitiesParentDetailsActivity details = Screens.follow(statistics);
        assertEquals(1001, Screens.sent(backend, 21, 9).context().getInt("class_id"));
        XRefreshView pages = details.findViewById(R.id.activity_statistics_parent_detail_XRefreshView);
        pages.startLoadMore();
        // The wait also requires isLoadingMore to turn false, which shows that the refusal stopped
        // the footer instead of leaving it loading.
        StandIn.waitFor(() -> backend.requests(21, 9).size() == 2 && !pages.isLoadingMore());
        pages.startLoadMore();
        StandIn.waitFor(() -> backend.requests(21, 9).size() == 3);
        // Index 2 again on the third request: the refused page was not counted as loaded, so the
        // retry asks for the same page.
        assertEquals(2, backend.requests(21, 9).get(2).context().getInt("index"));
    }

    private static String text(View row, int id) {
        // The row must contain a TextView with this id; any other view type fails the cast.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
