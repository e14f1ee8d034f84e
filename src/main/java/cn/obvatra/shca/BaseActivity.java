package cn.obvatra.shca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Toast;

import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * Base for the app's screens. onCreate stores the device's ANDROID_ID in MyApplication and closes
 * the screen on emulator models.
 */
public class BaseActivity extends Activity {
	private BaseActivity instance;
	protected AlertDialog.Builder builder = null;
	private double lat;
	private double lon;
	String lonlatString;
	String[] lonlat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		MyApplication.android_id = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("MyApplication.android_id:"
				+ MyApplication.android_id);
		System.out.println("MODEL:" + android.os.Build.MODEL);
		System.out
				.println("isEmulator:"
						+ (Build.MODEL.equals("sdk") || Build.MODEL
								.equals("google_sdk")));
		// Only the exact model names "sdk" and "google_sdk" count as an emulator. finish() does
		// not return early, so a subclass's onCreate still runs after super.onCreate.
		if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
			// is Emulator
			Toast.makeText(instance, "该应用不支持模拟器设备！", 2000).show();
			finish();
		}
	}

	protected String getDisplayMetrics(Context cx) {
		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		return dm1.widthPixels + " * " + dm1.heightPixels;
	}

	/**
	 * Shows the dialog only when offline. builder stays non-null while the dialog is up, and
	 * either button clears it. The positive button opens wireless settings with request code 0.
	 */
	protected void checkNetwork() {
		if (!ifConnectNetWork()) {
			builder = new AlertDialog.Builder(this).setTitle("您的手机没有可用的网络！").setMessage(
					"开启数据连接或WIFI后再试");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							builder = null;
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS),
									0);
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					builder = null;
					dialog.cancel();
				}
			}).create();
			builder.show();
		}
	}

	/**
	 * Any exception yields false. This includes the null NetworkInfo returned when there is no
	 * active network.
	 */
	private boolean ifConnectNetWork() {
		boolean result = false;
		try {
			// 检查网络

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			result = connectivityManager.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
		}
		return result;

	}

	protected void myWebviewLoadUrl(WebView webviewdisplay, String url,
			Activity context) {
		System.out.println("myWebviewLoadUrl-url:" + url);
		if (url != null
				&& (url.startsWith("http://") || url.startsWith("https://"))) {
			webviewdisplay.loadUrl(url);
		} else if (url != null) {
			String url2;
			if (url.startsWith("file://") && url.contains("?")) {
				url2 = url.substring(url.lastIndexOf("/") + 1,
						url.indexOf("?"));
			} else if (url.startsWith("file://")) {
				url2 = url.substring(url.lastIndexOf("/") + 1);
			} else if (url.contains("?")) {
				url2 = url.substring(0, url.indexOf("?"));
			} else {
				url2 = url;
			}
			File file = new File(FileUtil.getLocalSourcePath(instance)
					+ url2);
			if (file.exists()) {
				webviewdisplay.loadUrl(Const.FILEHEAD + FileUtil.getLocalSourcePath(instance) + url.substring(url.lastIndexOf("/")+1));
				System.out
						.println("myWebviewLoadUrl:"
								+ Const.FILEHEAD
								+ FileUtil
										.getLocalSourcePath(instance)
								+ url.substring(url.lastIndexOf("/")+1));
			} else {
				// If the file is missing, the bundled html.zip is unpacked from assets into the
				// local source path. The page is loaded afterwards even when unpacking threw an
				// IOException, because that exception is only printed.
				String pathString = FileUtil
						.getLocalSourcePath(instance);
				try {
					long s = System.currentTimeMillis();
					// 解压本地html到sd
					ZipUtil zipUtil = new ZipUtil();
					try {
						System.out.println("yyyyyyyy");
						zipUtil.unZipByInput(getAssets().open("html.zip"),
								pathString);
					} catch (IOException e) {
						e.printStackTrace();
					}
					long e = System.currentTimeMillis();
					System.out.println("TIME:" + (e - s));
					webviewdisplay.loadUrl(Const.FILEHEAD
							+ pathString
							+ url.substring(url.lastIndexOf("/")+1));
					System.out.println("myWebviewLoadUrl22:"
							+ pathString
							+ url);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
