/*
 * Keeps the user profile under the key "userInfo"; reads never return null, because a missing or
 * unreadable entry becomes a fresh default object.
 */
package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;

import obronix.common.bledevice.bean.UserInfo;

/**
 * 本类用于保存用户资料
 */
public class SharePreferenceUserInfo {

    /**
     * Returns the stored value, or new UserInfo() when nothing is stored or deserialization fails.
     */
    public static UserInfo readShareMember(Context context) {
        UserInfo member = (UserInfo) ShareStore.read(context, "userInfo");
        return member == null ? new UserInfo() : member;
    }

    public static void saveShareMember(Context context, UserInfo member) {
        ShareStore.save(context, "userInfo", member);
    }

    public static void clearAll(Context context) {
        // Stores null, after which readShareMember gives a new default UserInfo.
        saveShareMember(context, null);
    }
}
