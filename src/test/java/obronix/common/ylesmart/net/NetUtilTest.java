package obronix.common.ylesmart.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.common.bledevice.bean.UserInfo;

/** The account calls LoginUI and RegisterUI make, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.clear();
    }

    /** The body the server answers to a NetUtil call, as its NetCallback gets it. */
    public static JSONObject answer(Consumer<NetCallback> call) throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        call.accept(new NetCallback() {
            @Override
            public void onResponse(String str) {
                bodies.add(str);
            }

            @Override
            public void onFailure(Exception e) {
                bodies.add("failure " + e);
            }
        });
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        return new JSONObject(body);
    }

    @Test
    public void loginTakesTheRightPasswordOnly() throws Exception {
        StubServer.Account account = server.addAccount("86", "13800000001", "secret");

        JSONObject right = answer(cb -> NetUtil.loginByPhone("13800000001", "secret", cb));
        assertTrue(right.getBoolean("status"));
        assertEquals(account.userId, UserInfo.parserFormJson(right.getJSONObject("user").toString()).userId);

        assertFalse(answer(cb -> NetUtil.loginByPhone("13800000001", "secreT", cb)).getBoolean("status"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertTrue(answer(cb -> NetUtil.phoneRegister("13800000002", "86", "pw1", cb)).getBoolean("status"));
        assertFalse(answer(cb -> NetUtil.phoneRegister("13800000002", "86", "pw2", cb)).getBoolean("status"));

        JSONObject login = answer(cb -> NetUtil.loginByPhone("13800000002", "pw1", cb));
        assertTrue(login.getBoolean("status"));
        assertEquals("13800000002", UserInfo.parserFormJson(login.getJSONObject("user").toString()).mobileTelephone);
    }
}
