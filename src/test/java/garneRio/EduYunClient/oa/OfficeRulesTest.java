/*
 * Covers the refusal paths of clock-in, item requests, item review and teacher leave. The clock-in
 * test runs with the location property cleared, so the fix fails. The item-request test checks
 * that completeness is checked before the phone number, then that a server refusal keeps the form
 * open. The review test drives the dialog rule that a disagree needs a reason, and checks that the
 * row is updated in place after the send.
 */
package garneRio.EduYunClient.oa;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ItemCollectionApplyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveRequestActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules and error paths of clock-in, item requests and review, and teacher leave. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRulesTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Cleared so that clock-in finds no location, even if a value was left by another test.
        System.clearProperty("baidu.location");
    }

    @Test
    public void clockIn_withoutAFix_isRefusedBeforeAnyRequest() throws Exception {
        // The permission is granted so that the failure comes from the missing fix, not from a
        // refused permission.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WorkAttendanceActivity clock = OaHost.module("13800000001", 0, SkipActivityUtil.WORK_ATTENDANCE);
        // The failed fix is shown first; only then is the button tapped.
        OaHost.waitToast("定位失败");
        StandIn.tap(clock.findViewById(R.id.work_att_btn));
        assertEquals("没有获取到位置，请刷新后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(4, 20).isEmpty());
    }

    /**
     * Walks from the APPLY_FOR_STH tile to the request form through the home's request button.
     */
    private ItemCollectionApplyActivity itemForm() throws Exception {
        ApplyForSthHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.APPLY_FOR_STH);
        StandIn.tap(home.findViewById(R.id.btn_wupinshenling));
        return OaHost.follow(home);
    }

    @Test
    public void itemRequest_incompleteOrShortPhone_caughtBeforeRequest_refusalShown() throws Exception {
        ItemCollectionApplyActivity form = itemForm();
        StandIn.type((EditText) form.findViewById(R.id.eidt_item_apply), "粉笔");
        // With only the item typed, the completeness check fails first.
        StandIn.tapRight(form);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        StandIn.type((EditText) form.findViewById(R.id.eidt_address), "三楼");
        StandIn.type((EditText) form.findViewById(R.id.eidt_name), "王老师");
        StandIn.type((EditText) form.findViewById(R.id.edit_reason), "上课用");
        // A two-digit phone passes the completeness check but fails the phone check, which gives
        // the second, different toast.
        StandIn.type((EditText) form.findViewById(R.id.eidt_phonenumber), "12");
        StandIn.tapRight(form);
        assertEquals("联系电话不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(4, 21).isEmpty());

        StandIn.type((EditText) form.findViewById(R.id.eidt_phonenumber), "13800000001");
        // With a valid number the form reaches the backend, whose res 0 reason is shown while the
        // form stays open.
        backend.put(4, 21, new JSONObject("{\"res\":0,\"reason\":\"库存不足\"}"));
        StandIn.tapRight(form);
        OaHost.waitToast("库存不足");
        assertFalse(form.isFinishing());
    }

    @Test
    public void itemReview_disagreeNeedsAReason_agreeSendsAndMarksTheRow() throws Exception {
        // The reply for the request the item home sends when it starts.
        backend.put(4, 25, new JSONObject("{\"show_item_apply\":1}"));
        // One pending row whose action reads 审核 and opens the review dialog.
        backend.put(4, 22, new JSONObject("{\"res\":1,\"list\":[{\"id\":77,\"order_id\":77,\"apply_number\":\"A77\",\"item_name\":\"粉笔\","
                + "\"apply_from\":\"李老师\",\"tel\":\"13800000009\",\"status\":0,\"status_mes\":\"待审核\",\"button_status\":2}]}"));
        ApplyForSthHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.APPLY_FOR_STH);
        StandIn.tap(home.findViewById(R.id.btn_shenlingshenhe));
        ApplyForSthListActivity review = OaHost.follow(home);
        Fragment all = review.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = all.getView().findViewById(R.id.apply_for_sth_recycler);
        OaHost.waitItems(list, 1);
        // The first tab asks with select_type 1.
        assertEquals(1, backend.requests(4, 22).get(0).context().getInt("select_type"));
        View row = OaHost.row(list, 0);
        TextView action = row.findViewById(R.id.apply_for_sth_item_cancel);
        assertEquals("审核", action.getText().toString());

        StandIn.tap(action);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.apply_for_examine_confirm);
        // Disagree needs a reason: confirm stays off until text is typed.
        StandIn.tap(dialog.findViewById(R.id.apply_for_examine_disagree));
        assertFalse(confirm.isEnabled());
        StandIn.type((EditText) dialog.findViewById(R.id.apply_for_examine_reason), "数量过多");
        assertTrue(confirm.isEnabled());
        // Agree needs none: with the reason cleared, picking agree turns confirm back on.
        StandIn.type((EditText) dialog.findViewById(R.id.apply_for_examine_reason), "");
        StandIn.tap(dialog.findViewById(R.id.apply_for_examine_agree));
        assertTrue(confirm.isEnabled());

        backend.put(4, 24, new JSONObject("{\"res\":1,\"reason\":\"已审核\"}"));
        StandIn.tap(confirm);
        // The dialog closes after the reply, so waiting for that ensures the request was recorded.
        StandIn.waitFor(() -> !dialog.isShowing());
        JSONObject sent = backend.requests(4, 24).get(0).context();
        assertEquals(77, sent.getInt("id"));
        // The agree choice is sent as operate_type 1, with the cleared reason as an empty string.
        assertEquals(1, sent.getInt("operate_type"));
        assertEquals("", sent.getString("operate_reason"));
        // Read again after the send: the row is rebound with status 审核通过 and its action hidden.
        row = OaHost.row(list, 0);
        assertEquals("审核通过", ((TextView) row.findViewById(R.id.apply_for_sth_item_status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.apply_for_sth_item_cancel_layout).getVisibility());
    }

    @Test
    public void teacherLeave_incomplete_caughtBeforeRequest() throws Exception {
        // The leave list starts empty and one leave type is offered.
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[]}"));
        backend.put(4, 31, new JSONObject("{\"list\":[{\"id\":2,\"name\":\"事假\"}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.tap(list.findViewById(R.id.add_teacher_leave));
        TeacherLeaveRequestActivity form = OaHost.follow(list);
        StandIn.type((EditText) form.findViewById(R.id.writ_reson), "家中有事");
        StandIn.type((EditText) form.findViewById(R.id.leave_time_long), "1");
        StandIn.tapRight(form);
        assertEquals("请完善请假信息", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(4, 26).isEmpty());
    }
}
