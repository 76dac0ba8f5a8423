/*
 * Turns telephony call-state changes into call hints sent to the BLE device. Ringing, off-hook and
 * idle each map to a type code. Before sending, the incoming number is swapped for a contact name
 * when one of the cached contacts matches it.
 */
package obronix.common.ylesmart.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import obronix.common.bledevice.BleManager;
import obronix.common.ylesmart.util.ContactInfo;
import obronix.common.ylesmart.util.ContactsUtils;

public class MyPhoneStateListener extends PhoneStateListener {
    public static final int type_calling_ = 1;
    public static final int type_close_ = 3;
    public static final int type_not_resp_ = 2;
    public static final int type_resp_ = 4;
    private BleManager bleManager = BleManager.getBleManager();

    public int call_type = type_close_;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i("debug_call_phone", "手机空闲起来了");
                // A close hint is sent only when the idle state carries a number; an idle change
                // with an empty number sends nothing to the device.
                if (!TextUtils.isEmpty(incomingNumber)) {
                    hit(type_close_, incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i("debug_call_phone", "电话被挂起了");
                hit(type_resp_, incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                hit(type_calling_, incomingNumber);
                Log.i("debug_call_phone", " 手机铃声响了，来电号码:" + incomingNumber);
                break;
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     *
     * @param type 通话类型
     * @param incomingNumber 来电号码
     */
    private void hit(int type, String incomingNumber) {
        String name = incomingNumber;
        ArrayList<ContactInfo> contactInfoArrayList = ContactsUtils.contactsInfos;
        for (ContactInfo contactInfo : contactInfoArrayList) {
            // Contact numbers are stripped of spaces, dashes and plus signs before comparing, but
            // the incoming number is compared as it arrives, so a stored "+1 23-4" matches "1234"
            // but not "+1234". The first matching contact wins.
            if (contactInfo.getPhone().replace(" ", "").replace("-", "").replace("+", "").equalsIgnoreCase(incomingNumber)) {
                name = contactInfo.getName();
                break;
            }
        }
        // A matched contact whose name is empty falls back to the raw number, so the device always
        // receives either a name or the number itself.
        if (TextUtils.isEmpty(name)) {
            name = incomingNumber;
        }
        bleManager.hintCall(type, name);
    }

}
