/*
 * Robolectric tests of the growth feed and its side screens: publishing with a picture or a video,
 * one person's timeline, unread messages, liking and commenting, and the range filter. Most tests
 * start from openFeed, which logs in and waits for the feed's single post, POST. Each test
 * registers canned answers keyed 18/N (and 22/N for the class sync) before the action that asks
 * for them, then checks the views and the request bodies sent. Results of started activities are
 * handed back by hand through the activity shadow. The backend object is recreated before each
 * test.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthMessageActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a growth post with a picture (OSS growup_img/, then 18/20), one person's timeline
 * from the feed's avatar (18/30), growth messages from the feed's unread banner (18/26,
 * cleared with 18/16, one opens the post), a post's like/comment menu (18/7,
 * 18/27) and the feed's filter (仅查看自己: the feed asks again with is_all 3; its classes listed by
 * grade, then class).
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthPostsTest {
    /**
     * Post 71 is sent by uid 20001, the logged-in user, so the timeline and the likes refer to
     * that same user. Variants are built with replace("71", "70"), which only hits id, and with
     * replace("}", ...), which adds fields before the single closing brace.
     */
    static final String POST = "{\"id\":71,\"context\":\"今天学会了跳绳\",\"uid_send\":20001,\"nick_name\":\"王老师\","
            + "\"create_time\":\"2026-12-01 10:00:00\"}";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Logs in, answers 18/29 with POST, opens the growth module, and reads the activity's
     * growthAdapter field directly to wait until one post is loaded.
     */
    private GrowthActivity openFeed() throws Exception {
        Activity home = MediaHost.login("13800000001");
        backend.put(18, 29, new JSONObject("{\"list\":[" + POST + "],\"topics\":[]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOME_GROW_LINE);
        final GrowthActivity growth = StandIn.follow(home);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return growth.growthAdapter.getCount() == 1;
            }
        });
        return growth;
    }

    /** The feed's row of POST (the row after the feed's header). */
    private View openPost() throws Exception {
        GrowthActivity growth = openFeed();
        // Row 0 of the list is the feed's header, so row 1 is POST.
        return StandIn.item((ListView) growth.findViewById(R.id.growth_listview), 1);
    }

    /** Taps the post row's operation button and gives the menu it pops up (赞, 评论). */
    private static View menu(View row) {
        StandIn.tap(row.findViewById(R.id.growth_item_operation));
        // The menu is a popup window, not a dialog, so it is found through the application
        // shadow's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void publish_uploadsThePicture_thenAddsThePost() throws Exception {
        GrowthActivity growth = openFeed();
        StandIn.tap(growth.findViewById(R.id.item_growth_top_myself_publish_image));
        GrowthpublishActivity publish = StandIn.follow(growth);
        GridView pics = (GridView) publish.findViewById(R.id.growth_publish_pictrue_show_gridview);
        // The last cell of the picture grid is the add button.
        int add = pics.getAdapter().getCount() - 1;
        MediaHost.tapRow(MediaHost.row(pics, add));
        MediaHost.tapInDialog("从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is started for a result and allows up to 9 pictures.
        assertEquals(9, pick.intent.getIntExtra("maxCount", 0));
        PhotoBean bean = new PhotoBean();
        bean.setPath(QrScanTest.picture("growth").getPath());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(bean);
        // The picked list and picture type 0 are handed back as the picker would return them.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("input_picture_select_extra", picked).putExtra("input_picture_type_extra", 0));
        StandIn.type((EditText) publish.findViewById(R.id.growth_publish_content_edit), "运动会");

        backend.put(18, 20, "88");
        StandIn.tapRight(publish);
        // The screen finishes right after the tap; the upload and the 18/20 request still follow,
        // so the test waits for them.
        assertTrue(publish.isFinishing());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(18, 20).isEmpty();
            }
        });
        BackendStandIn.Request put = MediaHost.lastUpload(backend);
        // The upload path must start with eduyunclient/growup_img/.
        assertTrue(put.path, put.path.startsWith("eduyunclient/growup_img/"));
        JSONObject sent = backend.requests(18, 20).get(0).context();
        assertEquals("运动会", sent.getString("context"));
        assertEquals(20001, sent.getInt("uid_send"));
        // view_count is sent as 1.
        assertEquals(1, sent.getInt("view_count"));
        // The post's pic_url must be the tail of the uploaded path, which ties the stored file to
        // the post.
        assertTrue(put.path.endsWith(sent.getJSONArray("pic").getJSONObject(0).getString("pic_url")));
    }

    /** A video as the recorder hands it back: a file on the phone whose first frame is 360x640 (upright). */
    static String recordedVideo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        // An empty file is enough, because the frame below is registered for its path in the
        // metadata retriever.
        file.createNewFile();
        // A 360-wide, 640-high first frame makes the video upright.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), 0, Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        return file.getPath();
    }

    /** A growth post with 小视频: the recorded video is seen in the form, and its tap opens the preview (which can delete it). */
    @Test
    public void publish_recordedVideo_isSeen_andOpensThePreview() throws Exception {
        // A camera 0 is registered before the recorder is chosen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GrowthActivity growth = openFeed();
        StandIn.tap(growth.findViewById(R.id.item_growth_top_myself_publish_image));
        GrowthpublishActivity publish = StandIn.follow(growth);
        GridView pics = (GridView) publish.findViewById(R.id.growth_publish_pictrue_show_gridview);
        MediaHost.tapRow(MediaHost.row(pics, pics.getAdapter().getCount() - 1));
        MediaHost.tapInDialog("小视频");
        ShadowActivity.IntentForResult record = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaRecorderActivity.class.getName(), record.intent.getComponent().getClassName());
        // The recorder's result carries the file path under videoPath.
        shadowOf(publish).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("videoPath", recordedVideo("growth")));

        StandIn.tap(publish.findViewById(R.id.growth_publish_videoview));
        Intent preview = shadowOf(publish).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void avatar_opensOwnTimeline() throws Exception {
        GrowthActivity growth = openFeed();
        // The variant is post 70, with grow_up_type 1 and a pic_url pointing at a video on the
        // backend.
        String video = POST.replace("71", "70").replace("}", ",\"grow_up_type\":1,\"pic_url\":\"" + backend.url() + "/v_640_360.mp4\"}");
        backend.put(18, 30, new JSONObject("{\"list\":[" + POST + "," + video + "],\"topics\":[]}"));
        StandIn.tap(growth.findViewById(R.id.user_avatar));
        GrowthPublishedBySomebodyActivity mine = StandIn.follow(growth);
        final ListView list = (ListView) mine.findViewById(R.id.growth_published_by_somebody_listview);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two posts count as four adapter items, the posts plus two extra views.
                return list.getAdapter().getCount() == 4;
            }
        });
        // The video is post 70, the second post, one row past the header views.
        StandIn.seen(StandIn.item(list, list.getHeaderViewsCount() + 1).findViewById(R.id.item_growth_published_by_somebody_video));
        JSONObject sent = backend.requests(18, 30).get(0).context();
        assertEquals(20001, sent.getInt("uid2"));
        // The timeline request asks for uid2 20001, starting from last_grow_up_id 0.
        assertEquals(0, sent.getInt("last_grow_up_id"));
    }

    /**
     * A two-picture post of the timeline shows its pictures; a finger on the second opens
     * the detail on it (2/2), whose picture takes the height left and which shows 点赞/评论/礼物; 点赞
     * sends the like (18/7).
     */
    @Test
    public void timelinePicture_showsItsButtons_andLikeIsSent() throws Exception {
        GrowthActivity growth = openFeed();
        // Both picture urls go in one comma-separated string, which the row shows as two pictures.
        String jpg = backend.url() + "/p.jpg," + backend.url() + "/q.jpg";
        String picture = POST.replace("}", ",\"pic_url\":\"" + jpg + "\",\"pic_thumbnail\":\"" + jpg + "\"}");
        backend.put(18, 30, new JSONObject("{\"list\":[" + picture + "],\"topics\":[]}"));
        StandIn.tap(growth.findViewById(R.id.user_avatar));
        GrowthPublishedBySomebodyActivity mine = StandIn.follow(growth);
        ListView list = (ListView) mine.findViewById(R.id.growth_published_by_somebody_listview);
        // the middle of the right half, the second picture: the centre is the 2px gap no picture takes
        StandIn.tapAcross(StandIn.item(list, list.getHeaderViewsCount()).findViewById(R.id.item_growth_published_by_somebody_pics), 0.75f);
        Activity detail = StandIn.follow(mine);
        TextView title = (TextView) detail.findViewById(R.id.fl_title_middle);
        StandIn.seen(title);
        // The detail's title ends in "2/2", which shows it opened on the second of the two
        // pictures.
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("2/2"));
        int pager = StandIn.seen(MediaHost.own(detail, R.id.growth_detail_for_pictures_view_pager)).height();
        // The pager's height must be over 200px.
        assertTrue("the picture is " + pager + "px high", pager > 200);
        StandIn.seen(MediaHost.own(detail, R.id.growth_detail_for_pictures_comment));
        StandIn.seen(MediaHost.own(detail, R.id.growth_detail_for_pictures_gift));
        backend.put(18, 7, "0");
        // The like button's tap runs with 300 ms of animation time advanced.
        MediaHost.tapAnimated(MediaHost.own(detail, R.id.growth_detail_for_pictures_admire), 300);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(18, 7).isEmpty();
            }
        });
        // The like request carries post 71's id.
        assertEquals(71, backend.requests(18, 7).get(0).context().getInt("grow_up_id"));
    }

    @Test
    public void unreadBanner_opensMessages_clearsThem_andOneOpensThePost() throws Exception {
        // An unread count of 1 is registered before the feed opens, so the feed shows its message
        // banner.
        backend.put(18, 25, new JSONObject("{\"no_read_count\":1,\"img\":null}"));
        final GrowthActivity growth = openFeed();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return growth.findViewById(R.id.growth_message_layout).isShown();
            }
        });
        // One message about post 71.
        backend.put(18, 26, new JSONObject("{\"list\":[{\"id\":5,\"grow_up_id\":71,\"real_name\":\"小明妈妈\","
                + "\"mes_push_context\":\"赞了你\",\"grow_up_context\":\"今天学会了跳绳\",\"gift_id\":0}]}"));
        StandIn.tap(growth.findViewById(R.id.growth_message_layout));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The messages screen is started only after the test waits for it.
                return shadowOf(growth).peekNextStartedActivity() != null;
            }
        });
        GrowthMessageActivity messages = StandIn.follow(growth);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the messages sends 18/16 to clear them.
                return !backend.requests(18, 16).isEmpty();
            }
        });
        assertEquals(20001, backend.requests(18, 16).get(0).context().getInt("uid"));
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        MediaHost.tapRow(MediaHost.row(list, 0));
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(GrowthDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The message opens the post detail with the post's id 71 as the id extra.
        assertEquals(71, detail.getIntExtra("id", 0));
    }

    /** A post with neither text nor pictures is caught before any upload or request. */
    @Test
    public void emptyPost_caughtBeforeAnyRequest() throws Exception {
        GrowthActivity growth = openFeed();
        StandIn.tap(growth.findViewById(R.id.item_growth_top_myself_publish_image));
        GrowthpublishActivity publish = StandIn.follow(growth);
        // Text of blank spaces with no picture counts as empty.
        StandIn.type((EditText) publish.findViewById(R.id.growth_publish_content_edit), "   ");
        // blank text and no picture: the publish button stays disabled, so the tap sends nothing
        StandIn.tapRight(publish);
        assertTrue(!publish.isFinishing());
        // 300 ms gives any stray 18/20 request time to show up before the list is checked as
        // empty.
        Thread.sleep(300);
        assertTrue(backend.requests(18, 20).isEmpty());
    }

    /** The post's menu: 赞 sends the like (18/7) and the row names the liker; 评论 opens the panel, whose 发送 sends the comment (18/27). */
    @Test
    public void postMenu_likeAndComment_areSentAndShown() throws Exception {
        View row = openPost();
        View menu = menu(row);
        assertEquals("赞", ((TextView) menu.findViewById(R.id.menu_zan_text)).getText().toString());
        backend.put(18, 7, "0");
        MediaHost.tapAnimated(menu.findViewById(R.id.menu_zan), 300);// the like icon's 200 ms swell sends it
        final TextView likes = (TextView) row.findViewById(R.id.growth_list_like);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the clock by 50 ms so the like animation and any delayed
                // posts can run.
                StandIn.advance(50);
                // After the like, the row's like line must be shown and read the liker's name.
                return likes.isShown() && "王老师".equals(likes.getText().toString());
            }
        });
        JSONObject liked = backend.requests(18, 7).get(0).context();
        assertEquals(71, liked.getInt("grow_up_id"));
        assertEquals(20001, liked.getInt("amazing_uid"));

        menu = menu(row);
        // Once liked, the menu's like entry reads "取消".
        assertEquals("取消", ((TextView) menu.findViewById(R.id.menu_zan_text)).getText().toString());
        StandIn.tap(menu.findViewById(R.id.menu_comment));
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        StandIn.type((EditText) panel.findViewById(R.id.comment_edittext), "真棒");
        backend.put(18, 27, new JSONObject("{\"comment_id\":9}"));
        StandIn.tap(panel.findViewById(R.id.comment_send));
        final RecyclerView comments = (RecyclerView) row.findViewById(R.id.growth_item_comment_view);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comment list must be shown and hold exactly the one sent comment.
                return comments.isShown() && comments.getAdapter().getItemCount() == 1;
            }
        });
        JSONObject sent = backend.requests(18, 27).get(0).context();
        assertEquals(71, sent.getInt("grow_up_id"));
        assertEquals("真棒", sent.getString("comment"));
    }

    /** In the comment panel the emoji pad's delete key, with the caret right after a face, takes the whole face out of what is sent. */
    @Test
    public void commentPanel_deleteAfterFaceInText_removesWholeFace() throws Exception {
        StandIn.tap(menu(openPost()).findViewById(R.id.menu_comment));
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        EditText field = (EditText) panel.findViewById(R.id.comment_edittext);
        // The text opens with the face text "[微笑]", four characters from '[' to ']'.
        StandIn.type(field, "[微笑]真棒");
        // Caret 4 sits just after ']', so a delete removes the whole face rather than one
        // character.
        field.setSelection(4);
        StandIn.tap(panel.findViewById(R.id.growth_emoji_face));
        // The emoji content's first child holds the pager as its first child, and the pager's
        // child 0 is the first emoji page.
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                panel.findViewById(R.id.growth_emoji_content)).getChildAt(0)).getChildAt(0);
        // The test takes cell 20 of that page to be the delete key.
        StandIn.tap(StandIn.row((RecyclerView) pager.getChildAt(0), 20));
        // All four face characters are gone at once, leaving "真棒".
        assertEquals("真棒", field.getText().toString());
        backend.put(18, 27, new JSONObject("{\"comment_id\":9}"));
        StandIn.tap(panel.findViewById(R.id.comment_send));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(18, 27).isEmpty();
            }
        });
        assertEquals("真棒", backend.requests(18, 27).get(0).context().getString("comment"));
    }

    /** 筛选 opens the range screen; 仅查看自己 and 完成 make the feed ask again for the own posts only. */
    @Test
    public void filter_onlyOwn_reloadsTheFeedSo() throws Exception {
        GrowthActivity growth = openFeed();
        StandIn.tap(growth.findViewById(R.id.growth_filter_button));
        Intent open = shadowOf(growth).peekNextStartedActivity();
        // The filter is opened with range id 1.
        assertEquals(1, open.getIntExtra(GrowthFilterActivity.RANGE_ID_KEY, 0));
        GrowthFilterActivity filter = StandIn.follow(growth);
        StandIn.tap(filter.findViewById(R.id.growth_range_self));
        StandIn.tapRight(filter);
        assertTrue(filter.isFinishing());
        // The filter's result is delivered back to the feed by hand.
        shadowOf(growth).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(18, 29).size() == 2;
            }
        });
        // The feed asks again with is_all 3 after the filter, where the first load asked with
        // is_all 1.
        assertEquals(3, backend.requests(18, 29).get(1).context().getInt("is_all"));
        assertEquals(1, backend.requests(18, 29).get(0).context().getInt("is_all"));
    }

    /** 班级 on the filter lists the classes by grade year, then by class: 2019级3班 above 2020级2班. */
    @Test
    public void filter_classesListedByGradeThenClass() throws Exception {
        // The JSON lists 2020级2班 before 2019级3班, so 2019级3班 showing first proves the screen sorts
        // by grade year.
        ListView rows = openClassRange(new JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"实验小学2020级2班\",\"user_identity\":1,"
                + "\"school_id\":101,\"version\":1},{\"class_id\":1002,\"class_type\":0,\"name\":\"实验小学2019级3班\","
                + "\"user_identity\":1,\"school_id\":101,\"version\":1}]"));
        // Item 0 is the list header, so item 1 is the first class.
        assertEquals("实验小学2019级3班", ((TextView) StandIn.item(rows, 1).findViewById(R.id.name_text)).getText().toString());
    }

    /** 32 classes, graded ones (实验小学2020级N班) between interest ones (兴趣班N): all listed, the graded first. */
    @Test
    public void filter_manyClassesMixedNames_allListed() throws Exception {
        JSONArray classes = new JSONArray();
        // Even i gives a graded name and odd i an interest-class name, sixteen of each.
        for (int i = 1; i <= 32; i++) {
            classes.put(new JSONObject().put("class_id", 1000 + i).put("class_type", 0).put("user_identity", 1).put("school_id", 101)
                    .put("version", 1).put("name", i % 2 == 0 ? "实验小学2020级" + i + "班" : "兴趣班" + i));
        }
        ListView rows = openClassRange(classes);
        // The graded classes come first, and 2班 is the lowest graded class, so it fills item 1.
        assertEquals("实验小学2020级2班", ((TextView) StandIn.item(rows, 1).findViewById(R.id.name_text)).getText().toString());
    }

    /** The home screen syncs classes (22/6); the feed's filter, 部分可见 and 班级 open the class range, its rows (with header and footer) loaded. */
    private ListView openClassRange(JSONArray classes) throws Exception {
        // Clears the growth data so this test starts from a fresh class sync.
        GrowthDBImpl.cleanData();// as closing the feed an earlier case opened does
        backend.put(22, 6, classes);
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[]}"));
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":[]}"));
        // Empty answers for 22/3, 22/7 and 22/25 let the home screen's sync finish.
        for (int sync : new int[] {3, 7, 25}) {
            backend.put(22, sync, new JSONArray());
        }
        // the home screen on its message tab syncs the classes
        Intent next = shadowOf(StandIn.loginScreen("13800000001")).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        // A zero frame delay lets the home screen's frames run without waiting.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        // The data init must finish before the classes from 22/6 can be read.
        StandIn.waitFor(DBCacheImpl::isDataInitFinish);
        backend.put(18, 29, new JSONObject("{\"list\":[],\"topics\":[]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOME_GROW_LINE);
        GrowthActivity growth = StandIn.follow(home);
        StandIn.tap(growth.findViewById(R.id.growth_filter_button));
        GrowthFilterActivity filter = StandIn.follow(growth);
        StandIn.tap(filter.findViewById(R.id.growth_range_part));
        // 500 ms lets the part panel finish opening before 班级 is tapped.
        StandIn.advance(500);// the part panel opens
        StandIn.tap(filter.findViewById(R.id.growth_range_class));
        GrowthRangeClassActivity range = StandIn.follow(filter);
        final ListView rows = (ListView) range.findViewById(R.id.growth_range_listview);
        // The adapter count is the classes plus a header and a footer.
        final int count = classes.length() + 2;// the classes between the header and footer
        StandIn.waitFor(() -> rows.getAdapter().getCount() == count);
        return rows;
    }
}
