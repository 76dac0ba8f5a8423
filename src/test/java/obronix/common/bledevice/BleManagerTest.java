/*
 * Drives BleManager, BleScanService, an AbsManger subclass and BleManagerbak against the SimWatch
 * installed before each test and detached after it, under Robolectric. Work that depends on time
 * is advanced with idle on the paused main looper, while work on other threads is awaited with
 * latches or real sleeps. Every notification reaches the shared callback, which records each
 * payload in notified so tests can check bytes by index. The tests cover scanning, the start-up
 * sequence after connecting, reconnection, failed connects, measurement notifications, chunked
 * message pushes cut off by drops, and the find-phone ring.
 */
package obronix.common.bledevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.sytero.blemanager.AbsManger;
import com.sytero.blemanager.BleConnState;
import com.sytero.blemanager.BleDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obronix.common.base.IndexController;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.ble.helper.DataNotifyCallback;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest implements BLEConfig {

    private final BleManager bleManager = BleManager.getBleManager();
    private SimWatch watch;
    /**
     * Filled by callback. JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<byte[]> notified = new ArrayList<>();
    private final DataNotifyCallback callback = new DataNotifyCallback() {
        @Override
        public void onDataNotify(byte[] data) {
            notified.add(data);
        }
    };

    @Before
    public void setUp() {
        watch = SimWatch.install();
    }

    @After
    public void tearDown() {
        // Detaching after every test keeps one test's watch state out of the next.
        watch.detach();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task whose time falls within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanningListsTheWatch() {
        final List<BleDevice> found = new ArrayList<>();
        bleManager.startScan(new BleManager.ScanListener() {
            @Override
            public void onScan(BleDevice device) {
                found.add(device);
            }
        });
        // One second of looper time lets scan results arrive.
        idle(1000);
        bleManager.stopScan();
        assertEquals(SimWatch.MAC, found.get(0).getMac());
        // The parsed advertising data is compared under its FF key as a hex string.
        assertEquals("01000102", found.get(0).getAdvData().get("FF"));
    }

    @Test
    public void savedWatchIsFoundAndStartUpSequenceRuns() {
        // The start-up sequence must read these values back: the firmware text "15" becomes
        // version 15, and yesterday's totals end up in the local store.
        watch.battery = 57;
        watch.firmware = "15";
        watch.setYesterday(4321, 2900, 180, 47);
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("Watch", SimWatch.MAC));
        BleScanService.connFlag = true;
        Robolectric.buildService(BleScanService.class).create().startCommand(0, 1);
        idle(1000);
        assertTrue(watch.awaitStartup());

        assertEquals(57, App.battery);
        assertEquals(15, App.devceLocalFirmware.version);
        assertTrue(App.funtionType.hrv && App.funtionType.pushMsg);
        byte[] clock = watch.value(UUID_sync_time);
        // The written time carries the year in bytes 0 and 1, low byte first. The & 0xff turns
        // each signed byte into 0 to 255, so bytes 0x10 and 0x05 give 5*256+16 = 1296.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), (clock[1] & 0xff) * 256 + (clock[0] & 0xff));
        // The user record written to the watch must equal the stored sport target's loadData
        // bytes.
        assertArrayEquals(SharePreferenceSportTarget.readShareMember(App.getApp()).loadData(), watch.value(UUID_user));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        List<HealthData> rows = DataHelper.getHelper().queryLocalAllAportData(yesterday.getTimeInMillis(), yesterday.getTimeInMillis());
        // The 4321 steps set on the watch for yesterday must now be in the local store.
        assertEquals(4321, rows.get(0).totalStep);
    }

    @Test
    public void scanServiceStartedAgainAfterTheWatchWasForgottenKeepsRunning() {
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("Other", "AA:BB:CC:DD:EE:FF"));
        // The saved MAC differs from the watch's, so the service keeps scanning without
        // connecting.
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class).create().startCommand(0, 1);
        idle(1000); // scanning: the watch in range is not the saved one
        SharePreferenceDevice.clearAll(App.getApp());
        // A second start on the already created service, as a repeated startService delivers it
        // with a new start id.
        service.startCommand(0, 2);
        idle(1000); // the scan still lists the watch
        bleManager.stopScan();
        // With no saved watch, the scan still finds the watch, but nothing connects.
        assertFalse(bleManager.isConn());
    }

    @Test
    public void aConnectionManagerConnectsAgainAfterADrop() throws Exception {
        // An array, so the anonymous manager reads whichever latch is current after the swap
        // below.
        final CountDownLatch[] loaded = {new CountDownLatch(1)};
        AbsManger manager = new AbsManger(SimWatch.MAC, App.getApp()) {
            @Override
            protected void onLoadCharas(BluetoothGatt gatt) {
                loaded[0].countDown();
            }

            @Override
            protected void connResult(BleConnState val) {
            }
        };
        manager.connect();
        // onLoadCharas counts down once the services are loaded; the wait lasts at most 5 s of
        // real time.
        assertTrue(loaded[0].await(5, TimeUnit.SECONDS));
        watch.dropConnection();
        loaded[0] = new CountDownLatch(1);
        // A second connect on the same manager after the drop must load the characteristics again.
        manager.connect();
        assertTrue(loaded[0].await(5, TimeUnit.SECONDS));
        manager.disConnect();
    }

    @Test
    public void aFailedConnectClosesItsClient() {
        // Every connection attempt reports status 133 and the disconnected state at once, inside
        // the connect call.
        shadowOf(watch.device).setGattConnectionInterceptor(gatt ->
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
        bleManager.connDevice(SimWatch.MAC, App.getApp());
        List<BluetoothGatt> clients = shadowOf(watch.device).getBluetoothGatts();
        // The newest client is the one this connect made, and it must be closed rather than left
        // open.
        assertTrue(shadowOf(clients.get(clients.size() - 1)).isClosed());
        assertFalse(bleManager.isConn());
    }

    @Test
    public void heartRateNotificationReachesTheCallback() {
        assertTrue(watch.attach());
        bleManager.enableMeasureHr(true, callback);
        assertTrue(watch.notifyHeartRate(72, 98));
        // The two values sent come back at bytes 16 and 17 of the first payload.
        assertEquals(72, notified.get(0)[16]);
        assertEquals(98, notified.get(0)[17]);
    }

    @Test
    public void hrvAndAfNotificationsReachTheCallback() {
        assertTrue(watch.attach());
        bleManager.enableMeasureHrv(true, callback);
        assertTrue(watch.notifyHrv(30, 45));
        // HRV is turned off with a null callback before AF starts. Exactly two payloads then show
        // that the HRV and AF notifications each arrived once.
        bleManager.enableMeasureHrv(false, null);
        bleManager.enableMeasureAF(true, callback);
        assertTrue(watch.notifyAf(true));
        assertEquals(2, notified.size());
        // Byte 2 carries 45 for the HRV payload and 1 for AF set to true.
        assertEquals(45, notified.get(0)[2]);
        assertEquals(1, notified.get(1)[2]);
    }

    @Test
    public void longMessageIsPushedInChunksEachAfterThePreviousIsConfirmed() throws Exception {
        assertTrue(watch.attach());
        String text = "Alice:see you at the station at half past eight";
        ArrayList<byte[]> chunks = PushMsg.getInstance().packData(PushMsg.ID_WX, text);
        // This text packs into three chunks.
        assertEquals(3, chunks.size());
        // Held writes are confirmed only by confirmWrite, so each round shows whether the next
        // chunk waits for the previous one.
        watch.holdWrites(true);
        bleManager.pushMessage(chunks);
        idle(1500);
        for (int i = 1; i <= 3; i++) {
            idle(1000);
            // After each second exactly i chunks have been written, so another chunk follows only
            // after each confirmation.
            assertEquals(i, watch.written(UUID_msg_push).size());
            assertTrue(watch.confirmWrite());
            idle(100);
        }
        assertEquals("2:" + text, watch.messages().get(0));
        // Step reads are switched back on once the push has ended.
        assertTrue(IndexController.canReadStep);
    }

    @Test
    public void aPushCutOffByADropEndsAndLaterPushesGoThrough() throws Exception {
        assertTrue(watch.attach());
        watch.holdWrites(true);
        bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Alice:hi"));
        idle(1500); // the chunk is out, its confirmation held
        // Dropping with a confirmation pending must end the push and turn step reads back on.
        watch.dropConnection();
        assertTrue(IndexController.canReadStep);
        watch.holdWrites(false);
        assertTrue(watch.attach());
        bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Bob:hi"));
        watch.dropConnection(); // before the first chunk goes out
        idle(1500);
        assertTrue(IndexController.canReadStep);
        assertTrue(watch.attach());
        bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Carol:hi"));
        idle(1600);
        // Alice's chunk was written before her drop, so it counts. Bob's never went out, and
        // Carol's goes through.
        assertEquals(Arrays.asList("2:Alice:hi", "2:Carol:hi"), watch.messages());
    }

    /** The older manager runs its start-up on a thread of its own: wait for it in real time. */
    private boolean bakStartUp() throws InterruptedException {
        // Up to 30 tries 100 ms apart, about 3 s in all, then a final check gives the result.
        for (int i = 0; i < 30 && !watch.awaitStartup(); i++) Thread.sleep(100);
        return watch.awaitStartup();
    }

    @Test
    public void theOlderManagerRunsItsStartUpHandsOnHrvAndAfAndEndsAPushCutOffByADrop() throws Exception {
        BleManagerbak bak = BleManagerbak.getBleManager();
        // Disconnecting with nothing connected must not throw.
        bak.disConn(); // nothing connected yet
        bak.connDevice(SimWatch.MAC, App.getApp());
        assertTrue(bakStartUp());
        bak.enableMeasureHrv(true, callback);
        assertTrue(watch.notifyHrv(30, 45));
        bak.enableMeasureAF(true, callback);
        assertTrue(watch.notifyAf(true));
        assertEquals(2, notified.size());

        watch.holdWrites(true);
        bak.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Alice:hi"));
        idle(1000); // the chunk is out, its confirmation held
        watch.dropConnection();
        assertTrue(IndexController.canReadStep);
        watch.holdWrites(false);
        bak.connDevice(SimWatch.MAC, App.getApp());
        assertTrue(bakStartUp());
        bak.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Bob:hi"));
        watch.dropConnection(); // before the first chunk goes out
        idle(1000);
        bak.connDevice(SimWatch.MAC, App.getApp());
        assertTrue(bakStartUp());
        bak.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, "Carol:hi"));
        idle(1100);
        bak.disConn();
        assertEquals(Arrays.asList("2:Alice:hi", "2:Carol:hi"), watch.messages());
    }

    @Test
    public void measuringWithNoWatchConnectedDoesNothing() {
        bleManager.enableMeasureHr(true, callback);
        bleManager.enableMeasureBlood(false, null);
        bleManager.enableMeasureHrv(true, callback);
        bleManager.enableMeasureAF(false, null);
        // The older manager is also called with nothing connected.
        BleManagerbak.getBleManager().enableMeasureHr(false, null);
        assertFalse(bleManager.isConn());
    }

    @Test
    public void callAlertWhileDisconnectedLeavesStepReadsOn() {
        // The flag is static, so it is set here first instead of relying on earlier tests.
        IndexController.canReadStep = true;
        bleManager.hintCall(1, "15550100");
        assertTrue(IndexController.canReadStep);
    }

    @Test
    public void findPhoneRingsUntilTheWatchStopsIt() {
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Registers a 3000 ms duration for the default ringtone so the player can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.getApp(), ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures each created player's shadow so its state can be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        assertTrue(watch.attach());
        assertTrue(watch.notifyFindPhone(true));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(watch.notifyFindPhone(false));
        // Stopping from the watch releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
