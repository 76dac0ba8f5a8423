/*
 * Drives the heart-rate and oxygen screen MeasureRSCUI under Robolectric, with samples notified by
 * a SimWatch and uploads landing in a StubServer account. A first click on the measure button
 * starts a run and a second click ends it and uploads. The history screen RSCHistory, opened from
 * the measure screen's started intent, then lists the stored record. The main looper is idled by
 * hand after each step, because the screens post their updates to it. Every test begins from the
 * stores that HealthTestSupport.resetStores empties, and the watch a test connects is removed
 * afterwards.
 */
package obronix.common.ylesmart.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.OxData;
import obronix.common.bledevice.bean.RateData;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.views.RateCircleView;

/** Heart rate and oxygen: measured from the watch, shown, stored, uploaded and listed in the history. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRSCUITest {

    /**
     * Kept in a field so that tearDown can remove whichever watch the test connected.
     */
    private SimWatch watch;

    @Before
    public void setUp() throws Exception {
        // Empties the local stores, so that the record counts and the hidden last-time label
        // depend only on what the current test stores.
        HealthTestSupport.resetStores();
    }

    @After
    public void tearDown() {
        // The average-rate test never connects a watch, so the field can still be null here.
        if (watch != null) {
            watch.remove();
        }
    }

    @Test
    public void measurementIsShownStoredUploadedAndListedWithItsOxygen() throws Exception {
        StubServer.Account account = HealthTestSupport.login();
        watch = HealthTestSupport.connectWatch();
        MeasureRSCUI ui = Robolectric.setupActivity(MeasureRSCUI.class);
        View button = ui.findViewById(R.id.measureBtn);

        // The first click starts measuring, and the two samples are then notified while the run is
        // active; each notify call returns true only if the watch delivered it.
        button.performClick();
        assertTrue(watch.notifyHeartRate(72, 98));
        assertTrue(watch.notifyHeartRate(76, 97));
        // Runs the screen's posted UI updates, so the layout and the rate text below reflect both
        // samples.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tvLayout).getVisibility());
        // The label shows the latest sample, 76, and not the first or an average.
        assertEquals("76", ((TextView) ui.findViewById(R.id.rate_tv)).getText().toString());

        // The second click ends the run and uploads it. The test waits until the account's rateOx
        // list fills, and the failure message of the contains check is the stored rate string
        // itself.
        button.performClick();
        HealthTestSupport.await(account.rateOx);
        assertEquals(1, account.rateOx.size());
        assertTrue(account.rateOx.get(0)[1], account.rateOx.get(0)[1].contains("72,76"));

        ui.findViewById(R.id.rightLayout).performClick();
        // The click only records an intent, so the history activity is built from that intent and
        // set up here.
        RSCHistory history = Robolectric.buildActivity(RSCHistory.class, shadowOf(ui).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = history.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        RateOxData row = (RateOxData) list.getAdapter().getItem(0);
        // Both samples are kept in order as comma-joined strings: rates 72,76 and oxygen 98,97.
        assertEquals("72,76", row.rateData.data);
        assertEquals("98,97", row.oxData.data);
        // the first record is shown in oxygen mode, as a tap on it shows it
        assertEquals(View.VISIBLE, history.findViewById(R.id.ref_ox_tv).getVisibility());
        // The average label is hidden while a record with oxygen is shown, the opposite of the
        // case in recordWithoutOxygenShowsTheAverageRate.
        assertEquals(View.GONE, history.findViewById(R.id.avgValue).getVisibility());
    }

    @Test
    public void leavingWithoutMeasuringStoresNoRecord() {
        watch = HealthTestSupport.connectWatch();
        // Leaves through the back layout without ever pressing the measure button.
        Robolectric.setupActivity(MeasureRSCUI.class).findViewById(R.id.leftLayout).performClick();

        MeasureRSCUI again = Robolectric.setupActivity(MeasureRSCUI.class);
        // A fresh screen shows no last-measure time, which shows that the earlier visit stored
        // nothing.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.lastTime).getVisibility());
    }

    @Test
    public void recordWithoutOxygenShowsTheAverageRate() {
        // An empty oxygen string stands for a record with no oxygen samples.
        HisDataHelper.getHelper().addRateOxData(new RateOxData(new RateData("70,75"), new OxData(""), "2024-05-01 08:00"));

        RSCHistory history = Robolectric.setupActivity(RSCHistory.class);
        shadowOf(Looper.getMainLooper()).idle();

        TextView avg = history.findViewById(R.id.avgValue);
        assertEquals(View.VISIBLE, avg.getVisibility());
        // The average of 70 and 75 is shown as 72, so the .5 of 72.5 is dropped rather than
        // rounded up.
        assertEquals("72", avg.getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.ref_ox_tv).getVisibility());
    }

    @Test
    public void leavingWhileMeasuringStopsTheRingsPulse() {
        HealthTestSupport.login();
        watch = HealthTestSupport.connectWatch();
        // Built through a controller so the test can later pause, stop and destroy the screen
        // while a measurement is still running.
        ActivityController<MeasureRSCUI> screen = Robolectric.buildActivity(MeasureRSCUI.class).setup();
        MeasureRSCUI ui = screen.get();
        RateCircleView ring = ui.findViewById(R.id.rateCircleView);
        ui.findViewById(R.id.measureBtn).performClick();
        ui.findViewById(R.id.leftLayout).performClick(); // back, without stopping
        screen.pause().stop().destroy();
        // Lets any work that was already pending settle before the ring's image is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads the ring's private bitmap field by reflection; the second read one second later
        // must return the same object, so the ring has stopped swapping its image.
        Object icon = ReflectionHelpers.getField(ring, "bitmap");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(icon, ReflectionHelpers.getField(ring, "bitmap"));
    }
}
