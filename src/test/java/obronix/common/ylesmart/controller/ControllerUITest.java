/*
 * Exercises the three tabs of ControllerUI against a simulated watch and the StubServer. setUp
 * gives the server a firmware listing at the app's own version name, then installs and attaches a
 * SimWatch. tearDown detaches and removes it, so each test starts with a fresh watch. Because the
 * main screen binds UpgService, every test registers a Robolectric-built UpgService binder for
 * that component before the activity is set up. Tests then advance the main looper by fixed times
 * so the home tab's polling and the watch callbacks run. Finally they assert on views, started
 * intents, bytes written to the watch and saved preferences.
 */
package obronix.common.ylesmart.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.measure.MeasureBloodUI;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.UpgService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.user.LoginUI;

/** The main screen's home tab polls the watch and shows today's steps and the link state; its measure tab shows what the watch can measure; its settings tab finds and resets the watch and logs out. */
@RunWith(RobolectricTestRunner.class)
public class ControllerUITest {
    private SimWatch watch;

    @Before
    public void setUp() {
        StubServer.start().putFirmware("YLsmart", App.getVersionName(), new byte[1]);
        watch = SimWatch.install();
        // If attaching fails, every test would run against an absent watch, so setup fails at
        // once.
        assertTrue(watch.attach());
    }

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
    }

    private ControllerUI open() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The binder must be registered before the activity is built, because the screen binds the
        // service during setup.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        return Robolectric.buildActivity(ControllerUI.class).setup().get();
    }

    @Test
    public void homeTabShowsTodaysStepsTheWatchReports() {
        // Of the values given, 4321 is expected as currentStep and 35 as sport_timee; the others
        // are not asserted.
        watch.setToday(4321, 3000, 150, 35, 0, 0, 0);
        App app = (App) RuntimeEnvironment.getApplication();
        // Same binding as open(), written out here because this test needs the ActivityController
        // to pause and resume the screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(null));
        ActivityController<ControllerUI> screen = Robolectric.buildActivity(ControllerUI.class).setup();
        ControllerUI main = screen.get();

        // 1.5 s of looper time lets the home tab's poll reach the watch and write today's figures.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("4321", ((TextView) main.findViewById(R.id.currentStep)).getText().toString());
        assertEquals("35", ((TextView) main.findViewById(R.id.sport_timee)).getText().toString());
        main.findViewById(R.id.distace_layout).performClick();
        // The distance row opens the analysis screen with Y_DISTANCE as its yDataType extra.
        assertEquals(YDataType.Y_DISTANCE, shadowOf(main).getNextStartedActivity().getSerializableExtra("yDataType"));

        SportTarget target = new SportTarget();
        target.targetStep = 1000; // the week's 4321 of 7000: 61%, four stars
        SharePreferenceSportTarget.saveShareMember(main, target);
        // The looper runs between the saves so the first target is applied; the second save must
        // then replace the shown percent.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        target.targetStep = 2500; // 4321 of 17500: 24%, two stars
        SharePreferenceSportTarget.saveShareMember(main, target);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // 4321 / 17500 = 0.2469, and the label reads 24%, so the fraction is cut, not rounded.
        assertEquals("24%", ((TextView) main.findViewById(R.id.percent)).getText().toString());
        // Drawables are compared by ConstantState, because getDrawable returns a separate instance
        // each time.
        assertEquals(main.getDrawable(R.mipmap.star_no).getConstantState(),
                ((ImageView) main.findViewById(R.id.star3)).getDrawable().getConstantState());

        screen.pause().resume(); // back from another screen
        watch.dropConnection(); // the home tab hears of it through its ConnCallback
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Within 100 ms of the drop, tempIcon must read device_not_conn, which shows the callback
        // is still registered after pause and resume.
        assertEquals(main.getString(R.string.device_not_conn), ((TextView) main.findViewById(R.id.tempIcon)).getText().toString());
    }

    @Test
    public void settingsTabFindsAndResetsTheWatchAndLogsOut() {
        // A saved login gives logout a password to clear.
        SharePreferenceLogin.saveShareMember(RuntimeEnvironment.getApplication(), new LoginInfo("13800138000", "pw"));
        ControllerUI main = open();
        // radioBtn3 selects the settings tab; the looper runs so the tab is laid out before its
        // rows are clicked.
        main.findViewById(R.id.radioBtn3).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.right_item4).performClick();
        // right_item13 asks first; only the dialog's okDone sends the reset.
        main.findViewById(R.id.right_item13).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Each characteristic's first write is the single byte 1: right_item4 writes the alert
        // level and the confirmed reset writes reset_sys.
        assertArrayEquals(new byte[]{1}, watch.written(BLEConfig.UUID_alert_level).get(0));
        assertArrayEquals(new byte[]{1}, watch.written(BLEConfig.UUID_reset_sys).get(0));

        main.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        // Logging out keeps the saved login but empties its password, then opens LoginUI and
        // finishes the main screen.
        assertEquals("", SharePreferenceLogin.readShareMember(main).pwd);
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void measureTabShowsOnlyWhatTheWatchCanMeasure() {
        watch.functionType = "0401"; // heart rate, oxygen and blood pressure, no HRV or AF
        ControllerUI main = open();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The blood layout is shown while the HRV and AF entries are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ref_blood_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.HRV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.AF).getVisibility());
        main.findViewById(R.id.measureBoold).performClick();
        assertEquals(MeasureBloodUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingToTurnOnBluetoothClosesTheMainScreen() {
        // A saved watch with Bluetooth off makes the screen ask the system to enable it, started
        // for a result.
        SharePreferenceDevice.saveShareMember(RuntimeEnvironment.getApplication(), new Watch("Watch", SimWatch.MAC));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ControllerUI main = open();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Answering RESULT_CANCELED must finish the main screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
