/*
 * Builds a school's contacts behind a zipped sync and walks the contact tab's 学校 screens: one test
 * checks the teacher order, the chat opened from a phone and the teacher group row, the other
 * recreates the detail screen. setUp queues the 22/3 school list and zips a grow_up_changes array
 * into an upload that the 22/21 reply names by URL. It then hands the backend to ContactData.
 * schoolTapped and school share one path: log in, wait for the sync, open 学校 and tap the first
 * school; school also follows into the started detail screen.
 */
package garneRio.EduYunClient.contacts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browse the school's teachers by letter, with the full school sync: the
 * school member reply (22/21, trans_type 2) points to a zip the sync downloads and unpacks; the
 * teacher list is sorted by the pinyin initial of the real name, Latin names among them, others
 * ('#') last.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolContactsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // One school, 101, with no class groups and one teacher group, 501 (语文组).
        backend.put(22, 3, new JSONArray("[{\"school_id\":101,\"school_name\":\"实验小学\",\"count\":5,"
                + "\"classGroup\":[],\"teacherGroup\":[{\"teacher_group_id\":501,\"name\":\"语文组\",\"count\":1,\"version\":1}]}]"));
        JSONArray teachers = new JSONArray();
        // Five teachers of school 101 (type_id 101, type 3), uid 20010 plus index and phone ending
        // in the index: 张老师 20010, 007 20011, 王老师 20012, Amy 20013, 李老师 20014.
        String[] names = {"张老师", "007", "王老师", "Amy", "李老师"};
        for (int i = 0; i < names.length; i++) {
            teachers.put(new JSONObject().put("uid", 20010 + i).put("type_id", 101).put("type", 3)
                    .put("real_name", names[i]).put("tel", "1380000001" + i).put("tel_published", 1));
        }
        // 张老师 also in the teacher group 501
        teachers.put(new JSONObject(teachers.getJSONObject(0).toString()).put("type_id", 501).put("type", 2));
        // The zip holds a single JSON object whose grow_up_changes is the six-entry array; the
        // 22/21 reply points to it on the backend's own url().
        StandIn.upload(backend, "/eduyunclient/contacts/school101.zip",
                StandIn.zip(new JSONObject().put("grow_up_changes", teachers).toString()));
        backend.put(22, 21, new JSONObject().put("trans_type", 2)
                .put("zip_url", backend.url() + "/eduyunclient/contacts/school101.zip"));
        ContactData.put(backend);
    }

    /** The school's contacts (SchoolContactsDetailActivity) from the contact tab's "学校", after the sync. */
    private static SchoolContactsDetailActivity school() throws Exception {
        // Follows the school tap into the detail screen it started.
        return ContactData.follow(schoolTapped());
    }

    /** The contact tab's "学校" list after the sync, with its first school tapped. */
    private static ContactsSchoolActivity schoolTapped() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        ContactData.synced();
        home.showPage(HomeFragmentActivity.PAGE_CONTACT);
        StandIn.advance(100);
        StandIn.tap(home.getSupportFragmentManager().findFragmentByTag("通讯录").getView()
                .findViewById(R.id.item_select_school));
        ContactsSchoolActivity schools = StandIn.follow(home);
        RecyclerView schoolList = schools.findViewById(R.id.schoolRecyclerView);
        // Taps the first school through its view holder's itemView, which is what the list's click
        // handling listens on.
        StandIn.tap(schoolList.findViewHolderForAdapterPosition(0).itemView);
        return schools;
    }

    /**
     * The teachers, then their "教师分组" listing the school's teacher groups (22/3), each with its
     * synced member count. One test, as the school screens of an earlier test would still take the
     * sync's changes (DBCacheChange) and animate their rows in the next one's frames.
     */
    @Test
    public void schoolTeachers_fromTheZippedSync_listedByPinyinInitial_thenTheirGroups() throws Exception {
        SchoolContactsDetailActivity detail = school();
        RecyclerView list = detail.findViewById(R.id.teacherRecyclerView);
        // Order by initial: Amy (A), 李 (L), 王 (W), 张 (Z), then 007, which has no letter, last
        // under '#'.
        String[] expected = {"Amy", "李老师", "王老师", "张老师", "007"};
        for (int i = 0; i < expected.length; i++) {
            // Each row is scrolled to and given 20 ms before its holder is read, as
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            list.scrollToPosition(i);
            StandIn.advance(20);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertNotNull("no row " + i, row);
            assertEquals(expected[i], ((TextView) row.itemView.findViewById(R.id.teacher_name)).getText().toString());
        }
        // a teacher's phone at the row's right end, clear of the letter bar there, opens the chat with them
        list.scrollToPosition(0);
        StandIn.advance(20);
        // Row 0 is Amy, uid 20013, so the chat Intent must target 20013.
        StandIn.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.teacher_tel));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View start = StandIn.withText(menu.getContentView(), "发起会话");
        while (!start.hasOnClickListeners()) start = (View) start.getParent();
        StandIn.tap(start);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(20013, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);

        StandIn.tap(detail.findViewById(R.id.teacher_group));
        SchoolTeacherGroupActivity groups = ContactData.follow(detail);
        StandIn.advance(100);
        View group = ((RecyclerView) groups.findViewById(R.id.teacherGroupRecyclerView))
                .findViewHolderForAdapterPosition(0).itemView;
        // The row splits its text over views: the name view ends with "(", the count view starts
        // with "/", and the selected count sits between them.
        assertEquals("语文组(", ((TextView) group.findViewById(R.id.group_name)).getText().toString());
        assertEquals("/1)", ((TextView) group.findViewById(R.id.group_count)).getText().toString());
        // The name, the selected count and the member count read as one line: 语文组(0/1)
        ViewGroup line = (ViewGroup) group.findViewById(R.id.group_name).getParent();
        StringBuilder read = new StringBuilder();
        // Joins the texts of every child of the row's line in order; each child is cast to
        // TextView.
        for (int i = 0; i < line.getChildCount(); i++) {
            read.append(((TextView) line.getChildAt(i)).getText());
        }
        assertEquals("语文组(0/1)", read.toString());
    }

    /**
     * The school's contacts turned (recreated, as on a rotation): the screen shows one teacher
     * list, the school's, not the restored one under a second one.
     */
    @Test
    public void schoolContacts_recreated_showOneTeacherList() throws Exception {
        // Takes the Intent the school tap queued without starting it, so the detail screen can be
        // built through a controller that can recreate it.
        Intent next = shadowOf(schoolTapped()).getNextStartedActivity();
        ActivityController<SchoolContactsDetailActivity> controller =
                Robolectric.buildActivity(SchoolContactsDetailActivity.class, next).setup();
        // recreate destroys the screen and builds a new one from its saved state, as a rotation
        // does.
        controller.recreate();
        StandIn.advance(100);
        SchoolContactsDetailActivity detail = controller.get();
        List<RecyclerView> shown = new ArrayList<>();
        shownLists(detail.findViewById(R.id.contact_container), shown);
        assertEquals(1, shown.size());
        RecyclerView.ViewHolder row = shown.get(0).findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        // The one list shown keeps the sorted order, Amy first.
        assertEquals("Amy", ((TextView) row.itemView.findViewById(R.id.teacher_name)).getText().toString());
    }

    /**
     * Depth-first walk: adds a view only if it is a shown RecyclerView with id
     * teacherRecyclerView, and then does not search inside it; any other group's children are
     * searched.
     */
    private static void shownLists(View root, List<RecyclerView> found) {
        if (root instanceof RecyclerView && root.getId() == R.id.teacherRecyclerView && root.isShown()) {
            found.add((RecyclerView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                shownLists(((ViewGroup) root).getChildAt(i), found);
            }
        }
    }
}
