/*
 * Checks that records uploaded through NetUtil come back into the local stores through the history
 * syncs of SyncBloodService, SyncRateOxService, SyncSportService and SyncDataService. Before each
 * test a fresh StubServer account is saved as both login and user, so the uploads and the syncs
 * use the same account. Records lie one day and up to 100 days back, so a sync must page past its
 * first page to reach them. Each sync runs asynchronously, so the checks poll the stores through
 * eventually until they hold the expected rows or time runs out.
 */
package obronix.common.ylesmart.service;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.common.bledevice.bean.BloodData;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.measure.HealthTestSupport;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.net.NetUtilTest;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

/** What the app uploads comes back through the three history syncs into the local store, page by page. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Fixed once per test, so the upload times and the formatted times expected in the stores
     * match.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Uses the default time zone and minute precision, the same form as the stored record dates
     * the assertions compare with.
     */
    private final SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Before
    public void logIn() throws Exception {
        // Clears the local stores, so any row found must have come from this test's sync.
        HealthTestSupport.resetStores();
        StubServer server = StubServer.start();
        server.clear();
        StubServer.Account account = server.addAccount("86", "13900000001", "pw");
        SharePreferenceLogin.saveShareMember(App.getApp(), new LoginInfo(account.mobile, account.pwd));
        UserInfo user = new UserInfo();
        user.userId = account.userId;
        // The saved user carries the account's id, so that syncs ask for this account's records.
        SharePreferenceUserInfo.saveShareMember(App.getApp(), user);
    }

    @Test
    public void bloodComesBack() throws Exception {
        // Each upload is awaited through answer, so the server holds both records before the sync
        // begins.
        NetUtilTest.answer(cb -> NetUtil.uploadBloodData("131", "87", now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadBloodData("118", "76", now - 100 * DAY, cb));
        // Starts the blood sync's paging from now; the service is a shared singleton, so its start
        // time could otherwise be left from an earlier test.
        SyncBloodService.getService().dateTime = now;
        SyncBloodService.getService().getData();

        assertTrue(eventually(() -> {
            List<String> rows = new ArrayList<>();
            HisDataHelper.getHelper().queryBlood(data -> {
                for (BloodData b : data) rows.add(b.date + " " + b.diastole + "/" + b.shrink);
            });
            // Rows are built as date then diastole/shrink, so 131/87 shows that the first upload
            // argument came back as the diastole.
            return rows.contains(minute.format(now - DAY) + " 131/87") && rows.contains(minute.format(now - 100 * DAY) + " 118/76");
        }));
    }

    @Test
    public void heartRateAndOxygenComeBack() throws Exception {
        NetUtilTest.answer(cb -> NetUtil.uploadRateValue("71,75,79", "97,98", now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadRateValue("66,64", "", now - 100 * DAY, cb));
        SyncRateOxService.getService().dateTime = now;
        SyncRateOxService.getService().getData();

        assertTrue(eventually(() -> {
            List<String> rows = new ArrayList<>();
            HisDataHelper.getHelper().queryRateOx(data -> {
                for (RateOxData r : data) rows.add(r.date + " " + r.rateData.data + "|" + r.oxData.data);
            });
            // The 100-day-old record had an empty oxygen string, so its row ends right after the
            // bar.
            return rows.contains(minute.format(now - DAY) + " 71,75,79|97,98") && rows.contains(minute.format(now - 100 * DAY) + " 66,64|");
        }));
    }

    @Test
    public void sportComesBack() throws Exception {
        NetUtilTest.answer(cb -> NetUtil.uploadSportData(day(4321, 55), now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadSportData(day(1234, 22), now - 40 * DAY, cb));
        SyncSportService.getService().dateTime = now;
        SyncSportService.getService().getData();

        // Sport records are checked through the daily total that DataHelper computes for each day.
        assertTrue(eventually(() -> sportTime(now - DAY) == 55 && sportTime(now - 40 * DAY) == 22));
    }

    @Test
    public void aLaterSyncStartsAgainFromNow() throws Exception {
        NetUtilTest.answer(cb -> NetUtil.uploadSportData(day(1234, 22), now - 40 * DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadRateValue("66,64", "", now - 100 * DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadBloodData("118", "76", now - 100 * DAY, cb));
        // No start time is set here; each service runs its first sync from its own state.
        SyncSportService.getService().getData();
        SyncRateOxService.getService().getData();
        SyncBloodService.getService().getData();
        assertTrue(eventually(() -> sportTime(now - 40 * DAY) == 22
                && rateOx().contains(minute.format(now - 100 * DAY) + " 66,64|") && blood().contains(minute.format(now - 100 * DAY) + " 118/76")));

        // Newer records are uploaded only after the first sync has reached the old ones. The
        // second round must still find them, so a later sync starts from now again and does not
        // resume where the first one stopped.
        NetUtilTest.answer(cb -> NetUtil.uploadSportData(day(4321, 55), now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadRateValue("71,75,79", "97,98", now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadBloodData("131", "87", now - DAY, cb));
        SyncSportService.getService().getData();
        SyncRateOxService.getService().getData();
        SyncBloodService.getService().getData();
        assertTrue(eventually(() -> sportTime(now - DAY) == 55
                && rateOx().contains(minute.format(now - DAY) + " 71,75,79|97,98") && blood().contains(minute.format(now - DAY) + " 131/87")));
    }

    @Test
    public void theDataServiceFetchesHeartRateAndBlood() throws Exception {
        NetUtilTest.answer(cb -> NetUtil.uploadRateValue("71,75,79", "97,98", now - DAY, cb));
        NetUtilTest.answer(cb -> NetUtil.uploadBloodData("131", "87", now - DAY, cb));
        // SyncDataService fetches heart rate and blood through its own calls, and its rows must
        // reach the same stores the other services fill.
        SyncDataService.getService().getRateData();
        SyncDataService.getService().getBloodData();

        assertTrue(eventually(() -> rateOx().contains(minute.format(now - DAY) + " 71,75,79|97,98")
                && blood().contains(minute.format(now - DAY) + " 131/87")));
    }

    private static List<String> rateOx() {
        List<String> rows = new ArrayList<>();
        HisDataHelper.getHelper().queryRateOx(data -> {
            for (RateOxData r : data) rows.add(r.date + " " + r.rateData.data + "|" + r.oxData.data);
        });
        return rows;
    }

    private static List<String> blood() {
        List<String> rows = new ArrayList<>();
        HisDataHelper.getHelper().queryBlood(data -> {
            for (BloodData b : data) rows.add(b.date + " " + b.diastole + "/" + b.shrink);
        });
        return rows;
    }

    private static HealthData day(int steps, int sportTime) {
        HealthData data = new HealthData();
        data.totalStep = steps;
        data.sportTime = sportTime;
        return data;
    }

    private static int sportTime(long day) {
        int[] time = new int[1];
        // Keeps only the total passed to the callback; the one-element array lets the lambda write
        // the result, and the method returns 0 if the callback never runs.
        DataHelper.getHelper().analysisTime(day, (total, deep, light, rest) -> time[0] = total);
        return time[0];
    }

    private static boolean eventually(Callable<Boolean> check) throws Exception {
        // Checks up to 200 times with 50 ms sleeps, about 10 seconds in all, then checks once more
        // and returns that final result.
        for (int i = 0; i < 200 && !check.call(); i++) Thread.sleep(50);
        return check.call();
    }
}
