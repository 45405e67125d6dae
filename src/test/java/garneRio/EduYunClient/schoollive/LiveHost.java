package garneRio.EduYunClient.schoollive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The school-live area's host: StandIn.login with the home screen opened on its (blank) message
 * tab through the "home_page" extra (as contacts/ContactData does: the first tab's module pager
 * never finishes a layout pass under Robolectric), and the school-live replies the home screen
 * asks for (27/1 tags and apply status, 27/2 cards, 27/25 gifts, 27/29 report reasons).
 */
final class LiveHost {
    static final String CARDS = "{\"list\":["
            + "{\"order_id\":11,\"live_type\":0,\"live_id\":701,\"live_name\":\"升旗仪式\",\"uid\":20009,\"view_count\":35,\"nick_name\":\"李老师\"},"
            + "{\"order_id\":12,\"live_type\":1,\"live_id\":702,\"live_name\":\"运动会回放\",\"uid\":20008,\"view_count\":8,\"nick_name\":\"赵老师\"}]}";

    static final Duration FRAME = Duration.ofMillis(16);

    private LiveHost() {
    }

    static String tags(int applyStatus, int liveId) {
        return "{\"apply_status\":" + applyStatus + ",\"live_id\":" + liveId + ",\"live_name\":\"我的直播\",\"protocol\":\"http://127.0.0.1/p.html\","
                + "\"convention\":\"文明观看\",\"list\":[{\"id\":1,\"name\":\"推荐\"},{\"id\":2,\"name\":\"校园\"}]}";
    }

    /** The replies the school-live home screen needs, with the given apply status (no open live). */
    static void putHome(BackendStandIn backend, int applyStatus) throws Exception {
        backend.put(27, 1, new JSONObject(tags(applyStatus, 0)));
        backend.put(27, 2, new JSONObject(CARDS));
        backend.put(27, 25, new JSONObject("{\"remain_socre\":50,\"charge_web\":\"\",\"list\":[]}"));
        backend.put(27, 29, new JSONObject("{\"list\":[{\"id\":1,\"name\":\"色情低俗\"}]}"));
    }

    static HomeFragmentActivity login(String account) throws Exception {
        StandIn.grantPermissions();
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
        Intent next = shadowOf(login).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        ShadowChoreographer.setFrameDelay(FRAME);
        return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
    }

    /**
     * StandIn.follow, but frames keep a delay of FRAME: with no delay, a screen whose loading
     * spinner is on (SchoolLiveHomeActivity.showLoad in onCreate) draws frames without end and
     * the looper never goes idle.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started by " + from);
        ShadowChoreographer.setFrameDelay(FRAME);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until activity has started another one, and returns its intent without consuming it. */
    static Intent waitStarted(final Activity activity) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Taps the card at position of the list cards once the list shows it, scrolling to it as the user would. */
    static void tapCard(final android.support.v7.widget.RecyclerView cards, final int position) throws Exception {
        StandIn.waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null || cards.getHeight() <= 0);
        if (cards.findViewHolderForAdapterPosition(position) == null) {
            StandIn.tap(cards);
        }
        StandIn.tap(cards.findViewHolderForAdapterPosition(position).itemView);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
