/*
 * Tests that SYDOTAUI and SYDOTAHelper carry out the SYD update against a SimWatch installed for
 * SimWatch.MAC. The first test serves a 404 download and checks the failure state, the retry tip
 * and the back-button behaviour. The second serves a 1000-byte image and decodes what reaches the
 * update characteristic: a start command, then one data frame per 15 bytes, then an end frame
 * holding the length and a 16-bit sum. After the watch drops its connection, the screen must show
 * success, return result 200 and finish. The third calls the helper directly while a GATT
 * connection interceptor refuses connects with status 133. It checks that every refused client is
 * closed, that a run fails after four attempts and that the next run gets its own retries.
 */
package obronix.common.ylesmart.user.setting.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.FirmwareUpgradeService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.syd.ota.SYDOTAHelper;

@RunWith(RobolectricTestRunner.class)
public class SYDOTAUITest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly installed watch, which
     * tearDown detaches and removes.
     */
    private final SimWatch watch = SimWatch.install(SimWatch.MAC, "SYD Watch", "02000102");

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
        // Runs the callbacks caused by the detach before the next test installs its own watch.
        idle(500);
    }

    private static void idle(long ms) {
        // This only moves Robolectric's main looper clock and runs the tasks that come due; no
        // real time passes, so the polling loops pair it with Thread.sleep for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void backWaitsDuringTheUpdateAndAFailedDownloadShowsTheFailure() throws Exception {
        StubServer server = StubServer.start();
        server.clear();
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("SYD Watch", SimWatch.MAC));
        App.devceNetFirmware = new Firmware();
        App.devceNetFirmware.downUrl = server.url() + "/download/SYDWatch"; // no such file: 404

        SYDOTAUI ui = Robolectric.buildActivity(SYDOTAUI.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        // Pressed while the download is running, the back button must not close the screen.
        ui.findViewById(com.example.nplibrary.R.id.leftLayout).performClick();
        assertFalse(ui.isFinishing());
        TextView state = ui.findViewById(R.id.state);
        // Polls for up to 50 rounds of 100 ms of real sleep plus 100 ms of looper time, stopping
        // once the state shows the failure text.
        for (int i = 0; i < 50 && !ui.getString(R.string.ota_failure).equals(state.getText().toString()); i++) {
            Thread.sleep(100);
            idle(100);
        }

        assertEquals(ui.getString(R.string.ota_failure), state.getText().toString());
        assertEquals(ui.getString(R.string.ota_failure_try_agin),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString());
        // After the failure, the same button closes the screen.
        ui.findViewById(com.example.nplibrary.R.id.leftLayout).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void theSydUpdateWritesTheWholeImageFromTheServerToTheWatch() throws Exception {
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        StubServer server = StubServer.start();
        server.clear();
        server.putFirmware("SYD Watch", "13", image);
        assertTrue(watch.attach());
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("SYD Watch", SimWatch.MAC));
        FirmwareUpgradeService.getService().initUpdateFirmare("SYD Watch");
        for (int i = 0; i < 50 && App.devceNetFirmware.version != 13; i++) Thread.sleep(100);

        ActivityController<SYDOTAUI> controller = Robolectric.buildActivity(SYDOTAUI.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        // Each data frame carries 15 bytes, rounded up: (1000 + 14) / 15 = 67 frames, so the last
        // frame holds 1000 - 66*15 = 10 bytes.
        int packets = (image.length + 14) / 15;
        List<byte[]> written = watch.written(SYDOTAHelper.UPDATE_CHARACTERISTIC_UUID);
        // The expected writes are the start command, the 67 data frames and the end frame, 69 in
        // all; the loop waits up to 100 rounds for them.
        for (int i = 0; i < 100 && written.size() < packets + 2; i++) {
            Thread.sleep(50);
            idle(200);
            written = watch.written(SYDOTAHelper.UPDATE_CHARACTERISTIC_UUID);
        }

        // The first write must be the start command 0x16, 0.
        assertArrayEquals(new byte[]{0x16, 0}, written.get(0));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int i = 1; i <= packets; i++) {
            byte[] frame = written.get(i);
            // A data frame has 0x17 in byte 0, the frame index low byte first in bytes 2 and 3,
            // the data count in byte 4 and the data from byte 5. For example, the last frame has
            // index 66 (bytes 66, 0) and count 10.
            assertEquals(0x17, frame[0]);
            assertEquals(i - 1, (frame[2] & 0xff) + 256 * (frame[3] & 0xff));
            sent.write(frame, 5, frame[4]);
        }
        assertArrayEquals(image, sent.toByteArray());
        int sum = 0;
        for (byte b : image) sum += b & 0xff;
        // The end frame is 0x18, 4, then the length 1000 low byte first (0xE8, 0x03), then the low
        // 16 bits of the sum of the image bytes read as unsigned.
        assertArrayEquals(new byte[]{0x18, 4, (byte) 1000, (byte) (1000 >> 8), (byte) sum, (byte) (sum >> 8)}, written.get(packets + 1));
        watch.dropConnection(); // the watch restarts into the new firmware
        idle(500);
        // The success text has to appear only after the dropped connection has been handled on the
        // looper.
        assertEquals(controller.get().getString(R.string.ota_success),
                ((TextView) controller.get().findViewById(R.id.state)).getText().toString());
        assertEquals(200, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedConnectsCloseTheirClientsAndANewRunHasItsOwnRetries() throws Exception {
        File file = File.createTempFile("syd", ".bin");
        // The 100 zero bytes are never checked; the file only has to exist for startOTA.
        Files.write(file.toPath(), new byte[100]);
        final int[] results = new int[2]; // successes, failures
        SYDOTAHelper.SYDOTACallback callback = new SYDOTAHelper.SYDOTACallback() {
            public void onSuccess() { results[0]++; }
            public void onFailure() { results[1]++; }
            public void onProgress(float progress) { }
        };
        // Takes the interceptor already set on the device by reflection; once the refusals run
        // out, connects are handed to it so the watch answers as usual.
        final ShadowBluetoothDevice.BluetoothGattConnectionInterceptor answer =
                ReflectionHelpers.getField(shadowOf(watch.device), "bluetoothGattConnectionInterceptor");
        final int[] refusals = {4}; // the first attempt and its three retries
        shadowOf(watch.device).setGattConnectionInterceptor(gatt -> {
            // The post-decrement refuses while the count is still above zero: with 4, attempts one
            // to four are refused and the fifth goes through. The count then keeps falling below
            // zero, so no later attempt is refused.
            if (refusals[0]-- > 0) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                answer.onNewGattConnection(gatt);
            }
        });
        // The same list is read again after the run, so the test counts on it to show the clients
        // added later.
        List<BluetoothGatt> clients = shadowOf(watch.device).getBluetoothGatts();
        int before = clients.size();
        SYDOTAHelper.getHelper().startOTA(App.getApp(), SimWatch.MAC, file, callback);
        // Waits up to 100 rounds, each 20 ms of real sleep plus 500 ms of looper time, for the
        // failure callback.
        for (int i = 0; i < 100 && results[1] == 0; i++) {
            Thread.sleep(20);
            idle(500);
        }
        assertEquals(1, results[1]);
        // One new client per attempt, four in all, and every one must be closed.
        assertEquals(before + 4, clients.size());
        for (BluetoothGatt client : clients.subList(before, clients.size())) assertTrue(shadowOf(client).isClosed());

        // The first run used up all three of its retries, so this run succeeds only if its retry
        // count starts afresh.
        refusals[0] = 1; // the next run is refused once, then the watch answers
        SYDOTAHelper.getHelper().startOTA(App.getApp(), SimWatch.MAC, file, callback);
        for (int i = 0; i < 100 && results[0] == 0; i++) {
            Thread.sleep(20);
            idle(500);
        }
        assertEquals(1, results[0]);
        // The success must not come with a second failure report.
        assertEquals(1, results[1]);
    }
}
