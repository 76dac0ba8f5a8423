/*
 * Listens to notifications posted by other apps and forwards the text of those from a fixed set of
 * messaging apps to the BLE device, each gated by its own switch from SharePreferenceRemindData.
 * onNotificationPosted pulls the title and text from the notification extras and passes them, with
 * the package name, to handPushMsg. handPushMsg formats "title:text", picks a PushMsg app ID,
 * packs the data and hands it to BleManager. Static helpers check whether this app holds
 * notification-listener access and open the system screen that grants it.
 */
package obronix.common.ylesmart.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.sytero.utils.Loger;

import java.io.UnsupportedEncodingException;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.PushMsg;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;

public class NotificationService extends NotificationListenerService {

    private static final String TAG = "NotificationService";
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Loger.e("debug===> NotificationService");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn != null) {
            Bundle extras = sbn.getNotification().extras;
            if (extras != null) {
                String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
                String pckName = sbn.getPackageName();
                String from = notificationTitle;
                try {
                    // getCharSequence returns null when the notification has no text, and toString
                    // on it then throws; the empty catch drops such notifications without
                    // forwarding anything.
                    String msgStr = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    handPushMsg(pckName, from, msgStr);
                } catch (NullPointerException e) {

                }
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals are only logged; nothing is sent to the device.
        Bundle extras = sbn.getNotification().extras;
        if (extras != null) {
            String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
            CharSequence notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);
            Log.i(TAG, "Notifi Removed " + notificationTitle + "\n" + notificationText + "\n");
        } else {
            Log.i(TAG, "Notifi Removed " + "\n");
        }

    }

    /**
     * Secure setting that holds the enabled listeners as flattened component names separated by
     * colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Returns true if any enabled listener belongs to this package, not just to this class; a
     * missing or empty setting gives false. Example: "a.b/.X:c.d/.Y" splits into two names, and
     * each one's package is compared with this app's.
     */
    public static boolean isEnabled(Context mContext) {
        String pkgName = mContext.getPackageName();
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // An entry that cannot be parsed becomes null and is skipped instead of ending the
                // scan.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static void openNotificationAccess(Context mContext) {

        try {
            // Any failure to open the settings screen is printed and ignored, so the caller gets
            // no signal that it did not open.
            mContext.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handPushMsg(String pckName, String from, String msgStr) {
        // A null title is rendered as the text null by string concatenation; title "Team" and text
        // "hi" give "Team:hi".
        String msg = from + ":" + msgStr;
        Loger.e("debug_msg:" + pckName + msg + ":====>");

        // Two package names share ID_QQ.
        if (pckName.equals("com.tencent.mobileqq") || pckName.equals("com.tencent.timTIM")) {
            // In every branch the remind switch is read anew through readShareMember for each
            // notification. When the switch is off, the message is dropped.
            if (SharePreferenceRemindData.readShareMember(this).enableQQ) {
                // Every branch sets the static PushMsg.isRunning flag before packing and pushing.
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_QQ, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.tencent.mm")) {
            if (SharePreferenceRemindData.readShareMember(this).enableWechat) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WX, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.skype.raider")) {
            if (SharePreferenceRemindData.readShareMember(this).enableSKYPE) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_SKYPE, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.whatsapp")) {
            if (SharePreferenceRemindData.readShareMember(this).enableWHATSAPP) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_WHATSAPP, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.facebook.katana")) {
            if (SharePreferenceRemindData.readShareMember(this).enableFACEBOOK) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_FACEBOOK, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.twitter.android")) {
            if (SharePreferenceRemindData.readShareMember(this).enableTWITTER) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_TWITTER, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("jp.naver.line.android")) {
            if (SharePreferenceRemindData.readShareMember(this).enableLINE) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_LINE, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (pckName.equals("com.android.mms") || pckName.equals("com.android.mms.service")) {
            // Both SMS package names map to ID_MSG and are gated by enableMesg.
            if (SharePreferenceRemindData.readShareMember(this).enableMesg) {
                PushMsg.isRunning = true;
                try {
                    bleManager.pushMessage(PushMsg.getInstance().packData(PushMsg.ID_MSG, msg));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
