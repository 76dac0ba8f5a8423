/*
 * Holds a two-part major.minor version, formats and parses it as "X.Y", compares two versions for
 * an upgrade, and reads the installed app's version name.
 */
package com.sytero.upg.rcu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LocalVersionInfo_2 {
    public int major = 1;
    public int minor = 0;

    public static String getVersionStr(LocalVersionInfo_2 appVersion){
        return String.format("%d.%d",appVersion.major,appVersion.minor);
    }

    public String getVersionStr(){
        return getVersionStr(this);
    }

    public static LocalVersionInfo_2 parser(String versionStr) {
        LocalVersionInfo_2 result = new LocalVersionInfo_2();
        // Splitting on a literal dot turns "2.5.1" into major 2 and minor 5. A string with no dot
        // throws ArrayIndexOutOfBoundsException.
        String[] tmp = versionStr.split("\\.");
        result.major = Integer.valueOf(tmp[0]);
        result.minor = Integer.valueOf(tmp[1]);
        return result;
    }

    public boolean enableUpdate(LocalVersionInfo_2 appVersion, LocalVersionInfo_2 lastAppVersion) {
        // Major decides first and minor only breaks a tie, so 1.9 to 2.0 is an update and 2.0 to
        // 2.0 is not.
        return lastAppVersion.major > appVersion.major ||
                (lastAppVersion.major == appVersion.major &&
                        lastAppVersion.minor > appVersion.minor);
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure falls back to "1.0", which parser() can read.
            versionName = "1.0";
        }
        return versionName;
    }

}
