/*
 * Exercises the success paths of clock-in, the item-request form and a new teacher leave; each
 * ends with the body sent and the screen closing. Clock-in reads its location from a system
 * property that tearDown clears, so a test that needs a fix sets the property itself. The
 * teacher-leave test picks its type through a wheel dialog and both times through the date-time
 * popup that pickTime drives.
 */
package garneRio.EduYunClient.oa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ItemCollectionApplyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveRequestActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.view.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPS clock-in (tile WORK_ATTENDANCE 45), item requests (tile APPLY_FOR_STH 50) and teacher
 * leave (tile TEACHER_LEAVE 51).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @After
    public void tearDown() {
        // Cleared after each test so that a fix set here cannot reach OfficeRulesTest's no-fix
        // case.
        System.clearProperty("baidu.location");
    }

    /** Confirms the date-time picker the field opened, moved by years on the year wheel. */
    private static void pickTime(View field, int years) {
        StandIn.tap(field);
        // The picker is a PopupWindow, found as the latest one the application showed.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView year = picker.getContentView().findViewById(R.id.timepop_datechose_years);
        // years 0 keeps the year shown; 1 moves it one year later.
        year.setCurrentItem(year.getCurrentItem() + years);
        StandIn.tap(picker.getContentView().findViewById(R.id.timepop_comfirm_button));
    }

    @Test
    public void clockIn_sendsTheFix_andClosesOnSuccess() throws Exception {
        // Latitude, longitude and a place name, comma-separated; the first two are what the
        // request must carry.
        System.setProperty("baidu.location", "37.87,112.55,太原市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WorkAttendanceActivity clock = OaHost.module("13800000001", 0, SkipActivityUtil.WORK_ATTENDANCE);
        OaHost.waitToast("定位成功");

        backend.put(4, 20, new JSONObject("{\"res\":1,\"reason\":\"打卡成功\"}"));
        StandIn.tap(clock.findViewById(R.id.work_att_btn));
        OaHost.waitToast("打卡成功");
        JSONObject sent = backend.requests(4, 20).get(0).context();
        assertEquals(20001, sent.getInt("uid"));
        // Compared with a tolerance because they travel as doubles.
        assertEquals(37.87, sent.getDouble("lat"), 1e-9);
        assertEquals(112.55, sent.getDouble("lng"), 1e-9);
        assertTrue(clock.isFinishing());
    }

    @Test
    public void itemRequest_fromTheHome_sendsTheForm_andCloses() throws Exception {
        // show_item_apply 2 appears as the count badge on the review button.
        backend.put(4, 25, new JSONObject("{\"show_item_apply\":2}"));
        ApplyForSthHomeActivity home = OaHost.module("13800000001", 0, SkipActivityUtil.APPLY_FOR_STH);
        final TextView badge = home.findViewById(R.id.btn_shenlingshenhe_count);
        // Waited for, since the count arrives only after the home starts.
        StandIn.waitFor(() -> "2".equals(badge.getText().toString()));

        StandIn.tap(home.findViewById(R.id.btn_wupinshenling));
        ItemCollectionApplyActivity form = OaHost.follow(home);
        StandIn.type((EditText) form.findViewById(R.id.eidt_item_apply), "粉笔");
        StandIn.type((EditText) form.findViewById(R.id.eidt_address), "三楼办公室");
        StandIn.type((EditText) form.findViewById(R.id.eidt_name), "王老师");
        StandIn.type((EditText) form.findViewById(R.id.eidt_phonenumber), "13800000001");
        StandIn.type((EditText) form.findViewById(R.id.edit_reason), "上课用");
        backend.put(4, 21, new JSONObject("{\"res\":1,\"reason\":\"申请已提交\"}"));
        StandIn.tapRight(form);
        OaHost.waitToast("申请已提交");
        JSONObject sent = backend.requests(4, 21).get(0).context();
        assertEquals("粉笔", sent.getString("item_name"));
        assertEquals("三楼办公室", sent.getString("addr"));
        assertEquals("王老师", sent.getString("apply_from"));
        assertEquals("13800000001", sent.getString("tel"));
        assertEquals("上课用", sent.getString("apply_reason"));
        // school_id is not typed; it comes from the logged-in session.
        assertEquals(101, sent.getInt("school_id"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void teacherLeave_newRequest_sendsTypeTimesAndReason() throws Exception {
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[]}"));
        backend.put(4, 31, new JSONObject("{\"list\":[{\"id\":2,\"name\":\"事假\"}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.tap(list.findViewById(R.id.add_teacher_leave));
        TeacherLeaveRequestActivity form = OaHost.follow(list);
        // Waits until the form's list_type is filled, so that the type dialog has something to
        // show.
        OaHost.waitFilled(form, "list_type");

        StandIn.tap(form.findViewById(R.id.choose_leave));
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Confirming the wheel without moving it takes the only type, 事假, whose id is 2.
        StandIn.tap(wheel.findViewById(R.id.dialog_yes));
        assertEquals("事假", ((TextView) form.findViewById(R.id.choose_leave)).getText().toString());
        // the date-time picker writes its choice into the two fields
        Thread.sleep(250);
        // The start keeps the current year, and the end is moved one year later, so the end
        // follows the start.
        pickTime(form.findViewById(R.id.choose_start_time), 0);
        Thread.sleep(250);
        pickTime(form.findViewById(R.id.choose_end_time), 1);
        String start = ((TextView) form.findViewById(R.id.choose_start_time)).getText().toString();
        String end = ((TextView) form.findViewById(R.id.choose_end_time)).getText().toString();
        // Both read yyyy-MM-dd HH:mm, so string comparison orders them in time.
        assertTrue(start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") && end.compareTo(start) > 0);
        StandIn.type((EditText) form.findViewById(R.id.leave_time_long), "1");
        StandIn.type((EditText) form.findViewById(R.id.writ_reson), "家中有事");
        backend.put(4, 26, new JSONObject("{\"res\":1,\"reason\":\"提交成功\"}"));
        StandIn.tapRight(form);
        OaHost.waitToast("提交成功");
        JSONObject sent = backend.requests(4, 26).get(0).context();
        // type_id 2 is the id of the type picked in the dialog.
        assertEquals(2, sent.getInt("type_id"));
        assertEquals(start, sent.getString("start_time"));
        assertEquals(end, sent.getString("end_time"));
        assertEquals("家中有事", sent.getString("leave_reason"));
        // The duration is sent as the typed string, not as a number.
        assertEquals("1", sent.getString("time_span"));
        // The form sets RESULT_OK for the activity that started it before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }
}
