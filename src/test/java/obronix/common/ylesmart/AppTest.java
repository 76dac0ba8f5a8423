/*
 * Checks how App reacts to system events under Robolectric. Creating the application starts
 * NotificationService and RunService, and each time tick starts NotificationService again.
 * Bluetooth turning on starts RunService and then BleScanService and sets connFlag, and Bluetooth
 * turning off stops RunService. The started helper reads the record and clears it, so each
 * assertion sees only the services started since the previous call.
 */
package obronix.common.ylesmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obronix.common.bledevice.BleScanService;
import obronix.common.ylesmart.service.NotificationService;
import obronix.common.ylesmart.service.RunService;

/** The app's start runs its services, keeps NotificationService going each minute and follows Bluetooth on/off. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Names come back in the order the services were started, which the Bluetooth-on check relies
     * on.
     */
    private static List<String> started(ShadowApplication app) {
        List<String> names = new ArrayList<>();
        for (Intent i : app.getAllStartedServices()) names.add(i.getComponent().getClassName());
        app.clearStartedServices();
        return names;
    }

    @Test
    public void startRunsTheServicesAndTheTickAndBluetoothReceiversRestartThem() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        List<String> atStart = started(shadow);
        assertTrue(atStart.contains(NotificationService.class.getName()));
        assertTrue(atStart.contains(RunService.class.getName()));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Robolectric delivers the broadcast through the main looper, so the looper must run
        // before started services are read.
        ShadowLooper.idleMainLooper();
        assertEquals(NotificationService.class.getName(), started(shadow).get(0));

        // Cleared first, so the assertion below shows that the receiver set it.
        BleScanService.connFlag = false;
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Advances one second, so work the receiver schedules up to a second later also runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> onBtOn = started(shadow);
        assertEquals(RunService.class.getName(), onBtOn.get(0));
        assertEquals(BleScanService.class.getName(), onBtOn.get(1));
        assertTrue(BleScanService.connFlag);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        // Turning Bluetooth off records a stop rather than a start.
        assertEquals(RunService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }
}
