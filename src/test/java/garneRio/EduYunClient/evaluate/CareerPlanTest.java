/*
 * Walks four career-planning flows that start from the work-life-plan hub: the college library,
 * the learning-ability test, batch lines with their province picker, and the score-line search
 * with its history. Each test registers replies on a BackendStandIn for the number pairs the
 * screens ask for, opens EvalHost.plan(), taps an entry and follows the started activity. It then
 * checks the fields of the requests and the rows bound from the replies. Where a request or a
 * started activity does not appear at once, StandIn.waitFor polls a condition before the test
 * reads it.
 */
package garneRio.EduYunClient.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeLibraryActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.WorkLifePlanActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.BatchActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.SearchFractionallineActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.SelectCityDataActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineDao;

import static garneRio.EduYunClient.evaluate.EvalHost.sent;
import static garneRio.EduYunClient.evaluate.EvalHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Career planning from the hub's work-life-plan entry. */
@RunWith(RobolectricTestRunner.class)
public class CareerPlanTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The college library lists the server's colleges and a row opens the college. */
    @Test
    public void collegeLibrary_listsColleges_andOpensOne() throws Exception {
        backend.put(29, 17, new JSONObject("{\"res\":1,\"area_id\":0,\"type_id\":0,\"level_id\":0,\"attribute_id\":0}"));
        backend.put(29, 18, new JSONObject("{\"res\":1,\"list\":[{\"id\":7,\"name\":\"清华大学\",\"order_id\":3,"
                + "\"type_name\":\"综合\",\"level_name\":\"本科\",\"ats\":[]}]}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        // Opening the hub itself sends a 7/116 request with module_id 1010.
        assertEquals(1010, sent(backend, 7, 116).context().getInt("module_id"));
        StandIn.tap(plan.findViewById(R.id.ll_college_library));
        CollegeLibraryActivity library = StandIn.follow(plan);
        JSONObject asked = sent(backend, 29, 18).context();
        // school_id 101 and uid 20001 are sent with the list request, although neither comes from
        // the replies registered here.
        assertEquals(101, asked.getInt("school_id"));
        assertEquals(20001, asked.getInt("uid"));
        View row = StandIn.row((RecyclerView) library.findViewById(R.id.edu_school_recy), 0);
        assertEquals("清华大学", text(row, R.id.tv_name));
        StandIn.tap(row.findViewById(R.id.tv_name));
        // The next started activity is only peeked at, not followed, so only its class is checked.
        assertEquals(CollegeDetailsActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    /** The learning-ability test: reports listed (29/16), questions fetched (29/13), answers sent (29/14). */
    @Test
    public void learningTest_answersAndSubmits() throws Exception {
        // The replies are a report list with one entry, one question with options A and B, and a
        // submit reply whose res is 12.
        backend.put(29, 16, new JSONObject("{\"res\":1,\"list\":[{\"id\":4,\"time\":\"2024-03-01\"}]}"));
        backend.put(29, 13, new JSONObject("{\"res\":1,\"list\":[{\"num\":1,\"id\":11,\"content\":\"你喜欢读书吗\",\"A\":\"是\",\"B\":\"否\"}]}"));
        backend.put(29, 14, new JSONObject("{\"res\":12}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        StandIn.tap(plan.findViewById(R.id.ll_learn_test));
        TestReportListActivity reports = StandIn.follow(plan);
        // eval_type 3 is sent with both the report list request and, later, the question fetch.
        assertEquals(3, sent(backend, 29, 16).context().getInt("eval_type"));
        View row = StandIn.row((RecyclerView) reports.findViewById(R.id.text_report_recycler), 0);
        assertEquals("2024-03-01", text(row, R.id.test_report_item_date));

        // StandIn.tapRight on the report screen starts the test page, which is followed next.
        StandIn.tapRight(reports);
        TestProcessPageActivity test = StandIn.follow(reports);
        // The question arrives after the page opens, so the test waits for its text.
        EvalHost.waitText(test, R.id.test_process_question_content, "你喜欢读书吗");
        assertEquals(3, sent(backend, 29, 13).context().getInt("eval_type"));
        // With only one question, choosing A submits the answers; the toast 提交报告成功 follows the
        // 29/14 reply.
        StandIn.tap(test.findViewById(R.id.test_process_question_a_layout));
        EvalHost.waitToast("提交报告成功");
        // The answers array holds one object: question id 11, with chose set to A.
        JSONObject answer = sent(backend, 29, 14).context().getJSONArray("answers").getJSONObject(0);
        assertEquals(11, answer.getInt("id"));
        assertEquals("A", answer.getString("chose"));
        // Submitting starts another TestProcessPageActivity, and its finish layout must be
        // visible.
        TestProcessPageActivity finished = StandIn.follow(test);
        assertEquals(View.VISIBLE, finished.findViewById(R.id.test_process_finish_layout).getVisibility());
    }

    /** The batch lines' province picker lists the provinces of area.db; 广东省 picked is asked for (29/26) by its code. */
    @Test
    public void batchLines_provincePicked_askedByItsCode() throws Exception {
        // Both 29/26 requests in this test get this reply, which names province 北京市 with id
        // 110000.
        backend.put(29, 26, new JSONObject("{\"res\":1,\"list\":[],\"type_id\":1,\"type_name\":\"理科\","
                + "\"type\":[],\"province_id\":110000,\"province_name\":\"北京市\"}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        StandIn.tap(plan.findViewById(R.id.ll_batch));
        final BatchActivity batch = StandIn.follow(plan);
        // Reads the first 29/26 request, so the page's load has happened before the picker is
        // opened.
        sent(backend, 29, 26);
        StandIn.tap(batch.findViewById(R.id.tv_address));
        // The picker does not start at once, so the test polls until a started intent is queued.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(batch).peekNextStartedActivity() != null;
            }
        });
        // The starting intent is kept, so the picker's result can be delivered against it later.
        Intent pick = shadowOf(batch).peekNextStartedActivity();
        SelectCityDataActivity provinces = StandIn.follow(batch);
        RecyclerView list = provinces.findViewById(R.id.rlv_position);
        // The picker lists the provinces from area.db, with 北京市 first.
        assertEquals("北京市", text(StandIn.row(list, 0), R.id.tv_address_name));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        int i = 0;
        // Rows are bound only as they scroll into view, so each step scrolls one position further
        // before the next row's name is read.
        while (!"广东省".equals(text(StandIn.row(list, i), R.id.tv_address_name))) {
            i++;
            list.scrollToPosition(i);// the user scrolls the list down to it
        }
        StandIn.tap(StandIn.row(list, i));
        // Tapping a province finishes the picker and leaves a result intent.
        assertTrue(provinces.isFinishing());
        // The test hands the picker's result intent back to the batch page itself, pairing it with
        // the intent that started the picker.
        shadowOf(batch).receiveResult(pick, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        assertEquals("广东省", text(batch, R.id.tv_address));
        // select_content_button starts another activity, which is followed, and the batch page
        // then asks 29/26 again.
        StandIn.tap(batch.findViewById(R.id.select_content_button));
        StandIn.follow(batch);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(29, 26).size() == 2;
            }
        });
        // The second 29/26 request sends 440000, the code area.db holds for 广东省.
        assertEquals(440000, backend.requests(29, 26).get(1).context().getInt("province_id"));

        // The picker again: below the 31 provinces, the current position locates the user's province.
        StandIn.tap(batch.findViewById(R.id.tv_address));
        StandIn.waitFor(() -> shadowOf(batch).peekNextStartedActivity() != null);
        SelectCityDataActivity again = StandIn.follow(batch);
        // The system property baidu.location is set to a fixed position in 北京市. It is cleared in
        // finally, so later tests in the same JVM never see it.
        System.setProperty("baidu.location", "39.90,116.40,东城区,北京市,北京市");
        try {
            StandIn.tap(again.findViewById(R.id.tv_current_position));
            // Choosing the current position finishes the picker once the position has been turned
            // into a province.
            StandIn.waitFor(again::isFinishing);
        } finally {
            System.clearProperty("baidu.location");
        }
        // The result carries 110000 and 北京市, the province of that position.
        assertEquals(110000, shadowOf(again).getResultIntent().getIntExtra("province_id", 0));
        assertEquals("北京市", shadowOf(again).getResultIntent().getStringExtra("province_name"));
    }

    /** The score-line search: ten earlier searches stand above 清空记录 and the search box; a search lists the schools (29/24). */
    @Test
    public void scoreLineSearch_historyThenSchools() throws Exception {
        // One school is returned for the search on 中学.
        backend.put(29, 24, new JSONObject("{\"res\":1,\"list\":[{\"id\":100,\"order_id\":1,\"name\":\"第一中学\",\"img\":\"\"}]}"));
        WorkLifePlanActivity plan = EvalHost.plan();
        // The history is written straight into the DAO for the logged-in uid before the search
        // page opens, so the page finds ten entries when it starts.
        FractionallineDao history = new FractionallineDao(plan, BaseData.getInstance(plan).uid);
        // The ten distinct names 学校0 to 学校9 give ten history rows.
        for (int i = 0; i < 10; i++) history.replace(new FractionallineBean("学校" + i));// the user's earlier searches
        StandIn.tap(plan.findViewById(R.id.ll_fractionalline));
        SearchFractionallineActivity search = StandIn.follow(plan);
        // Even with ten entries above them, the first history row and the clear button must both
        // be visible.
        StandIn.seen(StandIn.row((RecyclerView) search.findViewById(R.id.record_recyclerView), 0));
        StandIn.seen(search.findViewById(R.id.tv_clear_record));
        EditText box = search.findViewById(R.id.search_school_name);
        StandIn.type(box, "中学");
        // The search is fired by the keyboard action rather than a button, and it sends txt 中学.
        StandIn.pressKeyboardAction(box);// the keyboard's search key
        assertEquals("中学", sent(backend, 29, 24).context().getString("txt"));
        // The first result row shows the school name from the 29/24 reply.
        View school = StandIn.row((RecyclerView) search.findViewById(R.id.search_recyclerView), 0);
        StandIn.seen(school);
        assertEquals("第一中学", text(school, R.id.tv_school_name));
    }
}
