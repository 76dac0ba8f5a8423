/*
 * Keeps the sport target under the key "sportTarget"; reads never return null, because a missing
 * or unreadable entry becomes a fresh default object.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.SportTarget;

/**
 * 本类用于保存运动目标和身体数据
 */
public class SharePreferenceSportTarget {

    /**
     * Returns the stored value, or new SportTarget() when nothing is stored or deserialization fails.
     */
    public static SportTarget readShareMember(Context context) {
        SportTarget member = (SportTarget) ShareStore.read(context, "sportTarget");
        return member == null ? new SportTarget() : member;
    }

    public static void saveShareMember(Context context, SportTarget member) {
        ShareStore.save(context, "sportTarget", member);
    }

    public static void clearAll(Context context) {
        // Stores null, after which readShareMember gives a new default SportTarget.
        saveShareMember(context, null);
    }
}
