/*
 * Drives AVChatActivity through outgoing calls under Robolectric. Each test logs in, grants
 * permissions and launches the activity with the call extras, then fires callee events on the
 * AVChatManager singleton. It then checks the layouts, toasts and the backend requests 25/69 and
 * 25/70, which carry the same chat_id. The call helper returns only after 25/69 has been sent, so
 * tests can read its context at once. The offline test builds its intent itself, because it first
 * syncs a contact and removes the active network before the screen starts.
 */
package garneRio.EduYunClient.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An outgoing one-to-one call, started with the intent the chat screen's
 * "more" panel builds (SendMoreTypeView.goAVChatActivity); the NetEase stand-in plays the callee.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * A fresh backend is taken in setUp for each test. Each reply is put before the step that
     * sends its request.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Starts an outgoing call of the given type to uid 20001 as user 13800000002, where the tests
     * below use 1 for audio and 2 for video. It blocks until the activity has sent 25/69.
     */
    private AVChatActivity call(int type) throws Exception {
        StandIn.login("13800000002");
        // Permissions are granted before the activity is built, since setup() takes it through
        // create and resume in one go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The reply for 25/21 gives the callee's uid and nick name.
        backend.put(25, 21, new JSONObject("{\"uid\":20001,\"nick_name\":\"张老师\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVChatActivity.class)
                .putExtra("KEY_CALL_TYPE", type).putExtra("KEY_ACC_ID", "acc20001")
                .putExtra("KEY_UID", 20001L).putExtra("KEY_IN_CALLING", false);
        AVChatActivity call = Robolectric.buildActivity(AVChatActivity.class, intent).setup().get();
        // This wait lets callers use requests(25, 69).get(0) without meeting an empty list.
        StandIn.waitFor(() -> !backend.requests(25, 69).isEmpty());
        return call;
    }

    @Test
    public void audioCall_calleeAnswers_thenHangsUp_endsCall() throws Exception {
        final AVChatActivity call = call(1);
        // The 25/69 context holds the callee account, uid, call type and the chat_id that 25/70
        // must repeat.
        JSONObject pushed = backend.requests(25, 69).get(0).context();
        assertEquals("acc20001", pushed.getString("accid"));
        assertEquals(20001, pushed.getLong("uid"));
        assertEquals(1, pushed.getInt("type"));
        // Before any answer the outgoing audio layout is the one showing.
        assertEquals(View.VISIBLE, call.findViewById(R.id.id_layout_audio_out).getVisibility());

        // The callee's agreement moves the screen from the outgoing layout to the chatting layout.
        AVChatManager.getInstance().fireCalleeAck(AVChatEventType.CALLEE_ACK_AGREE);
        StandIn.waitFor(() -> call.findViewById(R.id.id_layout_audio_chatting).getVisibility() == View.VISIBLE);

        // A hang-up from the far side shows the toast, sends 25/70 with the same chat_id as 25/69,
        // and finishes the activity.
        AVChatManager.getInstance().fireHangUp();
        LiveHost.waitToast("对方已挂断,通话结束");
        StandIn.waitFor(() -> !backend.requests(25, 70).isEmpty());
        assertEquals(pushed.getLong("chat_id"), backend.requests(25, 70).get(0).context().getLong("chat_id"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoCall_calleeRejects_closesTheCall() throws Exception {
        AVChatActivity call = call(2);
        // Type 2 reaches the 25/69 request unchanged.
        assertEquals(2, backend.requests(25, 69).get(0).context().getInt("type"));
        // A reject with no chatting phase still sends 25/70 before the screen closes.
        AVChatManager.getInstance().fireCalleeAck(AVChatEventType.CALLEE_ACK_REJECT);
        LiveHost.waitToast(call.getString(R.string.video_reject));
        StandIn.waitFor(() -> !backend.requests(25, 70).isEmpty());
        assertTrue(call.isFinishing());
    }

    /**
     * An outgoing call to a friend (20001 in the contact sync) with the device offline: the network notice shows and the
     * call screen closes, nothing more; a hang-up from the call service after that no longer reaches it.
     */
    @Test
    public void audioCall_offline_closesWithTheNetworkNotice() throws Exception {
        // This contact-sync reply (22/2) adds uid 20001 as a changed relation, so the callee is a
        // known friend.
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20001,\"status\":1,"
                + "\"real_name\":\"张老师\",\"nick_name\":\"张老师\",\"tel\":\"13800000001\",\"version\":1}]}"));
        StandIn.login("13800000002");
        // Waits until the sync has written 20001 into the relation DB opened for uid 20002, before
        // the call starts.
        StandIn.waitFor(() -> new RelationDBImpl(RuntimeEnvironment.getApplication(), 20002).get(20001) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With no active network info, the activity finds the device offline from its first check.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVChatActivity.class)
                .putExtra("KEY_CALL_TYPE", 1).putExtra("KEY_ACC_ID", "acc20001")
                .putExtra("KEY_UID", 20001L).putExtra("KEY_IN_CALLING", false);
        AVChatActivity call = Robolectric.buildActivity(AVChatActivity.class, intent).setup().get();
        // Runs one second of scheduled work, so the offline check and its toast take place.
        StandIn.advance(1000);
        assertEquals("网络连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        // the closed screen hears no more of the call service
        AVChatManager.getInstance().fireHangUp();
        // The latest toast stays the same, which shows the finished screen put up no hang-up
        // toast.
        StandIn.advance(100);
        assertEquals("网络连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
    }
}
