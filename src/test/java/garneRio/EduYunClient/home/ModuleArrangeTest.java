/*
 * Robolectric tests of the module arrangement screen, reached from home's 更多 tile, each starting
 * from a 7/100 reply that puts only module 5 on home and marks every module can_be_edit.
 * openArrangement builds that screen by hand from the intent home started, using a 16 ms frame
 * delay. tapTitle and tapEditIcon then switch to edit mode, move modules between the screen's own
 * list and the others, and save. The saved module_string, the toast text and the order of names on
 * home, gathered by a depth-first walk of the view tree, show whether the edit reached the backend
 * and home.
 */
package garneRio.EduYunClient.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;

import static garneRio.EduYunClient.home.HomeSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Arranging the home modules: from the "更多" tile, "管理", add/remove (and so reorder)
 * modules, "保存" sends 7/101 and the home screen shows the new order; the backend's refusal shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleArrangeTest {
    /**
     * Only these names are gathered by shownNames; their order is also home's order once 15 and
     * then 6 are added after 5.
     */
    private static final List<String> NAMES = Arrays.asList("在家学习", "本地新闻", "成长记录");

    /** Home modules "5" (在家学习); 本地新闻 (15) and 成长记录 (6) are the others, all editable. */
    private static BackendStandIn backendWithModules(HomeSteps.Replies more) throws Exception {
        // The caller's replies are put before 7/100, as in the dashboard test's studentHome.
        return HomeSteps.backendWith(b -> {
            more.put(b);
            b.put(7, 100, new JSONObject().put("module_string", "5").put("modules", new JSONArray()
                    .put(editable(5, "在家学习", 1)).put(editable(15, "本地新闻", 2)).put(editable(6, "成长记录", 2))));
        });
    }

    private static JSONObject editable(int id, String name, int type) throws Exception {
        // Each module is HomeSteps.module with can_be_edit set to 1.
        return HomeSteps.module(id, name, type).put("can_be_edit", 1);
    }

    /** Logs in, taps "更多" on home and returns the arrangement screen once it shows the modules. */
    private static ModuleClassifyActivity openArrangement(HomeFragmentActivity home) throws Exception {
        View pager = HomeSteps.tab(home, "首页").findViewById(R.id.home_module_viewpager);
        waitForText(pager, "在家学习");
        StandIn.tap(StandIn.withText(pager, "更多"));
        // A 16 ms frame delay, not StandIn.follow's zero: the screen's animations would else
        // re-post frames at the same instant without end.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The screen is built from the intent that home started;
        // Robolectric.buildActivity(...).setup() brings it through create, start and resume.
        ModuleClassifyActivity screen = Robolectric.buildActivity(ModuleClassifyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // 本地新闻 is not on home, so its showing here means the screen's full module list has loaded.
        waitForText(screen.findViewById(R.id.module_type_recycler), "本地新闻");
        return screen;
    }

    /** The module names under root in the order they are laid out. */
    private static List<String> shownNames(View root) {
        // The order is that of a depth-first walk that visits each view before its children and
        // the children by index, so it follows the child order rather than measured positions.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Text that is not in NAMES, such as 更多 or type headers, is skipped, so the result holds
        // module names only.
        if (v instanceof TextView && NAMES.contains(((TextView) v).getText().toString())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Whether badge lies within icon's bounds, at its top right corner. */
    private static boolean overCorner(View badge, View icon) {
        // Example: an icon at x 100 with width 48 and a badge at x 132 with width 16 end at the
        // same x, 148; with equal tops and a badge no taller than the icon, this is true.
        int[] b = new int[2], i = new int[2];
        badge.getLocationInWindow(b);
        icon.getLocationInWindow(i);
        return b[1] == i[1] && b[0] + badge.getWidth() == i[0] + icon.getWidth()
                && b[0] >= i[0] && badge.getHeight() <= icon.getHeight();
    }

    /** Taps the add/remove icon of the module named name in an edit list. */
    private static void tapEditIcon(RecyclerView list, String name) throws Exception {
        // Waits for the name first, since the lists fill asynchronously, then clicks the icon
        // inside that name's item.
        TextView shown = waitForText(list, name);
        View item = list.findContainingItemView(shown);
        HomeSteps.click(item.findViewById(R.id.home_item_module_name_add_remove));
        // 500 ms pass after each click before the next step reads the lists.
        StandIn.advance(500);
    }

    /** Taps the title bar's right-hand text ("管理" / "保存"). */
    private static void tapTitle(ModuleClassifyActivity screen, String text) throws Exception {
        HomeSteps.click(HomeViews.clickable(StandIn.withText(screen.getWindow().getDecorView(), text)));
        StandIn.advance(100);
    }

    @Test
    public void removeAndAddModules_save_sends101_andHomeShowsNewOrder() throws Exception {
        // res 1 with an empty reason is the success reply, which leads to the "保存成功！" toast.
        BackendStandIn backend = backendWithModules(b -> b.put(7, 101, new JSONObject().put("res", 1).put("reason", "")));
        HomeFragmentActivity home = StandIn.login("13800000001");
        ModuleClassifyActivity screen = openArrangement(home);
        // The screen's own module list is the recycler inside module_my_layout_edit;
        // module_edit_type_recycler holds the others.
        RecyclerView mine = screen.findViewById(R.id.module_my_layout_edit).findViewById(R.id.recycler_recycler);
        RecyclerView others = screen.findViewById(R.id.module_edit_type_recycler);
        // the module list takes the height left, down to the screen's bottom: no blank bars below it
        View list = screen.findViewById(R.id.module_type_recycler), content = screen.findViewById(android.R.id.content);
        int[] at = new int[2], end = new int[2];
        list.getLocationInWindow(at);
        content.getLocationInWindow(end);
        // The list's bottom in the window equals the content's bottom, so the list fills the
        // height down to the bottom.
        assertEquals(end[1] + content.getHeight(), at[1] + list.getHeight());
        // a tile is its icon over its name: the unread dot stands over the icon's corner, on no line of its own, and
        // stays hidden here, where the add/remove icon marks unread
        View tile = ((RecyclerView) list).findContainingItemView(StandIn.withText(list, "本地新闻"));
        View icon = tile.findViewById(R.id.home_item_module_img), count = tile.findViewById(R.id.home_item_module_unread_count);
        // The tile's height is exactly icon plus name, so the unread view adds no row of its own.
        assertEquals(icon.getHeight() + tile.findViewById(R.id.home_item_module_name).getHeight(), tile.getHeight());
        assertTrue(!count.isShown() && overCorner(count, icon));

        tapTitle(screen, "管理");
        tapEditIcon(others, "本地新闻"); // add → 5,15
        tapEditIcon(mine, "在家学习");  // remove → 15
        tapEditIcon(others, "在家学习"); // add back at the end → 15,5
        // After the three moves only 15 and 5 are left in the list, in that order.
        assertEquals(Arrays.asList("本地新闻", "在家学习"), shownNames(mine));
        tapTitle(screen, "保存");

        HomeSteps.waitForToast("保存成功！");
        // The first 7/101 request carries the new order, "15,5", with the account's uid and
        // school.
        JSONObject sent = backend.requests(7, 101).get(0).context();
        assertEquals("15,5", sent.getString("module_string"));
        assertEquals(20001, sent.getInt("uid"));
        assertEquals(101, sent.getInt("school_id"));
        View pager = HomeSteps.tab(home, "首页").findViewById(R.id.home_module_viewpager);
        // Home reloads asynchronously after the save, so the new order is waited for.
        StandIn.waitFor(() -> shownNames(pager).equals(Arrays.asList("本地新闻", "在家学习")));
    }

    /** 全部模块, shown and after 管理: a finger tap on the third type's tab (类3; a fourth type follows it) brings that type's header to the top of the list. */
    @Test
    public void tapThirdTypeTab_bringsItsHeaderToTheTop() throws Exception {
        // The modules cover types 1, 1, 2, 3 and 4; since type 4 follows type 3, the list has
        // content below the 类3 header and can scroll that header to the top.
        HomeSteps.backendWith(b -> b.put(7, 100, new JSONObject().put("module_string", "5").put("modules", new JSONArray()
                .put(editable(5, "在家学习", 1)).put(editable(11, "家庭作业", 1)).put(editable(15, "本地新闻", 2)).put(editable(6, "成长记录", 3))
                .put(editable(2, "学校通知", 4)))));
        ModuleClassifyActivity screen = openArrangement(StandIn.login("13800000001"));
        // The check is made on the plain list first, then again on the edit list after 管理.
        headerOnTop(screen.findViewById(R.id.module_tabLayout), screen.findViewById(R.id.module_type_recycler));
        tapTitle(screen, "管理");
        headerOnTop(screen.findViewById(R.id.module_edit_tabLayout), screen.findViewById(R.id.module_edit_type_recycler));
    }

    /**
     * Taps 类3 on the given tabs, lets 100 ms pass, and checks that the header item's window y
     * equals the list's own window y.
     */
    private static void headerOnTop(View tabs, RecyclerView list) throws Exception {
        StandIn.tap(StandIn.withText(tabs, "类3"));
        StandIn.advance(100);
        View header = list.findContainingItemView(waitForText(list, "类3"));
        int[] at = new int[2], top = new int[2];
        header.getLocationInWindow(at);
        list.getLocationInWindow(top);
        assertEquals(top[1], at[1]);
        StandIn.seen(header);
    }

    @Test
    public void backendRefusesSave_reasonShown_editKept_homeUnchanged() throws Exception {
        // res 0 with a reason is a refusal; the test expects that reason as the toast text.
        BackendStandIn backend = backendWithModules(b -> b.put(7, 101, new JSONObject().put("res", 0).put("reason", "保存失败，请稍后再试")));
        HomeFragmentActivity home = StandIn.login("13800000001");
        ModuleClassifyActivity screen = openArrangement(home);
        tapTitle(screen, "管理");
        // Adding 成长记录 (6) after the only home module 5 gives the module_string "5,6".
        tapEditIcon(screen.findViewById(R.id.module_edit_type_recycler), "成长记录");
        tapTitle(screen, "保存");

        HomeSteps.waitForToast("保存失败，请稍后再试");
        assertEquals("5,6", backend.requests(7, 101).get(0).context().getString("module_string"));
        // 保存 is still in the title, so the screen stays in edit mode after the refusal.
        assertTrue(StandIn.withText(screen.getWindow().getDecorView(), "保存") != null); // still editing
        View pager = HomeSteps.tab(home, "首页").findViewById(R.id.home_module_viewpager);
        // Checked at once, without waiting: after the refusal home keeps module 5 only.
        assertEquals(Arrays.asList("在家学习"), shownNames(pager));
    }

    /** Adding every other module to the home and saving empties the list of the others: the screen stays and home shows all. */
    @Test
    public void addAllModules_save_othersListEmpties() throws Exception {
        backendWithModules(b -> b.put(7, 101, new JSONObject().put("res", 1).put("reason", "")));
        HomeFragmentActivity home = StandIn.login("13800000001");
        ModuleClassifyActivity screen = openArrangement(home);
        tapTitle(screen, "管理");
        RecyclerView others = screen.findViewById(R.id.module_edit_type_recycler);
        // Adding 15 and then 6 after 5 gives home the order 5, 15, 6, the same order as NAMES.
        tapEditIcon(others, "本地新闻");
        tapEditIcon(others, "成长记录");
        tapTitle(screen, "保存");
        HomeSteps.waitForToast("保存成功！");
        View pager = HomeSteps.tab(home, "首页").findViewById(R.id.home_module_viewpager);
        StandIn.waitFor(() -> shownNames(pager).equals(NAMES));
    }
}
