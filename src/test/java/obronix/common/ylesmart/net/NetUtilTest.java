/*
 * Calls NetUtil's account, code, reset, feedback and upload requests against a StubServer that is
 * cleared before each test, or against a port where nothing listens. answerText turns NetUtil's
 * asynchronous NetCallback into a blocking call. It queues the first body or failure and waits up
 * to 10 seconds for it. The answer helper parses that result as JSON and is shared with
 * HistorySyncTest. The upload test instead collects 200 responses itself and then matches the
 * detect times the account stored.
 */
package obronix.common.ylesmart.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

/** The account calls LoginUI, RegisterUI and ForgetPwdUI make, feedback and uploads, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Drops accounts and records from earlier tests, so that registering the same number and
        // counting stored rows start from nothing.
        server.clear();
    }

    /** The body the server answers to a NetUtil call, as its NetCallback gets it. */
    public static JSONObject answer(Consumer<NetCallback> call) throws Exception {
        return new JSONObject(answerText(call));
    }

    @Test
    public void loginTakesTheRightPasswordOnly() throws Exception {
        StubServer.Account account = server.addAccount("86", "13800000001", "secret");

        JSONObject right = answer(cb -> NetUtil.loginByPhone("13800000001", "secret", cb));
        assertTrue(right.getBoolean("status"));
        // The user object in the answer must carry the id the server gave the account.
        assertEquals(account.userId, UserInfo.parserFormJson(right.getJSONObject("user").toString()).userId);

        // A password that differs only in letter case must be refused.
        assertFalse(answer(cb -> NetUtil.loginByPhone("13800000001", "secreT", cb)).getBoolean("status"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertTrue(answer(cb -> NetUtil.phoneRegister("13800000002", "86", "pw1", cb)).getBoolean("status"));
        // A second registration of the same number fails, even with a new password, and the first
        // password still logs in.
        assertFalse(answer(cb -> NetUtil.phoneRegister("13800000002", "86", "pw2", cb)).getBoolean("status"));

        JSONObject login = answer(cb -> NetUtil.loginByPhone("13800000002", "pw1", cb));
        assertTrue(login.getBoolean("status"));
        assertEquals("13800000002", UserInfo.parserFormJson(login.getJSONObject("user").toString()).mobileTelephone);
    }

    @Test
    public void codeResetAndFeedbackTellTheirCallbackWhenTheServerIsDown() throws Exception {
        String host = NetUtil.requestHost;
        // NetUtil.requestHost is static and shared by every request, so it is swapped only inside
        // this try block.
        NetUtil.requestHost = "http://127.0.0.1:1/healthy/rest"; // nothing listens there
        try {
            // A failed connection reaches onFailure, which answerText reports with the failure
            // prefix instead of a body.
            assertTrue(answerText(cb -> NetUtil.sendPhoneForGetCode("8613800000003", cb)).startsWith("failure"));
            assertTrue(answerText(cb -> NetUtil.resetPwd("8613800000003", "123456", "pw", cb)).startsWith("failure"));
            assertTrue(answerText(cb -> NetUtil.submitFeedback(new UserInfo(), "hi", cb)).startsWith("failure"));
        } finally {
            // Restores the host, so later tests reach the StubServer again.
            NetUtil.requestHost = host;
        }
    }

    @Test
    public void uploadsAtOnceKeepTheirDetectTimes() throws Exception {
        StubServer.Account account = server.addAccount("86", "13800000004", "pw");
        // Uploads read the saved login, so the account's credentials are stored before any upload
        // starts.
        SharePreferenceLogin.saveShareMember(App.getApp(), new LoginInfo("13800000004", "pw"));
        Set<String> sent = new HashSet<>();
        BlockingQueue<String> done = new LinkedBlockingQueue<>();
        for (int i = 0; i < 200; i++) {
            // 86,460,000 ms is 86,400,000 for a day plus 60,000 for a minute. With i = 1 the time
            // is 1,500,086,460,000, so every one of the 200 times formats to a different minute.
            long time = 1500000000000L + i * 86460000L; // a day and a minute apart
            sent.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
            NetUtil.uploadRateValue("70", "98", time, new NetCallback() {
                @Override
                public void onResponse(String str) {
                    done.add(str);
                }
            });
        }
        // Waits for all 200 responses, allowing up to 10 seconds each, before reading what the
        // server stored.
        for (int i = 0; i < 200; i++) assertNotNull(done.poll(10, TimeUnit.SECONDS));
        // Each stored row's first element is its detect time. Any formatted time still left in the
        // set afterwards was lost or altered by the concurrent uploads.
        for (String[] row : account.rateOx) sent.remove(row[0]);
        assertEquals("times not stored", new HashSet<String>(), sent);
    }

    /** The body, or "failure ..." when the call fails, as the NetUtil call's NetCallback gets it. */
    private static String answerText(Consumer<NetCallback> call) throws Exception {
        // Thread-safe, because the callback may run on a network thread while the test thread
        // blocks in poll.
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
        // Only the first result is taken, and a missing answer after 10 seconds fails the test
        // through assertNotNull.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        return body;
    }
}
