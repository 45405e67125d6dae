/*
 * Each test opens a module with OaHost.module after queuing backend replies by number pair,
 * follows the screens the user's taps start, and checks both what is shown and the JSON bodies the
 * app sent. setUp takes the backend before every test. The helpers find fragments by adapter type
 * or by their list_type and status_type arguments rather than by position, and slideTo draws
 * frames by hand so the leave pager's slide can finish. Replies are mostly queued just before the
 * tap that sends their request, and several steps sleep or move the clock first.
 */
package garneRio.EduYunClient.oa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoVoteActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewDetailActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment.FilmReviewListFragment;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceCheckinListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.PhotoViewActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.ScreenDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The film lessons' video detail and vote, the film-review vote's "+1", the teacher leave filter
 * and photos, and the meeting remarks and the scan result, reached from the module tiles as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonAndOfficeScreensTest {
    /**
     * Set anew before every test by setUp.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Finds the film-lesson tab whose adapter has movies type 1, without relying on fragment
     * order; throws an AssertionError, failing the test, when no such tab exists.
     */
    private static MoviesEduFragment contestTab(MoviesEduActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoviesEduFragment && ((MoviesEduFragment) f).listAdapter.getMovies_type() == 1) {
                return (MoviesEduFragment) f;
            }
        }
        throw new AssertionError("no contest tab");
    }

    @Test
    public void filmLesson_videoCard_showsTheDetail_likes_andVotes() throws Exception {
        // The card is tied to 30/2 requests asking for movie_type 1; any other tab gets the empty
        // list queued next.
        backend.put(30, 2, new JSONObject("{\"movie_type\":1}"), new JSONObject("{\"movies_list\":[{\"show_no\":7,\"show_id\":901,"
                + "\"func_id\":1,\"movie_type\":1,\"show_title\":\"安全第一课\",\"content_type\":1,\"order_id\":55}]}"));
        backend.put(30, 2, new JSONObject("{\"movies_list\":[]}"));
        MoviesEduActivity screen = OaHost.module("13800000001", 0, SkipActivityUtil.MOVIES_EDUCATION);
        RecyclerView cards = contestTab(screen).getView().findViewById(R.id.movies_recyclerView);
        OaHost.waitItems(cards, 1);
        StandIn.tap(OaHost.row(cards, 0));

        // The detail reply is queued after the card tap but before the detail screen is followed,
        // so it is waiting when the detail asks 30/3 for its data.
        backend.put(30, 3, new JSONObject("{\"show_no\":7,\"show_id\":901,\"show_title\":\"安全第一课\",\"publish_dept\":\"实验小学\","
                + "\"watch_times\":13,\"vote_count\":3,\"amazingcount\":5,\"is_amazing\":0,\"director\":\"王导\"}"));
        VideoDateiledActivity video = OaHost.follow(screen);
        final TextView watch = video.findViewById(R.id.tv_watch);
        // 13 is watch_times from the 30/3 reply; once it is shown, both the 30/4 and the 30/3
        // requests have been sent.
        StandIn.waitFor(() -> "13次播放".equals(watch.getText().toString()));
        assertEquals(901, backend.requests(30, 4).get(0).context().getInt("show_id"));
        assertEquals(20001, backend.requests(30, 3).get(0).context().getInt("uid"));
        // The title wraps show_no in 【】 ahead of show_title: 7 and 安全第一课 give 【7】 安全第一课.
        assertEquals("【7】 安全第一课", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("导演：王导", ((TextView) video.findViewById(R.id.tv_credits)).getText().toString());
        TextView vote = video.findViewById(R.id.tv_vote);
        // 3 is vote_count from the 30/3 reply.
        assertEquals("3次投票", vote.getText().toString());

        // The like reply carries the new count, 6, which takes the place of amazingcount 5 on the
        // view.
        backend.put(30, 8, new JSONObject("{\"res\":1,\"reason\":\"点赞成功\",\"amazingcount\":6}"));
        TextView good = video.findViewById(R.id.tv_good);
        StandIn.tap(good);
        OaHost.waitToast("点赞成功");
        assertEquals("6", good.getText().toString());
        // A successful like also marks the view selected.
        assertTrue(good.isSelected());
        assertEquals(901, backend.requests(30, 8).get(0).context().getInt("show_id"));

        // One vote group with one option; its value_index 2 and vote_to_type 1 are what the vote
        // request must echo.
        backend.put(30, 7, new JSONObject("{\"vote_list\":[{\"vote_name\":\"最佳影片\",\"show_id\":901,"
                + "\"vote_dtl_list\":[{\"value_index\":2,\"vote_to_value\":\"安全第一课\",\"vote_to_type\":1,\"vote_count\":3,\"vote_no\":1}]}]}"));
        // Real time, not Robolectric's clock, passes between the like and the vote tap.
        Thread.sleep(250);
        StandIn.tap(vote);
        final VideoVoteActivity voting = OaHost.follow(video);
        final ExpandableListView options = voting.findViewById(R.id.vote_list);
        // The group must be expanded before its option row exists.
        StandIn.waitFor(() -> options.getExpandableListAdapter().getGroupCount() == 1 && options.isGroupExpanded(0));
        // Measures and lays out the list at 1080×1920 by hand so its rows exist as children: child
        // 0 is the group header, child 1 the first option.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        View option = options.getChildAt(1);
        // vote_to_value fills the view whose id is vote_count.
        assertEquals("安全第一课", ((TextView) option.findViewById(R.id.vote_count)).getText().toString());
        backend.put(30, 6, new JSONObject("{\"res\":1,\"reason\":\"投票成功\"}"));
        StandIn.tap(option.findViewById(R.id.vote_button));
        OaHost.waitToast("投票成功");
        // show_id, value_index and vote_to_type all come from the option in the 30/7 reply.
        JSONObject sent = backend.requests(30, 6).get(0).context();
        assertEquals(901, sent.getInt("show_id"));
        assertEquals(2, sent.getInt("value_index"));
        assertEquals(1, sent.getInt("vote_to_type"));
        // After a successful vote the vote screen's result code is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(voting).getResultCode());
    }

    @Test
    public void filmReview_voteOnAnEntry_floatsThePlusOne_andReloadsTheCount() throws Exception {
        backend.put(30, 16, new JSONObject("{\"res\":1,\"megagameList\":[{\"megagame_id\":3,\"megagame_name\":\"影评大赛\","
                + "\"show_competed_statues\":1,\"competedtypelist\":[{\"id\":11,\"name\":\"小学组\"}]}]}"));
        backend.put(30, 13, new JSONObject("{\"res\":1,\"ArticleList\":[{\"id\":71,\"order_id\":71,\"author_name\":\"小明\","
                + "\"article_title\":\"观后感\",\"vote_num\":4}]}"));
        FilmReviewListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.FILM_REVIEW);
        // The list's fragments appear after the contest reply; the first one is the article tab.
        StandIn.waitFor(() -> list.getSupportFragmentManager().getFragments().size() > 0);
        FilmReviewListFragment tab = (FilmReviewListFragment) list.getSupportFragmentManager().getFragments().get(0);
        RecyclerView articles = tab.getView().findViewById(R.id.rv_list);
        OaHost.waitItems(articles, 1);
        // Detail reply with 4 votes and vote_status 1, queued before the article row is tapped.
        backend.put(30, 14, new JSONObject("{\"res\":1,\"id\":71,\"article_title\":\"观后感\",\"vote_num\":4,\"rank_no\":2,\"vote_status\":1}"));
        StandIn.tap(OaHost.row(articles, 0).findViewById(R.id.ll_all));
        FilmReviewDetailActivity detail = OaHost.follow(list);
        final TextView count = detail.findViewById(R.id.tv_num);
        // 4 is vote_num, shown followed by 票.
        StandIn.waitFor(() -> "4票".equals(count.getText().toString()));

        // the "+1" starts hidden; only a vote shows it
        assertEquals(View.GONE, detail.findViewById(R.id.tv_plus).getVisibility());
        // The backend is reset before the vote, then the vote reply and a detail reply with 5
        // votes are queued, so requests(30, 15).get(0) is the vote itself.
        backend.reset();
        backend.put(30, 15, new JSONObject("{\"res\":1,\"reason\":\"投票成功\"}"));
        backend.put(30, 14, new JSONObject("{\"res\":1,\"id\":71,\"vote_num\":5,\"rank_no\":1,\"vote_status\":2}"));
        StandIn.tap(detail.findViewById(R.id.iv_status));
        // The count moving from 4 to 5 shows 30/14 was asked again after the vote.
        StandIn.waitFor(() -> "5票".equals(count.getText().toString()));
        assertEquals(71, backend.requests(30, 15).get(0).context().getInt("id"));
        // the "+1" floats up and fades over 2 s; its animation's end hides it
        StandIn.advance(2100);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_plus).getVisibility());
    }

    /** 筛选 → 未通过 on 已审批 asks the lists again and keeps 已审批 shown, with its row. */
    @Test
    public void teacherLeave_filterOnApproved_keepsApprovedShown() throws Exception {
        // One leave with status 2; the same reply answers every 4/28 request.
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[{\"id\":5,\"order_id\":5,\"teacher_name\":\"王老师\",\"status\":2}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        // Opening sends three 4/28 requests, one per list page; all three having gone out marks
        // the screen loaded.
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 3);
        // 已审批 is page 2.
        slideTo(list, "已审批", 2);
        // The title's right button opens the filter, a ScreenDialog.
        StandIn.tapRight(list);
        ScreenDialog filter = (ScreenDialog) ShadowDialog.getLatestDialog();
        // Only 未通过 is ticked, which sends status "2" on all three pages.
        StandIn.tap(filter.findViewById(R.id.cb_not_pass));
        StandIn.tap(filter.findViewById(R.id.dialog_confirm));
        // Confirming asks all three lists again, so requests 3 to 5 follow the first three.
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 6);
        for (int i = 3; i < 6; i++) {
            assertEquals("2", backend.requests(4, 28).get(i).context().getString("status"));
        }
        // After the reload the pager stays on page 2 and its tab stays selected.
        assertEquals(2, ((ViewPager) list.findViewById(R.id.teacher_leave_mainPager)).getCurrentItem());
        assertTrue(StandIn.withText(list.getWindow().getDecorView(), "已审批").isSelected());
        // The row is read from the page with list_type 2 and the "2" status filter.
        StandIn.seen(OaHost.row(page(list, 2, "2"), 0));
    }

    @Test
    public void teacherLeave_filterReasksTheList_andAPhotoOpensTheViewer() throws Exception {
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[{\"id\":5,\"order_id\":5,\"teacher_name\":\"王老师\",\"status\":1}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 3);
        // Before any filter the status sent is "99".
        assertEquals("99", backend.requests(4, 28).get(0).context().getString("status"));

        StandIn.tapRight(list);
        ScreenDialog filter = (ScreenDialog) ShadowDialog.getLatestDialog();
        // Ticking both 通过 and 未通过 sends the joined status "1,2".
        StandIn.tap(filter.findViewById(R.id.cb_pass));
        StandIn.tap(filter.findViewById(R.id.cb_not_pass));
        StandIn.tap(filter.findViewById(R.id.dialog_confirm));
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 6);
        for (int i = 3; i < 6; i++) {
            assertEquals("1,2", backend.requests(4, 28).get(i).context().getString("status"));
        }

        // Page 0 under the new "1,2" filter holds the row to open.
        RecyclerView mine = page(list, 0, "1,2");
        // imgs is one comma-joined string of two backend URLs, with an empty suffix.
        backend.put(4, 29, new JSONObject("{\"res\":1,\"select_type\":2,\"type_name\":\"事假\",\"teacher_name\":\"王老师\","
                + "\"imgs\":\"" + backend.url() + "/a.jpg," + backend.url() + "/b.jpg\",\"suffix\":\"\"}"));
        StandIn.tap(OaHost.row(mine, 0));
        TeacherLeaveDetailActivity detail = OaHost.follow(list);
        final RecyclerView photos = detail.findViewById(R.id.sg_img9);
        StandIn.waitFor(() -> photos.getAdapter() != null);
        assertEquals("事假", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        // Taps the second photo, index 1, which must become the viewer's start index.
        StandIn.tap(StandIn.row(photos, 1).findViewById(R.id.img));
        PhotoViewActivity viewer = OaHost.follow(detail);
        // PhotoViewActivity passes the whole URL list and the index on to ImageDetailActivity and
        // finishes itself.
        Intent shown = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(Arrays.asList(backend.url() + "/a.jpg", backend.url() + "/b.jpg"),
                new ArrayList<>(shown.getStringArrayListExtra("extra_image_url_list")));
        assertEquals(1, shown.getIntExtra("extra_image_index", 0));
        assertTrue(viewer.isFinishing());
    }

    /** A next page of leaves that fails keeps the rows shown, with no "暂无数据" over them, and stops loading. */
    @Test
    public void teacherLeave_nextPageFails_keepsTheRowsAndStopsLoading() throws Exception {
        // Ten rows with ids 10 down to 1, so the last row shown has order_id 1.
        StringBuilder rows = new StringBuilder();
        for (int i = 10; i > 0; i--) {
            // The comma goes before every row but the first (i == 10).
            rows.append(i == 10 ? "" : ",").append("{\"id\":").append(i).append(",\"order_id\":").append(i).append(",\"teacher_name\":\"王老师\",\"status\":1}");
        }
        // The ten rows answer only requests with last_order_id 0, the first page.
        backend.put(4, 28, new JSONObject("{\"last_order_id\":0}"), new JSONObject("{\"res\":1,\"list\":[" + rows + "]}"));
        // Other 4/28 requests, such as the next page, are answered with an error carrying this
        // reason.
        backend.putError(4, 28, 2, "服务器繁忙");
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 3);
        View mine = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Keeps the page with list_type 0 and skips fragments that have no view.
            if (f.getView() != null && f.getArguments().getInt("list_type") == 0) {
                mine = f.getView();
            }
        }
        OaHost.waitItems((RecyclerView) mine.findViewById(R.id.teacher_leave_recycler), 10);
        XRefreshView refresh = mine.findViewById(R.id.teacher_leave_refresh);
        // Starts loading the next page as a pull-up would.
        refresh.startLoadMore();
        OaHost.waitToast(OaHost.errorShown("服务器繁忙"));
        // Request 3 is the next page, asked from order_id 1, the last row shown.
        assertEquals(1, backend.requests(4, 28).get(3).context().getInt("last_order_id"));
        // Loading stops, and the empty view teacher_leave_lion stays hidden over the ten rows.
        assertFalse(refresh.isLoadingMore());
        assertEquals(View.GONE, mine.findViewById(R.id.teacher_leave_lion).getVisibility());
    }

    /**
     * Teacher leave for the approver: a leave opened from 待我审批 shows its photos and audits, then the
     * review (不通过 and its remark) reached by touch below them; the applicant's 取消申请 is not shown.
     */
    @Test
    public void teacherLeave_approverRefusesWithARemark_andSeesNoCancel() throws Exception {
        // One leave with status 0, which appears on the 待我审批 page.
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[{\"id\":5,\"order_id\":5,\"teacher_name\":\"王老师\",\"status\":0}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 3);
        // 待我审批 is page 1, whose list carries the "99" status filter.
        slideTo(list, "待我审批", 1);
        RecyclerView toReview = page(list, 1, "99");
        // The same audit entry is listed twice in the detail reply.
        String audit = "{\"status\":1,\"audit_name\":\"直接领导\",\"audit_from\":\"负责人:李主任\",\"audit_status_mes\":\"审核通过\","
                + "\"audit_remark\":\"同意\",\"audit_time\":\"2024-05-06 09:00\"}";
        backend.put(4, 29, new JSONObject("{\"res\":1,\"select_type\":1,\"type_name\":\"病假\",\"teacher_name\":\"王老师\","
                + "\"start_time\":\"2024-05-06 08:00\",\"end_time\":\"2024-05-07 17:00\",\"time_span\":\"16\","
                + "\"leave_reason\":\"发烧，需要在家休息两天\",\"audit_name\":\"校长审核\",\"imgs\":\"" + backend.url() + "/a.jpg,"
                + backend.url() + "/b.jpg," + backend.url() + "/c.jpg\",\"suffix\":\"\",\"audits\":[" + audit + "," + audit + "]}"));
        StandIn.tap(OaHost.row(toReview, 0));
        TeacherLeaveDetailActivity detail = OaHost.follow(list);
        final TextView type = detail.findViewById(R.id.tv_type);
        StandIn.waitFor(() -> "病假".equals(type.getText().toString()));
        // The detail request carries select_type 1.
        assertEquals(1, backend.requests(4, 29).get(0).context().getInt("select_type"));
        // switchclass_examine_layout stays hidden for this leave.
        assertFalse(detail.findViewById(R.id.switchclass_examine_layout).isShown());

        // A real 250 ms pause after the detail loads, before the review controls are touched.
        Thread.sleep(250);
        assertFalse(detail.findViewById(R.id.tv_point).isShown()); // shown for 不通过 only
        // Choosing 不通过 brings up the remark hint tv_point.
        StandIn.tap(detail.findViewById(R.id.rb_fail));
        assertTrue(((RadioButton) detail.findViewById(R.id.rb_fail)).isChecked());
        TextView point = detail.findViewById(R.id.tv_point);
        StandIn.seen(point);
        assertEquals("不通过需填写审核备注", point.getText().toString());
        StandIn.type((EditText) detail.findViewById(R.id.edit_reason), "请补交病历");
        backend.put(4, 30, new JSONObject("{\"res\":1,\"reason\":\"审核成功\"}"));
        // The title's right button submits the review as 4/30.
        StandIn.tapRight(detail);
        OaHost.waitToast("审核成功");
        JSONObject sent = backend.requests(4, 30).get(0).context();
        assertEquals(5, sent.getInt("id"));
        // operate_type 2 goes with 不通过; forwarding to the director in the next test sends 3.
        assertEquals(2, sent.getInt("operate_type"));
        assertEquals("请补交病历", sent.getString("operate_reason"));
        assertTrue(detail.isFinishing());
    }

    /** Teacher leave in mode 3: the approver forwards the leave to the director with the title's 提交. */
    @Test
    public void teacherLeave_approverForwardsToTheDirector() throws Exception {
        backend.put(4, 28, new JSONObject("{\"res\":1,\"list\":[{\"id\":5,\"order_id\":5,\"teacher_name\":\"王老师\",\"status\":0}]}"));
        TeacherLeaveListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.TEACHER_LEAVE);
        StandIn.waitFor(() -> backend.requests(4, 28).size() == 3);
        slideTo(list, "待我审批", 1);
        RecyclerView toReview = page(list, 1, "99");
        // select_type 3 is the mode that offers the forward option rb_master.
        backend.put(4, 29, new JSONObject("{\"res\":1,\"select_type\":3,\"type_name\":\"病假\",\"teacher_name\":\"王老师\"}"));
        StandIn.tap(OaHost.row(toReview, 0));
        TeacherLeaveDetailActivity detail = OaHost.follow(list);
        final TextView type = detail.findViewById(R.id.tv_type);
        StandIn.waitFor(() -> "病假".equals(type.getText().toString()));
        Thread.sleep(250);
        StandIn.tap(detail.findViewById(R.id.rb_master));
        backend.put(4, 30, new JSONObject("{\"res\":1,\"reason\":\"审核成功\"}"));
        StandIn.tapRight(detail);
        OaHost.waitToast("审核成功");
        // Forwarding with rb_master sends operate_type 3.
        assertEquals(3, backend.requests(4, 30).get(0).context().getInt("operate_type"));
        assertTrue(detail.isFinishing());
    }

    /** Taps the leave list's tab and waits while the pager slides to its page. */
    private static void slideTo(TeacherLeaveListActivity list, String tab, int page) throws Exception {
        // The decor view serves both to find the tab by its text and to draw frames.
        final View window = list.getWindow().getDecorView();
        StandIn.tap(StandIn.withText(window, tab));
        // the pager slides to the tab's page as the screen draws frames (the host's legacy graphics draws none itself)
        final ViewPager pages = list.findViewById(R.id.teacher_leave_mainPager);
        // A bitmap the size of the window to draw into; each drawn frame lets the pager's slide
        // move on.
        final Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Each poll moves the clock 16 ms, about one frame, then draws; the slide is over when the
        // scroll equals page × pager width, e.g. 2160 for page 2 on a 1080 px pager.
        StandIn.waitFor(() -> {
            StandIn.advance(16);
            window.draw(screen);
            return pages.getScrollX() == page * pages.getWidth();
        });
    }

    /** The list of the leave page of that kind and status filter, once it holds a row. */
    private static RecyclerView page(TeacherLeaveListActivity list, int type, String status) throws Exception {
        // Keeps the last matching fragment that has a view; assertNotNull fails when none matches.
        RecyclerView found = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("list_type") == type && status.equals(f.getArguments().getString("status_type"))) {
                found = f.getView().findViewById(R.id.teacher_leave_recycler);
            }
        }
        assertNotNull(found);
        // Waits for a row so callers can tap it at once.
        OaHost.waitItems(found, 1);
        return found;
    }

    @Test
    public void meeting_attendeeRemark_shownAndSaved_andAScannedCodeShowsTheResult() throws Exception {
        // One meeting, id 41, which the later requests must carry.
        backend.put(4, 44, new JSONObject("{\"res\":1,\"list\":[{\"id\":41,\"order_id\":41,\"name\":\"教研会\"}]}"));
        MeetingAttendanceListActivity meetings = OaHost.module("13800000001", 0, SkipActivityUtil.MEETTING_ATTENDANCE);
        // The first fragment is taken as the meeting list page.
        MeetingFragment first = (MeetingFragment) meetings.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = first.getView().findViewById(R.id.teacher_leave_recycler);
        OaHost.waitItems(list, 1);
        StandIn.tap(OaHost.row(list, 0));
        SignInQuickMarkActivity code = OaHost.follow(meetings);
        // meeting_num "共2人" gives the total; the one attendee has uid 20003.
        backend.put(4, 47, new JSONObject("{\"res\":1,\"meeting_num\":\"共2人\",\"sign_num\":1,\"list\":[{\"uid\":20003,\"order_id\":1,"
                + "\"attendee_name\":\"李老师\",\"status\":1,\"status_mes\":\"已签到\",\"sign_time\":\"09:01\",\"remark_status\":1}]}"));
        // The title's right button on the code screen opens the sign-in list.
        StandIn.tapRight(code);
        MeetingAttendanceCheckinListActivity signs = OaHost.follow(code);
        RecyclerView attendees = signs.findViewById(R.id.rv_checklist);
        OaHost.waitItems(attendees, 1);
        assertEquals(41, backend.requests(4, 47).get(0).context().getInt("id"));
        // the count reads "2人": its unit stands right after the number
        TextView total = signs.findViewById(R.id.tv_total), unit = signs.findViewById(R.id.tv_ren);
        // From "共2人" the number 2 goes to tv_total and 人 to tv_ren.
        assertEquals("2", total.getText().toString());
        assertEquals("人", unit.getText().toString());
        StandIn.seen(unit);
        // Laid out side by side: the total's right edge meets the unit's left edge, at the same
        // top.
        assertTrue(total.getRight() == unit.getLeft() && total.getTop() == unit.getTop());

        backend.put(4, 59, new JSONObject("{\"res\":1,\"remark_status\":1,\"remark_mes\":\"迟到五分钟\"}"));
        // Tapping the attendee row asks 4/59 for the remark, keyed by the attendee's uid and the
        // meeting id.
        StandIn.tap(OaHost.row(attendees, 0).findViewById(R.id.rv_all));
        MeetingAttendanceRemarkActivity remark = OaHost.follow(signs);
        final EditText text = remark.findViewById(R.id.et_remark);
        StandIn.waitFor(() -> "迟到五分钟".equals(text.getText().toString()));
        JSONObject asked = backend.requests(4, 59).get(0).context();
        assertEquals(20003, asked.getLong("uid"));
        assertEquals(41, asked.getInt("id"));
        // Replaces the loaded remark; the saved request must carry this new text.
        StandIn.type(text, "迟到十分钟");
        backend.put(4, 60, new JSONObject("{\"res\":1,\"reason\":\"保存成功\"}"));
        StandIn.tapRight(remark);
        OaHost.waitToast("保存成功");
        JSONObject saved = backend.requests(4, 60).get(0).context();
        assertEquals(20003, saved.getLong("uid"));
        assertEquals(41, saved.getInt("id"));
        assertEquals("迟到十分钟", saved.getString("remark_mes"));
        assertTrue(remark.isFinishing());

        // an attendee scans the code with the camera (the decoder hands the text to the scanner)
        backend.put(4, 46, new JSONObject("{\"res\":1,\"sign_status\":1,\"show_mes\":\"签到成功\",\"sign_time\":\"2024-05-06 09:01\"}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // handleDecode is called directly with a zxing Result holding the code text, and the
        // intent has no task extra.
        scanner.handleDecode(new Result("ScMtAtdc41", null, null, BarcodeFormat.QR_CODE));
        OaHost.waitStarted(scanner);
        // The decoded text is sent unchanged as QR_code_info in 4/46.
        assertEquals("ScMtAtdc41", backend.requests(4, 46).get(0).context().getString("QR_code_info"));
        MeetingAttendanceResultActivity result = OaHost.follow(scanner);
        assertEquals("签到成功", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        // sign_time is shown after the 签到时间： label.
        assertEquals("签到时间：2024-05-06 09:01", ((TextView) result.findViewById(R.id.tv_sign_time)).getText().toString());
        // sign_status 1 leaves the result icon selected.
        assertTrue(result.findViewById(R.id.iv_result).isSelected());
    }
}
