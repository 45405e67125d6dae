package garneRio.EduYunClient;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The rules the start path rests on: the wire format both ways (through the gate), the common
 * error reply, and enum_erro 1 logging the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCoreTest {
    private BackendStandIn backend;
    private EduYunClientApp app;
    /**
     * JUnit makes a new test object for each method, so this starts null in every test and stays
     * null until the listener runs.
     */
    private final AtomicReference<TcpResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        app = (EduYunClientApp) RuntimeEnvironment.getApplication();
    }

    private void send(int command, int command2, String content) {
        new TcpClient(app, command, command2, content, new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult r) {
                result.set(r);
            }
        }).start();
    }

    /**
     * If no result arrives, waitFor fails the test after 20 s of real time.
     */
    private TcpResult awaitResult() throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    @Test
    public void wireFormat_roundTrip() throws Exception {
        // The stored reply has a non-ASCII key and value, so the assertions below check that such
        // text survives the round trip.
        backend.put(7, 100, new JSONObject("{\"modules\":[1,2],\"名称\":\"首页\"}"));
        TcpClient.saveToken(app, "token-1");
        send(7, 100, "{\"uid\":20001}");
        TcpResult r = awaitResult();
        assertEquals(true, r.isSuccessed());
        assertEquals("首页", new JSONObject(r.getContent()).getString("名称"));
        BackendStandIn.Request sent = backend.requests(7, 100).get(0);
        assertEquals("FunctionConfig.aspx", sent.path);
        assertEquals(20001, sent.context().getInt("uid"));
        assertEquals("token-1", sent.packet.getString("token"));
        // Encoding then decoding a non-ASCII string through UTF-8 bytes must return the same text.
        assertEquals("{\"a\":\"中\"}", BackendStandIn.decode(BackendStandIn.encode("{\"a\":\"中\"}").getBytes("UTF-8")));
    }

    @Test
    public void noReply_isTheCommonErrorReply() throws Exception {
        send(7, 100, "{}");
        TcpResult r = awaitResult();
        assertFalse(r.isSuccessed());
        // Exactly one request is expected, so the client sending the command a second time here
        // would fail the test.
        assertEquals(1, backend.requests(7, 100).size());
    }

    @Test
    public void enumErro1_logsOut() throws Exception {
        app.setLoginStatus(true);
        TcpClient.saveToken(app, "token-1");
        // Error code 1 is stored for the pair, so the reply should log the user out.
        backend.putError(7, 100, 1, "登录已失效");
        send(7, 100, "{}");
        // This waits on the login status instead of awaitResult, because no result is expected for
        // this reply.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.getLoginStatus();
            }
        });
        assertFalse(TcpClient.hasToken(app));
        // The listener must not be called when the reply logs the user out.
        assertNull(result.get());
    }
}
