/*
 * File helpers for the app's external folder: locating or creating it, writing a string to a file
 * as UTF-8, and downloading a URL to a file. Failures are logged rather than thrown.
 */
package cn.obvatra.shca.util;

import android.content.Context;
import android.os.Environment;

import cn.obvatra.shca.data.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.LogUtils;

public class FileUtil {
	/** The app's folder on external storage, ending in "/"; made when missing. */
	public static String getLocalSourcePath(Context context) {
		// Callers append names straight onto this path, as Util does with "images/", so the
		// trailing "/" must be kept.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Const.FILEFOLDER;
		new File(path).mkdirs();
		return path;
	}

	public static void saveFileFromStr(String text, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// String.valueOf turns a null text into the four characters "null" instead of
			// throwing.
			out.write(String.valueOf(text).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogUtils.log("saveFileFromStr:" + e.getMessage());
		}
	}

	/** Downloads url to path; false when it fails. */
	public static boolean FileDownload(String url, String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false before the output file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			LogUtils.log("FileDownload:" + e.getMessage());
			return false;
		}
	}
}
