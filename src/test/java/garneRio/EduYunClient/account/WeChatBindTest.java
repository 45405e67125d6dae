/*
 * Starts each WeChat sign-in at the point where WeChat hands back its auth code: WXEntryActivity
 * is built from an intent carrying a SendAuth.Resp. The app then calls WeChat's web API for a
 * token and a profile, and sends a bind (3/52) or an openid lookup (3/56). setUp swaps the client
 * inside the OkHttpUtils singleton for one whose interceptor records each URL and sends it to the
 * local backend port. That way putPath answers the web calls, and weChatCalls shows what was asked
 * and in what order. Each test scripts all answers before it builds the entry activity.
 */
package garneRio.EduYunClient.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.BindingAccountActivity;
import garneRio.EduYunClient.ui.login.VerifyPhoneNoRegisterActivty;
import garneRio.EduYunClient.ui.setting.AccountSafeActivity;
import garneRio.EduYunClient.wxapi.WXEntryActivity;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.hidden;
import static garneRio.EduYunClient.account.AccountSteps.type;
import static garneRio.EduYunClient.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding WeChat to the signed-in account. There is no WeChat app here, so its
 * sign-in answer is delivered as WeChat does (an intent the OpenSDK accepts, starting
 * wxapi.WXEntryActivity), and WeChat's web API (api.weixin.qq.com) is answered by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatBindTest {
    private BackendStandIn backend;
    /**
     * Holds the URLs as the app built them, before they are rewritten, in call order. Index 0 is
     * the token call and index 1 the profile call.
     */
    private final List<String> weChatCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // the app's okhttp client sends WeChat's web API calls to the stand-in instead
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            weChatCalls.add(url.toString());
            // Only the scheme, host and port change; path and query stay, so the backend can match
            // on a path such as sns/oauth2/access_token.
            HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(backend.port()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
        // okHttpClient is a private field of the OkHttpUtils singleton, so it is replaced by
        // reflection. This has to happen before any activity makes a call through getInstance().
        Field field = OkHttpUtils.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        field.set(OkHttpUtils.getInstance(), client);
    }

    /** The intent WeChat starts the app's WXEntryActivity with after the user allowed sign-in. */
    private static Intent fromWeChat(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the OpenSDK's success code, as when the user allowed sign-in.
        resp.errCode = 0;
        resp.code = code;
        return StandIn.fromWeChat(resp);
    }

    @Test
    public void bindWeChat_userInfoStored_accountSecurityShowsWeChatNick() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000001");
        AccountSteps.openUserCenter(home);
        StandIn.advance(100);
        click(home, R.id.setting);
        Activity setting = StandIn.follow(home);
        click(setting, R.id.setting_safe_layout);
        Activity safe = StandIn.follow(setting);
        // Before binding, the account-safety screen shows the no_weixin text.
        assertEquals(safe.getString(R.string.no_weixin), ((TextView) safe.findViewById(R.id.tv_weixin_state)).getText().toString());

        // All three answers are queued before WXEntryActivity is set up, because it starts calling
        // out as soon as it is created.
        backend.putPath("sns/oauth2/access_token", new JSONObject().put("access_token", "AT-1").put("openid", "OPENID-1"));
        backend.putPath("sns/userinfo", new JSONObject().put("openid", "OPENID-1").put("nickname", "王老师的微信").put("sex", 1));
        // The toast awaited below has the same text as this reason.
        backend.put(3, 52, new JSONObject("{\"res\":1,\"uid\":20001,\"reason\":\"绑定成功\",\"token\":\"token-20001\",\"user_type\":0,"
                + "\"school_id\":101,\"class_id\":1001,\"grade_id\":1,\"has_class\":1,\"school_name\":\"实验小学\",\"class_name\":\"一年级1班\"}"));
        WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("CODE-1")).setup().get();
        waitForToast("绑定成功");

        assertTrue(weChatCalls.get(0), weChatCalls.get(0).startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?"));
        // The code from WeChat sits inside the token URL's query, with parameters on both sides of
        // it.
        assertTrue(weChatCalls.get(0), weChatCalls.get(0).contains("&code=CODE-1&"));
        // The profile call reuses the access_token and openid from the token answer.
        assertEquals("https://api.weixin.qq.com/sns/userinfo?access_token=AT-1&openid=OPENID-1", weChatCalls.get(1));
        JSONObject bind = backend.requests(3, 52).get(0).context();
        // The bind sends WeChat's openid as user, with the signed-in uid and is_login true.
        assertEquals("OPENID-1", bind.getString("user"));
        assertEquals(20001, bind.getLong("uid"));
        assertTrue(bind.getBoolean("is_login"));
        // After binding, the entry activity starts account safety, which now shows the WeChat
        // nickname instead of no_weixin.
        AccountSafeActivity bound = StandIn.follow(weChat);
        assertEquals("王老师的微信", ((TextView) bound.findViewById(R.id.tv_weixin_state)).getText().toString());
    }

    /**
     * Binding for a new user: WeChat's openid is unknown (3/56 gives uid 0), so 绑定账号 asks for
     * a phone; an unregistered one (3/53) opens the verify screen, whose password field hides what
     * is typed until the eye shows it.
     */
    @Test
    public void newWeChatUser_unregisteredPhone_passwordHiddenUntilTheEye() throws Exception {
        backend.putPath("sns/oauth2/access_token", new JSONObject().put("access_token", "AT-2").put("openid", "OPENID-2"));
        backend.putPath("sns/userinfo", new JSONObject().put("openid", "OPENID-2").put("nickname", "新用户").put("sex", 1));
        // uid 0 from the lookup marks the openid as unknown, so the binding screen is started
        // instead of a login.
        backend.put(3, 56, new JSONObject().put("uid", 0));
        // res 1 with uid 0 from 3/53 is the unregistered-phone answer that leads to the verify
        // screen.
        backend.put(3, 53, new JSONObject().put("res", 1).put("uid", 0));
        final WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("CODE-2")).setup().get();
        StandIn.waitFor(() -> shadowOf(weChat).peekNextStartedActivity() != null);
        final BindingAccountActivity bind = StandIn.follow(weChat);
        type(bind, R.id.et_number, "13900000009");
        click(bind, R.id.btn_next);
        StandIn.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        VerifyPhoneNoRegisterActivty verify = StandIn.follow(bind);
        type(verify, R.id.please_enter_password, "abc12345");
        // Each tap on the eye flips both the field's hiding and the eye's background, and the two
        // must stay in step. This is checked for both directions and back.
        assertTrue(hidden(verify, R.id.please_enter_password));
        assertEquals(R.drawable.hidepassword, eye(verify));
        click(verify, R.id.iv_password);
        assertFalse(hidden(verify, R.id.please_enter_password));
        assertEquals(R.drawable.showpassword, eye(verify));
        click(verify, R.id.iv_password);
        assertTrue(hidden(verify, R.id.please_enter_password));
        assertEquals(R.drawable.hidepassword, eye(verify));
    }

    /** The lookup of WeChat's openid (3/56) fails, and the user is told instead of left waiting. */
    @Test
    public void weChatLogin_lookupFails_userTold() throws Exception {
        backend.putPath("sns/oauth2/access_token", new JSONObject().put("access_token", "AT-3").put("openid", "OPENID-3"));
        backend.putPath("sns/userinfo", new JSONObject().put("openid", "OPENID-3").put("nickname", "家长").put("sex", 2));
        // Error code 3 on the lookup; the toast expected is TcpClient.MESSAGE_PROMPT, not the
        // server's text.
        backend.putError(3, 56, 3, "查询失败");
        final WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("CODE-3")).setup().get();
        waitForToast(TcpClient.MESSAGE_PROMPT);
        assertEquals("OPENID-3", backend.requests(3, 56).get(0).context().getString("user"));
        // On failure, no screen is started after the toast.
        assertNull(shadowOf(weChat).getNextStartedActivity());
    }

    /** The picture the eye shows: its background, with nothing drawn over it. */
    private static int eye(Activity screen) {
        android.widget.ImageButton eye = screen.findViewById(R.id.iv_password);
        // Returns 0 whenever a foreground drawable is set. An assertion against a drawable id then
        // fails if the state is shown over the background instead of by changing it.
        return eye.getDrawable() != null ? 0 : shadowOf(eye.getBackground()).getCreatedFromResId();
    }
}
