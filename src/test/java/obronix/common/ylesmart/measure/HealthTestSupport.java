/*
 * Shared setup for the health screen tests. It swaps in fresh database and store singletons, and
 * registers the MOBILE account on the StubServer with a matching saved login. It also installs a
 * SimWatch and connects to it through BleManager, and it waits in real time for uploads made off
 * the main thread. Tests call resetStores first, then login and connectWatch as needed, and remove
 * the watch afterwards.
 */
package obronix.common.ylesmart.measure;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

/** What the health screens' tests set up: fresh stores, a logged-in account on the stand-in server, the watch. */
public class HealthTestSupport {
    public static final String MOBILE = "13900000008";

    /** The store singletons outlive a test's application: give them this test's database. */
    public static void resetStores() throws Exception {
        Field sqler = Class.forName("obronix.common.ylesmart.data.SQLer").getDeclaredField("sqLer");
        sqler.setAccessible(true);
        // Nulling the static instance lets the next access build a new one.
        sqler.set(null, null);
        for (Class<?> c : new Class<?>[]{DataHelper.class, HisDataHelper.class}) {
            // The no-arg constructors are private, so they are opened by reflection; a missing
            // constructor or field throws and fails the test's setup.
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field helper = c.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, constructor.newInstance());
        }
    }

    public static StubServer.Account login() {
        StubServer server = StubServer.start();
        // The server is emptied before the account is added, so the account's upload lists start
        // empty.
        server.clear();
        StubServer.Account account = server.addAccount("86", MOBILE, "secret");
        SharePreferenceLogin.saveShareMember(RuntimeEnvironment.getApplication(), new LoginInfo(MOBILE, "secret"));
        return account;
    }

    public static SimWatch connectWatch() {
        SimWatch watch = SimWatch.install();
        BleManager.getBleManager().connDevice(watch.mac, RuntimeEnvironment.getApplication());
        // If the watch does not finish its startup, the test fails here instead of in a later
        // step.
        assertTrue(watch.awaitStartup());
        return watch;
    }

    /** Waits (real time) for an upload the app sends on its own thread. */
    public static void await(java.util.List<?> received) throws InterruptedException {
        // Checks at most 100 times, 50 ms apart, so about 5 s; on timeout it returns without
        // failing and the caller's size check reports it.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }
}
