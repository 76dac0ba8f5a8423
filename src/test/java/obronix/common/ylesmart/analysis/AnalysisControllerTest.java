package obronix.common.ylesmart.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.analysis.views.PillarView;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.measure.HealthTestSupport;
import obronix.common.ylesmart.util.Common;

/** The sport chart: the week shows the stored days; the arrows page through the weeks. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisControllerTest {

    @Before
    public void setUp() throws Exception {
        HealthTestSupport.resetStores();
    }

    private static void store(long dateTime, int steps) {
        HealthData data = new HealthData();
        data.dateTime = dateTime;
        data.totalStep = steps;
        DataHelper.getHelper().addSyncData(data);
    }

    private static int[] bars(int n) {
        return Arrays.copyOf((int[]) ReflectionHelpers.getStaticField(PillarView.class, "yDatas"), n);
    }

    @Test
    public void weekChartShowsTheStoredDays() {
        long[] week = Common.getWeekdays(0);
        store(week[0] + 9 * 3600 * 1000L, 3000);
        store(week[3] + 9 * 3600 * 1000L, 8000);
        long[] lastWeek = Common.getWeekdays(-1);
        store(lastWeek[6] + 9 * 3600 * 1000L, 5000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisController.class).putExtra("yDataType", YDataType.Y_STEP);
        AnalysisController ui = Robolectric.buildActivity(AnalysisController.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView dateTime = ui.findViewById(R.id.dateTime);
        assertEquals(Common.YYYYMMDDSmp.format(week[0]) + "~" + Common.YYYYMMDDSmp.format(week[6]), dateTime.getText().toString());
        assertArrayEquals(new int[]{3000, 0, 0, 8000, 0, 0, 0}, bars(7));

        ((ViewGroup) dateTime.getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.YYYYMMDDSmp.format(lastWeek[0]) + "~" + Common.YYYYMMDDSmp.format(lastWeek[6]), dateTime.getText().toString());
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 5000}, bars(7));
    }
}
