/*
 * Drives the login, registration, password reset and profile screens end to end against StubServer
 * and SMSSDK. Each test types into the real views and clicks the screen's action Button. It then
 * polls with waitFor until the screen finishes, a toast appears or a server record shows up,
 * because replies arrive on other threads and reach the screen only when the main looper is idled.
 * Helpers find the action Button, pick a region through CountryCodeUI and read the sent code from
 * the log. Assertions look at StubServer's accounts and at the preference stores the screens
 * write.
 */
package obronix.common.ylesmart.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;
import com.wx.wheelview.widget.WheelView;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

/** The account screens against the stand-in server and the stand-in SMS-code service. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * One phone number serves every test, so server accounts, logged codes and saved logins are
     * all looked up by it.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        // The server is cleared so accounts added by an earlier test are gone, and SMSSDK handlers
        // are unregistered so handlers left by a previous screen cannot receive this test's
        // events.
        server = StubServer.start();
        server.clear();
        SMSSDK.unregisterAllEventHandler();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginWithTheRightPasswordSavesItAndOpensTheMainScreen() throws Exception {
        server.addAccount("86", PHONE, "secret");
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(ui, R.id.et_phone, PHONE);
        type(ui, R.id.et_pwd, "secret");
        button(ui).performClick();
        // The login reply comes back asynchronously, so the test polls until the screen finishes
        // before checking which activity it started and what was saved.
        waitFor(ui::isFinishing);
        assertEquals(ControllerUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        LoginInfo saved = SharePreferenceLogin.readShareMember(app);
        assertEquals(PHONE, saved.login);
        assertEquals("secret", saved.pwd);
    }

    @Test
    public void loginWithAWrongPasswordShowsTheError() throws Exception {
        server.addAccount("86", PHONE, "secret");
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(ui, R.id.et_phone, PHONE);
        type(ui, R.id.et_pwd, "guess");
        button(ui).performClick();
        // The test polls on the toast text rather than on finishing, because after a wrong
        // password the screen stays open.
        waitFor(() -> app.getString(R.string.phone_or_pwd_err).equals(ShadowToast.getTextOfLatestToast()));
        // No activity may have been started, so a refused login stays on this screen.
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void anEmptyPhoneIsRefused() {
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(ui, R.id.et_phone, "");
        type(ui, R.id.et_pwd, "secret");
        button(ui).performClick();
        // No waitFor is used here: a single idle of the main looper must already show the
        // please_phone toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.please_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void registeringWithTheSentCodeCreatesTheAccount() throws Exception {
        RegisterUI ui = Robolectric.buildActivity(RegisterUI.class).setup().get();
        // Region 86 is picked by its code, and the code view must then show it.
        pickRegion(ui, "86");
        assertEquals("86", ((TextView) ui.findViewById(R.id.ref_country_code)).getText().toString());
        type(ui, R.id.et_login, PHONE);
        // Asking for a code makes SMSSDK log it under the tag SMSSDK, and sentCode reads it back
        // from there.
        ui.findViewById(R.id.getCode).performClick();
        type(ui, R.id.et_verify, sentCode());
        type(ui, R.id.et_pwd, "secret");
        type(ui, R.id.et_pwd2, "secret");
        button(ui).performClick();
        waitFor(ui::isFinishing);
        assertEquals(ControllerUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        // The server must now hold the account with the typed password and region 86.
        assertEquals("secret", server.account(PHONE).pwd);
        assertEquals("86", server.account(PHONE).regionCode);
    }

    @Test
    public void registeringInAnotherRegionUsesThatRegionsCode() throws Exception {
        RegisterUI ui = Robolectric.buildActivity(RegisterUI.class).setup().get();
        // Two regions are picked in turn, by name this time. The second pick must replace the
        // first, so 1649 is shown and then 212, and the account must be created under 212.
        pickRegion(ui, app.getString(R.string.Turks_and_Caicos_Islands));
        assertEquals("1649", ((TextView) ui.findViewById(R.id.ref_country_code)).getText().toString());
        pickRegion(ui, app.getString(R.string.Western_Sahara));
        assertEquals("212", ((TextView) ui.findViewById(R.id.ref_country_code)).getText().toString());
        type(ui, R.id.et_login, PHONE);
        ui.findViewById(R.id.getCode).performClick();
        type(ui, R.id.et_verify, sentCode());
        type(ui, R.id.et_pwd, "secret");
        type(ui, R.id.et_pwd2, "secret");
        button(ui).performClick();
        waitFor(ui::isFinishing);
        assertEquals("212", server.account(PHONE).regionCode);
    }

    @Test
    public void aLoginReplyThatIsNotJsonEndsTheLoadingWithTheFailure() {
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        // The loading dialog is opened by hand and the callback is fed directly, bypassing the
        // server, with a reply that is HTML and not JSON.
        LoadDialogUtil.getLoadDialogUtil().showLoading(ui, R.string.login_ing);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        ui.netCallback.onResponse("<html><body>502 Bad Gateway</body></html>");
        // After 500 ms of looper time the loading dialog must be gone and the login_failure toast
        // shown, so a reply that cannot be parsed still ends the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(loading.isShowing());
        assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResetWithTheServersCodeChangesThePassword() throws Exception {
        server.addAccount("86", PHONE, "old");
        ForgetPwdUI ui = Robolectric.buildActivity(ForgetPwdUI.class).setup().get();
        pickRegion(ui, "86");
        type(ui, R.id.et_login, PHONE);
        ui.findViewById(R.id.getCode).performClick();
        // Here the code comes from the server, keyed by the region code followed by the phone,
        // e.g. "86" + "13800138000" gives "8613800138000"; the poll waits until the request has
        // arrived.
        waitFor(() -> server.code("86" + PHONE) != null);
        type(ui, R.id.et_verify, server.code("86" + PHONE));
        type(ui, R.id.et_pwd, "new");
        type(ui, R.id.et_pwd2, "new");
        button(ui).performClick();
        waitFor(ui::isFinishing);
        assertEquals("new", server.account(PHONE).pwd);
        // After the reset the screen must hand over to LoginUI and leave the phone in the login
        // store.
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, SharePreferenceLogin.readShareMember(app).login);
    }

    @Test
    public void aProfileSubmitReachesTheServerAndTheStoredProfile() throws Exception {
        server.addAccount("86", PHONE, "secret");
        // EditInfoUI is opened with a saved login for an existing account, so its submit has an
        // account to update.
        SharePreferenceLogin.saveShareMember(app, new LoginInfo(PHONE, "secret"));
        EditInfoUI ui = Robolectric.buildActivity(EditInfoUI.class).setup().get();
        EditText nick = ui.findViewById(R.id.user_nickname);
        nick.requestFocus();
        nick.setText("Ann");
        ui.findViewById(R.id.item_age).performClick();
        // The age wheel opens in a popup window; index 24 is selected and confirmed, and the
        // asserts show that this gives age 30.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.valueView)).setSelection(24);
        pop.findViewById(R.id.ok_btn).performClick();
        assertEquals("30", ((TextView) ui.findViewById(R.id.user_age)).getText().toString());
        // Sex is chosen the same way; index 0 must reach the server as sex 1.
        ui.findViewById(R.id.item_sex).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.valueView)).setSelection(0);
        pop.findViewById(R.id.ok_btn).performClick();
        ((View) ui.findViewById(com.example.nplibrary.R.id.rightText).getParent()).performClick();
        // The parent of the title bar's rightText acts as submit. The test waits until the
        // nickname is in the stored profile, then checks the server's copy, including the phone,
        // and that the sport target store also holds age 30.
        waitFor(() -> "Ann".equals(SharePreferenceUserInfo.readShareMember(app).nickname));
        assertEquals("Ann", server.account(PHONE).user.get("nickname").getAsString());
        assertEquals(PHONE, server.account(PHONE).user.get("mobileTelephone").getAsString());
        assertEquals(30, server.account(PHONE).user.get("age").getAsInt());
        assertEquals(1, server.account(PHONE).user.get("sex").getAsInt());
        assertEquals(30, SharePreferenceSportTarget.readShareMember(app).age);
    }

    @Test
    public void aPickedHeaderPictureIsUploaded() throws Exception {
        server.addAccount("86", PHONE, "secret");
        SharePreferenceLogin.saveShareMember(app, new LoginInfo(PHONE, "secret"));
        EditInfoUI ui = Robolectric.buildActivity(EditInfoUI.class).setup().get();
        // Tapping the header must ask for a picture with ACTION_GET_CONTENT.
        ui.findViewById(R.id.user_header).performClick();
        ShadowActivity.IntentForResult request = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // A 600 by 400 PNG is written to the app's files directory, and its file Uri is handed
        // back as the picker result.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ui).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs in the background, so the test polls until the server records a picture
        // and then checks that it is not empty.
        waitFor(() -> server.account(PHONE).pic != null);
        assertTrue(server.account(PHONE).pic.length > 0);
    }

    /** Opens the region list from the screen, taps the region with this code (or name) and hands the result back. */
    private static void pickRegion(Activity ui, String code) {
        ((View) ui.findViewById(R.id.ref_country).getParent()).performClick();
        // The click starts CountryCodeUI for a result, and the same intent builds that screen so
        // it sees what the caller sent.
        ShadowActivity.IntentForResult request = shadowOf(ui).getNextStartedActivityForResult();
        CountryCodeUI list = Robolectric.buildActivity(CountryCodeUI.class, request.intent).setup().get();
        ListView lv = list.findViewById(R.id.list);
        // Items are scanned from position 0 until the code or the name matches, so the wanted
        // region must be in the list.
        int pos = 0;
        while (!code.equals(((CountryCode) lv.getAdapter().getItem(pos)).code)
                && !code.equals(((CountryCode) lv.getAdapter().getItem(pos)).name)) pos++;
        // Clicking the item must finish the list screen. Its result code and intent are then
        // passed back to the caller, as the system would do.
        lv.performItemClick(null, pos, pos);
        assertTrue(list.isFinishing());
        shadowOf(ui).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The last code the stand-in SMS service logged for PHONE. */
    private static String sentCode() {
        // Every log line under the tag is scanned and the last match wins, so after several
        // requests the newest code is returned; the result is null when no line matches.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = Pattern.compile(PHONE + ": code (\\d+)").matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    /**
     * Sets the text directly, which also runs any text watchers on the field.
     */
    private static void type(Activity ui, int id, String text) {
        ((EditText) ui.findViewById(id)).setText(text);
    }

    /** The screen's one Button (its android:onClick handler is the screen's action). */
    private static Button button(Activity ui) {
        // The search starts at the nplibrary contentLayout, so only the screen's own content is
        // searched.
        return find((ViewGroup) ui.findViewById(com.example.nplibrary.R.id.contentLayout));
    }

    /**
     * Searches depth first for the first view whose class is exactly Button. Subclasses such as
     * CheckBox do not count, and null comes back when there is no match.
     */
    private static Button find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getClass() == Button.class) return (Button) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds. Each round sleeps 20 ms so other threads can progress, then
        // idles the main looper so posted results reach the screen; past the deadline the test
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
