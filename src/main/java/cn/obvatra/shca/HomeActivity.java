package cn.obvatra.shca;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import cn.obvatra.shca.asys.CheckVersion;
import cn.obvatra.shca.webv.MyWebViewClient;

import com.welvelix.client.XMPPService;

import face.FaceActivity;
import face.listener.UpLoadListener;

import util.Util;

/**
 * 首页：显示 index.html，检查更新并启动推送服务
 */
public class HomeActivity extends BaseActivity {
	private WebView webviewdisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		webviewdisplay = (WebView) findViewById(R.id.webviewdisplay);
		webviewdisplay.getSettings().setJavaScriptEnabled(true);
		webviewdisplay.getSettings().setDomStorageEnabled(true);
		webviewdisplay.setWebViewClient(new MyWebViewClient(this));
		myWebviewLoadUrl(webviewdisplay, "index.html", this);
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
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Util.getOutputPhotoFile(fileName, activity)));
		activity.startActivityForResult(intent, front ? 12 : 13);
	}
}
