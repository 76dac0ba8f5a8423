/*
 * Checks HisDataHelper's blood and rate/oxygen history against a freshly reset store. Each test
 * adds three records, two of which share a date string. It then lists them through the
 * DataCallback given to queryBlood or queryRateOx, and reads the getters for the newest record.
 * The assertions show that a second record on a date already stored is dropped while the first one
 * stays, and that lists come newest first.
 */
package obronix.common.ylesmart.data;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import obronix.common.bledevice.bean.BloodData;
import obronix.common.bledevice.bean.OxData;
import obronix.common.bledevice.bean.RateData;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.measure.HealthTestSupport;

/** Blood and heart-rate/oxygen history as the measure screens and the syncs store and list it. */
@RunWith(RobolectricTestRunner.class)
public class HisDataHelperTest {

    private HisDataHelper his;

    @Before
    public void setUp() throws Exception {
        HealthTestSupport.resetStores();
        his = HisDataHelper.getHelper();
    }

    @Test
    public void bloodIsStoredOncePerDateAndListedNewestFirst() {
        his.addBloodData(new BloodData("120", "80", "2024-03-01 08:00"), true);
        // Same date as the first record; with its flag false it is not stored, and the list keeps
        // 120/80.
        his.addBloodData(new BloodData("150", "95", "2024-03-01 08:00"), false);
        his.addBloodData(new BloodData("130", "85", "2024-03-02 09:30"), true);

        final ArrayList<BloodData> list = new ArrayList<>();
        his.queryBlood(new HisDataHelper.DataCallback<BloodData>() {
            @Override
            public void onDateQuery(ArrayList<BloodData> data) {
                // The callback copies the rows out; the assertions right after the call expect
                // them delivered before queryBlood returns.
                list.addAll(data);
            }
        });

        assertEquals(2, list.size());
        assertEquals("2024-03-02 09:30", list.get(0).date);
        // The first constructor value is read back as diastole and the second as shrink.
        assertEquals("120", list.get(1).diastole);
        assertEquals("80", list.get(1).shrink);
        assertEquals("2024-03-02 09:30", his.getLastTimeForBlood());
        // The first element of getLastTimeBlood is the newest record's first value, 130.
        assertEquals("130", his.getLastTimeBlood()[0]);
    }

    @Test
    public void rateOxIsStoredOncePerDateAndListedNewestFirst() {
        his.addRateOxData(new RateOxData(new RateData("70,72"), new OxData("98,97"), "2024-03-01 08:00"));
        // A second record for 2024-03-01 08:00 is dropped, so its 99/90 never appears.
        his.addRateOxData(new RateOxData(new RateData("99"), new OxData("90"), "2024-03-01 08:00"));
        his.addRateOxData(new RateOxData(new RateData("80"), new OxData("96"), "2024-03-03 07:00"));

        final ArrayList<RateOxData> list = new ArrayList<>();
        his.queryRateOx(new HisDataHelper.DataCallback<RateOxData>() {
            @Override
            public void onDateQuery(ArrayList<RateOxData> data) {
                list.addAll(data);
            }
        });

        assertEquals(2, list.size());
        assertEquals("80", list.get(0).rateData.data);
        // The older record keeps its whole comma-joined series, 70,72 and 98,97.
        assertEquals("70,72", list.get(1).rateData.data);
        assertEquals("98,97", list.get(1).oxData.data);
        assertEquals("80", his.getLastTimeRate());
        assertEquals("2024-03-03 07:00", his.getLastTimeForRate());
    }
}
