/*
 * Follows the app's start from LaunchUI. routedFromSplash builds the splash and checks that
 * nothing starts at once. It then advances the looper two seconds and returns the intent started
 * while the splash finishes. One test takes a fresh install through GuideUI's three pages to
 * LoginUI. The other marks the app as already run and saves a login the StubServer account
 * accepts. It then follows the route into ControllerUI and checks its pager and tabs.
 */
package obronix.common.ylesmart.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.guide.GuideUI;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.UpgService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.user.LoginUI;

/** The start: the splash routes a first start to the guide and then to login, a saved login to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchUITest {

    private Intent routedFromSplash() {
        LaunchUI launch = Robolectric.buildActivity(LaunchUI.class).setup().get();
        // Nothing is started before the splash delay has passed.
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughTheGuideToLogin() {
        Intent next = routedFromSplash();
        assertEquals(GuideUI.class.getName(), next.getComponent().getClassName());

        GuideUI guide = Robolectric.buildActivity(GuideUI.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation; the looper runs so the pager lays that page
        // out.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        View button = null;
        // Each laid-out page has a btn view; the loop keeps the visible one, and if none is
        // visible button stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn);
            if (b.getVisibility() == View.VISIBLE) button = b;
        }
        button.performClick();

        assertEquals(LoginUI.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Leaving the guide records that the first run is over.
        assertFalse(SpHelper.getHelper().isFirstRunApp());
    }

    @Test
    public void savedLoginGoesToTheMainScreenWithItsThreeTabs() throws Exception {
        StubServer server = StubServer.start();
        server.addAccount("86", "13800000000", "secret");
        server.putFirmware("YLsmart", App.getVersionName(), new byte[1]); // the app's own listing: no update
        App app = (App) RuntimeEnvironment.getApplication();
        // Marks the first run as done, so the splash skips the guide.
        SpHelper.getHelper().hasRunApp();
        SharePreferenceLogin.saveShareMember(app, new LoginInfo("13800000000", "secret"));
        Intent next = routedFromSplash();
        assertEquals(ControllerUI.class.getName(), next.getComponent().getClassName());

        // the system would bind the main screen to its UpgService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(next));
        Activity main = Robolectric.buildActivity(ControllerUI.class, next).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(500); // the update check answers on a network thread
        // A second idle delivers what the network thread posted back.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.currentStep).isShown());

        ((RadioButton) main.findViewById(R.id.radioBtn2)).performClick();
        // radioBtn2 shows page 1, where measureRate is on screen; radioBtn3 shows page 2, with
        // logout.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.measureRate).isShown());
        ((RadioButton) main.findViewById(R.id.radioBtn3)).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.logout).isShown());
    }
}
