/*
 * Drives the college library and major library screens of the evaluate plugin in Robolectric,
 * against a BackendStandIn whose JSON replies are keyed by the number pair passed to put. Each
 * test starts from EvalHost.plan(), taps an entry, and takes over the started activity with
 * StandIn.follow. It then checks two things: the fields of a recorded request, read back through
 * sent, and the views bound from the replies. setUp fetches the backend before every test, so each
 * test registers all the replies its screens need.
 */
package garneRio.EduYunClient.evaluate;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeLibraryActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.MajorLibraryActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.WorkLifePlanActivity;

import static garneRio.EduYunClient.evaluate.EvalHost.sent;
import static garneRio.EduYunClient.evaluate.EvalHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A college's detail pages (score-line tab) and the major library's two-level major filter. */
@RunWith(RobolectricTestRunner.class)
public class CareerLibraryTest {
    /**
     * Replies are registered on this backend, and the recorded requests are read back from it by
     * sent and requests.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** A college opened from the library: its score-line tab asks 29/25 for that college and lists the lines. */
    @Test
    public void college_scoreLineTab_listsLines() throws Exception {
        // The library screen needs the filter reply (29/17, all ids 0) and the list reply (29/18)
        // before it has a row to tap.
        backend.put(29, 17, new JSONObject("{\"res\":1,\"area_id\":0,\"type_id\":0,\"level_id\":0,\"attribute_id\":0}"));
        backend.put(29, 18, new JSONObject("{\"res\":1,\"list\":[{\"id\":7,\"name\":\"清华大学\",\"order_id\":3,"
                + "\"type_name\":\"综合\",\"level_name\":\"本科\",\"ats\":[]}]}"));
        // The 29/19 reply answers the request sent when the college opens; its id field is checked
        // next.
        backend.put(29, 19, new JSONObject("{\"res\":1,\"strength\":\"强\",\"situation\":\"好\",\"location\":\"北京\",\"major\":[]}"));
        // The score-line reply carries one line, plus a province list and a type list;
        // province_name 北京 is what the tab's province label must show.
        backend.put(29, 25, new JSONObject("{\"res\":1,\"list\":[{\"year\":\"2023\",\"avg_point\":\"680\",\"avg_position\":\"120\","
                + "\"type\":\"理科\",\"level\":\"本科一批\"}],\"province_id\":11,\"province_name\":\"北京\","
                + "\"province\":[{\"id\":11,\"name\":\"北京\"}],\"type_id\":1,\"type_name\":\"理科\",\"type\":[{\"id\":1,\"name\":\"理科\"}]}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        StandIn.tap(plan.findViewById(R.id.ll_college_library));
        CollegeLibraryActivity library = StandIn.follow(plan);
        // Tapping the name in row 0 opens the college whose id, 7, comes from the 29/18 list.
        StandIn.tap(StandIn.row((RecyclerView) library.findViewById(R.id.edu_school_recy), 0).findViewById(R.id.tv_name));
        CollegeDetailsActivity details = StandIn.follow(library);
        assertEquals(7, sent(backend, 29, 19).context().getInt("id"));

        XTabLayout tabs = (XTabLayout) details.findViewById(R.id.college_tablayout);
        // The details page has three tabs, and the score-line one is at index 2.
        assertEquals(3, tabs.getTabCount());
        // XTabLayout keeps its tab views inside its first child, so child 2 of that strip is the
        // tab to tap.
        StandIn.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));// the third tab
        JSONObject asked = sent(backend, 29, 25).context();
        assertEquals(7, asked.getInt("id"));
        // school_id 101 is sent with the college id, although none of the replies registered here
        // carries it.
        assertEquals(101, asked.getInt("school_id"));
        ViewPager pager = (ViewPager) details.findViewById(R.id.college_view_pager);
        // Selecting the tab also moves the pager to page 2.
        assertEquals(2, pager.getCurrentItem());
        // The test relies on getItem(2) returning the fragment already shown, because a newly
        // created fragment would have no view yet.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals("北京", ((TextView) page.findViewById(R.id.college_province_tv)).getText().toString());
        // Row 0 holds the single 2023 line, showing its year, avg_point 680 and level.
        View row = StandIn.row((RecyclerView) page.findViewById(R.id.markline_recycler), 0);
        assertEquals("2023", text(row, R.id.tv_yeas));
        assertEquals("680", text(row, R.id.tv_average));
        assertEquals("本科一批", text(row, R.id.tv_matriculate));
    }

    /** The major filter popup: a second-level major tapped at once re-asks 29/21 with its parent and own id. */
    @Test
    public void majorFilter_secondLevelPick_reasksWithIt() throws Exception {
        // In the filter reply, the first parent, 全部专业, has no children, and the second, 工学 (id 5),
        // has 51 and 52 below it.
        backend.put(29, 20, new JSONObject("{\"res\":1,\"major_p_id\":0,\"major_s_id\":0,\"level_id\":0,\"level_name\":\"全部\","
                + "\"major\":[{\"id\":0,\"name\":\"全部专业\",\"major_s\":[]},{\"id\":5,\"name\":\"工学\","
                + "\"major_s\":[{\"id\":51,\"name\":\"计算机类\"},{\"id\":52,\"name\":\"电子信息类\"}]}],\"level\":[{\"id\":0,\"name\":\"全部\"}]}"));
        // The 29/21 major list reply answers both the first load and the later re-ask.
        backend.put(29, 21, new JSONObject("{\"res\":1,\"list\":[{\"id\":9,\"name\":\"软件工程\",\"order_id\":1}]}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        StandIn.tap(plan.findViewById(R.id.ll_major_library));
        final MajorLibraryActivity library = StandIn.follow(plan);
        // The first load asks with major_p_id 0, the value from the filter reply.
        assertEquals(0, sent(backend, 29, 21).context().getInt("major_p_id"));

        StandIn.tap(library.findViewById(R.id.marjor_rb));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView majors = (ListView) popup.getContentView().findViewById(R.id.pop_listview_right);
        // A count of 2 matches the two major_s entries of 工学, the only parent with children. So
        // the right-hand list already shows them before anything is picked on the left.
        assertEquals(2, majors.getAdapter().getCount());
        // Position 1 is 电子信息类, id 52, whose parent is 5.
        StandIn.tapItem(majors, 1);
        // The re-ask is not recorded at once, so the test polls until a second 29/21 request
        // exists.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(29, 21).size() > 1;
            }
        });
        // The re-ask carries parent 5 and child 52. The filter button then shows the child's name,
        // and the popup has closed.
        JSONObject asked = sent(backend, 29, 21).context();
        assertEquals(5, asked.getInt("major_p_id"));
        assertEquals(52, asked.getInt("major_s_id"));
        assertEquals("电子信息类", ((TextView) library.findViewById(R.id.marjor_rb)).getText().toString());
        assertEquals(false, popup.isShowing());
    }
}
