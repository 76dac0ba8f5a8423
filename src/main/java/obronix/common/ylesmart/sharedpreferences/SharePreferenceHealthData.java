/*
 * Keeps the latest HealthData under the key "healthData"; reads never return null, because a
 * missing or unreadable entry becomes a fresh default object, which is not saved back.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.HealthData;

/**
 * 本类用于保存最近一次的运动数据
 */
public class SharePreferenceHealthData {

    /**
     * Returns the stored value, or new HealthData() when nothing is stored or deserialization fails.
     */
    public static HealthData readShareMember(Context context) {
        HealthData member = (HealthData) ShareStore.read(context, "healthData");
        return member == null ? new HealthData() : member;
    }

    public static void saveShareMember(Context context, HealthData member) {
        ShareStore.save(context, "healthData", member);
    }
}
