/*
 * Drives the school OA, meeting attendance and goods repair screens under Robolectric against a
 * scripted backend. Each test queues JSON replies keyed by two numbers, opens a screen, waits for
 * its lists to fill, taps rows, and then checks both what is shown and the request contexts the
 * screens sent. openForm chains the OA home, its form list and the request screen for the form
 * tests. A form test that queues its own (4, 54) reply before calling openForm gets that reply
 * ahead of the FORM_DETAIL one openForm queues, and the assertions depend on that order.
 */
package garneRio.EduYunClient.oa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairRequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAApplyListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.TeacherAndSubjectSelectActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * School OA forms (tile SCHOOL_OA 40), meeting attendance (tile MEETTING_ATTENDANCE 37) and
 * goods repair (unfinished, reached from nowhere).
 */
@RunWith(RobolectricTestRunner.class)
public class OaMeetingTest {
    /**
     * The default form detail has one required, editable one-line field (ctl_type 5) with fd_id
     * 31; the send test later finds that id and the typed value in the submitted form array.
     */
    static final String FORM_DETAIL = "{\"res\":1,\"form_name\":\"用车申请\",\"form\":[{\"fd_id\":31,\"name\":\"事由\","
            + "\"ctl_type\":5,\"is_ness\":1,\"lenght\":50,\"can_edit\":1}],\"groups\":[]}";
    /**
     * Queues replies and records every request sent; setUp assigns it before each test.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The OA home from its tile, its form list loaded, and the form "用车申请" opened. */
    private SchoolOARequestActivity openForm() throws Exception {
        // Three replies drive the chain: (4, 52) for the home's tiles, (4, 50) for its form list,
        // whose one row carries form_id 8, and (4, 54) for the opened form's fields.
        backend.put(4, 52, new JSONObject("{\"res\":1,\"list\":[{\"type_id\":1,\"type_name\":\"我发起的\"}]}"));
        backend.put(4, 50, new JSONObject("{\"res\":1,\"list\":[{\"form_id\":8,\"form_name\":\"用车申请\",\"order_id\":1}]}"));
        backend.put(4, 54, new JSONObject(FORM_DETAIL));
        SchoolOAHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.SCHOOL_OA);
        RecyclerView forms = home.findViewById(R.id.school_oa_form_reycler);
        // Waiting until the list holds an item keeps the row lookup from running before the load
        // has filled it.
        OaHost.waitItems(forms, 1);
        View row = OaHost.row(forms, 0);
        assertEquals("用车申请", ((TextView) row.findViewById(R.id.form_item_name)).getText().toString());
        StandIn.tap(row);
        // follow yields the activity that home started, and the second wait makes sure the fields
        // are listed before callers read rows.
        SchoolOARequestActivity request = OaHost.follow(home);
        OaHost.waitItems((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 1);
        return request;
    }

