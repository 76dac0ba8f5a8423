/*
 * Saves the LowPower settings under the key "lowPower" through ShareStore, replacing any earlier
 * value.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.LowPower;

/**
 * 本类用于保存勿扰和低功耗设置
 */
public class SharePreferenceLowPower {

    public static void saveShareMember(Context context, LowPower member) {
        ShareStore.save(context, "lowPower", member);
    }
}
