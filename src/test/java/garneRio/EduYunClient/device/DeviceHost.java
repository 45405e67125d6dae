package garneRio.EduYunClient.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device area's host: the parent 13800000002 logged in, the device list (7/45) and the
 * cared-for children (7/43) the backend holds, and the looper helpers the screens need.
 */
final class DeviceHost {
    static final String PARENT = "13800000002";
    /** A watch (type 3) bound to the child 30001, an unbound card (type 1), a badge (4) and a type-2 watch. */
    static final String DEVICES = "{\"allTerminalSelResult\":["
            + "{\"imei\":\"860000000000001\",\"product_type_id\":3,\"bat\":75,\"bind_child_uid\":30001,\"bind_child_name\":\"小明\",\"main_user\":1,\"tel\":\"13900000001\"},"
            + "{\"imei\":\"860000000000002\",\"product_type_id\":1,\"bat\":40,\"bind_child_uid\":0,\"main_user\":1},"
            + "{\"imei\":\"860000000000004\",\"product_type_id\":4,\"bat\":90,\"bind_child_uid\":30001,\"bind_child_name\":\"小明\",\"main_user\":1},"
            + "{\"imei\":\"860000000000005\",\"product_type_id\":2,\"bat\":60,\"bind_child_uid\":30001,\"bind_child_name\":\"小明\",\"main_user\":1}]}";
    /** As DEVICES, with the card bound to the child 30002: only a bound device's row shows "设置" to a finger. */
    static final String CARD_BOUND = DEVICES.replace("\"bind_child_uid\":0,", "\"bind_child_uid\":30002,\"bind_child_name\":\"小红\",");
    /**
     * Two children, but the children screen's list holds three items: the third holds the finish
     * button (see DeviceListTest).
     */
    static final String CHILDREN = "{\"careSelResult\":[{\"uid_child\":30001,\"real_name\":\"小明\",\"nick_name\":\"明明\",\"gender\":1,"
            + "\"birth\":20150601,\"is_in_class\":1},{\"uid_child\":30002,\"real_name\":\"小红\",\"nick_name\":\"红红\",\"gender\":0,"
            + "\"birth\":20160301,\"is_in_class\":0}]}";

    private DeviceHost() {
    }

    static BackendStandIn backend() throws Exception {
        // deviceList waits for exactly four rows, so a devices string with another count makes it
        // time out.
        return backend(DEVICES);
    }

    /** As backend, with devices as the device list. */
    static BackendStandIn backend(String devices) throws Exception {
        BackendStandIn backend = StandIn.backend();
        backend.put(7, 45, new JSONObject(devices));
        backend.put(7, 43, new JSONObject(CHILDREN));
        return backend;
    }

    static HomeFragmentActivity parent() throws Exception {
        return StandIn.login(PARENT);
    }