    @Test
    public void oaForm_filledAndSent_withoutApprovers() throws Exception {
        SchoolOARequestActivity request = openForm();
        // The detail request carries the tapped row's form_id 8 and type_id 0, even though the
        // only tile offered is type 1.
        JSONObject asked = backend.requests(4, 54).get(0).context();
        assertEquals(8, asked.getInt("form_id"));
        assertEquals(0, asked.getInt("type_id"));
        View field = OaHost.row((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 0);
        // The form label is the field name with a full-width colon appended.
        assertEquals("事由：", ((TextView) field.findViewById(R.id.ctl_type_all_formlabel)).getText().toString());
        StandIn.type((EditText) field.findViewById(R.id.ctl_type_1_edit), "外出开会");

        // The submit reply is queued only once the form is open; tapping the right title button
        // sends the form, and the reply's reason comes back as the toast.
        backend.put(4, 51, new JSONObject("{\"res\":1,\"reason\":\"提交成功\"}"));
        StandIn.tapRight(request);
        OaHost.waitToast("提交成功");
        JSONObject sent = backend.requests(4, 51).get(0).context();
        assertEquals(8, sent.getInt("form_id"));
        JSONArray form = sent.getJSONArray("form");
        assertEquals(31, form.getJSONObject(0).getInt("fd_id"));
        assertEquals("外出开会", form.getJSONObject(0).getString("value"));
        // No approver was chosen, so audits is sent as an empty array, and a successful send
        // finishes the request screen.
        assertEquals(0, sent.getJSONArray("audits").length());
        assertTrue(request.isFinishing());
    }

    /** The OA home's tiles take their place under the title: 待我审批 is tapped and lists the applications to approve. */
    @Test
    public void oaHome_approvalTile_opensTheListToApprove() throws Exception {
        // Two types become two tiles in reply order; the second, type_id 2, is the one the
        // approval list sends back (checked below).
        backend.put(4, 52, new JSONObject("{\"res\":1,\"list\":[{\"type_id\":1,\"type_name\":\"我发起的\"},"
                + "{\"type_id\":2,\"type_name\":\"待我审批\"}]}"));
        // The form list is left empty so that only the tiles matter here.
        backend.put(4, 50, new JSONObject("{\"res\":1,\"list\":[]}"));
        backend.put(4, 53, new JSONObject("{\"res\":1,\"list\":[{\"form_code\":\"OA0007\",\"order_id\":7,\"form_id\":8,"
                + "\"form_name\":\"用车申请\",\"status\":0,\"apply_name\":\"王老师\",\"apply_time\":\"2024-05-06 09:00\"}]}"));
        SchoolOAHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.SCHOOL_OA);
        RecyclerView tiles = home.findViewById(R.id.school_oa_module_reycler);
        OaHost.waitItems(tiles, 2);
        StandIn.seen(StandIn.row(tiles, 0).findViewById(R.id.module_item_name));
        TextView approve = StandIn.row(tiles, 1).findViewById(R.id.module_item_name);
        assertEquals("待我审批", approve.getText().toString());
        StandIn.tap(approve);

        SchoolOAApplyListActivity toApprove = OaHost.follow(home);
        RecyclerView applications = toApprove.findViewById(R.id.oaa_list);
        OaHost.waitItems(applications, 1);
        // Tapping tile 1 makes the list request carry that tile's type_id, 2.
        assertEquals(2, backend.requests(4, 53).get(0).context().getInt("type_id"));
        TextView who = OaHost.row(applications, 0).findViewById(R.id.tv_people);
        StandIn.seen(who);
        // The row prefixes the applicant's name with 发起人：.
        assertEquals("发起人：王老师", who.getText().toString());

        // its detail reads each field as "label: value" on one line (a one-line field, view_text_more; a plain one, viewholder_text)
        backend.put(4, 54, new JSONObject("{\"res\":1,\"form_name\":\"用车申请\",\"form_code\":\"OA0007\",\"apply_name\":\"王老师\","
                + "\"select_type\":1,\"groups\":[],\"form\":[{\"name\":\"目的地\",\"ctl_type\":5,\"show_value\":\"市教育局\"},"
                + "{\"name\":\"事由\",\"ctl_type\":6,\"show_value\":\"外出开会\"}]}"));
        StandIn.tap(who);
        SchoolOADatailyActivity detail = OaHost.follow(toApprove);
        RecyclerView fields = detail.findViewById(R.id.school_oa_recycler);
        OaHost.waitItems(fields, 2);
        // Detail labels end in a half-width colon, unlike the full-width one on the request form.
        String[][] shown = {{"目的地:", "市教育局"}, {"事由:", "外出开会"}};
        for (int i = 0; i < 2; i++) {
            View field = StandIn.row(fields, i);
            TextView label = field.findViewById(R.id.text_number), value = field.findViewById(R.id.text_content);
            assertEquals(shown[i][0], label.getText().toString());
            assertEquals(shown[i][1], value.getText().toString());
            StandIn.seen(label);
            StandIn.seen(value);
            // The label ending left of the value's start, with both tops equal, is what shows each
            // field as label and value on one line.
            assertTrue(label.getRight() <= value.getLeft() && label.getTop() == value.getTop());
        }
    }

