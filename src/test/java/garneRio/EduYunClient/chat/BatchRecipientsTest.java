package garneRio.EduYunClient.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.style.ImageSpan;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendCloudEditText;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-social-7 teacher mass message: once the 群发 screen is drawn, its recipients field shows the
 * label and one chip per chosen class member (each chip a picture of its name, then the add chip).
 */
@RunWith(RobolectricTestRunner.class)
public class BatchRecipientsTest {

    @Test
    public void massMessage_recipientsFieldShowsChosenNames() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        ChatSteps.putContacts(backend);
        backend.put(22, 16, new JSONObject("{\"class_id\":1001,\"is_creater\":1,\"group_sms_set\":0,\"remain_sms_count\":10}"));
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        ChatSteps.contactsTab(home).findViewById(R.id.item_select_class).performClick();
        ContactsClassActivity classes = StandIn.follow(home);
        View list = classes.findViewById(R.id.classRecyclerView);
        ChatSteps.layout(list);
        ChatSteps.click(list, "一年级1班(3)");
        ClassMemberActivity members = StandIn.follow(classes);
        members.findViewById(R.id.all_check).performClick();
        members.onClickRight();
        ChatSteps.tapPopup("群发助手");
        BatchSendingActivity batch = StandIn.follow(members);

        final SendCloudEditText cloud = batch.findViewById(R.id.contacts_batch_msg_send);
        cloud.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cloud.layout(0, 0, 1080, cloud.getMeasuredHeight());
        cloud.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, cloud.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        StandIn.waitFor(() -> cloud.getText().toString().contains("李老师"));
        String shown = cloud.getText().toString();
        assertTrue(shown, shown.startsWith("收信人："));
        assertTrue(shown, shown.contains("张家长"));
        ImageSpan[] chips = cloud.getText().getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(shown, 4, chips.length);
        assertTrue(chips[1].getDrawable().getBounds().width() > 0);
    }
}
