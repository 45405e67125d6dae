/*
 * Drives the online marking portal end to end under Robolectric. Each test primes the backend from
 * StandIn with an answer for the username/password login path, logs in, starts the marking module
 * from the home activity and follows into MarkWorkHomeActivity. The web helper digs the portal's
 * WebView out of its view tree, and the WebView's last loaded URL shows whether the exam centre
 * page was opened. The success test checks that URL, the stored marking key and the login request.
 * The refusal test checks that a nonzero error_code toasts the reason, finishes the portal and
 * loads nothing.
 */
package garneRio.EduYunClient.evaluate;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's online marking portal (home tile 31) logs in to the marking system and opens its web home. */
@RunWith(RobolectricTestRunner.class)
public class MarkingTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Depth-first over children in index order, returning the first WebView found, or null when
     * the tree holds none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void markingTile_logsIn_andLoadsExamCenter() throws Exception {
        backend.putPath("api/MobileServer/UserLoginUnPwd", new JSONObject("{\"error_code\":0,\"reason\":\"\","
                + "\"result\":{\"data\":[{\"uid\":20001,\"login_key\":\"mk-1\"}]}}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MARKING_ONLINE);
        final MarkWorkHomeActivity portal = StandIn.follow(home);
        final WebView webView = web(portal.getWindow().getDecorView());
        // The page is loaded only after the login answer arrives, so the test polls until some URL
        // is recorded before reading it.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/examcenter/index.html#/?"));
        // The uid and login_key in the query come from the primed answer (20001, mk-1), so a
        // change to that answer must be mirrored here.
        assertTrue(url, url.endsWith("uid=20001&school_id=101&login_key=mk-1"));
        // The same key is kept in BaseData as login_key_mark, apart from the app's own login key.
        assertEquals("mk-1", BaseData.getInstance(portal).login_key_mark);
        boolean loggedIn = false;
        // The OR keeps the flag true once any recorded request hit the login path, whatever came
        // after it.
        for (BackendStandIn.Request request : backend.requests()) {
            loggedIn |= request.path.equals("api/MobileServer/UserLoginUnPwd");
        }
        assertTrue(loggedIn);
    }

    /** The marking system's refusal (error_code ≠ 0) is shown and the portal closes. */
    @Test
    public void markingLogin_refused_showsReason_andCloses() throws Exception {
        backend.putPath("api/MobileServer/UserLoginUnPwd", new JSONObject("{\"error_code\":3,\"reason\":\"未开通阅卷\"}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MARKING_ONLINE);
        MarkWorkHomeActivity portal = StandIn.follow(home);
        EvalHost.waitToast("未开通阅卷");
        assertTrue(portal.isFinishing());
        assertEquals(null, shadowOf(web(portal.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