    /** An option field (ctl_type 10) lists its options; the one tapped is the value sent. */
    @Test
    public void oaForm_optionTapped_sentAsTheValue() throws Exception {
        // The comma-separated enums string becomes two option rows in the same order: 小车 then 大巴.
        backend.put(4, 54, new JSONObject("{\"res\":1,\"form_name\":\"用车申请\",\"form\":[{\"fd_id\":32,\"name\":\"车型\","
                + "\"ctl_type\":10,\"enums\":\"小车,大巴\",\"is_ness\":1,\"can_edit\":1}],\"groups\":[]}"));
        SchoolOARequestActivity request = openForm();
        View field = OaHost.row((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 0);
        RecyclerView options = field.findViewById(R.id.ctl_type_6_recycler);
        assertEquals(2, options.getAdapter().getItemCount());
        View car = OaHost.row(options, 0);
        assertEquals("小车", ((TextView) car.findViewById(R.id.school_oa_form_item_ctl_type_6_emum_item_name)).getText().toString());
        // Tapping the first option selects it, so its text rather than an index is what the submit
        // carries as value.
        StandIn.tap(car);

        backend.put(4, 51, new JSONObject("{\"res\":1,\"reason\":\"提交成功\"}"));
        StandIn.tapRight(request);
        OaHost.waitToast("提交成功");
        assertEquals("小车", backend.requests(4, 51).get(0).context().getJSONArray("form").getJSONObject(0).getString("value"));
    }

    /** A one-line field far down a long form, shown in a row last used by a field with a shorter limit, shows its whole value. */
    @Test
    public void oaForm_recycledRow_showsTheLongerValueWhole() throws Exception {
        // There are 30 one-line fields with a limit of 2. The last gets a limit of 50 and a
        // 9-character value, so a reused row that kept the limit of 2 would cut the value down to
        // 2 characters.
        JSONArray fields = new JSONArray();
        for (int i = 0; i < 30; i++) {
            fields.put(new JSONObject().put("fd_id", 100 + i).put("name", "短" + i).put("ctl_type", 5).put("lenght", 2).put("can_edit", 1));
        }
        fields.getJSONObject(29).put("lenght", 50).put("value", "外出开会去市教育局");
        backend.put(4, 52, new JSONObject("{\"res\":1,\"list\":[{\"type_id\":1,\"type_name\":\"我发起的\"}]}"));
        backend.put(4, 50, new JSONObject("{\"res\":1,\"list\":[{\"form_id\":8,\"form_name\":\"用车申请\",\"order_id\":1}]}"));
        backend.put(4, 54, new JSONObject().put("res", 1).put("form_name", "用车申请").put("form", fields).put("groups", new JSONArray()));
        SchoolOAHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.SCHOOL_OA);
        RecyclerView forms = home.findViewById(R.id.school_oa_form_reycler);
        OaHost.waitItems(forms, 1);
        StandIn.tap(OaHost.row(forms, 0));
        SchoolOARequestActivity request = OaHost.follow(home);
        RecyclerView list = request.findViewById(R.id.school_oa_form_reycler);
        // All 30 fields must be in the adapter before scrolling, or the last row could not be
        // reached.
        OaHost.waitItems(list, 30);
        for (int i = 0; i < 29; i++) {
            OaHost.row(list, i);// scrolled down row by row, so rows leaving the top are reused below
        }
        View last = OaHost.row(list, 29);
        // The full 9 characters must show, so the row took the new field's limit of 50 rather than
        // keeping the old one.
        assertEquals("外出开会去市教育局", ((EditText) last.findViewById(R.id.ctl_type_1_edit)).getText().toString());
    }

