/*
 * Keeps the app running as a foreground service with an ongoing notification, and registers an SMS
 * broadcast receiver for as long as the service lives. Each start command registers the receiver
 * and posts the notification again; onDestroy unregisters the receiver.
 */
package obronix.common.ylesmart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.receiver.SmsReciver;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.user.LoginUI;
import obronix.common.ylesmart.util.NotificationUtils;

public class RunService extends Service {

    private SmsReciver smsReciver = new SmsReciver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One ID serves both notify and startForeground, so the app keeps a single running
     * notification.
     */
    public static final int APP_NOTIFICATION_ID = 1111;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, not only the first, so repeated startService calls register
        // the same receiver object again.
        initMsGReceiver();
        openNotify();

        return super.onStartCommand(intent, flags, startId);
    }

    private void initMsGReceiver() {
        IntentFilter iFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 places this receiver ahead of lower-priority receivers for the ordered SMS
        // broadcast.
        iFilter.setPriority(1000);
        registerReceiver(smsReciver, iFilter);
    }


    @SuppressWarnings("deprecation")
    private void openNotify() {
        PendingIntent pendingintent;
        // With no stored password, tapping the notification opens the login screen; otherwise it
        // opens the main screen. Both use request code 0 and flags 0.
        if (TextUtils.isEmpty(SharePreferenceLogin.readShareMember(App.getApp()).pwd)) {
            Intent notificationIntent = new Intent(this, LoginUI.class);
            pendingintent = PendingIntent.getActivity(this, 0, notificationIntent,
                    0);
        } else {
            Intent notificationIntent = new Intent(this, ControllerUI.class);
            pendingintent = PendingIntent.getActivity(this, 0, notificationIntent,
                    0);
        }
        Notification notification = NotificationUtils.CreateAppNotification(this, pendingintent, "程序保持运行", getString(R.string.app_name));
        // Assigning instead of or-ing replaces any flags the builder set, leaving only
        // FLAG_ONGOING_EVENT, which keeps the notification from being dismissed by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(APP_NOTIFICATION_ID, notification);
        // Passing the same ID as notify makes the foreground notification replace the one just
        // posted rather than add a second.
        startForeground(APP_NOTIFICATION_ID, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as when the service is destroyed before any start command; that case is ignored.
        try {
            unregisterReceiver(smsReciver);
        } catch (IllegalArgumentException e) {

        }


    }
}
