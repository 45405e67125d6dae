/*
 * Opens the school-live home through the home module tile and checks its tag pages of cards, the
 * search, the backend error prompt and the dialog shown for a live left open. openHome and
 * cardName are package helpers that RecordVideoTest and WatchLiveTest also use. openHome queues
 * the home replies for an applyStatus, logs in, starts the SCHOOL_LIVE module and follows the
 * screen it opens. Card text is read by binding a fresh holder through the adapter, and waitCards
 * polls until the adapter holds exactly the expected count.
 */
package garneRio.EduYunClient.schoollive;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SearchHomeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The school-live home (tag pages of live cards) from the home module tile, and search. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLiveHomeTest {
    /**
     * Recreated in setUp, so each test sees only its own requests and replies.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * applyStatus is passed through to LiveHost.putHome; every caller in these tests passes 1.
     */
    static SchoolLiveHomeActivity openHome(BackendStandIn backend, int applyStatus) throws Exception {
        LiveHost.putHome(backend, applyStatus);
        HomeFragmentActivity home = LiveHost.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SCHOOL_LIVE);
        return LiveHost.follow(home);
    }

    /**
     * Creates a holder of view type 0 and binds the given position into it, without attaching it
     * to the list, so every card is read as type 0 through its live_name view.
     */
    static String cardName(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.live_name)).getText().toString();
    }

    /**
     * The count must match exactly, and a null adapter counts as not ready, because the list has
     * no adapter until the first reply arrives.
     */
    private static void waitCards(final RecyclerView list, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void home_showsTagPagesOfCards_andSearchFindsByKeyword() throws Exception {
        SchoolLiveHomeActivity live = openHome(backend, 1);
        final RecyclerView cards = live.findViewById(R.id.recyclerView);
        waitCards(cards, 2);
        assertEquals("升旗仪式", cardName(cards, 0));
        // The first 27/2 request asks for tag 1 from the start of the list, with last_order_id 0.
        assertEquals(1, backend.requests(27, 2).get(0).context().getInt("tag_id"));
        assertEquals(0, backend.requests(27, 2).get(0).context().getInt("last_order_id"));

        StandIn.tap(live.getTitleBar().getRightView());
        SearchHomeActivity search = LiveHost.follow(live);
        // Clears the home's recorded requests before the search, so get(0) further down returns
        // the search request rather than the home's first page.
        backend.reset();
        backend.put(27, 2, new JSONObject("{\"list\":[{\"order_id\":21,\"live_type\":1,\"live_id\":703,\"live_name\":\"合唱比赛\"}]}"));
        EditText box = search.findViewById(R.id.search);
        StandIn.type(box, "合唱");
        // The keyboard action, not the typing itself, is what sends the search.
        StandIn.pressKeyboardAction(box);
        RecyclerView results = search.findViewById(R.id.search_recyclerView);
        waitCards(results, 1);
        assertEquals("合唱比赛", cardName(results, 0));
        JSONObject sent = backend.requests(27, 2).get(0).context();
        assertEquals("合唱", sent.getString("text"));
        // The search request sends tag_id 0 together with the typed text.
        assertEquals(0, sent.getInt("tag_id"));
    }

    /** The backend's error reply (shown, outside debug builds, as the common prompt) both at start and on "go live". */
    @Test
    public void backendErrorOnTheStatus_isShown_andGoLiveOpensNothing() throws Exception {
        // Queues an error reply for 27/1; per the javadoc, outside debug builds it shows as
        // TcpClient.MESSAGE_PROMPT.
        backend.putError(27, 1, 2, "服务器繁忙");
        final SchoolLiveHomeActivity live = openHome(backend, 1);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TcpClient.MESSAGE_PROMPT.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toasts keeps the next wait from being satisfied by the first prompt.
        ShadowToast.reset();
        StandIn.tap(live.findViewById(R.id.home_select_live));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TcpClient.MESSAGE_PROMPT.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Two 27/1 requests are expected: one when the home starts and one more when go live is
        // tapped.
        assertEquals(2, backend.requests(27, 1).size());
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void openLiveLeftOver_askedToGoBack_cancelEndsIt() throws Exception {
        // The status reply built by LiveHost.tags names live 801, the id later expected in the
        // 27/7 request.
        backend.put(27, 1, new JSONObject(LiveHost.tags(1, 801)));
        backend.put(27, 7, new JSONObject("{\"res\":1}"));
        openHome(backend, 1);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Cancel on the dialog ends the open live, which is checked as a 27/7 request carrying
        // live_id 801.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(27, 7).isEmpty();
            }
        });
        assertEquals(801, backend.requests(27, 7).get(0).context().getInt("live_id"));
    }
}
