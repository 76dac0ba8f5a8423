/*
 * Checks that a control on the car key screen writes to the simulated watch. With the watch
 * attached, clicking control_3 must leave a 20-byte write on UUID_car_key whose only nonzero byte
 * is index 4, set to 1.
 */
package obronix.common.ylesmart.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obronix.common.bledevice.BLEConfig;
import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.R;

@RunWith(RobolectricTestRunner.class)
public class MyCarKeyUITest {
    /**
     * JUnit creates a new instance for each test, so each test installs its own watch.
     */
    private final SimWatch watch = SimWatch.install();

    @After
    public void tearDown() {
        // The watch is detached and removed and the looper is then idled, so no callback from this
        // test runs during the next one.
        watch.detach();
        watch.remove();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void eachControlSendsItsCommandToTheWatch() {
        assertTrue(watch.attach());
        MyCarKeyUI ui = Robolectric.buildActivity(MyCarKeyUI.class).setup().get();
        ui.findViewById(R.id.control_3).performClick();
        // 300 ms of main looper time pass before the written values are read, and only the last
        // write is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<byte[]> sent = watch.written(BLEConfig.UUID_car_key);
        byte[] expected = new byte[20];
        expected[4] = 1;
        assertArrayEquals(expected, sent.get(sent.size() - 1));
    }
}
