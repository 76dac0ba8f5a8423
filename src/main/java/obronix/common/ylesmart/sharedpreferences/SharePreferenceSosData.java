/*
 * Keeps the SOS settings under the key "sosData"; reads never return null, because a missing or
 * unreadable entry becomes a fresh default object, which is not saved back.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.SosData;

/**
 * 本类用于保存SOS短信和联系人
 */
public class SharePreferenceSosData {

    /**
     * Returns the stored value, or new SosData() when nothing is stored or deserialization fails.
     */
    public static SosData readShareMember(Context context) {
        SosData member = (SosData) ShareStore.read(context, "sosData");
        return member == null ? new SosData() : member;
    }

    public static void saveShareMember(Context context, SosData member) {
        ShareStore.save(context, "sosData", member);
    }
}
