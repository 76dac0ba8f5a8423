/*
 * Round-trips beans through the preference helpers: a Watch through SharePreferenceDevice, a
 * LoginInfo through SharePreferenceLogin and a UserInfo through SharePreferenceUserInfo. Each test
 * saves, reads back and then clears, and the two stores differ in what a read returns after
 * clearing.
 */
package obronix.common.ylesmart.sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.bledevice.bean.Watch;

/** Beans kept in the preferences file survive a round trip; cleared ones read as "none". */
@RunWith(RobolectricTestRunner.class)
public class SharePreferenceTest {

    /**
     * Every helper call is given the Robolectric application, so they all work on that
     * application's preference files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedWatchComesBackUntilClearAll() {
        // Nothing has been saved yet, so the device read must yield null.
        assertNull(SharePreferenceDevice.readShareMember(context));
        Watch watch = new Watch("YL-W1", "AA:BB:CC:DD:EE:01");
        watch.setAdvStr("02010604FF0100AA");
        SharePreferenceDevice.saveShareMember(context, watch);

        Watch read = SharePreferenceDevice.readShareMember(context);
        assertEquals("AA:BB:CC:DD:EE:01", read.getMac());
        assertEquals("YL-W1", read.getName());
        // The advertising string is stored as text and parsed again on read, so the getAdvData map
        // must hold "0100AA" under the key "FF".
        assertEquals("0100AA", read.getAdvData().get("FF"));

        SharePreferenceDevice.clearAll(context);
        assertNull(SharePreferenceDevice.readShareMember(context));
    }

    @Test
    public void loginAndProfileRoundTripAndLogout() {
        SharePreferenceLogin.saveShareMember(context, new LoginInfo("13800000000", "secret"));
        UserInfo user = new UserInfo();
        user.userId = "u42";
        SharePreferenceUserInfo.saveShareMember(context, user);

        assertEquals("secret", SharePreferenceLogin.readShareMember(context).pwd);
        assertEquals("u42", SharePreferenceUserInfo.readShareMember(context).userId);

        SharePreferenceUserInfo.clearAll(context);
        // Unlike the device store, a cleared user-info store still yields an object, and its
        // userId reads as the empty string instead of null.
        assertEquals("", SharePreferenceUserInfo.readShareMember(context).userId);
    }
}
