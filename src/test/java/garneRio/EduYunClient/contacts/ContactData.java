package garneRio.EduYunClient.contacts;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;

/**
 * The contact sync replies (22/2 friends, 22/3 schools, 22/6 classes + 22/22 members, 22/7
 * circles, 22/25 groups) for the teacher 20001: class 1001 "一年级1班" (created by 20001, identity 0)
 * with the teacher and the parent 20002 (张家长, identity 3), one friend 20003 (李四).
 */
final class ContactData {
    /**
     * Only static helpers; never instantiated.
     */
    private ContactData() {
    }

    static void put(BackendStandIn backend) throws Exception {
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20003,\"status\":1,"
                + "\"real_name\":\"李四\",\"nick_name\":\"李四\",\"tel\":\"13800000003\",\"tel_published\":1,\"version\":1}]}"));
        backend.put(22, 3, new JSONArray());
        backend.put(22, 6, new JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"一年级1班\",\"class_remark\":\"一年级1班\","
                + "\"creator\":20001,\"user_identity\":0,\"school_id\":101,\"school_name\":\"实验小学\",\"version\":1,\"chatroom_user_count\":2}]"));
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":["
                + "{\"class_id\":1001,\"uid\":20001,\"user_identity\":0,\"real_name\":\"王老师\",\"nick_name\":\"王老师\",\"tel\":\"13800000001\",\"type\":1},"
                + "{\"class_id\":1001,\"uid\":20002,\"user_identity\":3,\"real_name\":\"张家长\",\"nick_name\":\"小明妈妈\",\"tel\":\"13800000002\",\"type\":0}]}"));
        backend.put(22, 7, new JSONArray());
        backend.put(22, 25, new JSONArray());
    }

    /** Waits until the contact sync the home screen started has finished. */
    static void synced() throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBCacheImpl.isDataInitFinish();
            }
        });
    }

    /**
     * StandIn.login, with the home screen opened on its (blank) message tab through the
     * "home_page" extra that HomeFragmentActivity.setHomePage uses: with frames drawn without
     * delay, the first tab's module pager retries its height without end when its grid has laid
     * out no row (HomeHomePageFragment.updateModulePagerHeight), and the contact tab's endless
     * loading spin never lets the looper go idle. Reported to the lead.
     */
    static HomeFragmentActivity login(String account) throws Exception {
        StandIn.grantPermissions();
        // setup() runs create, start and resume, so the login fields exist before typing.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.type((EditText) login.findViewById(R.id.Login_username), account);
        StandIn.type((EditText) login.findViewById(R.id.Login_password), "123456");
        StandIn.tap(login.findViewById(R.id.Login_loginbutton));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The home screen is not left to start on its own. Its start intent is taken and built by
        // hand so "home_page" can be added.
        Intent next = shadowOf(login).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        // Zero delay stays in force until follow sets 16 ms, and that setting holds for every
        // screen built afterwards.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
    }

    /** Taps the row of the latest dialog (a bottom operate panel) that shows text. */
    static void tapDialogRow(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = StandIn.withText(dialog.getWindow().getDecorView(), text);
        // A dialog without a matching row fails naming the text, rather than tapping null.
        if (row == null) throw new AssertionError("no row " + text);
        StandIn.tap(row);
    }

    /**
     * StandIn.follow with frames 16 ms apart: the class settings screen of a class's creator keeps
     * drawing frames, so with frames drawn without delay its setup never goes idle.
     */
    @SuppressWarnings("unchecked")
    static <T extends android.app.Activity> T follow(android.app.Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started by " + from);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // T is unchecked. If the caller's type differs from the started class, a
        // ClassCastException appears at the caller's assignment.
        Class<? extends android.app.Activity> cls =
                (Class<? extends android.app.Activity>) Class.forName(next.getComponent().getClassName());
        // Built with the started intent itself, so the new screen reads the extras the previous
        // screen put.
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }
}
