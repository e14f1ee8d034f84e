/*
 * Shared helpers for the face and ID screens. They read assets and files into bytes, store string
 * preferences, write photos under the external images/ folder, shrink a JPEG to a size limit,
 * build multipart POST requests, and parse JSON with Gson. The system camera writes into
 * Const.dirName through getOutputPhotoFile. saveFile, savebyte and getBytefromfile all use images/
 * under FileUtil's folder, so a name saved by one can be read back by another.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.util.FileUtil;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Util {
	public static boolean isDebug = false;
	public static int APP_TYPE = 1;
	private static final String SHARE_NAME = "shca";
	/** The multipart boundary Fileupload writes between its parts. */
	private static final String BOUNDARY = "*Z*T*Z*T*Z*T*Z*Z*";

	public static byte[] readModel(Context context, String name) {
		try {
			// Returns null when the asset is missing or cannot be read.
			return readStream(context.getAssets().open(name));
		} catch (IOException e) {
			LogUtils.log("readModel:" + e.getMessage());
			return null;
		}
	}

	public static String getFromshare(Context context, String key) {
		// A missing key reads as "", never null.
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveShare(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}

	public static void deletefile(String path) {
		File file = new File(path);
		// Only plain files are deleted; a folder or a missing path is left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** A file in Const.dirName, where the system camera writes its photo. */
	public static File getOutputPhotoFile(String name, Context context) {
		File dir = new File(Const.dirName);
		// The folder is made on every call so the camera always has somewhere to write.
		dir.mkdirs();
		return new File(dir, name);
	}

	private static File imageFile(Context context, String name) {
		File dir = new File(FileUtil.getLocalSourcePath(context) + "images/");
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * Writes the bitmap under images/ (JPEG, or PNG when isJpeg is false), then sends what to the
	 * handler when there is one.
	 */
	public static void saveFile(Context context, Bitmap bitmap, String name, boolean isJpeg, Handler handler, int what) {
		try {
			FileOutputStream out = new FileOutputStream(imageFile(context, name));
			// Quality 90 applies to JPEG only; PNG is lossless and ignores it.
			bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (IOException e) {
			LogUtils.log("saveFile:" + e.getMessage());
		}
		// The message is sent after the write attempt whatever its outcome.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void savebyte(Context context, byte[] data, String name) {
		try {
			FileOutputStream out = new FileOutputStream(imageFile(context, name));
			out.write(data);
			out.close();
		} catch (IOException e) {
			LogUtils.log("savebyte:" + e.getMessage());
		}
	}

	/** The bytes of images/name, or null when it cannot be read. */
	public static byte[] getBytefromfile(Context context, String name) {
		try {
			return readStream(new FileInputStream(imageFile(context, name)));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads to the end in 4 KB chunks, then closes the input.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A JPEG of the image, its quality lowered step by step until it fits in sizeKb. */
	public static InputStream compressBitmap(byte[] data, int quality, int sizeKb) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// For example, quality 80 with sizeKb 100 and a first result of 250 KB retries at 70, 60
		// and lower. It stops at 10 even if the result is still larger than the limit.
		while (out.size() > sizeKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Prepares the connection for a multipart POST split by BOUNDARY. Call it before writing the
	 * body with postParams.
	 */
	public static void initPostConnection(HttpURLConnection conn) throws IOException {
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}

	/** Writes each parameter as a form-data part. */
	public static void postParams(DataOutputStream out, List<BasicNameValuePair> params) throws IOException {
		for (BasicNameValuePair param : params) {
			// Each part is "--" plus BOUNDARY, a Content-Disposition header, a blank line, the
			// value and CRLF. No closing boundary is written here.
			out.writeBytes("--" + BOUNDARY + "\r\n");
			// writeBytes keeps only the low byte of each char, so parameter names must be ASCII,
			// while values go through UTF-8.
			out.writeBytes("Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n");
			out.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}
	}

	public static Object parseModelByType(String json, Type type) {
		return new Gson().fromJson(json, type);
	}
}
