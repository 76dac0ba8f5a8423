/*
 * Checks the sleep screen MeasureSleepUI in two ways. The first test stores a day's sleep through
 * DataHelper and steps back to it with the left arrow. The second test has a SimWatch feed today's
 * values while the screen is resumed and paused. It expects the sport and rest labels to update
 * only while the screen is resumed. It also expects the screen's sync callback to be gone from
 * BleManager once the screen is destroyed.
 */
package obronix.common.ylesmart.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.SimWatch;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.util.Common;

/** The sleep screen shows the stored sleep of the day picked with the arrows. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSleepUITest {

    @Before
    public void setUp() throws Exception {
        // Clears stored data, so that today has no sleep and the first label shows zero time.
        HealthTestSupport.resetStores();
    }

    @Test
    public void previousDayShowsItsStoredSleep() {
        HealthData yesterday = new HealthData();
        // Exactly 24 hours before now, so one press of the left arrow lands on this record's day.
        yesterday.dateTime = System.currentTimeMillis() - 24 * 3600 * 1000L;
        yesterday.deepSleepTime = 200;
        yesterday.lightSleepTime = 150;
        DataHelper.getHelper().addSyncData(yesterday);
        MeasureSleepUI ui = Robolectric.setupActivity(MeasureSleepUI.class);
        TextView deep = ui.findViewById(R.id.deepSleep);
        // Nothing is stored for today, so before any arrow press the deep-sleep label shows the
        // formatted zero time.
        assertEquals(ui.getString(R.string.deep_sleep_format, Common.getTime(0)), deep.getText().toString());

        ui.findViewById(R.id.left_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The date label follows the picked day in month-day form, and the deep and light labels
        // then show the stored 200 and 150 through Common.getTime.
        assertEquals(Common.mmddSmp.format(yesterday.dateTime), ((TextView) ui.findViewById(R.id.dateTime)).getText().toString());
        assertEquals(ui.getString(R.string.deep_sleep_format, Common.getTime(200)), deep.getText().toString());
        assertEquals(ui.getString(R.string.light_sleep_format, Common.getTime(150)), ((TextView) ui.findViewById(R.id.lightSleep)).getText().toString());
    }

    private static String liveTimes(MeasureSleepUI ui) {
        // Joins the sport and rest texts with a bar, so one string comparison covers both labels.
        return ((TextView) ui.findViewById(R.id.sport)).getText() + "|" + ((TextView) ui.findViewById(R.id.rest)).getText();
    }

    @Test
    public void pausedScreenStopsReadingTheWatchAndLetsGoOfItWhenClosed() {
        SimWatch watch = HealthTestSupport.connectWatch();
        try {
            // Seeds today's values on the watch before the screen starts reading them.
            watch.setToday(0, 0, 0, 30, 0, 0, 40);
            ActivityController<MeasureSleepUI> controller = Robolectric.buildActivity(MeasureSleepUI.class).setup();
            MeasureSleepUI ui = controller.get();
            // 200 ms of looper time is enough for the screen's first read to reach the labels.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String shown = liveTimes(ui);

            controller.pause();
            watch.setToday(0, 0, 0, 50, 0, 0, 60);
            // The watch's values change while the screen is paused; after a full second of looper
            // time the labels must still show the old text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, liveTimes(ui));
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // After resume, the new values must reach the labels within 200 ms.
            assertNotEquals(shown, liveTimes(ui));

            controller.pause().stop().destroy();
            // Reads BleManager's private dataSyncCallbacks set by reflection; the destroyed
            // screen's callback must no longer be in it.
            Set<?> callbacks = ReflectionHelpers.getField(BleManager.getBleManager(), "dataSyncCallbacks");
            assertFalse(callbacks.contains(ui.sportDataSyncCallback));
        } finally {
            // Removes the watch even when an assertion fails, so later tests start without it.
            watch.remove();
        }
    }
}
