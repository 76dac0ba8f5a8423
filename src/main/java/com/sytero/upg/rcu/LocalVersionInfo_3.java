/*
 * Extends the two-part version with a third "number" part, so formatting, parsing, comparison and
 * the fallback name all use "X.Y.Z".
 */
package com.sytero.upg.rcu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LocalVersionInfo_3 extends LocalVersionInfo_2{
    public int number = 0;

    /**
     * This is an instance overload, not an override of the static two-part form. The no-arg
     * getVersionStr resolves here because LocalVersionInfo_3 is the more specific type.
     */
    public  String getVersionStr(LocalVersionInfo_3 appVersion){
        return String.format("%d.%d.%d",appVersion.major,appVersion.minor,appVersion.number);
    }

    @Override
    public  String getVersionStr(){
        return getVersionStr(this);
    }

    public static LocalVersionInfo_3 parser(String versionStr) {
        LocalVersionInfo_3 result =  new LocalVersionInfo_3();
        // "1.2" without a third part throws ArrayIndexOutOfBoundsException at tmp[2].
        String[] tmp = versionStr.split("\\.");
        result.major = Integer.valueOf(tmp[0]);
        result.minor = Integer.valueOf(tmp[1]);
        result.number = Integer.valueOf(tmp[2]);
        return result;
    }

    /**
     * This overloads rather than overrides, so calls made with LocalVersionInfo_2-typed arguments
     * still run the two-part comparison.
     */
    public boolean enableUpdate(LocalVersionInfo_3 appVersion, LocalVersionInfo_3 lastAppVersion) {
        // Example: 1.2.3 to 1.2.4 updates because major and minor tie and 4 > 3, while 1.3.0 to
        // 1.2.9 does not.
        return lastAppVersion.major > appVersion.major ||
                (lastAppVersion.major == appVersion.major &&
                        (lastAppVersion.minor > appVersion.minor ||
                                lastAppVersion.minor == appVersion.minor && lastAppVersion.number > appVersion.number));
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Hides the parent's static method, and its fallback is the three-part "1.0.0" that
            // this parser accepts.
            versionName = "1.0.0";
        }
        return versionName;
    }
}
