/*
 * Starts the screens a push would open, directly with an Intent from the home activity after
 * login. These are the verification inbox and the online-coaching hub. The tests check the request
 * each decision sends: 20/15 for a friend request, 26/4 for a coaching application. The coach
 * helper serves one pending 25/53 application and a 26/4 success, then returns the hub once the
 * course is listed. One test checks that an agreed lesson change cannot be refused afterwards.
 */
package garneRio.EduYunClient.chat;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification inbox and the online-coaching notices and refund: screens a
 * push opens (pseudo uids 1000 and 9999), started here as the push would, after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @Test
    public void verification_agreeFriendRequest_addsFriendAndOpensChat() throws Exception {
        // One pending friend request (mess_type 1, id 55) from uid 20003 with status 0.
        backend.put(20, 14, new JSONArray("[{\"mess_type\":1,\"id\":55,\"from\":20003,\"from_name\":\"李四\","
                + "\"message\":\"我是李四\",\"create_date\":\"2024-05-01 10:00:00\",\"status\":0}]"));
        // The 20/15 answer succeeds, after which the inbox opens a chat.
        backend.put(20, 15, 1);
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        final ValidateCoreActivity inbox = Robolectric.buildActivity(ValidateCoreActivity.class,
                new Intent(home, ValidateCoreActivity.class)).setup().get();
        // layout is called inside the lambda, so each poll lays the list out again once the data
        // arrives.
        StandIn.waitFor(() -> StandIn.withText(layout(inbox, R.id.validate_core_recyclerView), "李四") != null);
        ChatSteps.tapItem(inbox, R.id.validate_core_recyclerView, "李四", R.id.view_chatlist_agree);
        StandIn.waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject sent = backend.requests(20, 15).get(0).context();
        // apply_id echoes the request's id 55; confirm_type 1 is the agreement, and uid_from is
        // the requester.
        assertEquals(55, sent.getLong("apply_id"));
        assertEquals(1, sent.getInt("confirm_type"));
        assertEquals(20003, sent.getLong("uid_from"));
    }

    @Test
    public void coaching_cardsListed_refundConfirmed() throws Exception {
        // Application 7 of type 2, a refund; a refund's agreement passes through a confirm dialog,
        // unlike the lesson change below.
        final OnLineCoachActivity coach = coach(7, 2, "数学辅导", 120.5, "时间冲突");
        ChatSteps.tapItem(coach, R.id.coach_list, "数学辅导", R.id.btn_agree);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        StandIn.waitFor(() -> StandIn.withText(coach.findViewById(R.id.coach_list), "同意✔") != null);
        JSONObject sent = backend.requests(26, 4).get(0).context();
        assertEquals(7, sent.getInt("apply_id"));
        assertEquals(2, sent.getInt("apply_type"));
        // audit_status 1 is the agreed state that the row then shows as 同意✔.
        assertEquals(1, sent.getInt("audit_status"));
    }

    /**
     * A lesson change agreed to (26/4, the server accepts) is decided: a tap on its 拒绝 afterwards sends no second,
     * contrary decision and the row stays agreed.
     */
    @Test
    public void coaching_changeAgreed_laterRefuseSendsNothing() throws Exception {
        final OnLineCoachActivity coach = coach(8, 1, "英语辅导", 80, "临时有事");
        ChatSteps.tapItem(coach, R.id.coach_list, "英语辅导", R.id.btn_agree);
        StandIn.waitFor(() -> StandIn.withText(coach.findViewById(R.id.coach_list), "同意✔") != null);
        ChatSteps.tapItem(coach, R.id.coach_list, "英语辅导", R.id.btn_refuse);
        // Gives any background request and posted UI work time to finish, so a second 26/4 request
        // would show up as a size of 2.
        Thread.sleep(500);
        StandIn.advance(100);
        assertEquals(1, backend.requests(26, 4).size());
        assertEquals(1, backend.requests(26, 4).get(0).context().getInt("audit_status"));
        assertTrue(StandIn.withText(coach.findViewById(R.id.coach_list), "同意✔") != null);
    }

    /**
     * Returns the list only after laying it out, so withText can find its rows.
     */
    private static android.view.View layout(android.app.Activity activity, int id) {
        android.view.View list = activity.findViewById(id);
        ChatSteps.layout(list);
        return list;
    }

    /**
     * Serves one pending request of 张家长's (25/53: applyType 1 a lesson change, 2 a refund) for course, to be
     * decided with success (26/4); logs in the teacher and opens the online-coach hub until its list shows course.
     */
    private OnLineCoachActivity coach(int applyId, int applyType, String course, Number price, String reason) throws Exception {
        // The JSON is built by concatenation, so course and reason go in unescaped and must not
        // contain quotes or backslashes; price prints as Number does, e.g. 120.5 or 80.
        backend.put(25, 53, new JSONObject("{\"list\":[{\"apply_id\":" + applyId + ",\"apply_type\":" + applyType + ",\"audit_status\":0,\"from\":20002,"
                + "\"name\":\"张家长\",\"course_name\":\"" + course + "\",\"price\":" + price + ",\"reason\":\"" + reason + "\","
                + "\"apply_time\":\"2024-05-01 10:00:00\",\"old_begin\":\"2024-05-02 09:00:00\",\"old_end\":\"2024-05-02 10:00:00\","
                + "\"new_begin\":\"2024-05-03 09:00:00\",\"new_end\":\"2024-05-03 10:00:00\"}]}"));
        // Every 26/4 decision succeeds, so the outcome depends only on what the hub sends.
        backend.put(26, 4, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        final OnLineCoachActivity coach = Robolectric.buildActivity(OnLineCoachActivity.class,
                new Intent(home, OnLineCoachActivity.class)).setup().get();
        StandIn.waitFor(() -> StandIn.withText(layout(coach, R.id.coach_list), course) != null);
        return coach;
    }
}
