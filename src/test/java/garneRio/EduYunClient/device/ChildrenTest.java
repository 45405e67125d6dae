/*
 * Exercises the cared-for children screen reached through DeviceHost: editing a nickname, adding a
 * child with a login password, and deleting by swipe. Each test registers the reply for a request
 * just before the tap that sends it, then checks the JSON sent through requests(a, b).context().
 * Row 0 is child 30001, row 1 is 30002 and row 2 holds the add button.
 */
package garneRio.EduYunClient.device;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.child.SetPwdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's cared-for children from "我的", editing one, adding one. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
    }

    @Test
    public void child_editedNick_isSaved() throws Exception {
        ChildrenActivity children = DeviceHost.children();
        ListView rows = children.findViewById(R.id.love_list);
        StandIn.tapItem(rows, 0);
        ChildOprateActivity detail = DeviceHost.next(children);
        assertEquals("守护号：30001", ((TextView) detail.findViewById(R.id.user_id)).getText().toString());
        StandIn.tapRight(detail);
        StandIn.type((EditText) detail.findViewById(R.id.user_nick_name), "小明明");
        // Registered only after the first tap, just before the save tap sends it.
        backend.put(3, 47, new JSONObject("{\"res\":1}"));
        StandIn.tapRight(detail);
        DeviceHost.waitToast("保存成功");
        JSONObject sent = backend.requests(3, 47).get(0).context();
        assertEquals(30001, sent.getLong("uid_child"));
        assertEquals("小明明", sent.getString("nick_name"));
        assertEquals("小明", sent.getString("real_name"));
        assertEquals(20150601, sent.getInt("birth"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void newChild_emptyNickCaught_thenAdded() throws Exception {
        ChildrenActivity children = DeviceHost.children();
        ListView rows = children.findViewById(R.id.love_list);
        DeviceHost.click(StandIn.item(rows, 2).findViewById(R.id.child_add));
        ChildOprateActivity add = DeviceHost.next(children);
        StandIn.tapRight(add);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(7, 38).isEmpty());

        // the login password's screen: both fields hide what is typed
        DeviceHost.click(add.findViewById(R.id.child_pwd_layout));
        SetPwdActivity pwd = DeviceHost.next(add);
        // Both fields get the same text, and each must mask it with PasswordTransformationMethod.
        for (int field : new int[]{R.id.pwd_edit, R.id.pwd_edit_too}) {
            EditText typed = pwd.findViewById(field);
            StandIn.type(typed, "Qa7391zx");
            assertTrue(typed.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        DeviceHost.click(pwd.findViewById(R.id.pwd_finish));
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // SetPwdActivity hands the password back in plain text under the extra pwd.
        assertEquals("Qa7391zx", shadowOf(pwd).getResultIntent().getStringExtra("pwd"));
        // the password goes back to the add screen, as the system hands back a result
        shadowOf(add).receiveResult(pwd.getIntent(), Activity.RESULT_OK, shadowOf(pwd).getResultIntent());

        StandIn.type((EditText) add.findViewById(R.id.user_real_name), "王乐");
        StandIn.type((EditText) add.findViewById(R.id.user_nick_name), "乐乐");
        backend.put(7, 38, new JSONObject("{\"res\":1,\"uid_child\":30003}"));
        StandIn.tapRight(add);
        DeviceHost.waitToast("添加成功");
        JSONObject sent = backend.requests(7, 38).get(0).context();
        // child_name takes the real-name field, and uid is sent as 20002.
        assertEquals("王乐", sent.getString("child_name"));
        assertEquals("乐乐", sent.getString("nick_name"));
        assertEquals(20002, sent.getLong("uid"));
        // The sent pwd is the MD5 of the typed password, made with EduYunClientApp.MD5Encrypt.
        assertEquals(EduYunClientApp.MD5Encrypt("Qa7391zx"), sent.getString("pwd"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void deleteChild_inClassRefused_otherDeleted() throws Exception {
        ChildrenActivity children = DeviceHost.children();
        ListView rows = children.findViewById(R.id.love_list);
        delete(rows, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("班级中的关爱人不允许删除！", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(backend.requests(7, 46).isEmpty());
        StandIn.tap(dialog.findViewById(R.id.close));

        backend.put(7, 46, "1");
        delete(rows, 1);
        DeviceHost.waitToast("删除成功");
        assertEquals(30002, backend.requests(7, 46).get(0).context().getLong("uid_child"));
        assertEquals(2, rows.getAdapter().getCount());
    }

    /** Swipes the row at position open, taps its 删除 and confirms 确定删除？. */
    private static void delete(ListView rows, int position) throws Exception {
        // The row is swiped open so its 删除 text can be tapped.
        View row = StandIn.item(rows, position);
        DeviceHost.swipeLeft(row);
        StandIn.tap(StandIn.withText(row, "删除"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // 250 ms of wall-clock time pass between the dialog showing and its confirm.
        Thread.sleep(250);
        DeviceHost.confirm();
        // A 10 ms advance after confirming, before the caller checks the result.
        StandIn.advance(10);
    }
}
