/*
 * Runs MeasureBloodUI against a connected simulated watch and a logged-in StubServer account, with
 * the stores reset. A good reading of 145/92 is shown with the cursor on band 2 of five and the
 * start label back. It is still shown after 80 s, is uploaded once and listed on BloodHistory. A
 * failed reading shows a toast and also restores the start label.
 */
package obronix.common.ylesmart.measure;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.StubServer;

/** Blood pressure: measured from the watch, shown with the cursor on its band, stored, uploaded and listed. */
@RunWith(RobolectricTestRunner.class)
public class MeasureBloodUITest {

    private SimWatch watch;
    private StubServer.Account account;

    @Before
    public void setUp() throws Exception {
        HealthTestSupport.resetStores();
        account = HealthTestSupport.login();
        watch = HealthTestSupport.connectWatch();
    }

    @After
    public void tearDown() {
        watch.remove();
    }

    /**
     * Cursor ids are taken as consecutive from cursor1; only the band's cursor is VISIBLE and the
     * other four must be INVISIBLE, not GONE.
     */
    private static void assertCursorOn(android.app.Activity ui, int band) {
        for (int i = 0; i < 5; i++) {
            assertEquals("cursor " + i, i == band ? View.VISIBLE : View.INVISIBLE, ui.findViewById(R.id.cursor1 + i).getVisibility());
        }
    }

    @Test
    public void measurementIsShownOnItsBandStoredUploadedAndListed() throws Exception {
        MeasureBloodUI ui = Robolectric.setupActivity(MeasureBloodUI.class);
        TextView button = ui.findViewById(R.id.measureBtn);
        button.performClick();
        // True means the notification reached the app.
        assertTrue(watch.notifyBlood(145, 92));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ui.getString(R.string.measure_blood_high_format, "145"), ((TextView) ui.findViewById(R.id.blood1)).getText().toString());
        assertEquals(ui.getString(R.string.measure_blood_low_format, "92"), ((TextView) ui.findViewById(R.id.blood2)).getText().toString());
        // 145/92 is expected on band index 2, the third of the five.
        assertCursorOn(ui, 2);
        assertEquals(ui.getString(R.string.measure_blood_start), button.getText().toString());
        // After 80 s of looper time the reading must still be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(ui.getString(R.string.measure_blood_high_format, "145"), ((TextView) ui.findViewById(R.id.blood1)).getText().toString());
        // The upload runs on its own thread, so the test waits in real time before counting it.
        HealthTestSupport.await(account.blood);
        assertEquals(1, account.blood.size());

        ui.findViewById(R.id.rightLayout).performClick();
        // The history screen is built from the intent the measure screen started, so it opens as
        // the app would open it.
        BloodHistory history = Robolectric.buildActivity(BloodHistory.class, shadowOf(ui).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One stored reading gives one row, and the history screen shows it with the same text and
        // band.
        assertEquals(1, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(ui.getString(R.string.measure_blood_high_format, "145"), ((TextView) history.findViewById(R.id.blood1)).getText().toString());
        assertCursorOn(history, 2);
    }

    @Test
    public void failedMeasurementIsReportedAndEndsTheRun() {
        MeasureBloodUI ui = Robolectric.setupActivity(MeasureBloodUI.class);
        TextView button = ui.findViewById(R.id.measureBtn);
        button.performClick();
        // Values the screen treats as a failed measurement, as the toast assertion shows.
        assertTrue(watch.notifyBlood(0xFF, 0xFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ui.getString(R.string.measure_blood_failure), ShadowToast.getTextOfLatestToast());
        // A failed run ends the measurement, so the button reads start again.
        assertEquals(ui.getString(R.string.measure_blood_start), button.getText().toString());
    }
}
