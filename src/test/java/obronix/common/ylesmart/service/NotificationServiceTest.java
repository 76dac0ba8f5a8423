/*
 * Checks that NotificationService forwards notifications posted by messaging apps to an attached
 * SimWatch, and only while that app's reminder is enabled in SharePreferenceRemindData. post
 * builds a real Notification and hands it straight to onNotificationPosted, then idles the main
 * looper. The test then inspects what the watch got, both as joined messages and as raw writes to
 * the message characteristic.
 */
package obronix.common.ylesmart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import obronix.common.bledevice.BLEConfig;
import obronix.common.bledevice.SimWatch;
import obronix.common.bledevice.bean.RemindData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;

/** Posted notifications of messaging apps reach the watch when that app's reminder is on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private SimWatch watch;
    private NotificationService service;

    @Before
    public void setUp() {
        // The connected app uploads data, so a server must be running.
        StubServer.start(); // the app uploads yesterday's data once connected
        watch = SimWatch.install();
        assertTrue(watch.attach());
        service = Robolectric.setupService(NotificationService.class);
    }

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
    }

    private void post(String pkg, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(text).build();
        // The package is used both as package and op name, and every post uses id 1.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        // Three seconds of looper time lets the forwarded message be written to the watch in full.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void weChatMessageReachesTheWatchInChunks() {
        post("com.tencent.mm", "Bob", "See you at the station at six");

        // The message arrives with type 2, the poster's title and the whole text, even though it
        // took two writes.
        assertEquals(Collections.singletonList("2:Bob:See you at the station at six"), watch.messages());
        // Two writes to the push characteristic show that the text was split into chunks.
        assertEquals(2, watch.written(BLEConfig.UUID_msg_push).size());
    }

    @Test
    public void skypeMessageIsNotSentWhenSkypeRemindersAreOff() {
        RemindData remind = new RemindData();
        remind.enableWechat = true;
        remind.enableSKYPE = false;
        // Saved settings enable only the first messaging app, so a post from the other package
        // must be dropped.
        SharePreferenceRemindData.saveShareMember(RuntimeEnvironment.getApplication(), remind);

        post("com.skype.raider", "Ann", "Call me");

        assertTrue(watch.written(BLEConfig.UUID_msg_push).isEmpty());
    }
}
