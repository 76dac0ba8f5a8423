package obronix.common.ylesmart.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import obronix.common.bledevice.BLEConfig;
import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.UpgService;

/** The main screen's home tab polls the watch and shows today's steps and the link state; its settings tab finds and resets the watch. */
@RunWith(RobolectricTestRunner.class)
public class ControllerUITest {
    private SimWatch watch;

    @Before
    public void setUp() {
        StubServer.start().putFirmware("YLsmart", App.getVersionName(), new byte[1]);
        watch = SimWatch.install();
        assertTrue(watch.attach());
    }

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
    }

    @Test
    public void homeTabShowsTodaysStepsTheWatchReports() {
        watch.setToday(4321, 3000, 150, 35, 0, 0, 0);
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        ActivityController<ControllerUI> screen = Robolectric.buildActivity(ControllerUI.class).setup();
        ControllerUI main = screen.get();

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("4321", ((TextView) main.findViewById(R.id.currentStep)).getText().toString());
        assertEquals("35", ((TextView) main.findViewById(R.id.sport_timee)).getText().toString());

        screen.pause().resume(); // back from another screen
        watch.dropConnection(); // the home tab hears of it through its ConnCallback
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.device_not_conn), ((TextView) main.findViewById(R.id.tempIcon)).getText().toString());
    }

    @Test
    public void settingsTabFindsAndResetsTheWatch() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        ControllerUI main = Robolectric.buildActivity(ControllerUI.class).setup().get();
        main.findViewById(R.id.radioBtn3).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.right_item4).performClick();
        main.findViewById(R.id.right_item13).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertArrayEquals(new byte[]{1}, watch.written(BLEConfig.UUID_alert_level).get(0));
        assertArrayEquals(new byte[]{1}, watch.written(BLEConfig.UUID_reset_sys).get(0));
    }
}
