/*
 * Checks phone events relayed to a SimWatch that is attached before each test and detached and
 * removed after it. A ringing call set on the shadow TelephonyManager reaches the App's
 * phone-state listener. After a delay the listener writes an alert with the caller's saved name to
 * the call characteristic, unless the connection drops first. A started RunService keeps its
 * ongoing notification and forwards an SMS broadcast, built from a hand-made PDU, to the watch as
 * a message. StubServer runs, because a connected app uploads data.
 */
package obronix.common.ylesmart.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obronix.common.base.IndexController;
import obronix.common.bledevice.BLEConfig;
import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.RunService;
import obronix.common.ylesmart.util.ContactInfo;
import obronix.common.ylesmart.util.ContactsUtils;

/** A ringing call (App's MyPhoneStateListener) and an incoming SMS (RunService's SmsReciver) reach the watch; RunService stays in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
    private SimWatch watch;
    private App app;

    @Before
    public void setUp() {
        StubServer.start(); // the app uploads yesterday's data once connected
        app = (App) RuntimeEnvironment.getApplication();
        watch = SimWatch.install();
        // A failed attach would make every later assertion meaningless, so setUp stops here.
        assertTrue(watch.attach());
    }

    @After
    public void tearDown() {
        watch.detach();
        watch.remove();
    }

    @Test
    public void ringingCallFromASavedContactSendsTheContactsName() {
        // The saved number carries a country code, a space and a dash that the incoming number
        // lacks, yet the contact's name is still expected in the alert.
        ContactsUtils.contactsInfos = new ArrayList<>(Collections.singletonList(new ContactInfo("Alice", "+1 555-0100")));

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        // 1.5 s of looper time covers the delay before the alert is written.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        List<byte[]> alerts = watch.written(BLEConfig.UUID_call_phone);
        assertEquals(1, alerts.size());
        byte[] alert = alerts.get(0);
        assertEquals(1, alert[0]); // ringing
        // Bytes 2 to 6 hold the five UTF-8 bytes of the name, and byte 7 is a zero right after it;
        // byte 1 is not checked.
        assertEquals("Alice", new String(Arrays.copyOfRange(alert, 2, 7), StandardCharsets.UTF_8));
        assertEquals(0, alert[7]);
    }

    @Test
    public void aCallAlertCutOffByADropIsDroppedAndStepReadsGoOn() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        watch.dropConnection(); // within the 1.2 s before the alert is written
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        assertTrue(watch.written(BLEConfig.UUID_call_phone).isEmpty());
        // The step-read flag on IndexController must still be true after the dropped alert, so
        // step reads are not left blocked.
        assertTrue(IndexController.canReadStep);
    }

    @Test
    public void incomingSmsIsForwarded() {
        // Creating the service and sending it a start command is what registers its SMS receiver
        // and posts its notification.
        Robolectric.buildService(RunService.class).create().startCommand(0, 1);
        // the running service keeps its ongoing notification
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(RunService.APP_NOTIFICATION_ID) != null);

        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{deliverPdu("15550100", "Running late")});
        // The format extra tells the platform to parse the PDU as 3GPP.
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Three seconds of looper time lets the broadcast and the message write run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // SimWatch.messages yields each message as a type number, the sender and the text joined
        // by colons; the SMS comes through as type 3.
        assertEquals(Collections.singletonList("3:15550100:Running late"), watch.messages());
    }

    /** A GSM SMS-DELIVER PDU as the radio hands it over: no SMSC, national sender, UCS-2 text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);            // no SMSC address
        pdu.write(0x04);            // SMS-DELIVER
        // For 15550100, eight digits, the length byte is 8 and the digit pairs become 0x51, 0x55,
        // 0x10 and 0x00.
        pdu.write(from.length());   // sender: digit count, type, swapped BCD
        pdu.write(0x81);
        // An odd digit count gets an F so the last pair is complete; the length byte still counts
        // only the real digits.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);            // protocol id
        pdu.write(0x08);            // UCS-2
        // A fixed seven-byte service-centre timestamp; the test does not check it.
        byte[] stamp = {0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is the byte count of the UTF-16 text, 24 for a 12-character text, and must
        // fit in one byte, so the text stays under 128 characters.
        pdu.write(ud.length);
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }
}
