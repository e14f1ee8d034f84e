/*
 * Reads device identifiers from the telephony and Wi-Fi services. Each getter gives "" when the
 * value is null or the call throws, for example without permission. getDeviceIDExtends combines
 * two identifiers into one lower-case hex MD5 string.
 */
package cn.obvatra.shca.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import util.FileDigest;

/**
 * 设备标识，无权限时为 ""
 */
public class Terminal {
	public static String getDeviceImei(Context context) {
		try {
			return nonNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceImsi(Context context) {
		try {
			return nonNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return nonNull(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** One id from both: the MD5 of mac and imei. */
	public static String getDeviceIDExtends(String mac, String imei) {
		// mac and imei are joined with no separator before hashing, so only the joined text
		// matters: "ab" with "12" and "ab1" with "2" give the same id.
		return FileDigest.getFileMD5((mac + imei).getBytes());
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
