/*
 * Checks the app update path. ControllerUI binds UpgService, which finds a newer version on the
 * StubServer, offers it in a dialog, downloads it on confirmation and starts the package
 * installer. The other tests drive UpgHelper and AppUpdateUtil downloads directly. An error
 * answer, or a download cancelled once bytes arrive, ends in a failure with no installer started
 * and no file left in the cache. Network work runs on background threads, so runFor interleaves
 * real sleeps with main-looper time.
 */
package obronix.common.ylesmart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sytero.upg.Messager;
import com.sytero.upg.UpgHelper;

import obronix.common.ylesmart.App;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.upgrade.AppUpdateUtil;
import obronix.common.ylesmart.upgrade.UpdateBean;

/** The main screen's UpgService offers a newer app version, downloads it and hands it to the installer; AppUpdateUtil's download. */
@RunWith(RobolectricTestRunner.class)
public class UpgServiceTest {

    @Before
    public void setUp() throws Exception {
        // each test is a new app process: UpgHelper's singleton keeps the first context it was given
        Field helper = UpgHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Clears the static helper field through reflection; a renamed field would make this throw
        // NoSuchFieldException.
        helper.set(null, null);
    }

    private void runFor(int millis) throws InterruptedException {
        // Rounds down to whole 100 ms steps, so runFor(1000) gives ten rounds of 100 ms real sleep
        // plus 100 ms looper time.
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(100); // the check and the download answer on network threads
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        StubServer.start().putFirmware("YLsmart", "9.0.0", new byte[5000]);
        App app = (App) RuntimeEnvironment.getApplication();
        // Makes the screen's bindService receive this service's binder, since Robolectric does not
        // start bound services by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        ControllerUI main = Robolectric.buildActivity(ControllerUI.class).setup().get();
        // The version check answers on a network thread, and one second of rounds lets its result
        // show the offer dialog.
        runFor(1000);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("9.0.0"));
        // The positive button starts the download, and the second run of rounds lets it finish and
        // start the installer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(1000);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file's size must match the 5000 bytes the server holds.
        assertEquals(5000, new File(install.getData().getPath()).length());
    }

    @Test
    public void aDownloadTheServerAnswersWithAnErrorIsNotInstalled() throws Exception {
        StubServer server = StubServer.start();
        server.putFirmware("YLsmart", "9.0.0", new byte[5000]);
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        Robolectric.buildActivity(ControllerUI.class).setup();
        runFor(1000);
        server.clear(); // the offered file is gone: its download answers 404
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(1000);
        // A 404 download must start no installer activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadCutOffMidwayIsReportedAsAFailure() throws Exception {
        final String url = StubServer.start().url() + "/download/YLsmart";
        // One mebibyte (1,048,576 bytes), large enough that progress is reported before the
        // download ends.
        StubServer.start().putFirmware("YLsmart", "9.0.0", new byte[1 << 20]);
        UpgService service = Robolectric.setupService(UpgService.class);
        // UpgHelper's getInstance is called with the service as context, the same way UpgService
        // calls it.
        final UpgHelper<String> helper = UpgHelper.getInstance(service); // as UpgService gets it
        final BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        helper.downLoad(url, new Messager<String>() {
            @Override
            public String returnDownloadUrl(String bean) {
                return bean;
            }

            @Override
            public long returnFileSize(String bean) {
                // Returns the known size of the file, so progress can be computed from it.
                return 1 << 20;
            }
        }, new UpgHelper.DownloadCallback() {
            @Override
            public void onPrgress(float prgress) {
                // Cancels only while no end is recorded, so progress calls that arrive after an
                // end do not cancel again.
                if (prgress > 0 && ends.isEmpty()) helper.cancel(); // the user cancels once bytes arrive
            }

            @Override
            public void onFinish(File file) {
                ends.add("finish");
            }

            @Override
            public void onFailure() {
                ends.add("failure");
            }

            @Override
            public void onCancel() {
                ends.add("cancel");
            }
        });
        assertEquals("cancel", ends.poll(10, TimeUnit.SECONDS));
        // A cancelled download reports cancel and then failure, in that order.
        assertEquals("failure", ends.poll(10, TimeUnit.SECONDS));
        // The partial temporary file must be gone after the cancel.
        assertFalse(new File(service.getExternalCacheDir(), "tmp.demo.apk").exists());
    }

    @Test
    public void appUpdateUtilReportsAnErrorOrACutOffDownloadAsAFailure() throws Exception {
        StubServer.start().putFirmware("YLsmart", "9.0.0", new byte[1 << 20]);
        UpdateBean bean = new UpdateBean();
        // Nothing is stored under this name, so the download gets an error answer and must fail
        // without any progress or cancel.
        bean.download_url = StubServer.start().url() + "/download/none";
        bean.size = String.valueOf(1 << 20);
        BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        AppUpdateUtil.getInstance().downLoad(bean, appRecorder(ends));
        // For the error answer the first end is failure, with no cancel before it.
        assertEquals("failure", ends.poll(10, TimeUnit.SECONDS));

        bean.download_url = StubServer.start().url() + "/download/YLsmart";
        // Empties the queue, so the next ends come only from the second download.
        ends.clear();
        AppUpdateUtil.getInstance().downLoad(bean, appRecorder(ends));
        assertEquals("cancel", ends.poll(10, TimeUnit.SECONDS));
        assertEquals("failure", ends.poll(10, TimeUnit.SECONDS));
        // The cut-off download must leave no apk file in the app's external cache.
        assertFalse(new File(App.getApp().getExternalCacheDir(), "YLsmart.apk").exists());
    }

    /** Records how an AppUpdateUtil download ends; cancels it once its first bytes arrive. */
    private static AppUpdateUtil.DownloadCallback appRecorder(final BlockingQueue<String> ends) {
        return new AppUpdateUtil.DownloadCallback() {
            @Override
            public void onPrgress(float prgress) {
                // Progress above zero means bytes have arrived. The empty-queue check cancels only
                // before the download has ended.
                if (prgress > 0 && ends.isEmpty()) AppUpdateUtil.getInstance().cancel();
            }

            @Override
            public void onFinish(File file) {
                ends.add("finish");
            }

            @Override
            public void onFailure() {
                ends.add("failure");
            }

            @Override
            public void onCancel() {
                ends.add("cancel");
            }
        };
    }
}
