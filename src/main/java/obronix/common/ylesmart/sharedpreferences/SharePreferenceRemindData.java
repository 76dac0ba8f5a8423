/*
 * Keeps the reminder switches under the key "remindData"; reads never return null, because a
 * missing or unreadable entry becomes a fresh default object, which is not saved back.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.RemindData;

/**
 * 本类用于保存消息提醒开关
 */
public class SharePreferenceRemindData {

    /**
     * Returns the stored value, or new RemindData() when nothing is stored or deserialization fails.
     */
    public static RemindData readShareMember(Context context) {
        RemindData member = (RemindData) ShareStore.read(context, "remindData");
        return member == null ? new RemindData() : member;
    }

    public static void saveShareMember(Context context, RemindData member) {
        ShareStore.save(context, "remindData", member);
    }
}
