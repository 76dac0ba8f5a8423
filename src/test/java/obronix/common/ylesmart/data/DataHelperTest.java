/*
 * Tests DataHelper directly against a fresh store. setUp takes the new singleton and registers a
 * DataCallback. That callback records the last chart array in result and the last average step
 * count in avgStep. The analysis methods report through it before they return, as the assertions
 * right after each call show. The account is switched by saving a UserInfo with another userId,
 * and every test checks that rows and statistics stay per account.
 */
package obronix.common.ylesmart.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.analysis.views.XDataType;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.measure.HealthTestSupport;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;
import obronix.common.ylesmart.util.Common;

/** The sport store as the pages and the analysis screen use it. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    private DataHelper dataHelper;
    private int[] result;
    /**
     * -1 marks that onAvgAnalysis has not been called.
     */
    private int avgStep = -1;

    @Before
    public void setUp() throws Exception {
        HealthTestSupport.resetStores();
        dataHelper = DataHelper.getHelper();
        dataHelper.registerDataCallback(new DataCallback() {
            @Override
            public void onDataAnalysis(int[] r, XDataType xDataType, YDataType yDataType) {
                result = r;
            }

            @Override
            public void onAvgAnalysis(int step, int time, int dis, int cal) {
                avgStep = step;
            }
        });
    }

    private static HealthData day(long dateTime, int steps) {
        HealthData data = new HealthData();
        data.dateTime = dateTime;
        data.totalStep = steps;
        return data;
    }

    private static long noon(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are zero-based, hence month - 1; clear() first zeroes seconds and
        // milliseconds, so the result is exactly 12:00 of that day.
        calendar.set(year, month - 1, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void daySportRowIsUpdatedAndReadByTheWeekAnalysis() {
        long[] lastWeek = Common.getWeekdays(-1);
        long wednesday = lastWeek[2] + 10 * 3600 * 1000L;
        dataHelper.addSyncData(day(wednesday, 3000));
        // The same day synced twice keeps the later total: 7000 replaces 3000 instead of adding to
        // it.
        dataHelper.addSyncData(day(wednesday + 3600 * 1000L, 7000));

        dataHelper.analysisWeekData(lastWeek, YDataType.Y_STEP);

        assertArrayEquals(new int[]{0, 0, 7000, 0, 0, 0, 0}, result);
        // The average is over all seven days, empty ones included: 7000 / 7 = 1000.
        assertEquals(1000, avgStep);
    }

    @Test
    public void anotherAccountsUpdateLeavesThisAccountsDay() {
        long now = System.currentTimeMillis();
        user("a");
        // Account b updates the same day twice; account a's row must keep its 100 steps.
        dataHelper.addDataOrUpdate(day(now, 100), now);
        user("b");
        dataHelper.addDataOrUpdate(day(now, 200), now);
        dataHelper.addDataOrUpdate(day(now, 300), now);
        user("a");
        assertEquals(100, dataHelper.queryLocalAllAportData(0, 0).get(0).totalStep);
    }

    @Test
    public void statisticsCountOnlyThisAccountsDays() {
        long[] lastWeek = Common.getWeekdays(-1);
        long monday = lastWeek[0] + 10 * 3600 * 1000L;
        user("a");
        dataHelper.addSyncData(day(monday, 700));
        user("b");
        dataHelper.addSyncData(day(monday, 7000));
        user("a");

        dataHelper.analysisWeekData(lastWeek, YDataType.Y_STEP);
        assertEquals(700, result[0]);
        // Only account a's 700 counts: 700 / 7 = 100, and b's 7000 on the same Monday is left out.
        assertEquals(100, avgStep);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monday);
        dataHelper.analysisMonthData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, YDataType.Y_STEP);
        // The month array is indexed by day of month minus one.
        assertEquals(700, result[calendar.get(Calendar.DAY_OF_MONTH) - 1]);
        assertEquals(23, avgStep);
    }

    private static void user(String userId) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        SharePreferenceUserInfo.saveShareMember(App.getApp(), user);
    }

    @Test
    public void quarterBucketsCountEveryDayOfTheMonth() {
        dataHelper.addSyncData(day(noon(2024, 1, 7), 1));
        dataHelper.addSyncData(day(noon(2024, 1, 15), 10));
        dataHelper.addSyncData(day(noon(2024, 1, 23), 100));
        dataHelper.addSyncData(day(noon(2024, 1, 31), 1000));
        dataHelper.addSyncData(day(noon(2024, 2, 1), 2));
        dataHelper.addSyncData(day(noon(2024, 3, 31), 5));

        dataHelper.analysis3MonthData(2024, 1, YDataType.Y_STEP);

        // Each month gives four buckets. January 7, 15, 23 and 31 land in buckets 0 to 3, so the
        // 31st counts. February 1 opens bucket 4, and March 31 ends in bucket 11.
        assertArrayEquals(new int[]{1, 10, 100, 1000, 2, 0, 0, 0, 0, 0, 0, 5}, result);
    }
}
