/*
 * Robolectric tests cover school notices. A parent's list and detail, deleting one row and
 * clearing the list, a teacher publishing and revising, and the sender's read statistics with a
 * reminder are each exercised. setUp creates a fresh BackendStandIn for every test, and each test
 * scripts its replies before openNotices logs in and starts the notice module for a user type. ROW
 * is one list entry reused through string replacement to change its id or send type, and detail
 * builds a detail reply whose pictures and attachment point at the backend. Assertions read both
 * what each screen sent, through Screens.sent, and what it shows.
 */
package garneRio.EduYunClient.homeschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.imageio.ImageIO;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticePublishActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading notices (list, detail with pictures and attachments, delete and clear), a teacher
 * publishing a notice, and the sender's read statistics and reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Recreated before each test, so scripted replies and recorded requests never carry over from
     * one test to the next.
     */
    private BackendStandIn backend;

    /**
     * One received notice, id 5, with one attachment. Tests change it by String.replace on
     * "\"id\":5" or "\"get\"", so those fragments must stay spelled exactly as they are here.
     */
    private static final String ROW = "{\"id\":5,\"res\":1,\"title\":\"春游通知\",\"context\":\"周五春游\",\"uid_send\":20001,"
            + "\"uid_send_name\":\"王老师\",\"message_type_name\":\"get\",\"has_att\":1,\"att_count\":1,\"mes_status\":1}";

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** A small picture file, as the album hands one over. */
    private static File picture() throws Exception {
        // nanoTime keeps each call's file name distinct inside the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice_" + System.nanoTime() + ".png");
        // A real 60 by 60 PNG is written, so the publish screen receives an image that can be
        // decoded, not an empty file.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * status is a parameter: 1 for a published notice and 0 for an unpublished one, the only case
     * in which the sender gets the revise button.
     */
    private String detail(int status) {
        String url = backend.url() + "/eduyunclient/notice/";
        // mes_pic is one comma-joined string of three URLs on the backend, which the detail screen
        // turns into three grid pictures.
        return "{\"res\":0,\"id\":5,\"title\":\"春游通知\",\"context\":\"周五春游\",\"publisher\":\"王老师\",\"status\":" + status
                + ",\"uid_send\":20001,\"mes_pic\":\"" + url + "a.jpg," + url + "b.jpg," + url + "c.jpg\","
                + "\"at_list\":[{\"name\":\"路线.pdf\",\"url\":\"" + url + "route.pdf\"}]}";
    }

    private SchoolNoticeActivity openNotices(String account, int userType) throws Exception {
        HomeFragmentActivity home = StandIn.login(account);
        // The user type (1 with the parent account here, 0 with the teacher) goes to startModule,
        // and follow returns the list screen it opened.
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.SCHOOL_NOTICE);
        return Screens.follow(home);
    }

    @Test
    public void parent_listOpensDetailWithPicturesAndAttachments() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[" + ROW + "]}"));
        backend.put(21, 8, new JSONObject(detail(1)));
        SchoolNoticeActivity list = openNotices("13800000002", 1);

        // The first list request asks for page 1 with empty search text and class 1001.
        JSONObject asked = Screens.sent(backend, 21, 7).context();
        assertEquals(2, asked.getInt("message_type_id"));
        assertEquals(1, asked.getInt("pageindex"));
        assertEquals("", asked.getString("txt"));
        assertEquals(1001, asked.getInt("class_id"));
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0);
        assertEquals("春游通知", ((TextView) row.findViewById(R.id.Edu_NoticeList_Title)).getText().toString());
        // The attachment label is built from att_count 1.
        assertEquals("1个附件", ((TextView) row.findViewById(R.id.Edu_NoticeList_attachment)).getText().toString());

        StandIn.tap(row);
        EduNoticeDetailActivity detail = Screens.follow(list);
        JSONObject detailAsked = Screens.sent(backend, 21, 8).context();
        assertEquals(5, detailAsked.getLong("id"));
        assertEquals("get", detailAsked.getString("message_type_name"));
        // uid_child 30001 is not in the list reply, so it comes from the logged-in parent's data.
        assertEquals(30001, detailAsked.getLong("uid_child"));
        Screens.waitText(detail, R.id.edu_notice_messageDetail_title, "春游通知");
        assertFalse(detail.findViewById(R.id.tv_modification).isShown());// 修改 is the sender's, on an unpublished notice
        assertEquals("周五春游", ((TextView) detail.findViewById(R.id.edu_notice_messageDetail_content)).getText().toString());
        View attachment = StandIn.row((RecyclerView) detail.findViewById(R.id.rcy_attachment), 0);
        StandIn.seen(attachment);
        assertEquals("路线.pdf", ((TextView) attachment.findViewById(R.id.tv_attachment_name)).getText().toString());
        // the third picture, beside the first in a row of three, opens the viewer at it
        GridView pictures = detail.findViewById(R.id.edu_notice_messageDetail_ImageGv);
        // Equal tops show that the grid puts three pictures in one row, so item 2 sits beside item
        // 0.
        assertEquals(StandIn.item(pictures, 0).getTop(), StandIn.item(pictures, 2).getTop());
        StandIn.tapItem(pictures, 2);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is handed all three URLs and opens at the tapped index, 2.
        assertEquals(2, viewer.getIntExtra("extra_image_index", 0));
        assertEquals(3, viewer.getStringArrayListExtra("extra_image_url_list").size());
    }

    @Test
    public void list_noticeFromLateLastEveningSaysYesterday() throws Exception {
        // Built from today's date, so the notice always falls on the previous day; 23:59 is the
        // last minute that still counts as yesterday.
        String lastEvening = java.time.LocalDate.now().minusDays(1) + "T23:59:00";
        // get_date is spliced in right after the id by replacing the id key.
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[" + ROW.replace("\"id\":5,", "\"id\":5,\"get_date\":\"" + lastEvening + "\",") + "]}"));
        SchoolNoticeActivity list = openNotices("13800000002", 1);
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0);
        assertEquals("昨天23:59", ((TextView) row.findViewById(R.id.Edu_NoticeList_timeText)).getText().toString());
    }

    @Test
    public void list_longPressDeletesOne_andPanelClearsAll() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[" + ROW + "]}"));
        backend.put(21, 13, new JSONObject("{\"res\":1}"));
        SchoolNoticeActivity list = openNotices("13800000002", 1);
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0);
        View allSelect = list.findViewById(R.id.all_select);
        // The select-all bar stays hidden until batch delete is chosen.
        assertFalse(allSelect.isShown());

        // A long press offers to delete that one row, and confirming sends request 21/13.
        StandIn.press(row);
        Screens.tapDialog(R.id.confirm);
        JSONObject deleted = Screens.sent(backend, 21, 13).context();
        // ids is the single id as a string; uid 20002 is the account doing the deleting, not the
        // notice's uid_send 20001.
        assertEquals("5", deleted.getString("ids"));
        assertEquals(2, deleted.getInt("message_type_id"));
        assertEquals(20002, deleted.getLong("uid"));

        // The count is taken before the next tap, so the wait can tell when a reload of the list
        // has arrived.
        int loads = backend.requests(21, 7).size();
        StandIn.tapRight(list);
        StandIn.waitFor(() -> backend.requests(21, 7).size() > loads);
        Screens.settle();
        RecyclerView notices = list.findViewById(R.id.Edu_NoticeAct_List);
        StandIn.row(notices, 0);
        // The right action opens a panel as the latest dialog, and choosing batch delete there
        // turns on the select-all bar.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量删除");
        assertTrue(allSelect.isShown());
        Thread.sleep(250);
        // Cancel in the title bar leaves batch mode and hides the bar again.
        StandIn.tap(StandIn.withText(list.getTitleBar(), "取消"));
        assertFalse(allSelect.isShown());
        StandIn.tapRight(list);
        // The server holds no notice once it has cleared them.
        backend.reset();
        // The list reply after clearing is empty, and the scripted delete reply is set again after
        // the reset.
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[]}"));
        backend.put(21, 13, new JSONObject("{\"res\":1}"));
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空");
        Screens.tapDialog(R.id.confirm);
        // Clearing sends an empty ids string, unlike the single id sent for one row.
        assertEquals("", Screens.sent(backend, 21, 13).context().getString("ids"));
        Screens.sent(backend, 21, 7);
        assertEquals(0, notices.getAdapter().getItemCount());
        // Once the list is empty, the no-data view is shown.
        Screens.showsNoData(list, R.id.ll_no_info);
    }

    @Test
    public void list_afterDeletingTheFirst_aRowBelowOpensItsOwnNotice() throws Exception {
        // Three notices, ids 5, 6 and 7, made from ROW by replacing its id.
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[" + ROW + "," + ROW.replace("\"id\":5", "\"id\":6") + ","
                + ROW.replace("\"id\":5", "\"id\":7") + "]}"));
        backend.put(21, 13, new JSONObject("{\"res\":1}"));
        SchoolNoticeActivity list = openNotices("13800000002", 1);
        final RecyclerView notices = list.findViewById(R.id.Edu_NoticeAct_List);
        // Fetching row 2 first ensures that all three rows are laid out before the delete.
        StandIn.row(notices, 2);
        StandIn.press(StandIn.row(notices, 0));
        Screens.tapDialog(R.id.confirm);
        Screens.sent(backend, 21, 13);
        // Waiting until the adapter holds two items ensures that row 1 is now the former third
        // row.
        StandIn.waitFor(() -> notices.getAdapter().getItemCount() == 2);
        // the last notice, moved up to the second row, opens itself
        StandIn.tap(StandIn.row(notices, 1));
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail intent carries the id as a long extra; 7 shows that the row opens the notice
        // now at its position, not the one it held before the delete.
        assertEquals(7, detail.getLongExtra("IntentData", 0));
    }

    @Test
    public void detail_deletedNoticeTellsSoAndCloses() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":0,\"list\":[" + ROW + "]}"));
        // This test uses a res of 4 as the reply that drives the deleted-notice dialog.
        backend.put(21, 8, new JSONObject("{\"res\":4}"));
        SchoolNoticeActivity list = openNotices("13800000002", 1);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0));
        EduNoticeDetailActivity detail = Screens.follow(list);
        Screens.sent(backend, 21, 8);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该通知已被删除！", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        StandIn.tap(dialog.findViewById(R.id.close));
        // Moving the clock 10 ms lets work posted after the close tap run before isFinishing is
        // checked.
        StandIn.advance(10);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void teacher_publishesNoticeFromTheBanner() throws Exception {
        // can_publish 1 is what lets the teacher's list show the publish banner.
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[]}"));
        backend.put(21, 12, new JSONObject("{\"res\":1,\"reason\":\"发布成功\"}"));
        SchoolNoticeActivity list = openNotices("13800000001", 0);
        Screens.sent(backend, 21, 7);
        ViewGroup banner = list.findViewById(R.id.banner_new);
        Screens.clickText(banner, "发布");
        EduNoticePublishActivity publish = Screens.follow(list);

        StandIn.type((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Title), "家长会");
        StandIn.type((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Context), "周六上午九点");
        // A picture from the album (the add tile, 从相册选择), then 发送短信 below it.
        StandIn.tapItem((GridView) publish.findViewById(R.id.Edu_NoticePublishAct_Show_Gridview), 0);
        StandIn.tap(StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        // The album screen is never run; its result is delivered through receiveResult with one
        // PhotoBean and picture type 0.
        Intent album = shadowOf(publish).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), album.getComponent().getClassName());
        PhotoBean picture = new PhotoBean();
        picture.setPath(picture().getPath());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(picture);
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("input_picture_select_extra", picked).putExtra("input_picture_type_extra", 0));
        StandIn.tap(publish.findViewById(R.id.eduNotice_choseClass_list_groupCheckbox));
        StandIn.tap(publish.findViewById(R.id.Edu_NoticePublishAct_ChoseClass));
        Intent choose = shadowOf(publish).getNextStartedActivity();
        assertEquals(PublishSelectClassActivity.class.getName(), choose.getComponent().getClassName());
        // The class picker's result is a HashSet of class ids plus a display name for the chosen
        // classes.
        HashSet<Integer> classes = new HashSet<>();
        classes.add(1001);
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("IntentData", classes).putExtra("name", "一年级1班"));
        StandIn.tapRight(publish);

        JSONObject sent = Screens.sent(backend, 21, 12).context();
        assertEquals(2, sent.getInt("message_type_id"));
        assertEquals("家长会", sent.getString("title"));
        assertEquals("周六上午九点", sent.getString("context"));
        // With one class chosen, class_ids is that id as a string, with no separator to check.
        assertEquals("1001", sent.getString("class_ids"));
        // is_now 1 because no plan time was chosen.
        assertEquals(1, sent.getInt("is_now"));
        assertEquals(20001, sent.getLong("uid"));
        // Both flags are true after the picture was added and the message checkbox was ticked
        // above.
        assertTrue(sent.getBoolean("mes"));
        assertTrue(sent.getBoolean("pic_mes"));
        Screens.waitToast("发布成功");
        // The screen closes after the success reply, so its finishing is awaited rather than
        // asserted at once.
        StandIn.waitFor(publish::isFinishing);
    }

    @Test
    public void sender_revisesAnUnpublishedNotice() throws Exception {
        // Replacing "get" with "send" makes the notice one this account sent; together with
        // detail(0), which marks it unpublished, this shows the revise button.
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[" + ROW.replace("\"get\"", "\"send\"") + "]}"));
        backend.put(21, 8, new JSONObject(detail(0)));
        SchoolNoticeActivity list = openNotices("13800000001", 0);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0));
        EduNoticeDetailActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_notice_messageDetail_title, "春游通知");
        StandIn.tap(detail.findViewById(R.id.tv_modification));
        Intent revise = shadowOf(detail).getNextStartedActivity();
        assertEquals(EduNoticePublishActivity.class.getName(), revise.getComponent().getClassName());
        // The revise screen receives the whole detail bean, so its id is checked there.
        assertEquals(5, ((EduNoticeDetailBean) revise.getSerializableExtra("IntentData")).id);
    }

    /** Saving a revised scheduled notice without picking the time again keeps its send time. */
    @Test
    public void sender_revisedScheduledNoticeKeepsItsTime() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[" + ROW.replace("\"get\"", "\"send\"") + "]}"));
        // get_date is inserted before status, and the test expects it back as plan_time with the
        // seconds dropped.
        backend.put(21, 8, new JSONObject(detail(0).replace("\"status\"", "\"get_date\":\"2030-06-01 08:30:00\",\"status\"")));
        backend.put(21, 11, new JSONObject("{\"res\":1,\"reason\":\"修改成功\"}"));
        SchoolNoticeActivity list = openNotices("13800000001", 0);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0));
        EduNoticeDetailActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_notice_messageDetail_title, "春游通知");
        StandIn.tap(detail.findViewById(R.id.tv_modification));
        EduNoticePublishActivity revise = Screens.follow(detail);
        // Saved straight away, without picking a time on the revise screen.
        StandIn.tapRight(revise);

        JSONObject sent = Screens.sent(backend, 21, 11).context();
        assertEquals("2030-06-01 08:30", sent.getString("plan_time"));
        // is_now is 0 because the notice keeps its scheduled time.
        assertEquals(0, sent.getInt("is_now"));
    }

    @Test
    public void publish_emptyTitleCaughtBeforeAnyRequest() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[]}"));
        SchoolNoticeActivity list = openNotices("13800000001", 0);
        Screens.sent(backend, 21, 7);
        Screens.clickText((ViewGroup) list.findViewById(R.id.banner_new), "发布");
        EduNoticePublishActivity publish = Screens.follow(list);
        StandIn.type((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Title), "");
        StandIn.tapRight(publish);
        // The toast is read at once, because the check happens during the tap itself.
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        Screens.settle();
        // Even after settling there is no publish request, so the empty title stops the send
        // before any network call.
        assertTrue(backend.requests(21, 12).isEmpty());
    }

    @Test
    public void sender_seesReadStatisticsAndRemindsAll() throws Exception {
        backend.put(21, 7, new JSONObject("{\"can_publish\":1,\"list\":[" + ROW.replace("\"get\"", "\"send\"") + "]}"));
        backend.put(21, 8, new JSONObject(detail(1)));
        // view_type 1, an empty person_list and one parent entry; g_read 2 and g_noread 1 are the
        // counts the screen must show.
        backend.put(21, 9, new JSONObject("{\"count\":0,\"read\":0,\"noread\":0,\"g_count\":3,\"g_read\":2,\"g_noread\":1,"
                + "\"person_list\":[],\"view_type\":1,\"genearch_list\":[{\"uid_get\":20002,\"real_name\":\"张家长\",\"get_type\":1,"
                + "\"uid_child\":30001,\"class_id\":1001,\"school_id\":101,\"mes_get_id\":51,\"message_type_id\":2,\"status\":0}]}"));
        backend.put(21, 10, new JSONObject("{\"res\":1}"));
        SchoolNoticeActivity list = openNotices("13800000001", 0);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.Edu_NoticeAct_List), 0));
        EduNoticeDetailActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_notice_messageDetail_title, "春游通知");
        assertEquals("send", Screens.sent(backend, 21, 8).context().getString("message_type_name"));

        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        EduNoticeStatisticsActivity statistics = Screens.follow(detail);
        JSONObject asked = Screens.sent(backend, 21, 9).context();
        assertEquals(5, asked.getInt("mes_send_id"));
        // The notice statistics request carries both the notice id 5 and class 1001.
        assertEquals(1001, asked.getInt("class_id"));
        Screens.waitText(statistics, R.id.edu_notice_statistics_see, "2");
        assertEquals("1", ((TextView) statistics.findViewById(R.id.edu_notice_statistics_notsee)).getText().toString());

        StandIn.tapRight(statistics);
        JSONObject remind = Screens.sent(backend, 21, 10).context();
        assertEquals(5, remind.getInt("mes_send_id"));
        assertEquals(1, remind.getInt("user_type"));
        // The reminder repeats class 1001 and message type 2, which match the parent entry in the
        // statistics reply.
        assertEquals(1001, remind.getInt("class_id"));
        assertEquals(2, remind.getInt("message_type_id"));
        Screens.waitToast("提醒成功");
    }
}
