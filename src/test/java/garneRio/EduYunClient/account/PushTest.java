/*
 * Feeds push payloads through CloudPushService and checks what the app does with them. The app
 * posts a notification whose tap intent targets PushTransferActivity and carries a PushInfoEntity,
 * and that activity then starts a next screen. The e field of the payload is a comma list that the
 * app parses into msgType, uid and originalID. Login state decides the next screen: logged in
 * leads to EduNoticeDetailActivity, while an app that is not started goes through LoadingActivity
 * with the same entity. A payload with too few fields, or any payload while logged out, posts no
 * notification.
 */
package garneRio.EduYunClient.account;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushTransferActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message is shown as a notification; opening it leads through PushTransferActivity to the message's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** A notice (msgType 2) for teacher 20001: type, msgID, school, uid, child, identity, original id, class. */
    private static final String NOTICE = "{\"t\":\"学校通知\",\"c\":\"明天放假\",\"e\":\"2,901,101,20001,0,0,5555,1001\"}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the last notification posted, or null when there is none; the drop test depends on
     * that null.
     */
    private Notification latestNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The screen PushTransferActivity opens for the notification the user tapped. */
    private Intent openNotice() throws Exception {
        // Acts as a tap on the notification with the same payload.
        CloudPushService.openNotification(app, "学校通知", "明天放假", NOTICE);
        StandIn.advance(10);
        Intent transfer = shadowOf(app).getNextStartedActivity();
        assertEquals(PushTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // Only create runs; the isFinishing assert shows the activity forwards and finishes inside
        // onCreate.
        PushTransferActivity activity = Robolectric.buildActivity(PushTransferActivity.class, transfer).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The forward may be started from the activity or from the application, so the activity is
        // checked first and then the application.
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void noticeMessage_notifiedThenOpensNoticeDetail() throws Exception {
        StandIn.login("13800000001");
        CloudPushService.deliverMessage(app, "m1", "学校通知", NOTICE);
        StandIn.advance(10);
        Notification shown = latestNotification();
        assertNotNull(shown);
        assertEquals("学校通知", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushTransferActivity.class.getName(), tap.getComponent().getClassName());
        // msgType 2 is the first field of e.
        assertEquals(2, ((PushInfoEntity) tap.getSerializableExtra("IntentData")).msgType);

        Intent detail = openNotice();
        assertEquals(EduNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        PushInfoEntity info = (PushInfoEntity) detail.getSerializableExtra("intent_data_push");
        // originalID 5555 and uid 20001 are the seventh and fourth fields of e.
        assertEquals("5555", info.originalID);
        assertEquals(20001, info.uid);
    }

    @Test
    public void appNotStarted_goesThroughLoading() throws Exception {
        // Nothing logged in here, so the notice is routed through LoadingActivity with msgType
        // still 2.
        Intent next = openNotice();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((PushInfoEntity) next.getSerializableExtra("IntentData")).msgType);
    }

    @Test
    public void loggedOutOrMalformed_dropped() throws Exception {
        // e holds two fields where NOTICE holds eight, and no notification is posted.
        CloudPushService.deliverMessage(app, "m2", "坏消息", "{\"t\":\"x\",\"c\":\"y\",\"e\":\"2,901\"}");
        StandIn.advance(10);
        assertNull(latestNotification());
        ((garneRio.EduYunClient.EduYunClientApp) app).setLoginStatus(false);
        CloudPushService.deliverMessage(app, "m3", "学校通知", NOTICE);
        StandIn.advance(10);
        assertNull(latestNotification());
    }
}
