package cn.obvatra.shca;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.util.Terminal;

import util.LogUtils;

/**
 * Splash screen. It hosts two WebViews, answers bridge requests from the display page, and opens
 * HomeActivity about two seconds after the first onResume, once.
 */
public class LoadingActivity extends BaseActivity {
	private LoadingActivity instance;
	private final Handler handler = new Handler();

	private WebView webviewdisplay;// 显示html
	private WebView webviewdata;// 读取html
	private Handler mHandler;

	private String shopurl;
	private String suid;
	private String shopname;
	private String navitype;	
	
	private static final String TAG = "LocalBrowser";
	private String baseUrl = "file:///mnt/sdcard/";
	private String htmlPath = baseUrl + "beekeetaobao/index.html";

	private String updatapathString = "http://beian.shca.gov.cn//html/html.zip";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		final String android_id = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("android_id=" + android_id);

		// init() must run before setAppData(), because init assigns instance, which setAppData
		// passes to Terminal.
		init();
		try {
			setAppData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAppData() {
		MyApplication.imei = Terminal.getDeviceImei(instance);
		MyApplication.imsi = Terminal.getDeviceImsi(instance);
		MyApplication.mac = Terminal.getMac(instance);
		MyApplication.mDeviceID = Terminal.getDeviceIDExtends(
				MyApplication.mac, MyApplication.imei);

		// commit() writes deviceID synchronously before this method returns.
		SharedPreferences preferences = getSharedPreferences("XPushService", MODE_PRIVATE); // 存在则打开，否则创建
		SharedPreferences.Editor editor = preferences.edit(); // 获取编辑器
		editor.putString("deviceID", MyApplication.mDeviceID);// 记入deviceID
		editor.commit(); // 提交数据

		System.out.println("MyApplication.imei:" + MyApplication.imei);
		System.out.println("MyApplication.imsi:" + MyApplication.imsi);
		System.out.println("MyApplication.mDeviceID:"
				+ MyApplication.mDeviceID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume starts a new thread. After 2000 ms it sends message 0 to mHandler, which
		// was created in init during onCreate. The handler opens HomeActivity and finishes this
		// screen, unless it is finishing already (an earlier timer or gotoIndex).
		Thread timer = new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			};
		};
		timer.start();
	}

