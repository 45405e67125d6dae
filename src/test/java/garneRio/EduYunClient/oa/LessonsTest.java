/*
 * Drives three Shanxi education screens in Robolectric against a scripted backend: film lessons,
 * the resource centre web page, and the film-review contest with its list, search, join flow and
 * entry recall. Each test queues replies on backend per module and command pair before opening the
 * screen through OaHost.module. It then waits for rows, toasts or started activities and checks
 * both the UI and the request context the screen sent. openFilmReview and join set up the shared
 * contest state that the film-review tests build on, with contest 3 and competed type 11 selected
 * first. backend.reset comes before the replies of a new scenario within one test.
 */
package garneRio.EduYunClient.oa;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.EntryListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FielReviewCompetedActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.SearchFielReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment.FilmReviewListFragment;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduFragment;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Film lessons (tile MOVIES_EDUCATION 34), the Shanxi resource centre web (tile 49) and the
 * film-review contest (tile FILM_REVIEW 61).
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    private static final String CONTEST = "{\"movies_list\":[{\"show_no\":7,\"show_id\":901,\"func_id\":1,\"movie_type\":1,"
            + "\"show_title\":\"安全第一课\",\"publish_dept\":\"实验小学\",\"watch_times\":12,\"vote_count\":3,\"content_type\":1,"
            + "\"order_id\":55}],\"show_rank_no\":0,\"img\":\"\"}";
    /**
     * A new backend is taken in setUp for every test; tests queue replies on it and read back the
     * requests the screens sent.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Finds the MoviesEduFragment whose adapter reports the given movies type, scanning every
     * fragment the activity's manager holds; tab 1 is the contest tab that the filtered 30/2 reply
     * serves.
     */
    private static MoviesEduFragment tab(MoviesEduActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoviesEduFragment && ((MoviesEduFragment) f).listAdapter.getMovies_type() == type) {
                return (MoviesEduFragment) f;
            }
        }
        // Throwing instead of returning null makes a missing tab fail the test at the lookup
        // rather than at a later view access.
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void filmLessons_contestTab_showsNumberedCards_andOpensTheVideo() throws Exception {
        // Only requests whose context carries movie_type 1 get CONTEST; the unfiltered entry on
        // the next line answers the other tabs with an empty list, so only tab 1 fills.
        backend.put(30, 2, new JSONObject("{\"movie_type\":1}"), new JSONObject(CONTEST));
        backend.put(30, 2, new JSONObject("{\"movies_list\":[]}"));
        MoviesEduActivity screen = OaHost.module("13800000001", 0, SkipActivityUtil.MOVIES_EDUCATION);
        MoviesEduFragment contest = tab(screen, 1);
        RecyclerView list = contest.getView().findViewById(R.id.movies_recyclerView);
        OaHost.waitItems(list, 1);
        // The first recorded 30/2 request must carry func_id 1, the logged-in uid 20001 and a page
        // size of 15.
        JSONObject sent = backend.requests(30, 2).get(0).context();
        assertEquals(1, sent.getInt("func_id"));
        assertEquals(20001, sent.getInt("uid"));
        assertEquals(15, sent.getInt("page_size"));

        View card = OaHost.row(list, 0);
        // The title joins show_no and show_title, so 7 and 安全第一课 give 【7】 安全第一课; the vote line is
        // vote_count 3 followed by 次投票.
        assertEquals("【7】 安全第一课", ((TextView) card.findViewById(R.id.edu_name)).getText().toString());
        assertEquals("3次投票", ((TextView) card.findViewById(R.id.edu_vote_count)).getText().toString());
        StandIn.tap(card);
        // Tapping the card must start VideoDateiledActivity, with a VideoDateiledIntentData under
        // IntentData whose show_id is the movie's 901.
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDateiledActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(901, ((VideoDateiledIntentData) video.getSerializableExtra("IntentData")).show_id);
    }

    @Test
    public void filmLessons_backendError_isShown_andTheTabStaysEmpty() throws Exception {
        // Every 30/2 request now fails with code 3 and the message 栏目维护中, which the screen has to
        // show as a toast.
        backend.putError(30, 2, 3, "栏目维护中");
        MoviesEduActivity screen = OaHost.module("13800000001", 0, SkipActivityUtil.MOVIES_EDUCATION);
        OaHost.waitToast(OaHost.errorShown("栏目维护中"));
        RecyclerView list = tab(screen, 1).getView().findViewById(R.id.movies_recyclerView);
        // After the error no rows are added, so the contest tab's adapter holds zero items.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void resourceCentre_opensTheSiteWithTheUser_andDownloadsGoToTheViewer() throws Exception {
        // No replies are queued, because the resource centre only loads a web page built from the
        // logged-in user.
        ShanxiResourseCenterActivity web = OaHost.module("13800000001", 0, SkipActivityUtil.SHANXI_RESOURSE_CENTER);
        String url = shadowOf(web.mWebView).getLastLoadedUrl();
        // The loaded URL must end with the user's query in this order: uid 20001, user type 0,
        // school 101 and class 1001.
        assertTrue(url, url.endsWith("?uid=20001&user_type=0&school_id=101&class_id=1001"));
        // Firing the WebView's download listener by hand imitates a file link in the page; the
        // activity must pass the URL on in an ACTION_VIEW intent whose data is that URL.
        shadowOf(web.mWebView).getDownloadListener().onDownloadStart("http://127.0.0.1/doc.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/doc.pdf"), view.getData());
    }

    /**
     * Contest list reply for 30/16: contest 3 with competed type 11 comes first and contest 4 with
     * type 12 second. The screen opens on the first, so its page requests carry 3 and 11 until the
     * user selects the other.
     */
    private static final String CONTESTS = "{\"res\":1,\"megagameList\":[{\"megagame_id\":3,\"megagame_name\":\"影评大赛\","
            + "\"show_competed_statues\":1,\"competedtypelist\":[{\"id\":11,\"name\":\"小学组\"}]},{\"megagame_id\":4,"
            + "\"megagame_name\":\"微剧本大赛\",\"show_competed_statues\":1,\"competedtypelist\":[{\"id\":12,\"name\":\"中学组\"}]}]}";

    /**
     * Queues the contest list and an empty article page, opens the film-review module and returns
     * once tv_select shows the first contest's name, which means 30/16 has been answered.
     */
    private FilmReviewListActivity openFilmReview() throws Exception {
        backend.put(30, 16, new JSONObject(CONTESTS));
        backend.put(30, 13, new JSONObject("{\"res\":1,\"ArticleList\":[]}"));
        final FilmReviewListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.FILM_REVIEW);
        final TextView contest = list.findViewById(R.id.tv_select);
        StandIn.waitFor(() -> "影评大赛".equals(contest.getText().toString()));
        return list;
    }

    /** Taps the list's join button with mine as the reply for the user's entries (30/19), and waits for the screen it starts. */
    private void join(FilmReviewListActivity list, String mine) throws Exception {
        backend.put(30, 19, new JSONObject(mine));
        StandIn.tap(list.findViewById(R.id.iv_join));
        OaHost.waitStarted(list);
    }

    @Test
    public void filmReview_firstContestShown_joinWithoutEntryOpensTheEntryForm() throws Exception {
        FilmReviewListActivity list = openFilmReview();
        // The contest list is requested with type 1.
        assertEquals(1, backend.requests(30, 16).get(0).context().getInt("type"));
        OaHost.waitRequest(backend, 30, 13);
        JSONObject page = backend.requests(30, 13).get(0).context();
        // The first page request names the first contest, 3, and its first competed type, 11.
        assertEquals(3, page.getInt("megagame_id"));
        assertEquals(11, page.getInt("competed_type"));
        // the contest's empty page: its no-data line reads 暂无数据
        TextView none = ((FilmReviewListFragment) list.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.tv_nodata);
        StandIn.waitFor(() -> none.isShown());
        assertEquals("暂无数据", none.getText().toString());
        // The join button must be visible for the open contest.
        assertEquals(View.VISIBLE, ((ImageView) list.findViewById(R.id.iv_join)).getVisibility());

        join(list, "{\"res\":1,\"MyCompetedList\":[]}");
        // With an empty MyCompetedList the join leads straight to the entry form, and the 30/19
        // query must have carried contest 3 and uid 20001.
        assertEquals(FielReviewCompetedActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        JSONObject mine = backend.requests(30, 19).get(0).context();
        assertEquals(3, mine.getInt("megagame_id"));
        assertEquals(20001, mine.getInt("uid"));
    }

    /**
     * Returns the context of the most recent 30/13 request, so checks after a select, a load-more
     * or a new search see the latest page query.
     */
    private JSONObject lastPage() throws Exception {
        return backend.requests(30, 13).get(backend.requests(30, 13).size() - 1).context();
    }

    @Test
    public void filmReview_selectReloadsForAnotherContest_andSearchOpensTheSearch() throws Exception {
        FilmReviewListActivity list = openFilmReview();
        // one type, no tabs: the bar lies over the list's top, in the room its 40dp top padding leaves
        assertEquals("ll_top's top", StandIn.seen(list.findViewById(R.id.film_mainPager)).top, StandIn.seen(list.findViewById(R.id.ll_top)).top);
        StandIn.tap(list.findViewById(R.id.tv_select));
        // The contest picker is a dialog; waiting for its rv_list makes sure its content is
        // inflated before row 1 is tapped.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        RecyclerView contests = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        StandIn.tap(OaHost.row(contests, 1).findViewById(R.id.tv_title));
        // Picking row 1, contest 4, must reload the page with megagame_id 4 and that contest's
        // only competed type, 12, and put its name in tv_select.
        StandIn.waitFor(() -> lastPage().getInt("megagame_id") == 4);
        assertEquals(12, lastPage().getInt("competed_type"));
        TextView contest = list.findViewById(R.id.tv_select);
        StandIn.seen(contest);
        assertEquals("微剧本大赛", contest.getText().toString());

        TextView search = list.findViewById(R.id.tv_search);
        assertEquals("搜索", search.getText().toString());
        StandIn.tap(search);
        OaHost.waitStarted(list);
        // peekNextStartedActivity leaves the intent queued, so StandIn.follow below can still open
        // the search screen from it.
        assertEquals(SearchFielReviewListActivity.class.getName(), shadowOf(list).peekNextStartedActivity().getComponent().getClassName());

        // a search, a load-more after its last row, then a new search: the new one starts from the first page
        JSONArray first = new JSONArray();
        // Twenty rows with order_ids 101 to 120 fill the first page; the last one, 120, is what a
        // load-more must send as last_order_id.
        for (int i = 1; i <= 20; i++) {
            first.put(new JSONObject().put("order_id", 100 + i).put("article_title", "长津湖" + i));
        }
        // The 30/13 replies are replaced by ones keyed on search_condition and last_order_id, so
        // each search step gets its own answer.
        backend.reset();
        backend.put(30, 13, new JSONObject("{\"search_condition\":\"长津湖\",\"last_order_id\":0}"), new JSONObject().put("ArticleList", first));
        // A load-more on 长津湖 that sends last_order_id 120 gets one more row, which makes 21.
        backend.put(30, 13, new JSONObject("{\"search_condition\":\"长津湖\",\"last_order_id\":120}"),
                new JSONObject("{\"ArticleList\":[{\"order_id\":121,\"article_title\":\"长津湖21\"}]}"));
        // The new search for 观后感 is answered only if last_order_id is back to 0.
        backend.put(30, 13, new JSONObject("{\"search_condition\":\"观后感\",\"last_order_id\":0}"),
                new JSONObject("{\"ArticleList\":[{\"order_id\":7,\"article_title\":\"观后感\"}]}"));
        SearchFielReviewListActivity finder = StandIn.follow(list);
        RecyclerView rows = finder.findViewById(R.id.search_recyclerView);
        StandIn.type(finder.findViewById(R.id.search), "长津湖");
        // Tapping exit must run the search for the typed text, filling the first 20 rows.
        StandIn.tap(finder.findViewById(R.id.exit));
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 20);
        ((XRefreshView) finder.findViewById(R.id.search_refreshView)).startLoadMore();
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 21);
        EditText words = finder.findViewById(R.id.search);
        StandIn.type(words, "观后感");
        // The keyboard action must search again and restart the paging: the request carries 观后感
        // with last_order_id 0, and the list is replaced by that single row instead of having it
        // appended.
        StandIn.pressKeyboardAction(words);
        StandIn.waitFor(() -> "观后感".equals(lastPage().optString("search_condition")));
        assertEquals(0, lastPage().getInt("last_order_id"));
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("观后感", ((TextView) OaHost.row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void filmReview_joinWithEntriesOpensThem_andTheBackendErrorIsShown() throws Exception {
        FilmReviewListActivity list = openFilmReview();
        // A non-empty MyCompetedList sends the join to EntryListActivity instead of the form.
        join(list, "{\"res\":1,\"MyCompetedList\":[{\"id\":7,\"article_title\":\"观后感\"}]}");
        assertEquals(EntryListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // After reset, 30/19 fails with code 3 and 活动已结束, and a second tap on join must toast that
        // message.
        backend.reset();
        backend.putError(30, 19, 3, "活动已结束");
        StandIn.tap(list.findViewById(R.id.iv_join));
        OaHost.waitToast(OaHost.errorShown("活动已结束"));
    }

    @Test
    public void filmReview_entryUnderReview_recallEditSendsTheRecall() throws Exception {
        FilmReviewListActivity list = openFilmReview();
        join(list, "{\"res\":1,\"MyCompetedList\":[{\"id\":7,\"order_id\":7,\"article_title\":\"观后感\"}]}");
        EntryListActivity entries = OaHost.follow(list);
        RecyclerView rows = entries.findViewById(R.id.rv_entry_list);
        OaHost.waitItems(rows, 1);

        // Entry detail for 30/11 with statues 0, statues_mes 审核中 and contest 3; for an entry in
        // this state the form's right title button must read 撤回编辑.
        backend.put(30, 11, new JSONObject("{\"res\":1,\"statues\":0,\"statues_mes\":\"审核中\",\"megagame_id\":3,"
                + "\"author_name\":\"张三\",\"grade_class\":\"三年级一班\",\"tutor\":\"李老师\",\"competed_type\":11,"
                + "\"competed_type_mes\":\"小学组\",\"city\":1,\"county\":2,\"address\":\"太原 小店\",\"school_name\":\"实验小学\","
                + "\"article_title\":\"观后感\",\"article_subtitle\":\"读后\",\"article_details\":\"很好\",\"article_img\":\"solicit/a.jpg\"}"));
        // The recall request, 30/18, succeeds with res 1.
        backend.put(30, 18, new JSONObject("{\"res\":1,\"reason\":\"已撤回\"}"));
        StandIn.tap(OaHost.row(rows, 0));
        FielReviewCompetedActivity form = OaHost.follow(entries);
        TextView right = (TextView) form.getTitleBar().getRightView();
        StandIn.waitFor(() -> "撤回编辑".equals(right.getText().toString()));
        // Tapping the right button must send the recall for contest 3 and no 30/10 request at all.
        StandIn.tapRight(form);
        OaHost.waitRequest(backend, 30, 18);
        assertEquals(3, backend.requests(30, 18).get(0).context().getInt("megagame_id"));
        assertTrue(backend.requests(30, 10).isEmpty());
    }

    @Test
    public void filmReview_loadMoreAppendsTheNextPageUnderTheFirst() throws Exception {
        JSONArray first = new JSONArray();
        for (int i = 1; i <= 20; i++) {
            first.put(new JSONObject().put("order_id", 100 + i).put("article_title", "影评" + i));
        }
        // Queued before the screen opens: page one for contest 3, requested with last_order_id 0,
        // holds order_ids 101 to 120, and the follow-up keyed on last_order_id 120 holds one row.
        backend.put(30, 13, new JSONObject("{\"megagame_id\":3,\"last_order_id\":0}"), new JSONObject().put("res", 1).put("ArticleList", first));
        backend.put(30, 13, new JSONObject("{\"megagame_id\":3,\"last_order_id\":120}"),
                new JSONObject("{\"res\":1,\"ArticleList\":[{\"order_id\":121,\"article_title\":\"影评21\"}]}"));
        FilmReviewListActivity list = openFilmReview();
        FilmReviewListFragment page = (FilmReviewListFragment) list.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = page.getView().findViewById(R.id.rv_list);
        OaHost.waitItems(rows, 20);

        ((XRefreshView) page.getView().findViewById(R.id.apply_for_sth_refresh)).startLoadMore();
        // Load-more sends the last row's order_id, 100 + 20 = 120, as last_order_id.
        StandIn.waitFor(() -> lastPage().getInt("last_order_id") == 120);
        OaHost.waitItems(rows, 21);
        // Row 0 still reads 影评1 and row 20 reads 影评21, so the second page was appended under the
        // first rather than replacing it.
        assertEquals("影评1", ((TextView) OaHost.row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("影评21", ((TextView) OaHost.row(rows, 20).findViewById(R.id.tv_title)).getText().toString());
    }
}
