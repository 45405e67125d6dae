package garneRio.EduYunClient;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the backend stand-in: the host's part (the backend with the data file, the
 * permissions the user grants, the launcher intent) and driving the main looper while the app's
 * network threads run.
 */
public final class StandIn {
    private StandIn() {
    }

    /** The shared backend, emptied and loaded with the data file (src/test/resources/backend/school.json). */
    public static BackendStandIn backend() throws Exception {
        // Frames here may be drawn without the clock moving, so a running animation (a list's item
        // animations) would never end: animations end at once, as with the device's animator scale off.
        ValueAnimator.setDurationScale(0f);
        // The same backend instance serves every test, so it is reset before loading; otherwise an
        // earlier test's requests and replies would leak in.
        BackendStandIn backend = BackendStandIn.shared();
        backend.reset();
        backend.load(StandIn.class.getResourceAsStream("/backend/school.json"));
        // This is cleared here too, so the app does not carry it over from an earlier test.
        IPUtil.clearIP();
        return backend;
    }

    /** The permissions LoadingActivity asks for at start, as granted by the user. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Runs the main looper (without moving the clock) until condition holds, for at most 20 s of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, because the app's network threads run on the real clock,
        // not the looper's.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due, such as results the network threads have posted;
            // the clock does not move.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives the network threads real time to progress between turns.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + condition);
    }

    /** Moves the clock on by millis, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity started by activity, waiting for it while the looper and clock run (splash timers). */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each turn moves the clock 100 ms, so splash delays fall due; 20 s of real time
            // allows many such turns.
            advance(100);
            started[0] = shadowOf(activity).getNextStartedActivity();
            if (started[0] != null) {
                return started[0];
            }
            Thread.sleep(10);
        }
        fail("no activity started by " + activity);
        // fail throws, so this return is never reached; Java still requires one.
        return null;
    }

    /**
     * Logs in on LoginActivity as the user does (an account of the data file, password 123456) and
     * returns the home screen it opens.
     */
    public static HomeFragmentActivity login(String account) throws Exception {
        return follow(loginScreen(account));
    }

    /**
     * Logs in on LoginActivity as the user does and returns that screen once it has finished; the
     * home screen it started is not set up (an area starts its module from this screen instead).
     */
    public static LoginActivity loginScreen(String account) throws Exception {
        grantPermissions();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type((EditText) login.findViewById(R.id.Login_username), account);
        type((EditText) login.findViewById(R.id.Login_password), "123456");
        tap(login.findViewById(R.id.Login_loginbutton));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    /**
     * Starts the activity that from started last, as the system would, and returns it. Frames are
     * drawn without delay, so screens that wait for a layout pass (posting until a view is measured)
     * see one while the looper idles.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity started by " + from);
        }
        // Frame delay is set to zero before setup, so the first layout pass runs while the looper
        // idles.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // The activity is built from the started intent's own component and with that intent, so
        // its extras reach it.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Taps view as a finger does: brings it into sight as a user scrolls to it, fails unless it is
     * shown with width and height inside its window, then sends a down and an up at its centre to
     * its window, so only the view that a finger would hit there gets them.
     */
    public static void tap(View view) {
        touch(view, 50, 0.5f);
    }

    /** Taps view as tap does, but at the fraction across its seen width (0.75f: the middle of its right half). */
    public static void tapAcross(View view, float across) {
        touch(view, 50, across);
    }

    /** Presses view as a finger does and holds it down past the long-press time before lifting it. */
    public static void press(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 200, 0.5f);
    }

    /**
     * Checks that view is seen: brings it into sight as a user scrolls to it and fails unless it is
     * shown with width and height inside its window; returns the part of the window it covers.
     */
    public static Rect seen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // The rectangle is in the view's own coordinates; requestRectangleOnScreen scrolls the
        // parents to bring it into sight.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        view.requestRectangleOnScreen(rect, true);
        // The looper idles again so the scroll takes effect before the view's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            fail("not shown to a finger: " + name(view) + " (" + view.getWidth() + "x" + view.getHeight()
                    + (view.isShown() ? "" : ", hidden") + ")");
        }
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped. intersect then trims
        // the rectangle to the window and returns false if nothing of it is left inside.
        if (!view.getGlobalVisibleRect(visible) || !visible.intersect(0, 0, window.getWidth(), window.getHeight())) {
            fail("outside its window: " + name(view));
        }
        return visible;
    }

    private static void touch(View view, long held, float across) {
        Rect visible = seen(view);
        View window = view.getRootView();
        // For example, a visible part from 100 to 300 across with across 0.75f gives x = 250; y is
        // always the middle.
        float x = visible.left + visible.width() * across, y = visible.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        // The event goes to the window, not the view, so hit testing decides who gets it. A view
        // covered by another never receives the event.
        window.dispatchTouchEvent(event);
        // A recycled event goes back to the pool and must not be used after this.
        event.recycle();
        // A plain tap (held 50) leaves the clock alone. A press moves the clock past the
        // long-press time, so the long-press callback runs before the up.
        if (held > 50) {
            advance(held);
        }
        // The up event keeps the down's start time; its own event time is down + held.
        event = MotionEvent.obtain(down, down + held, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's right-hand action of screen as the user does (its guard takes taps 200 ms apart). */
    public static void tapRight(BaseTitleActivity screen) throws InterruptedException {
        // Real time must pass as well, so that taps come 250 ms apart, beyond the 200 ms guard.
        Thread.sleep(250);
        tap((View) screen.getTitleBar().getRightView().getParent());
        advance(10);
    }

    /** Taps field, as the user does to type in it, and types text into it. */
    public static void type(TextView field, String text) {
        // The field is tapped first, so focus moves to it as for a user before the text changes.
        tap(field);
        // setText fires the field's text watchers, which drive the clear button and the eye.
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses field's keyboard action key as a keyboard does: reads the field's EditorInfo, fails where the
     * keyboard would show Enter (IME_FLAG_NO_ENTER_ACTION), else sends that EditorInfo's action through the
     * field's input connection.
     */
    public static void pressKeyboardAction(TextView field) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        // A null connection means the field takes no typing; either way the test fails.
        if (connection == null || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            fail("the keyboard shows Enter, no action key: " + name(field) + " (inputType 0x"
                    + Integer.toHexString(info.inputType) + ", imeOptions 0x" + Integer.toHexString(info.imeOptions) + ")");
        }
        // The mask keeps only the action bits, dropping flags such as IME_FLAG_NO_EXTRACT_UI.
        connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row position of list once the screen has laid it out (frames run as the clock moves). */
    public static View row(final RecyclerView list, int position) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            StandIn.advance(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // A holder can exist before the adapter reports that many items, so both must agree
            // before the row counts as laid out.
            if (holder != null && list.getAdapter() != null && list.getAdapter().getItemCount() > position) {
                return holder.itemView;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("row " + position + " of " + name(list) + " not laid out (" + list.getWidth() + "x"
                + list.getHeight() + (list.isShown() ? "" : ", hidden") + ", "
                + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " items") + ")");
    }

    /** The row at flat position of list (a ListView, GridView, ExpandableListView) once laid out. */
    public static View item(final AbsListView list, int position) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            StandIn.advance(20);
            // Only rows on screen have child views. With first visible 3 and 5 children, positions
            // 3 to 7 match, and position 5 is child 2.
            if (list.getAdapter() != null && position >= list.getFirstVisiblePosition()
                    && position < list.getFirstVisiblePosition() + list.getChildCount()) {
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
            Thread.sleep(10);
        }
        throw new AssertionError("item " + position + " of " + name(list) + " not laid out (" + list.getWidth() + "x"
                + list.getHeight() + (list.isShown() ? "" : ", hidden") + ", " + list.getChildCount() + " shown)");
    }

    /** Taps the row at flat position of list as a finger does; a list acts on a tap once the press has shown. */
    public static void tapItem(AbsListView list, int position) throws Exception {
        StandIn.tap(item(list, position));
        // The clock moves on so the list acts on the tap once the press has shown.
        StandIn.advance(200);
    }

    /** The first view under root showing exactly text (a word, a button, a menu row), or null. */
    public static TextView withText(View root, String text) {
        // contentEquals compares the shown CharSequence, including styled text, with text. The
        // search is depth-first, so the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            // This throws for a view with no id or an id without a name; the view's own text form
            // is used instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noId) {
            return view.toString();
        }
    }

    /** Stores body on the backend stand-in under path (as an upload leaves it) and returns the address that serves it. */
    public static String upload(BackendStandIn backend, String path, byte[] body) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // A fixed length sends Content-Length and does not buffer the body.
        put.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = put.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode completes the request; anything but 200 fails the test.
        assertEquals(200, put.getResponseCode());
        put.disconnect();
        return backend.url() + path;
    }

    /** A one-file zip holding text, as the server packs a full data load. */
    public static byte[] zip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The zip holds one entry named data.json, containing text as UTF-8.
            out.putNextEntry(new ZipEntry("data.json"));
            out.write(text.getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The intent WeChat starts the app's wxapi entry screens with, carrying resp. */
    public static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        // The checksum extra is built from the same content, version and package as the extras
        // beside it, so a change to one must go into both.
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }
}
