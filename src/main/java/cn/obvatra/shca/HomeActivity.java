/*
 * Hosts the app's start page in a WebView and turns the page's bridge URLs into native screens and
 * dialogs. onCreate sets up the WebView and loads index.html. It then starts a version check and
 * the push service. Any URL that starts with Const.BRIDGEHEAD is split on "---" into a command and
 * an optional URL-encoded JSON argument. chart, datePicker and checkVersion need no argument,
 * while verify, news and share each read fields from that JSON and pass them on as Intent extras.
 * The static helpers let other screens open face capture or the system camera.
 */
package cn.obvatra.shca;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import cn.obvatra.shca.asys.CheckVersion;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.myview.TimePickerDialog;
import cn.obvatra.shca.webv.MyWebViewClient;

import com.welvelix.client.XMPPService;

import face.FaceActivity;
import face.FaceReconginVerify;
import face.listener.UpLoadListener;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import util.Util;

/**
 * 首页：显示 index.html，检查更新并启动推送服务；页面的桥接请求打开各个界面
 */
public class HomeActivity extends BaseActivity {
	private WebView webviewdisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		webviewdisplay = (WebView) findViewById(R.id.webviewdisplay);
		// JavaScript must stay on, because the page's scripts are what send the bridge URLs
		// handled below.
		webviewdisplay.getSettings().setJavaScriptEnabled(true);
		webviewdisplay.getSettings().setDomStorageEnabled(true);
		webviewdisplay.setWebViewClient(new MyWebViewClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary links fall through to MyWebViewClient, which loads them in this same
				// WebView.
				if (!url.startsWith(Const.BRIDGEHEAD)) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				// command---URL-encoded JSON, as bridge.js sends it
				String[] params = url.replace(Const.BRIDGEHEAD, "").split("---");
				HomeActivity home = HomeActivity.this;
				try {
					// For example, a bridge URL ending in news---%7B%22href%22%3A%22a.html%22%7D
					// gives params[0] "news" and params[1] the encoded JSON {"href":"a.html"}.
					if ("chart".equals(params[0])) {
						startActivity(new Intent(home, ShowChartActivity.class));
					} else if ("datePicker".equals(params[0])) {
						TimePickerDialog.newinstance(home, R.style.dialog, view).show();
					} else if ("checkVersion".equals(params[0])) {
						new CheckVersion(home).showcustomdialog(true).execute();
					} else {
						// A command with no second part parses "", and a missing key makes
						// getString fail. Both throw JSONException, which the catch below only
						// prints, so that command does nothing.
						JSONObject json = new JSONObject(params.length > 1 ? URLDecoder.decode(params[1]) : "");
						if ("verify".equals(params[0])) {
							startActivity(new Intent(home, FaceReconginVerify.class).putExtra("loadurl", json.getString("loadurl")));
						} else if ("news".equals(params[0])) {
							startActivity(new Intent(home, NewsDetial.class).putExtra("href", json.getString("href")));
						} else if ("share".equals(params[0])) {
							startActivity(new Intent(home, MainTopRightShare.class)
									.putExtra("goodsName", json.getString("goodsName")).putExtra("url", json.getString("url")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning true for every bridge URL, including one that failed, keeps the
				// WebView from trying to load it as a page.
				return true;
			}
		});
		myWebviewLoadUrl(webviewdisplay, "index.html", this);
		// This startup check runs without the showcustomdialog(true) call that the page's
		// checkVersion command adds.
		new CheckVersion(this).execute();
		XMPPService.actionStart(this);
	}

	/** Opens the live face capture; isnew tells it whether this is a new registration. */
	public static void faceRecogin2(Activity activity, UpLoadListener listener, boolean isnew) {
		Intent intent = new Intent(activity, FaceActivity.class);
		intent.putExtra("isnew", isnew);
		activity.startActivity(intent);
	}

	/** The system camera writes into fileName; the result comes back as 12 (front) or 13 (back). */
	public static void callCamera(boolean front, String fileName, Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full-size photo to this file, and callers read it
		// back from the file by the same name.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Util.getOutputPhotoFile(fileName, activity)));
		// IndentityCartVerify treats request code 12 as the front side and any other code as the
		// back.
		activity.startActivityForResult(intent, front ? 12 : 13);
	}
}
