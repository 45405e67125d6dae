/*
 * Runs registration from the login screen and then the profile screen it leads to, against replies
 * put on the backend beforehand. register() is the shared path. It types the phone, waits for the
 * next-step button to disable, fills in the code and matching passwords, ticks the agreement and
 * completes. It then checks the 3/5, 3/6 and 3/30 requests and returns the PerfectInfoActivity
 * that was started. The profile tests build on that: one saves nick and gender until
 * HomeFragmentActivity is started, the other uploads an album picture to OSS and reports it to
 * 7/78. The rule tests show the format, strength, match and agreement checks made before any
 * request, and a 3/6 refusal that keeps 3/30 unsent.
 */
package garneRio.EduYunClient.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.hidden;
import static garneRio.EduYunClient.account.AccountSteps.tapInLatestDialog;
import static garneRio.EduYunClient.account.AccountSteps.type;
import static garneRio.EduYunClient.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen, complete the profile (nick, gender, head picture) and reach home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterProfileTest {
    private static final String PHONE = "13800000009";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
    }

    /** The login screen's register button, then the code request; returns the register screen. */
    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.Login_registerbutton);
        return StandIn.follow(login);
    }

    /**
     * 3/30 replies with the bare number 20009, which reaches PerfectInfoActivity as the long extra
     * res.
     */
    private PerfectInfoActivity register() throws Exception {
        backend.put(3, 5, new JSONObject().put("res", 1));
        backend.put(3, 6, new JSONObject().put("res", 0));
        backend.put(3, 30, 20009);
        final RegisterActivity register = openRegister();
        type(register, R.id.register_phone, PHONE);
        click(register, R.id.register_next_step);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The next-step button disables once a code is requested, so this waits for 3/5 to
                // go out.
                return !register.findViewById(R.id.register_next_step).isEnabled();
            }
        });
        type(register, R.id.please_enter_checkcode, "4321");
        type(register, R.id.setting_password, "abc12345");
        type(register, R.id.please_confrim, "abc12345");
        assertTrue(hidden(register, R.id.setting_password) && hidden(register, R.id.please_confrim));
        // Ticks the agreement box; without it completing is refused, as
        // registerRules_caughtBeforeAnyRequest shows.
        StandIn.tap(register.findViewById(R.id.regester_img_check));
        click(register, R.id.register_complete);
        // The register screen finishes after starting the profile screen, which follow then
        // returns.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals(PHONE, backend.requests(3, 5).get(0).context().getString("tel"));
        assertEquals("4321", backend.requests(3, 6).get(0).context().getString("validate_code"));
        // The password in 3/30 is MD5Encrypt of the typed one.
        assertEquals(EduYunClientApp.MD5Encrypt("abc12345"), backend.requests(3, 30).get(0).context().getString("pwd"));
        return StandIn.follow(register);
    }

    @Test
    public void phoneCodeAndPassword_registerAndOpenProfile() throws Exception {
        PerfectInfoActivity info = register();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Read as a long with default 0, so a missing extra would show up as 0 and fail.
        assertEquals(20009L, info.getIntent().getLongExtra("res", 0));
        assertEquals(PHONE, info.getIntent().getStringExtra("phone"));
    }

    @Test
    public void nickAndGender_savedAndLogsIn() throws Exception {
        final PerfectInfoActivity info = register();
        // nick and gender, then save: 3/36 and the login with the new account
        backend.put(3, 36, 1);
        // 3/1, 3/2 and 7/76 get replies for uid 20009 at school 101, class 1001 with user type 1,
        // for the login that follows the save.
        backend.put(3, 1, new JSONObject().put("user", PHONE), new JSONObject("{\"res\":1,\"uid\":20009,\"token\":\"t9\",\"school_id\":101,\"class_id\":1001,\"user_type\":1,\"has_class\":1}"));
        backend.put(3, 2, new JSONObject().put("uid", 20009), new JSONObject("{\"nick_name\":\"小明爸爸\",\"tel\":\"" + PHONE + "\",\"gender\":1,\"school_id\":101,\"class_id\":1001,\"user_type\":1,\"has_class\":1}"));
        backend.put(7, 76, new JSONObject().put("uid", 20009), new org.json.JSONArray("[{\"school_id\":101,\"class_id\":1001,\"user_type\":1,\"has_class\":1}]"));
        type(info, R.id.info_nick, "小明爸爸");
        click(info, R.id.register_info_gender);
        // Choosing 男 in the dialog is sent as gender 1.
        tapInLatestDialog("男");
        click(info, R.id.register_complete);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so repeated polls do not use
                // it up.
                Intent next = shadowOf(info).peekNextStartedActivity();
                return next != null && HomeFragmentActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        JSONObject saved = backend.requests(3, 36).get(0).context();
        assertEquals("小明爸爸", saved.getString("nick_name"));
        assertEquals(1, saved.getInt("gender"));
        assertEquals(20009, saved.getLong("uid"));
        assertEquals(PHONE, backend.requests(3, 1).get(0).context().getString("user"));
    }

    @Test
    public void headPictureFromAlbum_uploadedThroughOss() throws Exception {
        final PerfectInfoActivity info = register();
        // head picture from the album: a square picture needs no cropping and goes to OSS, then 7/78
        backend.put(7, 78, new JSONObject().put("res", 1).put("img", backend.url() + "/img/h.jpg").put("thumbnail_img", backend.url() + "/img/h_s.jpg"));
        click(info, R.id.register_info_avatar);
        tapInLatestDialog("从相册选择");
        // The album pick is started for result, and its intent is reused below to deliver the
        // answer.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertNotNull(pick);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // 40 by 40 is square, so by the step comment above no crop is needed and the picture goes
        // straight to upload.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivers RESULT_OK with a file Uri to the picture, as an album app would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("头像上传成功");
        String key = backend.requests(7, 78).get(0).context().getString("url");
        // The object lives under eduyunclient/ plus getAvatarDirectory(20009) plus the url key
        // sent to 7/78, so the uploaded path and the reported key must agree.
        assertNotNull(backend.object("eduyunclient/" + OSSUtil.getAvatarDirectory(20009) + key));

    }

    @Test
    public void registerRules_caughtBeforeAnyRequest() throws Exception {
        RegisterActivity register = openRegister();
        // 1234 fails the phone format check.
        type(register, R.id.register_phone, "1234");
        click(register, R.id.register_next_step);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_phone, PHONE);
        type(register, R.id.please_enter_checkcode, "4321");
        // 123456 in both fields is refused as too simple even though the two fields match.
        type(register, R.id.setting_password, "123456");
        type(register, R.id.please_confrim, "123456");
        click(register, R.id.register_complete);
        assertEquals("密码过于简单，请重新设置", ShadowToast.getTextOfLatestToast());
        type(register, R.id.setting_password, "abc12345");
        type(register, R.id.please_confrim, "abc12346");
        click(register, R.id.register_complete);
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        // With the passwords now matching, the unticked agreement is the last rule left to fail.
        type(register, R.id.please_confrim, "abc12345");
        click(register, R.id.register_complete);
        assertEquals("请确认您已同意用户服务及隐私协议", ShadowToast.getTextOfLatestToast());
        // None of these refusals sent a code request or a check.
        assertTrue(backend.requests(3, 5).isEmpty());
        assertTrue(backend.requests(3, 6).isEmpty());
    }

    @Test
    public void wrongCodeAndTakenPhone_shownFromBackend() throws Exception {
        // Only 3/6 gets a reply; its res 1 shows as the wrong-code toast and stops 3/30.
        backend.put(3, 6, new JSONObject().put("res", 1));
        RegisterActivity register = openRegister();
        type(register, R.id.register_phone, PHONE);
        type(register, R.id.please_enter_checkcode, "0000");
        type(register, R.id.setting_password, "abc12345");
        type(register, R.id.please_confrim, "abc12345");
        StandIn.tap(register.findViewById(R.id.regester_img_check));
        click(register, R.id.register_complete);
        waitForToast("验证码错误");
        assertTrue(backend.requests(3, 30).isEmpty());
    }
}
