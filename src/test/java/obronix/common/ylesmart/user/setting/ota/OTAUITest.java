/*
 * Tests that OTAUI runs the Nordic update under Robolectric, with two checks. In the first, the
 * firmware download points at a port with no listener. The test checks that the screen shows the
 * failure state and a retry tip, and that the back button is held while the update runs but closes
 * the screen after the failure. In the second, StubServer serves a package and
 * FirmwareUpgradeService fetches its record into App.devceNetFirmware. The test then checks that
 * the DfuService start intent carries the bound watch's MAC and a file with exactly the served
 * bytes. Both tests share state through the saved bound watch and the static App.devceNetFirmware,
 * so each sets both before building the activity.
 */
package obronix.common.ylesmart.user.setting.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.helper.DfuService;
import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.FirmwareUpgradeService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;

/** The Nordic update: the firmware package from the server is handed to the DFU service for the bound watch. */
@RunWith(RobolectricTestRunner.class)
public class OTAUITest {

    @Test
    public void aDownloadThatCannotConnectShowsTheFailureAndFreesBack() throws Exception {
        // Binding to port 0 lets the system pick a free port. Closing the socket right away leaves
        // that port with no listener, so the download's connect is refused at once instead of
        // waiting for a timeout.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("Nordic Watch", SimWatch.MAC));
        // The record is filled by hand with only downUrl, because this test skips the server
        // lookup.
        App.devceNetFirmware = new Firmware();
        App.devceNetFirmware.downUrl = "http://127.0.0.1:" + closedPort + "/download/NordicWatch";

        OTAUI ui = Robolectric.buildActivity(OTAUI.class).setup().get();
        // Confirms the dialog shown when the activity is set up; the rest of the test expects the
        // update to be running after this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        // Pressing the back button while the download is still running must leave the activity
        // open.
        ui.findViewById(com.example.nplibrary.R.id.leftLayout).performClick();
        assertFalse(ui.isFinishing());
        TextView state = ui.findViewById(R.id.state);
        // Each round sleeps 100 ms of real time for the download thread, then runs 100 ms of main
        // looper time so posted UI updates land. The wait lasts at most 50 rounds (about 5 s) and
        // stops once the state shows the failure text.
        for (int i = 0; i < 50 && !ui.getString(R.string.ota_failure).equals(state.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(ui.getString(R.string.ota_failure), state.getText().toString());
        assertEquals(ui.getString(R.string.ota_failure_try_agin),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString());
        // Once the update has failed, the same button must finish the activity.
        ui.findViewById(com.example.nplibrary.R.id.leftLayout).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void theDownloadedPackageGoesToTheDfuServiceForTheBoundWatch() throws Exception {
        byte[] zip = new byte[300];
        // The bytes are i*3 cut to a byte, so a shifted, cut-off or reordered copy fails the check
        // at the end.
        for (int i = 0; i < zip.length; i++) zip[i] = (byte) (i * 3);
        StubServer server = StubServer.start();
        server.clear();
        server.putFirmware("Nordic Watch", "21", zip);
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("Nordic Watch", SimWatch.MAC));
        FirmwareUpgradeService.getService().initUpdateFirmare("Nordic Watch");
        // initUpdateFirmare fills App.devceNetFirmware while the test thread keeps going, so the
        // test polls for up to 5 s until the version reads 21, the version put on the server.
        for (int i = 0; i < 50 && App.devceNetFirmware.version != 21; i++) Thread.sleep(100);

        OTAUI ui = Robolectric.buildActivity(OTAUI.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every queued started-service intent each round and keeps only the one aimed
            // at DfuService, so other services started on the way are skipped.
            for (Intent next; (next = shadowOf(App.getApp()).getNextStartedService()) != null; ) {
                if (DfuService.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }

        assertNotNull(started);
        assertEquals(SimWatch.MAC, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // EXTRA_FILE_PATH names the downloaded package; reading it back must give exactly the 300
        // served bytes.
        assertArrayEquals(zip, Files.readAllBytes(new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }
}
