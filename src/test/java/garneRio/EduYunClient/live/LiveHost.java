package garneRio.EduYunClient.live;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** The live area's test helper: waiting for toasts and lists, the time text the server sends. */
final class LiveHost {
    private LiveHost() {
    }

    /**
     * Only the latest toast is compared, so a matching toast that a later one replaced never
     * satisfies the wait.
     */
    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until list holds count rows (headers and footers aside). */
    static ListAdapter waitRows(final ListView list, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                // getAdapter's count includes header and footer rows, so they are subtracted
                // before comparing with count.
                return a != null && a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
        return list.getAdapter();
    }

    /**
     * Taps the list's row at position (headers counted) as a finger does: scrolls the list to it as
     * the user would, when it is not among the rows shown.
     */
    static void tapRow(final ListView list, final int position) throws Exception {
        // Waits until rows are laid out, or stops early when the list has no height at all.
        StandIn.waitFor(() -> list.getChildCount() > 0 || list.getHeight() <= 0);
        if (list.getHeight() <= 0) {
            StandIn.tap(list);
        }
        // Scrolls only when position lies outside the visible rows; setSelection brings it into
        // view.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        StandIn.waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // getChildAt takes an index among the visible children. For example, position 5 with first
        // visible 3 is child 2.
        StandIn.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        // A list shows the row pressed for a moment before it takes the tap.
        StandIn.advance(android.view.ViewConfiguration.getPressedStateDuration() + 10);
    }

    /** Taps the home screen's tab named name (首页, 我的 ...). */
    static void tapTab(Activity home, String name) {
        android.view.View tab = StandIn.withText(home.getWindow().getDecorView(), name);
        if (tab == null) {
            throw new AssertionError("no tab " + name);
        }
        StandIn.tap(tab);
        StandIn.advance(10);
    }

    /** Waits until activity has started another one and returns its class name. */
    static String waitStarted(final Activity activity) throws Exception {
        // A one-slot array carries the name out of the anonymous class, which can only capture
        // final locals.
        final String[] name = new String[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place for a later follow or get.
                android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next != null) {
                    name[0] = next.getComponent().getClassName();
                }
                return next != null;
            }
        });
        return name[0];
    }

    /**
     * Logs in, opens the user-centre tab of the home screen and taps its online-coach row, with the
     * backend answering the coach hub's own teacher lookup (25/7 with teacher_id 0) with teacher; returns the hub.
     */
    static garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity openCoach(
            garneRio.EduYunClient.backend.BackendStandIn backend, String account, String teacher) throws Exception {
        garneRio.EduYunClient.ui.home.HomeFragmentActivity home = StandIn.login(account);
        // The coach hub's teacher lookup is answered only when the request has teacher_id 0.
        backend.put(25, 7, new org.json.JSONObject("{\"teacher_id\":0}"), new org.json.JSONObject(teacher));
        tapTab(home, "我的");
        // The user-centre fragment's tag is the same as its tab name.
        StandIn.tap(home.getSupportFragmentManager().findFragmentByTag("我的").getView()
                .findViewById(garneRio.EduYunClient.R.id.online_coach));
        return StandIn.follow(home);
    }

    /** The 1-to-1 slot reply (25/42): one slot per time id on the given day, from 20:00 on, 80 each. */
    static String slots(Date day, int... timeIds) throws Exception {
        // Calendar months start at 0, hence the + 1 below. For example, March gives 2 and is sent
        // as 3.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(day);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day);
        org.json.JSONArray times = new org.json.JSONArray();
        for (int i = 0; i < timeIds.length; i++) {
            // The i-th id gets the hour 20 + i. For ids 401 and 402 that is 20:00 to 20:45 and
            // 21:00 to 21:45.
            times.put(new org.json.JSONObject().put("begin", date + " " + (20 + i) + ":00:00")
                    .put("end", date + " " + (20 + i) + ":45:00").put("price", 80).put("time_id", timeIds[i]));
        }
        org.json.JSONObject one = new org.json.JSONObject().put("year", c.get(java.util.Calendar.YEAR))
                .put("month", c.get(java.util.Calendar.MONTH) + 1).put("day", c.get(java.util.Calendar.DAY_OF_MONTH)).put("times", times);
        return new org.json.JSONObject().put("dates", new org.json.JSONArray().put(one)).toString();
    }

    static String slotsToday(int... timeIds) throws Exception {
        return slots(new Date(), timeIds);
    }

    /** Waits for the slot grid to show the cell at position and taps it. */
    static void clickSlot(final android.support.v7.widget.RecyclerView grid, final int position) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder is null until the cell at position is bound and laid out.
                return grid.findViewHolderForAdapterPosition(position) != null;
            }
        });
        StandIn.tap(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    /** What the app sent last for command/command2. */
    static org.json.JSONObject lastSent(garneRio.EduYunClient.backend.BackendStandIn backend, int command, int command2) {
        java.util.List<garneRio.EduYunClient.backend.BackendStandIn.Request> sent = backend.requests(command, command2);
        // Takes the latest request, so it throws when nothing was sent for this pair.
        return sent.get(sent.size() - 1).context();
    }

    /**
     * Logs in as the parent, opens the coach hub, its "my courses" list (holding MyCourseTest's one
     * 1-to-1 lesson) and that lesson's detail, answered with detail; returns the detail screen.
     */
    static garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity openLesson(
            garneRio.EduYunClient.backend.BackendStandIn backend, String detail) throws Exception {
        garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity coach = openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        backend.put(25, 3, new org.json.JSONArray(MyCourseTest.MY_COURSES));
        StandIn.tap(coach.findViewById(garneRio.EduYunClient.R.id.rl_my_course));
        android.app.Activity mine = StandIn.follow(coach);
        ListView list = (ListView) mine.findViewById(garneRio.EduYunClient.R.id.Live_MyCourse_MainAct_List);
        waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        backend.put(25, 59, new org.json.JSONObject(detail));
        final garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity lesson = StandIn.follow(mine);
        final android.widget.TextView name = (android.widget.TextView) lesson.findViewById(garneRio.EduYunClient.R.id.MyCourseDetailAct_CourseName);
        // A non-empty course name shows the detail reply (25/59) has been applied.
        StandIn.waitFor(() -> name.getText().length() > 0);
        return lesson;
    }

    /** Taps the row of the latest dialog whose text starts with prefix. */
    static void clickDialogRow(String prefix) {
        android.view.View row = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), prefix);
        if (row == null) {
            throw new AssertionError("no row " + prefix);
        }
        StandIn.tap(row);
    }

    static android.view.View findText(android.view.View view, String prefix) {
        // Returns the first match in depth-first order, so an earlier TextView with the same
        // prefix wins.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String now() {
        // Uses the same pattern as the time strings in the replies, such as start_time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
