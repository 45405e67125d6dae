/*
 * Checks the refusal paths of the OA request form and the new-meeting form, plus the branch where
 * a form with approver groups goes on to the approver picker instead of sending. Each test queues
 * replies, opens the screen through OaHost and presses the title's right action. It then asserts
 * the toast shown and that nothing was recorded under the send pair. openForm repeats the walk of
 * OaMeetingTest.openForm, but takes the form detail as an argument and queues an empty tile list.
 */
package garneRio.EduYunClient.oa;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestAuditorActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the OA forms and the meetings. */
@RunWith(RobolectricTestRunner.class)
public class OaRulesTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * The detail is queued before the home opens, so the request screen receives it when the form
     * row is tapped.
     */
    private SchoolOARequestActivity openForm(String detail) throws Exception {
        backend.put(4, 52, new JSONObject("{\"res\":1,\"list\":[]}"));
        backend.put(4, 50, new JSONObject("{\"res\":1,\"list\":[{\"form_id\":8,\"form_name\":\"用车申请\",\"order_id\":1}]}"));
        backend.put(4, 54, new JSONObject(detail));
        SchoolOAHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.SCHOOL_OA);
        RecyclerView forms = home.findViewById(R.id.school_oa_form_reycler);
        OaHost.waitItems(forms, 1);
        StandIn.tap(OaHost.row(forms, 0));
        SchoolOARequestActivity request = OaHost.follow(home);
        OaHost.waitItems((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 1);
        return request;
    }

    @Test
    public void oaForm_emptyRequiredField_caughtBeforeRequest_refusalShownAndStays() throws Exception {
        // The required field is left empty, so the refusal happens before any send and the send
        // pair stays empty.
        SchoolOARequestActivity request = openForm(OaMeetingTest.FORM_DETAIL);
        StandIn.tapRight(request);
        assertEquals("请将表单填写完整！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(4, 51).isEmpty());

        View field = OaHost.row((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 0);
        StandIn.type((EditText) field.findViewById(R.id.ctl_type_1_edit), "外出开会");
        // res 0 is a refusal: its reason becomes the toast and the screen stays open for another
        // try.
        backend.put(4, 51, new JSONObject("{\"res\":0,\"reason\":\"表单已停用\"}"));
        StandIn.tapRight(request);
        OaHost.waitToast("表单已停用");
        assertFalse(request.isFinishing());
    }

    @Test
    public void oaForm_withApproverGroups_goesOnToChooseApprovers() throws Exception {
        // One group holding one person adds an approver to FORM_DETAIL, which alone turns the
        // submit into a step to the approver picker.
        String detail = new JSONObject(OaMeetingTest.FORM_DETAIL).put("groups", new org.json.JSONArray(
                "[{\"name\":\"主任审批\",\"flowID\":5,\"list\":[{\"list\":[{\"uid\":20009,\"name\":\"赵主任\"}]}]}]")).toString();
        SchoolOARequestActivity request = openForm(detail);
        View field = OaHost.row((RecyclerView) request.findViewById(R.id.school_oa_form_reycler), 0);
        StandIn.type((EditText) field.findViewById(R.id.ctl_type_1_edit), "外出开会");
        StandIn.tapRight(request);
        Intent next = shadowOf(request).getNextStartedActivity();
        assertEquals(SchoolOARequestAuditorActivity.class.getName(), next.getComponent().getClassName());
        // form_id 8 is passed on as an extra, and the send pair still has no request.
        assertEquals(8, next.getIntExtra("form_id", 0));
        assertTrue(backend.requests(4, 51).isEmpty());

        // the approvers start right under the title (no copy of a row's views above them); a person is picked by touch
        SchoolOARequestAuditorActivity auditors = Robolectric.buildActivity(SchoolOARequestAuditorActivity.class, next).setup().get();
        RecyclerView people = auditors.findViewById(R.id.school_oa_auditor_reycler);
        // Rows 0 and 1 come before the first person, so the group's single approver is row 2; row
        // 0 serves as the header row for the height check.
        View person = OaHost.row(people, 2);
        // A top of 0 means nothing is laid out above the list inside its parent.
        assertEquals(0, people.getTop());
        assertEquals("赵主任", ((TextView) person.findViewById(R.id.school_oa_auditor_item_name)).getText().toString());
        // the pick shows: the icon has a size, and its picture changes as the person is picked
        ImageView icon = person.findViewById(R.id.school_oa_auditor_item_icon);
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        // the icon stands beside the name, on the name's line, so a person row is no taller than a header row
        View name = person.findViewById(R.id.school_oa_auditor_item_name);
        assertTrue(icon.getRight() <= name.getLeft() && icon.getTop() >= name.getTop() && icon.getTop() < name.getBottom());
        assertTrue(person.getHeight() <= OaHost.row(people, 0).getHeight());
        assertFalse(icon.isSelected());
        Drawable.ConstantState unpicked = icon.getDrawable().getCurrent().getConstantState();
        StandIn.tap(person);
        StandIn.advance(500); // the finger's press has left the row
        // The row is looked up again instead of reusing the old reference, since the tap can
        // rebind it.
        icon = OaHost.row(people, 2).findViewById(R.id.school_oa_auditor_item_icon);
        assertTrue(icon.isSelected());
        assertNotEquals(unpicked, icon.getDrawable().getCurrent().getConstantState());
    }

    @Test
    public void newMeeting_withoutAName_isCaught() throws Exception {
        backend.put(4, 44, new JSONObject("{\"res\":1,\"list\":[]}"));
        MeetingAttendanceListActivity meetings = OaHost.module("13800000001", 0, SkipActivityUtil.MEETTING_ATTENDANCE);
        StandIn.tap(meetings.findViewById(R.id.add_meeting));
        MeettingAttendanceAddActivity add = OaHost.follow(meetings);
        StandIn.type((EditText) add.findViewById(R.id.et_meeting_place), "会议室");
        StandIn.tapRight(add);
        assertEquals("请输入会议名称", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(4, 43).isEmpty());
    }
}
