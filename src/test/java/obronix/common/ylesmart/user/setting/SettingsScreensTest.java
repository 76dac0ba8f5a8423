/*
 * Drives the watch settings screens against SimWatch, installed fresh for every test with the
 * saved device cleared. Screens are opened with open, which idles long enough for the screen's
 * reads to the watch to be answered. They are then edited through their views, dialogs and wheel
 * popups and sent with submit. Each test checks the bytes the watch holds for a characteristic and
 * opens the screen again to see the values read back. Other tests cover linking, unlinking,
 * reconnecting, screens left before the watch answers, feedback through StubServer, and settings
 * kept only on the phone.
 */
package obronix.common.ylesmart.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wx.wheelview.widget.WheelView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obronix.common.bledevice.BLEConfig;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.ClockAlarm;
import obronix.common.bledevice.bean.RemindData;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.user.setting.bgset.SetBgUI;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

/**
 * The watch settings screens, driven as a user does, against the simulated watch: what a screen
 * writes reaches the watch, and what the watch holds is shown when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest implements BLEConfig {
    /**
     * Replaced by a fresh install when a test needs the watch back after removing it; tearDown
     * acts on whichever watch is current.
     */
    private SimWatch watch;

    @Before
    public void setUp() {
        watch = SimWatch.install();
        // Clears any watch saved earlier so the scan and bind tests start unbound.
        SharePreferenceDevice.clearAll(App.getApp());
    }

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
        // Detach and remove come first so no link survives, then 500 ms of idle let the disconnect
        // callbacks run before the next test.
        idle(500);
    }

    private void connect() {
        // Links the simulated watch before a screen opens, so the screen's reads on opening get an
        // answer.
        assertTrue(watch.attach());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T open(Class<T> ui) {
        T activity = Robolectric.buildActivity(ui).setup().get();
        // Two seconds of main looper time let the screen's requests to the watch be answered
        // before the test touches it.
        idle(2000);
        return activity;
    }

    private static void submit(Activity activity) {
        // rightLayout is the title bar action that sends the screen's values, and 500 ms of idle
        // let the write reach the watch.
        activity.findViewById(R.id.rightLayout).performClick();
        idle(500);
    }

    /** Picks the item at index on the wheel of the popup that is showing, and confirms. */
    private static void pick(int index) {
        // The latest popup window is the one the last click opened; its valueView wheel takes the
        // index and ok_btn confirms it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.valueView)).setSelection(index);
        pop.getContentView().findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void scanningListsTheWatchBindingSavesItAndUnbindingForgetsIt() {
        ScanDeviceActivity ui = open(ScanDeviceActivity.class);
        ui.findViewById(R.id.searchBtn).performClick();
        idle(1000);
        ListView list = ui.findViewById(R.id.scan_list);
        // The single simulated watch must be the only scan result.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping the result asks for confirmation in a dialog, and okDone binds. The test waits
        // for the watch's startup before checking the saved and displayed MAC.
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        assertTrue(watch.awaitStartup());
        idle(500);
        assertEquals(SimWatch.MAC, SharePreferenceDevice.readShareMember(ui).getMac());
        assertEquals(SimWatch.MAC, ((TextView) ui.findViewById(R.id.myDeviceMac)).getText().toString());

        ui.myDeviceClick(null);
        // To unbind, the first dialog is dismissed with cancel and the next one is confirmed with
        // okDone. Afterwards the saved device must be gone and the link closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        idle(500);
        assertNull(SharePreferenceDevice.readShareMember(ui));
        assertFalse(watch.isConnected());
    }

    @Test
    public void reconnectingTheSavedWatchOffersARetryAndShowsTheLinkAndBattery() {
        SharePreferenceDevice.saveShareMember(App.getApp(), new Watch("Watch", SimWatch.MAC));
        ScanDeviceActivity ui = open(ScanDeviceActivity.class);
        // The watch is saved but removed, so the link attempt started by myDeviceClick cannot
        // succeed.
        watch.remove();
        ui.myDeviceClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okDone).performClick();
        // the watch is out of range: the link fails and a retry is offered
        shadowOf(watch.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle(500);
        // The failed link must show a dialog whose tips text is conn_failure_try.
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(ui.getString(R.string.conn_failure_try), ((TextView) retry.findViewById(R.id.tips)).getText().toString());
        // A fresh watch is installed before the retry, and okDone on the retry dialog starts a new
        // link that must come up.
        watch = SimWatch.install();
        retry.findViewById(R.id.okDone).performClick();
        assertTrue(watch.awaitStartup());
        // 3.5 s of idle let the screen show the linked state and fetch the battery, which is shown
        // as the watch's level followed by a percent sign.
        idle(3500);
        assertEquals(ui.getString(R.string.device_has_conn), ((TextView) ui.findViewById(R.id.conn_flag)).getText().toString());
        TextView battery = ui.findViewById(R.id.batteryTv);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(watch.battery + "%", battery.getText().toString());
    }

    @Test
    public void alarmsAreWrittenToTheWatchAndReadBack() {
        connect();
        ClockAlarmUI ui = open(ClockAlarmUI.class);
        ((CheckBox) ui.findViewById(R.id.clock_2_enable)).setChecked(true);
        ui.findViewById(R.id.ckb_clock_2_wed).performClick();
        ui.findViewById(R.id.ref_clock2_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setCurrentHour(6);
        time.setCurrentMinute(45);
        picker.findViewById(R.id.id_sure).performClick();
        ui.findViewById(R.id.ref_clock2_date).performClick();
        picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, 2, 9);
        // DatePicker months start at 0, so updateDate(2031, 2, 9) is the ninth of March 2031,
        // which the watch holds as year 31, month 3, day 9.
        picker.findViewById(R.id.id_sure).performClick();
        ui.syncClock(null);
        idle(500);

        // The second alarm is the five bytes at offsets 5 to 9. Parsing them must give back the
        // chosen time and date, with repeat[2] set by the Wednesday box and repeat[0] left clear.
        ClockAlarm second = ClockAlarm.parserFromData(Arrays.copyOfRange(watch.value(UUID_clock_alarm), 5, 10));
        assertEquals(6, second.hour);
        assertEquals(45, second.minute);
        assertEquals(31, second.year);
        assertEquals(3, second.month);
        assertEquals(9, second.day);
        assertTrue(second.repeat[2]);
        assertFalse(second.repeat[0]);

        // Reopening reads the alarms from the watch, so the boxes and the time shown come from the
        // watch and not from the earlier screen.
        ClockAlarmUI again = open(ClockAlarmUI.class);
        assertTrue(((CheckBox) again.findViewById(R.id.clock_2_enable)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.clock_1_enable)).isChecked());
        assertEquals("06:45", ((TextView) again.findViewById(R.id.ref_clock2_time)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.ckb_clock_2_wed)).isChecked());
    }

    @Test
    public void doNotDisturbAndHeartRateAlarmAreWrittenToTheWatchAndReadBack() {
        connect();
        NotRemindUI ui = open(NotRemindUI.class);
        // enable_mode opens a dialog of wheels, where start hour 22, end hour 7 and end minute 30
        // are chosen and the start minute is left at its first item.
        ui.findViewById(R.id.enable_mode).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        ((WheelView) times.findViewById(R.id.startHour)).setSelection(22);
        ((WheelView) times.findViewById(R.id.endHour)).setSelection(7);
        ((WheelView) times.findViewById(R.id.endMin)).setSelection(30);
        times.findViewById(R.id.ok_btn).performClick();
        // Vibration is toggled and the heart rate alarm is enabled with wheel index 30, which the
        // asserts show is 100 bpm.
        ui.findViewById(R.id.cb_vibration).performClick();
        ui.findViewById(R.id.enable_rate_hint).performClick();
        pick(30);
        submit(ui);

        byte[] lowPower = watch.value(UUID_low_power);
        // The chosen values appear in the low power value: 22 at index 3, 7 at 5, 30 at 6, and 100
        // at 11, read unsigned through & 0xff.
        assertEquals(1, lowPower[0]);
        assertEquals(1, lowPower[2]);
        assertEquals(22, lowPower[3]);
        assertEquals(7, lowPower[5]);
        assertEquals(30, lowPower[6]);
        assertEquals(1, lowPower[10]);
        assertEquals(100, lowPower[11] & 0xff);

        NotRemindUI again = open(NotRemindUI.class);
        // Reading back must format the period as 22:00-07:30 and the alarm as 100 bpm.
        assertEquals("22:00-07:30", ((TextView) again.findViewById(R.id.mode_time)).getText().toString());
        assertEquals("100 bpm", ((TextView) again.findViewById(R.id.hr_time)).getText().toString());
    }

    @Test
    public void remindersAreWrittenToTheWatchAndReadBack() {
        connect();
        RemindSettingUI ui = open(RemindSettingUI.class);
        // without notification access the user is sent to grant it
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(ui).getNextStartedActivity().getAction());
        ((CheckBox) ui.findViewById(R.id.cb_call)).setChecked(false);
        ((CheckBox) ui.findViewById(R.id.cb_wechat)).setChecked(true);
        ((CheckBox) ui.findViewById(R.id.cb_line)).setChecked(true);
        submit(ui);
        // cb_call was cleared and cb_wechat and cb_line checked, so the written value must have 1
        // at indexes 3 and 9 and 0 at index 1.
        byte[] remind = watch.value(UUID_remind_enable);
        assertEquals(1, remind[3]);
        assertEquals(1, remind[9]);
        assertEquals(0, remind[1]);

        // Reopening must show the watch's copy: cb_wechat checked and cb_call cleared.
        RemindSettingUI again = open(RemindSettingUI.class);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_wechat)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_call)).isChecked());
    }

    @Test
    public void sportTargetSendsTheChosenSexToTheWatchAndKeepsItForTheProfile() {
        connect();
        SportTargetUI ui = open(SportTargetUI.class);
        ui.findViewById(R.id.target_sex).performClick();
        // Sex index 0 and height index 75 are picked, and the asserts show these become sex 1 and
        // height 175.
        pick(0);
        ui.findViewById(R.id.target_height).performClick();
        pick(75);
        submit(ui);

        byte[] user = watch.value(UUID_user);
        assertEquals(1, user[0]);
        // Height takes two bytes, low byte first, read unsigned: 175 is stored as user[3] = 175,
        // which Java reads as a negative byte without & 0xff, and user[4] = 0.
        assertEquals(175, (user[3] & 0xff) + 256 * (user[4] & 0xff));
        // The chosen sex is also kept in the user-info store for the profile.
        assertEquals(1, SharePreferenceUserInfo.readShareMember(ui).sex);

        SportTargetUI again = open(SportTargetUI.class);
        assertEquals(ui.getString(R.string.sport_sex_man), ((TextView) again.findViewById(R.id.user_sex)).getText().toString());
        assertEquals("175", ((TextView) again.findViewById(R.id.user_height)).getText().toString());
    }

    @Test
    public void sportTargetSendsTheWatchsValuesWithTheOneEdited() {
        connect();
        // The watch is given known values first, so the test can check that only the edited weight
        // changes.
        SportTarget target = new SportTarget();
        target.sex = 1;
        target.age = 33;
        target.setpLen = 75;
        target.height = 180;
        target.weight = 80;
        BleManager.getBleManager().setUserTraget(target);
        idle(500);
        SportTargetUI ui = open(SportTargetUI.class);
        ui.findViewById(R.id.target_weight).performClick();
        // Weight index 52 gives 82, while the other fields must keep the watch's 1, 33, 75 and
        // 180.
        pick(52);
        submit(ui);

        byte[] user = watch.value(UUID_user);
        assertEquals(1, user[0]);
        assertEquals(33, user[1]);
        assertEquals(75, user[2]);
        assertEquals(180, (user[3] & 0xff) + 256 * (user[4] & 0xff));
        assertEquals(82, (user[5] & 0xff) + 256 * (user[6] & 0xff));
    }

    @Test
    public void screensLeftBeforeTheWatchAnswersStopReadingIt() {
        // opened while the watch is not linked, so their reads go unanswered, and left
        Robolectric.buildActivity(RemindSettingUI.class).setup().destroy();
        Robolectric.buildActivity(SportTargetUI.class).setup().destroy();
        // Only now is the watch linked and given new values, which the screens must show when
        // opened again.
        connect();
        SportTarget target = new SportTarget();
        target.age = 33;
        BleManager.getBleManager().setUserTraget(target);
        BleManager.getBleManager().setRemind(RemindData.create(true, false, false, false, false, false, false, false, false));
        idle(500);

        SportTargetUI sport = open(SportTargetUI.class);
        // The extra idle gives any late reply to the destroyed screens time to arrive; the new
        // screens must still show age 33 and the call box checked.
        idle(2000);
        assertEquals("33", ((TextView) sport.findViewById(R.id.user_age)).getText().toString());
        RemindSettingUI remind = open(RemindSettingUI.class);
        idle(2000);
        assertTrue(((CheckBox) remind.findViewById(R.id.cb_call)).isChecked());
    }

    @Test
    public void doNotDisturbLeftBeforeTheWatchAnswersDoesNotCrash() throws Exception {
        connect();
        // The screen is set up and destroyed at once, so its read of the watch is still pending.
        Robolectric.buildActivity(NotRemindUI.class).setup().destroy();
        // the watch's answer comes in on the Bluetooth thread after the screen was left
        Thread reply = new Thread(BleManager.getBleManager()::readNotRemindData);
        // The read runs and is joined on its own thread, so the reply comes in off the main
        // thread. The idle then delivers anything it posted, and the test passes if nothing
        // throws.
        reply.start();
        reply.join();
        idle(500);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        StubServer server = StubServer.start();
        server.clear();
        // This screen needs no watch, and the server is cleared so only this test's feedback
        // counts.
        SubmitIdea ui = open(SubmitIdea.class);
        ((EditText) ui.findViewById(R.id.user_idea)).setText("the strap is too short");
        submit(ui);
        // Polls up to 50 times at 100 ms, about 5 s in all, until the server records feedback.
        for (int i = 0; i < 50 && server.feedback().isEmpty(); i++) Thread.sleep(100);
        List<String[]> feedback = server.feedback();
        assertEquals(1, feedback.size());
        // Each entry is an array with the text at index 2. Exactly one entry must arrive, and the
        // text field must be emptied after sending.
        assertEquals("the strap is too short", feedback.get(0)[2]);
        assertEquals("", ((EditText) ui.findViewById(R.id.user_idea)).getText().toString());
    }

    @Test
    public void aboutShowsTheAppAndWatchVersionsAndOpensFeedback() {
        connect();
        AboutUI ui = open(AboutUI.class);
        // The app version comes from App.getVersionName, and the watch's firmware is shown with a
        // V in front.
        assertEquals(App.getVersionName(), ((TextView) ui.findViewById(R.id.app_version)).getText().toString());
        assertEquals("V" + watch.firmware, ((TextView) ui.findViewById(R.id.device_version)).getText().toString());
        // submitIdea must open the SubmitIdea screen.
        ui.submitIdea(null);
        assertEquals(SubmitIdea.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sosMessageAndContactsAreKept() {
        // No watch is linked here. The message and the second contact are typed and submit keeps
        // them, so a newly opened screen shows them again.
        SOSSettingUI ui = open(SOSSettingUI.class);
        ((EditText) ui.findViewById(R.id.user_sos)).setText("help");
        ((EditText) ui.findViewById(R.id.name2)).setText("Ann");
        ((EditText) ui.findViewById(R.id.phone2)).setText("555");
        ui.submit(null);
        SOSSettingUI again = open(SOSSettingUI.class);
        assertEquals("help", ((EditText) again.findViewById(R.id.user_sos)).getText().toString());
        assertEquals("Ann", ((EditText) again.findViewById(R.id.name2)).getText().toString());
        assertEquals("555", ((EditText) again.findViewById(R.id.phone2)).getText().toString());
    }

    @Test
    public void backgroundChoiceIsKeptAndDefaultClearsIt() {
        SetBgUI ui = open(SetBgUI.class);
        // Each bg box stores its number as the background index, so bg3 gives 3, and a new screen
        // opens with bg3 checked.
        ui.findViewById(R.id.bg3).performClick();
        assertEquals(3, SpHelper.getHelper().getBGIndex());
        assertTrue(((CheckBox) open(SetBgUI.class).findViewById(R.id.bg3)).isChecked());
        ui.findViewById(R.id.bg1).performClick();
        // Choosing bg1 clears bg3 on the same screen, so only one background is checked at a time.
        assertFalse(((CheckBox) ui.findViewById(R.id.bg3)).isChecked());
        // setDefault resets the index to 0 and closes the screen.
        ui.setDefault(null);
        assertEquals(0, SpHelper.getHelper().getBGIndex());
        assertTrue(ui.isFinishing());
    }
}