	private void init() {
		instance = this;
		webviewdisplay = (WebView) findViewById(R.id.webviewdisplay);
		webviewdata = (WebView) findViewById(R.id.webviewdata);

		setWebview(webviewdata);
		setWebview(webviewdisplay);

		WebSettings webSettings = webviewdata.getSettings();
		webSettings.setUserAgentString("");
		System.out.println("userAgent:" + webSettings.getUserAgentString());
		// webviewdata identifies itself to the pages it loads with this iPhone Safari user agent.
		webSettings
				.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7");
		System.out.println("userAgent:" + webSettings.getUserAgentString());

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0 && !isFinishing()) {
					Intent intent = new Intent(instance, HomeActivity.class);
					startActivity(intent);
					finish();
				}
				super.handleMessage(msg);
			}
		};
		webviewdisplay.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("webviewdisplay:" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only ERROR_UNKNOWN switches to index.html under Const.HTMLPATHASSET.
				if (errorCode == ERROR_UNKNOWN) {
					webviewdisplay.loadUrl(Const.HTMLPATHASSET + "index.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onLoadResource(WebView view, String url) {

				// A bridge request is a URL starting with Const.BRIDGEHEAD. The rest is split on
				// "---" and the first part is the command, so BRIDGEHEAD + "getInit---x" gives
				// {"getInit", "x"}. Only gotoIndex and getInit are handled.
				if (url.startsWith(Const.BRIDGEHEAD)) {
					System.out.println("loading:" + url);
					url = url.replace(Const.BRIDGEHEAD, "");
					String[] params = url.split("---");

					if ("gotoIndex".equals(params[0])) {
						Intent intent = new Intent(instance,
								HomeActivity.class);
						startActivity(intent);
						LoadingActivity.this.finish();
					} else if ("getInit".equals(params[0])) {
						XmlResourceParser xrp = getResources()
								.getXml(R.xml.init);
						StringBuffer initBuffer = new StringBuffer();
						try {

							// Each recognised tag contributes its first attribute. The payload
							// becomes "shopurl---navitype---suid---shopname---packageName" only if
							// the tags appear in that order, since only shopurl is appended
							// without a leading "---". Absent tags are skipped. A parse error
							// stops the loop, but packageName is still appended.
							while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
								if (xrp.getEventType() == XmlResourceParser.START_TAG) {
									String name = xrp.getName();
									if (name.equals("shopurl")) {
										shopurl = xrp.getAttributeValue(0);
										initBuffer.append(shopurl);
										System.out
												.println("XmlResourceParser shopurl:"
														+ shopurl);
										MyApplication.shopUrl = shopurl;
									} else if (name.equals("navitype")) {
										navitype = xrp.getAttributeValue(0);
										initBuffer.append("---");
										initBuffer.append(navitype);
										MyApplication.navitype = navitype;
										System.out.println(
												"XmlResourceParser navitype:"
														+ navitype);
									} else if (name.equals("suid")) {
										suid = xrp.getAttributeValue(0);
										initBuffer.append("---");
										initBuffer.append(suid);
										MyApplication.suid = suid;
										System.out.println("XmlResourceParser suid:"
												+ suid);
									} else if (name.equals("shopname")) {
										shopname = xrp.getAttributeValue(0);
										initBuffer.append("---");
										initBuffer.append(shopname);
										MyApplication.shopName = shopname;
										System.out
												.println("XmlResourceParser shopname:"
														+ shopname);
									}
								} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

								} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

								}
								xrp.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						xrp.close();
						MyApplication.packageName = getResources().getString(R.string.packagename);
						initBuffer.append("---");
						initBuffer.append(MyApplication.packageName);
						System.out.println("init:" + initBuffer.toString());
						LogUtils.log("loadingActivity:" + initBuffer.toString());
						// The reply is framed as three calls in this order: the "<obvatra200>"
						// start marker, the payload, then the "<beekeeok>" end marker.
						webviewdisplay
								.loadUrl("javascript:backdatafromclent('getInit','<obvatra200>')");
						webviewdisplay
								.loadUrl("javascript:backdatafromclent('getInit','"
										+ initBuffer.toString() + "')");
						webviewdisplay
								.loadUrl("javascript:backdatafromclent('getInit','<beekeeok>')");

						System.out.println("getinit:" + suid);
					}
				}
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading:" + url);
				// Returning false keeps bridge URLs loading in this WebView instead of handing
				// them to another app.
				if (url.startsWith(Const.BRIDGEHEAD)) {
					return false;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}
		});
		// After each page finishes in webviewdata, its full HTML source is passed to
		// local_obj.showSource.
		webviewdata.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		webviewdata.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {

				view.loadUrl("javascript:window.local_obj.showSource('<!DOCTYPE html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				super.onPageFinished(view, url);
			}
		});

	}

	private void setWebview(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);
		WebSettings set = webview.getSettings();
		set.setSavePassword(false);
		set.setSaveFormData(false);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Alerts starting with "zdw:" are only logged and not shown. All other alerts get
				// default handling.
				if (message.startsWith("zdw:")) {
					System.out.println("message:" + message);

					return true;
				}
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				// Only a prompt that is exactly "zdw:" is answered, with "OK".
				if (message.equals("zdw:")) {
					System.out.println("defaultValue:" + defaultValue);
					System.out.println("message:" + message);
					result.confirm("OK");
					return true;
				}
				return super
						.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through webviewdisplay's history. Default back handling applies only
		// when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webviewdisplay.canGoBack()) {
				webviewdisplay.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final class InJavaScriptLocalObj {
		/**
		 * The source is sent to webviewdisplay in chunks of 10000 characters between the start and
		 * end markers. For example, 25000 characters gives 3 calls, covering 0–10000, 10000–20000
		 * and 20000–25000. Empty input sends only the two markers.
		 */
		@JavascriptInterface
		public void showSource(String html) {
			// The bridge calls this on its own thread; the WebView is used on the main thread only.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				final String source = html;
				handler.post(new Runnable() {
					public void run() {
						showSource(source);
					}
				});
				return;
			}
			// A raw newline would end the single-quoted JavaScript literal, so newlines are
			// dropped here and carriage returns are escaped in escapeJs.
			html = html.replace("\n", "");
			int size = html.length();
			System.out.println("size:" + size);
			int number = 10000;
			int length = size / number;
			if (size % number != 0) {
				length++;
			}
			System.out.println("size:" + length);
			webviewdisplay
					.loadUrl("javascript:backdatafromclent('<obvatra200>')");
			int start = 0;
			for (int i = 0; i < length; i++) {
				System.out.println("start:----" + start);
				if (i != length - 1) {
					// Escaping after splitting means no escape sequence is ever cut across two
					// chunks.
					webviewdisplay.loadUrl("javascript:backdatafromclent('"
							+ escapeJs(html.substring(start, start + number)) + "')");
				} else {
					webviewdisplay.loadUrl("javascript:backdatafromclent('"
							+ escapeJs(html.substring(start, size)) + "')");
				}
				start = start + number;
			}
			webviewdisplay
					.loadUrl("javascript:backdatafromclent('<beekeeok>')");
		}

		// keeps the page source inside the single-quoted JavaScript literal
		private String escapeJs(String text) {
			return text.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\r", "\\r");
		}

	}

}
