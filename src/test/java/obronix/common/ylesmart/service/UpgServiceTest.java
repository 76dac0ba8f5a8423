package obronix.common.ylesmart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import obronix.common.ylesmart.App;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.net.StubServer;

/** The main screen's UpgService offers a newer app version, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgServiceTest {

    private void runFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(100); // the check and the download answer on network threads
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        StubServer.start().putFirmware("YLsmart", "9.0.0", new byte[5000]);
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        ControllerUI main = Robolectric.buildActivity(ControllerUI.class).setup().get();
        runFor(1000);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("9.0.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(1000);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(5000, new File(install.getData().getPath()).length());
    }
}
