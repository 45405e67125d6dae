/*
 * Walks a student into a running 1-to-1 lesson and checks the live player against two sources:
 * replies queued on the BackendStandIn and messages sent by a second chat connection from
 * ChatServer. The detail is MyCourseTest.DETAIL with live_status turned from 2 to 1. The replies
 * for (25, 5), (25, 1) and (25, 21) are queued before the go-live tap, so the player finds them
 * when it starts. The second connection is kept in a field so that tearDown can close it even when
 * an assertion fails partway through.
 */
package garneRio.EduYunClient.live;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.chat.ChatServer;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Joining a running 1-to-1 lesson from its detail; the room's members (25/21) fill the title count and the member tab; what others say in its chat room shows in the chat tab; a question's panel shows while it is asked. */
@RunWith(RobolectricTestRunner.class)
public class LiveMembersTest {
    private XMPPConnection other;

    @After
    public void tearDown() throws Exception {
        // other stays null if the test stops before the chat step, hence the check.
        if (other != null) other.disconnect();
    }

    @Test
    public void liveLesson_showsTheRoomMembers_andTheirChat() throws Exception {
        BackendStandIn backend = StandIn.backend();
        ChatServer.put(backend);
        CourseDetailsActivity detail = LiveHost.openLesson(backend, MyCourseTest.DETAIL.replace("\"live_status\":2", "\"live_status\":1"));
        // The roomid 9001 given here is what the members request carries and what the chat room
        // messages and notices later target.
        backend.put(25, 5, new JSONObject("{\"teacher_id\":77,\"live_id\":88,\"live_status\":0,\"roomid\":9001}"));
        backend.put(25, 1, new JSONObject("{\"accid\":\"s20002\"}"));
        backend.put(25, 21, new JSONObject("{\"list\":[{\"uid\":20009,\"nick_name\":\"李老师\",\"user_identity\":0},"
                + "{\"uid\":20002,\"nick_name\":\"王同学\",\"user_identity\":1}]}"));
        StandIn.tap(detail.findViewById(R.id.MyCourseDetailAct_GoLiveBtn));
        PlayVideoActivity play = StandIn.follow(detail);
        final TextView title = (TextView) play.findViewById(R.id.file_name);
        // The (2人) suffix counts the two members in the (25, 21) reply.
        StandIn.waitFor(() -> "英语口语一对一(2人)".equals(title.getText().toString()));
        // no question yet: the question panel's 提交答案 is not shown
        final android.view.View submit = play.findViewById(R.id.answer_button);
        assertFalse(submit.isShown());
        JSONObject sent = backend.requests(25, 21).get(0).context();
        // roomid goes out as the string "9001" even though the reply gave it as a number.
        assertEquals("9001", sent.getString("roomid"));
        assertEquals(88, sent.getInt("live_id"));
        ListView members = (ListView) play.findViewById(R.id.list_chatRoom_member);
        assertEquals(2, members.getAdapter().getCount());
        // Calling getView on the adapter builds row 1 directly, so the check does not depend on
        // the list having laid that row out.
        TextView second = (TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.chat_member_nickname);
        assertEquals("王同学", second.getText().toString());

        // another member (20003) says something in the lesson's chat room (9001): it shows in the chat tab
        other = ChatServer.sayInLiveRoom(20003, "李老师", 9001, 20002, "大家好");
        final RecyclerView chat = (RecyclerView) play.findViewById(R.id.msg_recycler);
        StandIn.waitFor(() -> chat.getChildCount() == 1
                && ((TextView) chat.getChildAt(0).findViewById(R.id.msg_name)).getText().toString().endsWith(": 大家好"));

        // the teacher asks a single-choice question (the room's notice 0): 提交答案 shows; its end (notice 1) hides it
        ChatServer.notice(other, 9001, "{\"modify_mes_type\":0,\"content\":{\"live_id\":88,\"answer_id\":\"q1\",\"chooseitem\":[\"A\",\"B\"]}}");
        StandIn.waitFor(submit::isShown);
        ChatServer.notice(other, 9001, "{\"modify_mes_type\":1,\"content\":{\"live_id\":88,\"answer_id\":\"q1\"}}");
        StandIn.waitFor(() -> !submit.isShown());
        // a multiple-choice question (ir_type 1) shows the panel too, with a check box for each choice;
        // A and C ticked, 提交答案 sends them (25/15)
        backend.put(25, 15, new JSONObject("{\"res\":1}"));
        ChatServer.notice(other, 9001, "{\"modify_mes_type\":0,\"content\":{\"live_id\":88,\"answer_id\":\"q2\",\"ir_type\":1,\"chooseitem\":[\"A\",\"B\",\"C\"]}}");
        final android.view.ViewGroup boxes = (android.view.ViewGroup) play.findViewById(R.id.check_box_ll);
        // Three chooseitem entries give three check boxes; both conditions are awaited because the
        // panel and its boxes may appear at different moments.
        StandIn.waitFor(() -> submit.isShown() && boxes.getChildCount() == 3);
        StandIn.tap(boxes.getChildAt(0));
        StandIn.tap(boxes.getChildAt(2));
        assertTrue(((android.widget.CheckBox) boxes.getChildAt(2)).isChecked());
        StandIn.tap(submit);
        StandIn.waitFor(() -> !backend.requests(25, 15).isEmpty());
        JSONObject answer = backend.requests(25, 15).get(0).context();
        // Boxes 0 and 2 are sent as their letters in box order, joined by a comma with no space,
        // together with the question's answer_id.
        assertEquals("A,C", answer.getString("answer"));
        assertEquals("q2", answer.getString("answer_id"));
    }
}
