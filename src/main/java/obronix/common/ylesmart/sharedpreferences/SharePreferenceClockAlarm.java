/*
 * Saves the alarm list under the key "clockAlarm" through ShareStore; the whole list is serialized
 * and replaces what was there.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import java.util.ArrayList;

import obronix.common.bledevice.bean.ClockAlarm;

/**
 * 本类用于保存闹钟
 */
public class SharePreferenceClockAlarm {

    public static void saveShareMember(Context context, ArrayList<ClockAlarm> member) {
        ShareStore.save(context, "clockAlarm", member);
    }
}
