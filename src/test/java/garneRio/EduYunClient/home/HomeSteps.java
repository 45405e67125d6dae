package garneRio.EduYunClient.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps the home-area tests share: backend replies put before the data file's, home tabs, waiting. */
final class HomeSteps {
    private HomeSteps() {
    }

    /**
     * Lets a test put its own replies; put may throw because building org.json replies throws
     * checked exceptions.
     */
    interface Replies {
        void put(BackendStandIn backend) throws Exception;
    }

    /** The shared backend with replies put in ahead of the data file's (the first matching reply answers). */
    static BackendStandIn backendWith(Replies replies) throws Exception {
        BackendStandIn backend = StandIn.backend();
        // Clears what an earlier test put, so those replies cannot answer this test's requests.
        backend.reset();
        // The test's replies go in before the data file is loaded: the first matching reply
        // answers, so loading the file first would let its replies win.
        replies.put(backend);
        backend.load(StandIn.class.getResourceAsStream("/backend/school.json"));
        return backend;
    }

    /** The root view of a home tab ("首页", "通讯录", "我的"). */
    static View tab(HomeFragmentActivity home, String name) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(name);
        // Null while no fragment has been added under that tag, for example before the tab was
        // first opened.
        return fragment == null ? null : fragment.getView();
    }

    /** Clicks a view, then waits out the double-click guard. */
    static void click(View view) throws InterruptedException {
        StandIn.tap(view);
        Thread.sleep(250);
    }

    /**
     * Waits until some view under root shows text, then looks it up again to return it; toString
     * describes what is awaited.
     */
    static TextView waitForText(final View root, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.withText(root, text) != null;
            }

            @Override
            public String toString() {
                return "text " + text;
            }
        });
        return StandIn.withText(root, text);
    }

    static void waitForToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts: a matching toast followed by another one no longer
                // passes.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }

            @Override
            public String toString() {
                // Names the toast that did appear, so a wait that runs out shows what came
                // instead.
                return "toast " + text + " (latest: " + ShadowToast.getTextOfLatestToast() + ")";
            }
        });
    }

    /** The activity from starts next (after a network reply), started as the system would. */
    static <T extends Activity> T waitStarted(final Activity from) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks without taking the intent, so follow can still take and start it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return StandIn.follow(from);
    }

    /** The next started intent's class name, or null. */
    static String nextStarted(Activity from) {
        // Takes the intent off the queue: a second call returns the one after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Expects an intent naming its class; the component is read without a null check.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The item views of a recycler, once it has laid out count of them. */
    static RecyclerView waitForItems(final RecyclerView recycler, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least count laid-out children passes, so a longer list passes too; items not
                // laid out are not counted.
                return recycler.getChildCount() >= count;
            }
        });
        return recycler;
    }

    /**
     * Every module is enabled (status 1) and its type is named "类" plus the number, e.g. type 3
     * gives "类3", the tab the arrangement test taps.
     */
    static JSONObject module(int id, String name, int type) throws Exception {
        return new JSONObject().put("module_id", id).put("module_name", name).put("status", 1)
                .put("module_type_id", type).put("module_type_name", "类" + type);
    }

    /**
     * The contact sync replies for the teacher 20001: class 1001 with the teacher and the parent
     * 20002, one friend 20003 (李四), no schools, circles or groups.
     */
    static void putContacts(BackendStandIn backend) throws Exception {
        // Each reply is keyed by two request numbers; the empty arrays answer with nothing, so the
        // sync sees no schools, circles or groups.
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20003,\"status\":1,"
                + "\"real_name\":\"李四\",\"nick_name\":\"李四\",\"tel\":\"13800000003\",\"tel_published\":1,\"version\":1}]}"));
        backend.put(22, 3, new JSONArray());
        backend.put(22, 6, new JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"一年级1班\",\"class_remark\":\"一年级1班\","
                + "\"creator\":20001,\"user_identity\":1,\"school_id\":101,\"school_name\":\"实验小学\",\"version\":1,\"chatroom_user_count\":2}]"));
        // The class members: the teacher 20001 with identity 1 and the parent 20002 with identity
        // 0.
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":["
                + "{\"class_id\":1001,\"uid\":20001,\"user_identity\":1,\"real_name\":\"王老师\",\"nick_name\":\"王老师\",\"tel\":\"13800000001\",\"type\":1},"
                + "{\"class_id\":1001,\"uid\":20002,\"user_identity\":0,\"real_name\":\"张家长\",\"nick_name\":\"小明妈妈\",\"tel\":\"13800000002\",\"type\":0}]}"));
        backend.put(22, 7, new JSONArray());
        backend.put(22, 25, new JSONArray());
    }

    /** Taps the item of recycler showing text, as a finger does, once the list has laid it out. */
    static void tapItem(final RecyclerView recycler, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.withText(recycler, text) != null;
            }

            @Override
            public String toString() {
                return "item " + text;
            }
        });
        // Looks the view up again after the wait, because the callable keeps no result.
        StandIn.tap(StandIn.withText(recycler, text));
    }

    /** Taps the row of the latest dialog that shows text, as a finger does. */
    static void tapDialogRow(String text) {
        // Searches only the latest dialog's window; rows of earlier dialogs are not found.
        View row = StandIn.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (row == null) throw new AssertionError("no row " + text);
        // The row text usually has no click listener, so the tap goes to the nearest clickable
        // view holding it.
        StandIn.tap(HomeViews.clickable(row));
    }


    /** Waits until the contact sync the home screen started has finished. */
    static void synced() throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads a static flag that the sync sets, so no activity reference is needed to
                // wait for it.
                return DBCacheImpl.isDataInitFinish();
            }
        });
    }
}
