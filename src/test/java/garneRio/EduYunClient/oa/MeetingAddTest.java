/*
 * Runs the whole create-meeting flow in Robolectric. After login and the contact sync, the meeting
 * list leads to the add form, whose times are picked from popup wheels. The attendee screen then
 * selects all of school 101's teachers, and a confirm dialog sends 4/43. The contact replies under
 * module 22 are queued before home is built, because home waits for the sync to finish. The 4/43
 * reply is queued just before the send, and the test then checks the request fields against the
 * form and that the reply's res reaches SignInQuickMarkActivity.
 */
package garneRio.EduYunClient.oa;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.view.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New meeting: name, times and place, then the school's teachers (from the contact
 * sync) as attendees; 4/43 creates it (MeetingAttendanceAddResult) and its sign-in code opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingAddTest {

    /** Logs in and opens the home screen on its message tab (the other tabs never go idle), then waits for the contact sync. */
    private static HomeFragmentActivity home(String account) throws Exception {
        // The login screen leaves the home intent queued, and the home_page extra makes home open
        // on the message tab.
        final LoginActivity login = StandIn.loginScreen(account);
        Intent next = shadowOf(login).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        // Frames run with no delay while home is set up, and the 16 ms delay is restored once the
        // contact data reports ready.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        // Blocks until DBCacheImpl reports its data init finished, so the teachers from the zip
        // are cached before the meeting module reads them.
        StandIn.waitFor(DBCacheImpl::isDataInitFinish);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return home;
    }

    /** Confirms the date-time picker the field opened, moved by years on the year wheel. */
    private static void pickTime(View field, int years) {
        StandIn.tap(field);
        // The picker is taken as the latest PopupWindow the application shows after the tap on the
        // field.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView year = picker.getContentView().findViewById(R.id.timepop_datechose_years);
        // The year wheel moves by the given number of items, one in this test, and the confirm
        // button writes the chosen time into the field.
        year.setCurrentItem(year.getCurrentItem() + years);
        StandIn.tap(picker.getContentView().findViewById(R.id.timepop_comfirm_button));
    }

    @Test
    public void newMeeting_withTheSchoolsTeachers_sendsTheMeeting_andOpensItsCode() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // School 101 has count 2 and no groups; its two teachers come from the zip uploaded below.
        backend.put(22, 3, new JSONArray("[{\"school_id\":101,\"school_name\":\"实验小学\",\"count\":2,\"classGroup\":[],\"teacherGroup\":[]}]"));
        JSONArray teachers = new JSONArray()
                .put(new JSONObject().put("uid", 20010).put("type_id", 101).put("type", 3).put("real_name", "张老师").put("tel", "13800000010"))
                .put(new JSONObject().put("uid", 20011).put("type_id", 101).put("type", 3).put("real_name", "李老师").put("tel", "13800000011"));
        // The zip holds grow_up_changes with two type-3 teachers of school 101, uids 20010 and
        // 20011. 22/21 answers with trans_type 2 and this zip's URL on the backend, while 22/2
        // answers trans_type 1 with no changes.
        StandIn.upload(backend, "/eduyunclient/contacts/school101.zip", StandIn.zip(new JSONObject().put("grow_up_changes", teachers).toString()));
        backend.put(22, 21, new JSONObject().put("trans_type", 2).put("zip_url", backend.url() + "/eduyunclient/contacts/school101.zip"));
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[]}"));
        backend.put(22, 6, new JSONArray());
        backend.put(22, 7, new JSONArray());
        backend.put(22, 25, new JSONArray());
        // The meeting list starts empty.
        backend.put(4, 44, new JSONObject("{\"res\":1,\"list\":[]}"));
        HomeFragmentActivity home = home("13800000001");

        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MEETTING_ATTENDANCE);
        MeetingAttendanceListActivity meetings = OaHost.follow(home);
        StandIn.tap(meetings.findViewById(R.id.add_meeting));
        MeettingAttendanceAddActivity form = OaHost.follow(meetings);
        StandIn.type((EditText) form.findViewById(R.id.et_meeting_name), "教研会");
        StandIn.type((EditText) form.findViewById(R.id.et_meeting_place), "会议室");
        // Start and end times are each set one year ahead through the picker.
        pickTime(form.findViewById(R.id.tv_start_time), 1);
        Thread.sleep(250);
        pickTime(form.findViewById(R.id.tv_end_time), 1);
        StandIn.tapRight(form);

        SchoolContactsDetailActivity attendees = OaHost.follow(form);
        StandIn.tap(attendees.findViewById(R.id.all_check));
        // Queued after the form is filled, just before the send; res 88 is the value the sign-in
        // screen must get as IntentData, and reason is the toast text.
        backend.put(4, 43, new JSONObject("{\"res\":88,\"reason\":\"创建成功\"}"));
        StandIn.tapRight(attendees);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        OaHost.waitToast("创建成功");

        // The request must carry the typed name and place, school 101, the start time exactly as
        // tv_start_time shows it, and both teachers in a comma-separated attendee_uids.
        JSONObject sent = backend.requests(4, 43).get(0).context();
        assertEquals("教研会", sent.getString("name"));
        assertEquals("会议室", sent.getString("place"));
        assertEquals(101, sent.getInt("school_id"));
        String start = ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString();
        assertEquals(start, sent.getString("start_time"));
        assertEquals(2, sent.getString("attendee_uids").split(",").length);
        assertTrue(sent.getString("attendee_uids").contains("20010"));
        Intent code = shadowOf(attendees).getNextStartedActivity();
        assertEquals(SignInQuickMarkActivity.class.getName(), code.getComponent().getClassName());
        // The res 88 from 4/43 is passed on as IntentData, with select_type 1.
        assertEquals(88, code.getIntExtra("IntentData", 0));
        assertEquals(1, code.getIntExtra("select_type", 0));
    }
}
