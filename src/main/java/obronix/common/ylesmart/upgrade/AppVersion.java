/*
 * Holds a three-part dotted version number, parses it from text such as the package versionName or
 * the remote UpdateBean version, formats it back, and decides whether a remote version is newer by
 * comparing major, then minor, then number.
 */
package obronix.common.ylesmart.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
	public int major = 1;
	public int minor = 0;
	public int number = 0;

	public static String getVersionStr(AppVersion num) {
		return String.format("%d.%d.%d", num.major, num.minor, num.number);

	}

	public String getVersionStr() {
		return getVersionStr(this);

	}

	public static AppVersion parser(String version) {
		AppVersion num = new AppVersion();
		String[] strings = version.split("\\.");
		num.major = Integer.valueOf(strings[0]);
		num.minor = Integer.valueOf(strings[1]);
		num.number = Integer.valueOf(strings[2]);
		return num;
	}


	/**
	 * @param local
	 *            本地版本
	 * @param remote
	 *            远程版本
	 * @return 如果远程版本大于本地版本，允许更新，否则不允许更新
	 */
	public static boolean enableUpdate(AppVersion local, AppVersion remote) {
		// E.g. local 1.9.9 against remote 2.0.0 returns true at major; equal versions return
		// false.
		if (remote.major > local.major) {
			return true;
		} else if (remote.major == local.major) {
			if (remote.minor > local.minor) {
				return true;
			} else if (remote.minor == local.minor) {
				if (remote.number > local.number) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前程序的版本名
	 */
	public static String getVersionName(Context context) {
		// Returned when the package lookup throws.
		String versionName = "1.0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
