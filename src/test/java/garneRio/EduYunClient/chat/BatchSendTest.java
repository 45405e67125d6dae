/*
 * Runs the teacher's mass-message flow under Robolectric against a BackendStandIn. setUp registers
 * the contacts and the class's 22/16 SMS setting. batchScreen logs in and walks the contacts tab,
 * the class list, the member list and the popup into BatchSendingActivity, then waits for that
 * screen's 22/16 request. Each test registers its own 22/9 answer before calling batchScreen. The
 * tests check the sent fields and the stored group message, the empty-content and refusal toasts,
 * or the drawn recipients field.
 */
package garneRio.EduYunClient.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendCloudEditText;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Teacher mass message (群发): the contacts tab → 班级 → the class's members, all
 * ticked → 群发助手 → content → send (22/9); the class's SMS setting is read first (22/16).
 */
@RunWith(RobolectricTestRunner.class)
public class BatchSendTest {
    /**
     * A new one is made for each test in setUp, and each test adds its 22/9 answer to it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        ChatSteps.putContacts(backend);
        // The first test checks that the 22/16 request carries this class_id 1001.
        backend.put(22, 16, new JSONObject("{\"class_id\":1001,\"is_creater\":1,\"group_sms_set\":0,\"remain_sms_count\":10}"));
    }

    private BatchSendingActivity batchScreen() throws Exception {
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        StandIn.tap(ChatSteps.contactsTab(home).findViewById(R.id.item_select_class));
        ContactsClassActivity classes = StandIn.follow(home);
        View list = classes.findViewById(R.id.classRecyclerView);
        ChatSteps.layout(list);
        ChatSteps.click(list, "一年级1班(3)");
        ClassMemberActivity members = StandIn.follow(classes);
        // all_check ticks every member before the right button's popup is opened, so the batch
        // screen gets the whole class.
        StandIn.tap(members.findViewById(R.id.all_check));
        StandIn.tapRight(members);
        ChatSteps.tapPopup("群发助手");
        BatchSendingActivity batch = StandIn.follow(members);
        // The method returns only after the screen's 22/16 request has gone out, plus 100 ms so
        // that its answer is applied.
        StandIn.waitFor(() -> !backend.requests(22, 16).isEmpty());
        StandIn.advance(100);
        return batch;
    }

    @Test
    public void massMessage_toTheClassMembers_sentAndKept() throws Exception {
        backend.put(22, 9, new JSONObject().put("res", 88));
        final BatchSendingActivity batch = batchScreen();
        assertEquals(1001, backend.requests(22, 16).get(0).context().getInt("class_id"));
        StandIn.type((EditText) batch.findViewById(R.id.text_batch_msg_send), "明天春游，请带好水杯");
        StandIn.tap(batch.findViewById(R.id.message_batch_send));
        // The wait needs both conditions, because the request can be seen before the success
        // handling finishes the screen.
        StandIn.waitFor(() -> !backend.requests(22, 9).isEmpty() && batch.isFinishing());
        JSONObject sent = backend.requests(22, 9).get(0).context();
        assertEquals("明天春游，请带好水杯", sent.getString("context"));
        assertEquals(20001, sent.getLong("uid_send"));
        assertEquals("20003", sent.getString("uid_teacher"));
        // Recipient ids and phone numbers are sent as strings, while uid_send and class_id_teacher
        // are numbers.
        assertEquals("7", sent.getString("genearch_ids"));
        assertEquals("13800000002", sent.getString("tel_genearch"));
        assertEquals(1001, sent.getInt("class_id_teacher"));
        assertEquals(0, sent.getInt("send_type"));
        assertEquals(0, sent.getInt("mes"));
        // Apart from the request, the sent text must be kept in the local group message list under
        // the id 10000001.
        assertTrue(ChatSteps.has(ChatUtils.getMessageGroupListForUser(batch, "10000001"), "明天春游，请带好水杯"));
    }

    @Test
    public void massMessage_emptyContentCaught_refusalShown() throws Exception {
        backend.put(22, 9, new JSONObject().put("res", 0).put("res_msg", "今日群发次数已用完"));
        final BatchSendingActivity batch = batchScreen();
        // With the field empty, the tap shows 请输入群发内容 at once and sends no 22/9 request, even
        // though a 22/9 answer is registered.
        StandIn.tap(batch.findViewById(R.id.message_batch_send));
        assertEquals("请输入群发内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(22, 9).isEmpty());
        Thread.sleep(250);
        StandIn.type((EditText) batch.findViewById(R.id.text_batch_msg_send), "明天春游");
        StandIn.tap(batch.findViewById(R.id.message_batch_send));
        // A res 0 answer shows its res_msg as a toast, and the screen stays open.
        StandIn.waitFor(() -> "今日群发次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(batch.isFinishing());
    }

    /** Once the 群发 screen is drawn, its recipients field shows the label and one chip per chosen member (a picture of the name), then the add chip. */
    @Test
    public void massMessage_recipientsFieldShowsChosenNames() throws Exception {
        BatchSendingActivity batch = batchScreen();
        final SendCloudEditText cloud = batch.findViewById(R.id.contacts_batch_msg_send);
        // The field is measured exactly 1080 wide with unbounded height, laid out and drawn into a
        // bitmap of that size. The height is at least 1 because createBitmap rejects a zero size.
        cloud.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cloud.layout(0, 0, 1080, cloud.getMeasuredHeight());
        cloud.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, cloud.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        // The chips are built after drawing, so the wait ends only when the last expected name
        // appears.
        StandIn.waitFor(() -> cloud.getText().toString().contains("李老师"));
        String shown = cloud.getText().toString();
        assertTrue(shown, shown.startsWith("收信人："));
        assertTrue(shown, shown.contains("张家长"));
        ImageSpan[] chips = cloud.getText().getSpans(0, shown.length(), ImageSpan.class);
        // Four image spans are expected for this class, and chips[1] must have a drawable with
        // nonzero width.
        assertEquals(shown, 4, chips.length);
        assertTrue(chips[1].getDrawable().getBounds().width() > 0);
    }
}
