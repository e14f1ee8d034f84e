/*
 * Reads the app's own version code and name and the SIM's line number. Each returns 0 or ""
 * instead of throwing when the value cannot be read.
 */
package cn.obvatra.shca.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 应用版本与手机号
 */
public class Config {
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The SIM's number, or "" when it is unknown or not allowed. */
	public static String getPhoneNumber(Context context) {
		try {
			// getLine1Number needs phone permission and may throw or return null. Both cases give
			// "", so callers never see null.
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}
}
