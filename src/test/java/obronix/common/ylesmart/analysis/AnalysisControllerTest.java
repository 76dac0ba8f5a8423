/*
 * Drives the analysis screen through Robolectric against a freshly reset sport store. Day rows go
 * in through DataHelper.addSyncData, and the charted values come back from PillarView's static
 * yDatas array. Each test builds the activity with a yDataType extra and idles the main looper so
 * posted chart updates land. It then asserts on the dateTime label and the first seven bars.
 * Paging taps the first child of the label's parent, which the assertions show steps back one
 * week, and the second test checks that destroying the screen clears DataHelper's dataCallback
 * field.
 */
package obronix.common.ylesmart.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.analysis.views.PillarView;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.measure.HealthTestSupport;
import obronix.common.ylesmart.util.Common;

/** The sport chart: the week shows the stored days; the arrows page through the weeks; a tapped metric stays charted; the closed screen is let go. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisControllerTest {

    @Before
    public void setUp() throws Exception {
        // Replaces the SQLer, DataHelper and HisDataHelper singletons, so rows stored by an
        // earlier test cannot show up in this week's bars.
        HealthTestSupport.resetStores();
    }

    /**
     * Only the date and step total are set; every other HealthData field keeps its default, so
     * other metrics chart as zero.
     */
    private static void store(long dateTime, int steps) {
        HealthData data = new HealthData();
        data.dateTime = dateTime;
        data.totalStep = steps;
        DataHelper.getHelper().addSyncData(data);
    }

    private static int[] bars(int n) {
        // yDatas is private static state read by reflection; Arrays.copyOf trims a longer array or
        // zero-pads a shorter one to n, so the comparison is always over exactly seven values.
        return Arrays.copyOf((int[]) ReflectionHelpers.getStaticField(PillarView.class, "yDatas"), n);
    }

    @Test
    public void weekChartShowsTheStoredDays() {
        long[] week = Common.getWeekdays(0);
        // 9 * 3600 * 1000L is 32 400 000 ms past the value getWeekdays gives for that day; the
        // assertions expect the row to land on that day's bar.
        store(week[0] + 9 * 3600 * 1000L, 3000);
        store(week[3] + 9 * 3600 * 1000L, 8000);
        long[] lastWeek = Common.getWeekdays(-1);
        // A row in the previous week must not appear in this week's bars; it becomes bar 6 once
        // the chart pages back.
        store(lastWeek[6] + 9 * 3600 * 1000L, 5000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisController.class).putExtra("yDataType", YDataType.Y_STEP);
        AnalysisController ui = Robolectric.buildActivity(AnalysisController.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView dateTime = ui.findViewById(R.id.dateTime);
        assertEquals(Common.YYYYMMDDSmp.format(week[0]) + "~" + Common.YYYYMMDDSmp.format(week[6]), dateTime.getText().toString());
        // Monday's 3000 is bar 0 and the fourth day's 8000 is bar 3; days with no row chart as 0.
        assertArrayEquals(new int[]{3000, 0, 0, 8000, 0, 0, 0}, bars(7));

        ((ViewGroup) dateTime.getParent()).getChildAt(0).performClick();
        // Paging reloads from the store, so the looper must run again before the label and bars
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.YYYYMMDDSmp.format(lastWeek[0]) + "~" + Common.YYYYMMDDSmp.format(lastWeek[6]), dateTime.getText().toString());
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 5000}, bars(7));
    }

    @Test
    public void tappedMetricStaysChartedWhenPagingAndTheClosedScreenIsLetGo() {
        long[] week = Common.getWeekdays(0), lastWeek = Common.getWeekdays(-1);
        HealthData data = new HealthData();
        data.dateTime = week[1] + 9 * 3600 * 1000L;
        data.totalStep = 3000;
        data.sportTime = 40;
        // The same HealthData object is changed and stored again for the previous week; the later
        // assertions expect each day to keep its own values.
        DataHelper.getHelper().addSyncData(data);
        data.dateTime = lastWeek[2] + 9 * 3600 * 1000L;
        data.totalStep = 5000;
        data.sportTime = 25;
        DataHelper.getHelper().addSyncData(data);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisController.class).putExtra("yDataType", YDataType.Y_STEP);
        ActivityController<AnalysisController> screen = Robolectric.buildActivity(AnalysisController.class, intent).setup();
        AnalysisController ui = screen.get();
        ((ViewGroup) ui.findViewById(R.id.avg_time).getParent()).performClick(); // the run-time box
        // After the run-time box is tapped, the bars carry sportTime rather than steps: 40 on day
        // 1, although the intent asked for Y_STEP.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{0, 40, 0, 0, 0, 0, 0}, bars(7));

        ((ViewGroup) ui.findViewById(R.id.dateTime).getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Paging back keeps the tapped metric, so last week's day 2 shows its 25 minutes, not its
        // 5000 steps.
        assertArrayEquals(new int[]{0, 0, 25, 0, 0, 0, 0}, bars(7));
        // Pausing and resuming must not fall back to the intent's Y_STEP; the bars stay on sport
        // time.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{0, 0, 25, 0, 0, 0, 0}, bars(7));

        screen.pause().stop().destroy();
        // After destroy the DataHelper singleton must hold no callback, read here by reflection,
        // so the closed screen is no longer reachable from the store.
        assertNull(ReflectionHelpers.getField(DataHelper.getHelper(), "dataCallback"));
    }
}