    /** A teacher field (ctl_type 24) opens the teacher picker, which lists a teacher sent with no name beside the named one. */
    @Test
    public void oaForm_teacherPicker_listsATeacherWithNoName() throws Exception {
        // The single field is a teacher field, ctl_type 24, which the picker opens from.
        backend.put(4, 54, new JSONObject("{\"res\":1,\"form_name\":\"用车申请\",\"form\":[{\"fd_id\":33,\"name\":\"随行教师\","
                + "\"ctl_type\":24,\"is_ness\":1,\"can_edit\":1}],\"groups\":[]}"));
        SchoolOARequestActivity request = openForm();
        // The teacher reply is queued after the form is open, since the picker requests its list
        // when it opens. The second teacher's name is an empty string.
        backend.put(4, 57, new JSONObject("{\"res\":1,\"list\":[{\"uid\":20003,\"name\":\"李老师\"},{\"uid\":20004,\"name\":\"\"}]}"));
        // Tapping the whole row, not an inner view, is what starts the picker.
        StandIn.tap(OaHost.row((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 0));
        TeacherAndSubjectSelectActivity picker = OaHost.follow(request);
        RecyclerView teachers = picker.findViewById(R.id.memberRecyclerView);
        // Both teachers are counted as items, the unnamed one included, and the named one comes
        // first.
        OaHost.waitItems(teachers, 2);
        assertEquals("李老师", ((TextView) OaHost.row(teachers, 0).findViewById(R.id.teacher_name)).getText().toString());
    }

    @Test
    public void meetings_listedInTheFirstTab_aRowOpensItsSignInCode() throws Exception {
        // This reply answers only requests whose context has select_type 1, the first tab. The
        // one-argument put below answers every other request with an empty list, so other tabs
        // stay empty.
        backend.put(4, 44, new JSONObject("{\"select_type\":1}"), new JSONObject("{\"res\":1,\"list\":[{\"id\":41,\"order_id\":41,"
                + "\"name\":\"教研会\",\"start_time\":\"2024-05-06 09:00\",\"end_time\":\"2024-05-06 10:00\",\"place\":\"会议室\"}]}"));
        backend.put(4, 44, new JSONObject("{\"res\":1,\"list\":[]}"));
        MeetingAttendanceListActivity meetings = OaHost.module("13800000001", 0, SkipActivityUtil.MEETTING_ATTENDANCE);
        MeetingFragment first = (MeetingFragment) meetings.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = first.getView().findViewById(R.id.teacher_leave_recycler);
        OaHost.waitItems(list, 1);
        View row = OaHost.row(list, 0);
        assertEquals("教研会", ((TextView) row.findViewById(R.id.tv_meeting_name)).getText().toString());
        // Start and end times are joined with " 至 " on one line.
        assertEquals("2024-05-06 09:00 至 2024-05-06 10:00", ((TextView) row.findViewById(R.id.tv_meeting_time)).getText().toString());
        assertEquals("会议室", ((TextView) row.findViewById(R.id.tv_meeting_place)).getText().toString());
        // The first meeting request comes from the first tab, with select_type 1.
        assertEquals(1, backend.requests(4, 44).get(0).context().getInt("select_type"));

        StandIn.tap(row);
        // The row tap starts the sign-in screen with the meeting id 41 under the extra
        // "IntentData". That intent is then built directly so its tip text can be checked.
        Intent code = shadowOf(meetings).getNextStartedActivity();
        assertEquals(SignInQuickMarkActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(41, code.getIntExtra("IntentData", 0));
        SignInQuickMarkActivity shown = Robolectric.buildActivity(SignInQuickMarkActivity.class, code).setup().get();
        assertEquals("请参会人员扫码签到", ((TextView) shown.findViewById(R.id.tv_quick_mark_tip)).getText().toString());
    }

    @Test
    public void goodsRepair_startedDirectly_opensAndItsRequestButtonOpensTheForm() throws Exception {
        // The goods repair home is built directly, with no tile, after OaHost.host sets the user
        // up. Its (4, 25) request carries that user's uid, 20001.
        OaHost.host("13800000001");
        // The reply gives show_item_apply as 0.
        backend.put(4, 25, new JSONObject("{\"show_item_apply\":0}"));
        GoodsRepairHomeActivity home = Robolectric.buildActivity(GoodsRepairHomeActivity.class).setup().get();
        OaHost.waitRequest(backend, 4, 25);
        assertEquals(20001, backend.requests(4, 25).get(0).context().getInt("uid"));
        // The request button must still open the form, and the form must not finish at once.
        StandIn.tap(home.findViewById(R.id.btn_baoxiushenqing));
        GoodsRepairRequestActivity form = OaHost.follow(home);
        assertFalse(form.isFinishing());
    }

    @Test
    public void meetings_loadMoreAppendsTheNextPage_andComingBackReloadsTheFirst() throws Exception {
        // The first page is asked for with last_order_id 0. The next page is asked for with the
        // last row's order_id, 41, and that request gets 家长会.
        backend.put(4, 44, new JSONObject("{\"select_type\":1,\"last_order_id\":0}"),
                new JSONObject("{\"res\":1,\"list\":[{\"id\":41,\"order_id\":41,\"name\":\"教研会\"}]}"));
        backend.put(4, 44, new JSONObject("{\"select_type\":1,\"last_order_id\":41}"),
                new JSONObject("{\"res\":1,\"list\":[{\"id\":40,\"order_id\":40,\"name\":\"家长会\"}]}"));
        // Requests matching neither context, such as the other tabs, get an empty list.
        backend.put(4, 44, new JSONObject("{\"res\":1,\"list\":[]}"));
        Activity host = OaHost.host("13800000001");
        // The module is started from the host, and the intent it sends is built through an
        // ActivityController so that the test can drive the list's lifecycle later.
        SkipActivityUtil.startModule(host, 0, SkipActivityUtil.MEETTING_ATTENDANCE);
        ActivityController<MeetingAttendanceListActivity> meetings =
                Robolectric.buildActivity(MeetingAttendanceListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        MeetingFragment first = (MeetingFragment) meetings.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = first.getView().findViewById(R.id.teacher_leave_recycler);
        OaHost.waitItems(list, 1);

        ((XRefreshView) first.getView().findViewById(R.id.teacher_leave_refresh)).startLoadMore();
        OaHost.waitItems(list, 2);
        assertEquals("教研会", ((TextView) OaHost.row(list, 0).findViewById(R.id.tv_meeting_name)).getText().toString());
        assertEquals("家长会", ((TextView) OaHost.row(list, 1).findViewById(R.id.tv_meeting_name)).getText().toString());

        // the user leaves the list and comes back: it is loaded again from its first page
        meetings.pause().stop().restart().start().resume();
        OaHost.waitItems(list, 1);
        // Only 教研会 remains, so the appended page was cleared and not kept alongside the reloaded
        // one.
        assertEquals("教研会", ((TextView) OaHost.row(list, 0).findViewById(R.id.tv_meeting_name)).getText().toString());
    }
}
