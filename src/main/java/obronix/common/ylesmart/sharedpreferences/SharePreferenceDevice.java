/*
 * Keeps the bound Watch under the key "device" through ShareStore.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.Watch;

/**
 * 本类用于保存绑定的手表
 */
public class SharePreferenceDevice {

    /**
     * Returns the stored watch, or null when none is stored (nothing saved, or clearAll ran) or
     * deserialization fails.
     */
    public static Watch readShareMember(Context context) {
        return (Watch) ShareStore.read(context, "device");
    }

    public static void saveShareMember(Context context, Watch member) {
        ShareStore.save(context, "device", member);
    }

    public static void clearAll(Context context) {
        // Stores null over the entry, after which readShareMember returns null.
        saveShareMember(context, null);
    }
}
