/*
 * Joins every part of an incoming SMS into one text, puts the first part's sender in front and
 * pushes it to the watch through the shared BleManager, but only while the stored reminder
 * settings have messages enabled.
 */
package obronix.common.ylesmart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.io.UnsupportedEncodingException;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.PushMsg;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;

/**
 * Registered by RunService for SMS_RECEIVED. Pushes "sender:text" of an incoming SMS to the watch
 * as a message of type ID_MSG, like NotificationService does for the messaging app, when message
 * reminders are on.
 */
public class SmsReciver extends BroadcastReceiver {
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast reaching this receiver is ignored.
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives as several parts from one sender.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        String msg = messages[0].getOriginatingAddress() + ":" + body;
        // Settings are read on every SMS, so switching reminders takes effect without registering
        // again.
        if (SharePreferenceRemindData.readShareMember(context).enableMesg) {
            PushMsg.isRunning = true;
            try {
                bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_MSG, msg));
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only logged, and that message is not sent.
                e.printStackTrace();
            }
        }
    }
}