    /** The device list from the "我的-设备中心" module, its rows loaded. */
    static DeviceListActivity deviceList() throws Exception {
        HomeFragmentActivity home = parent();
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.USER_DEVICE);
        DeviceListActivity list = StandIn.follow(home);
        final RecyclerView rows = list.findViewById(R.id.device_recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four is the count of devices in both DEVICES and CARD_BOUND.
                return rows.getAdapter().getItemCount() == 4;
            }
        });
        return list;
    }

    /**
     * The screen a row of the settings hub of the device at position opens: the list row's "设置"
     * opens the hub of the device's type, and its row (by id) is tapped.
     */
    static <T extends Activity> T hub(DeviceListActivity list, int position, int row) throws Exception {
        Activity hub = hubOf(list, position);
        click(hub.findViewById(row));
        return open(hub);
    }

    /** The cared-for children from "我的-关爱的孩子" (HomeUserCenterFragment's user_care row), loaded. */
    static garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity children() throws Exception {
        HomeFragmentActivity home = parent();
        SkipActivityUtil.startModuleWithClass(home, null, SkipActivityUtil.USER_CARE,
                garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity.class);
        garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity children = StandIn.follow(home);
        final android.widget.ListView rows = children.findViewById(R.id.love_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three: the two children of CHILDREN plus the item with the finish button.
                return rows.getAdapter().getCount() == 3;
            }
        });
        return children;
    }

    /** Confirms the latest CommonDialog. */
    static void confirm() {
        // A dialog must already be showing; getLatestDialog gives null when none has been shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.tap(dialog.findViewById(R.id.confirm));
    }

    /** The row at position of a recycler as the list shows it: scrolled into the list and laid out. */
    static View bind(final RecyclerView rows, final int position) throws Exception {
        // A row has a holder only once it is scrolled into view and laid out; reading it earlier
        // gives null.
        rows.scrollToPosition(position);
        // waitFrames rather than waitFor, so layout passes run while the frame clock advances.
        waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows.isLayoutRequested() && !rows.hasPendingAdapterUpdates()
                        && rows.findViewHolderForAdapterPosition(position) != null;
            }

            @Override
            public String toString() {
                // Names the wait in the timeout message.
                return "row " + position + " shown in its list";
            }
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at position of the device list, as the list shows it. */
    static View row(Activity list, int position) throws Exception {
        return bind((RecyclerView) list.findViewById(R.id.device_recyclerview), position);
    }

    /** Swipes row to the left as a finger does (down near its right edge, moves, up), opening its menu. */
    static void swipeLeft(View row) {
        android.graphics.Rect visible = new android.graphics.Rect();
        row.getGlobalVisibleRect(visible);
        View window = row.getRootView();
        // Starts 10 px inside the right edge, at mid height.
        float x = visible.right - 10, y = visible.exactCenterY();
        long down = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Steps 0 to 10, 16 ms apart: DOWN, nine MOVEs, UP. x holds still at step 1, then
            // moves a twelfth of the width per step, so UP lands 9/12 of the width left of DOWN; a
            // 1200 px row ends 900 px to the left.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + step * 16, action,
                    x - Math.max(0, step - 1) * visible.width() / 12f, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // Half a second of clock lets the opening menu settle.
        StandIn.advance(500);
    }

    static void click(View view) throws Exception {
        // Wall time, not the looper clock: taps are at least 250 ms apart in real time.
        Thread.sleep(250);
        StandIn.tap(view);
        // Ten ms of clock runs what the tap posted.
        StandIn.advance(10);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(condition);
    }

    /** The last few requests the app sent (for failure messages). */
    static String sent() {
        try {
            java.util.List<BackendStandIn.Request> all = BackendStandIn.shared().requests();
            // At most the last four requests, fewer when fewer were sent. This method never
            // throws, so it cannot mask the failure it describes.
            return all.subList(Math.max(0, all.size() - 4), all.size()).toString();
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts: a matching toast that is already replaced by
                // another one is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }

            @Override
            public String toString() {
                return "toast " + text + ", latest " + ShadowToast.getTextOfLatestToast() + ", sent " + sent();
            }
        });
    }

    /** Waits until from starts an activity, then starts it as the system would. */
    static <T extends Activity> T next(final Activity from) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // follow draws frames without delay; use open for screens that show a spinner.
        return StandIn.follow(from);
    }

    /**
     * Frames keep a delay of FRAME from here on. StandIn.follow (and start above) draw frames
     * without delay, so once a screen shows its loading spinner (showLoad: an endless animation)
     * every idle of the looper draws frames without end and never returns: the fence alarm
     * switch, the fence delete and the clock switch hung so.
     */
    static final Duration FRAME = Duration.ofMillis(16);

    static void frames() {
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** As next, but frames keep their delay (see frames). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(final Activity from) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the intent off the queue, so a later wait sees only a later
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Must come before setup(), because the screen's first frames need the delay already (see
        // FRAME).
        frames();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The settings hub of the device at position of the list, opened from the row's "设置". */
    static <T extends Activity> T hubOf(DeviceListActivity list, int position) throws Exception {
        // open, not next, so the hub and the screens it opens keep delayed frames.
        click(settings(list, position));
        return open(list);
    }

    /** The row's "设置", shown as the user shows it: a tap on the row opens its actions first. */
    static View settings(Activity list, int position) throws Exception {
        View set = row(list, position).findViewById(R.id.device_set);
        // A row shows its 设置 only after a tap opens its actions.
        if (!set.isShown()) {
            click(row(list, position).findViewById(R.id.device_main_layout));
            // Looked up again because the recycler may show the position through a different item
            // view after the tap.
            set = row(list, position).findViewById(R.id.device_set);
        }
        return set;
    }

    /** Runs the looper and the clock (a frame at a time) until condition holds. */
    static void waitFrames(final Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall time bound the wait; each turn moves the looper clock one FRAME
        // (16 ms).
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            StandIn.advance(FRAME.toMillis());
            if (condition.call()) {
                return;
            }
            // Real time between turns for work running off the main thread.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + condition);
    }

    /** Waits (looper and clock running) until the recycler of screen holds count rows. */
    static RecyclerView rows(Activity screen, int id, final int count) throws Exception {
        final RecyclerView rows = screen.findViewById(id);
        waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be set only once the data arrives, so null counts as not yet.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
            }
        });
        return rows;
    }

    /** The label of a settings row of a hub. */
    static String label(Activity hub, int row) {
        return ((android.widget.TextView) hub.findViewById(row).findViewById(R.id.set_item_text)).getText().toString();
    }

    /** Starts a screen directly with intent, as its host would. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Frames go back to no delay; a screen started here that shows a spinner needs frames()
        // before the looper idles.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
