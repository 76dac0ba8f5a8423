/*
 * Drives DebugAFUI and DebugHRVUI with a simulated watch connected through HealthTestSupport. A
 * check starts with measureBtn, the watch then notifies a result, and the test advances the main
 * looper. After that it asserts the result texts and what SpHelper keeps. The last test starts
 * both checks, leaves through leftLayout and destroys the screens. It then expects the progress
 * bars reset and the main looper idle.
 */
package obronix.common.ylesmart.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;

/** The AF and HRV checks show and keep what the watch reports. */
@RunWith(RobolectricTestRunner.class)
public class DebugMeasureTest {

    private SimWatch watch;

    @Before
    public void setUp() throws Exception {
        HealthTestSupport.resetStores();
        // Waits for the watch's startup, so the first click finds it connected.
        watch = HealthTestSupport.connectWatch();
    }

    @After
    public void tearDown() {
        // Removed after each test so the next install starts with a fresh watch.
        watch.remove();
    }

    @Test
    public void afCheckShowsTheWatchResultAfterAMinute() {
        DebugAFUI ui = Robolectric.setupActivity(DebugAFUI.class);
        ui.findViewById(R.id.measureBtn).performClick();
        assertTrue(watch.notifyAf(true));
        // 61 s moves past the one-minute run, after which the result is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("房颤:有", ((TextView) ui.findViewById(R.id.result)).getText().toString());
        // SpHelper keeps the AF result as the string true, not a boolean.
        assertEquals("true", SpHelper.getHelper().getAF());
    }

    @Test
    public void hrvCheckShowsAndKeepsTheWatchValues() {
        DebugHRVUI ui = Robolectric.setupActivity(DebugHRVUI.class);
        ui.findViewById(R.id.measureBtn).performClick();
        assertTrue(watch.notifyHrv(150, 45));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, ui.findViewById(R.id.result_layout).getVisibility());
        assertEquals("心率变异:90", ((TextView) ui.findViewById(R.id.result)).getText().toString());
        assertEquals("生理年龄:45Y", ((TextView) ui.findViewById(R.id.result2)).getText().toString());
        assertEquals("压力指数:3", ((TextView) ui.findViewById(R.id.result3)).getText().toString());
        // The three shown values are kept as one array, in screen order.
        assertArrayEquals(new String[]{"90", "45Y", "3"}, SpHelper.getHelper().getHRV());
        ui.findViewById(R.id.measureBtn).performClick();
    }

    @Test
    public void leavingDuringACheckStopsItsCountdownAndWaveform() throws Exception {
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(DebugAFUI.class).setup(), Robolectric.buildActivity(DebugHRVUI.class).setup());
        for (ActivityController<? extends Activity> screen : screens) {
            screen.get().findViewById(R.id.measureBtn).performClick();
            screen.get().findViewById(R.id.leftLayout).performClick();
            // Leaving and destroying both screens before any looper time passes; their countdowns
            // must not outlive them.
            screen.pause().stop().destroy();
        }
        // Ten seconds of looper time would move any progress bar still being counted down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (ActivityController<? extends Activity> screen : screens) {
            assertEquals(0, ((ProgressBar) screen.get().findViewById(R.id.pro)).getProgress());
        }
        // no timer is left posting waveform values
        Thread.sleep(500);
        // After half a second of real time nothing may be queued on the main looper, which a timer
        // still posting would break.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
