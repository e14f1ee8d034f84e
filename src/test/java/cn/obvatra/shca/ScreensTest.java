package cn.obvatra.shca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.myview.TimePickerDialog;
import cn.obvatra.shca.util.FileUtil;

import face.FaceReconginVerify;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public class ScreensTest extends AppTestSupport {

	private static String bridge(String command, String json) throws Exception {
		return "zto:" + command + "---" + URLEncoder.encode(json, "UTF-8");
	}

	@Test
	public void loadingStoresTheDeviceIdAndOpensHomeAfterTwoSeconds() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MyApplication.mDeviceID, loading.getSharedPreferences("XPushService", 0).getString("deviceID", null));
		assertEquals(32, MyApplication.mDeviceID.length());
		assertNull(shadowOf(loading).getNextStartedActivity());

		waitFor(loading::isFinishing);
		Intent home = shadowOf(loading).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		WebView page = Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.webviewdisplay);
		String index = shadowOf(page).getLastLoadedUrl();
		assertTrue(index.endsWith("/shca/index.html"));
		assertTrue(new File(Uri.parse(index).getPath()).exists());
	}

	@Test
	public void theHomePageBridgeOpensTheScreensAndShowsThePickedDate() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		WebView page = home.findViewById(R.id.webviewdisplay);
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, bridge("verify", "{\"loadurl\":\"moblienumber_verify.html\"}")));
		Intent verify = shadowOf(home).getNextStartedActivity();
		assertEquals(FaceReconginVerify.class.getName(), verify.getComponent().getClassName());
		assertEquals("moblienumber_verify.html", verify.getStringExtra("loadurl"));
		client.shouldOverrideUrlLoading(page, bridge("news", "{\"href\":\"http://beian.shca.gov.cn/\"}"));
		assertEquals("http://beian.shca.gov.cn/", shadowOf(home).getNextStartedActivity().getStringExtra("href"));
		client.shouldOverrideUrlLoading(page, bridge("share", "{\"goodsName\":\"上海备案\",\"url\":\"file:///index.html\"}"));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(MainTopRightShare.class.getName(), share.getComponent().getClassName());
		assertEquals("上海备案", share.getStringExtra("goodsName"));
		assertEquals("file:///index.html", share.getStringExtra("url"));
		client.shouldOverrideUrlLoading(page, "zto:chart");
		assertEquals(ShowChartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a missing or broken JSON is printed and opens nothing
		client.shouldOverrideUrlLoading(page, "zto:verify");
		client.shouldOverrideUrlLoading(page, "zto:news---%7Bhref");
		assertNull(shadowOf(home).getNextStartedActivity());

		client.shouldOverrideUrlLoading(page, "zto:datePicker");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(2026, 11, 16);
		dialog.findViewById(R.id.tv_ensure).performClick();
		assertEquals("javascript:androidNativeCallbk('2026','12','16')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void loadingAnswersGetInitFramedByMarkersAndGotoIndexOpensHome() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		WebView display = loading.findViewById(R.id.webviewdisplay);
		shadowOf(display).getWebViewClient().onLoadResource(display, "zto:getInit---x");
		List<String> urls = loaded(display);
		assertEquals("javascript:backdatafromclent('getInit','<obvatra200>')", urls.get(urls.size() - 3));
		assertEquals("javascript:backdatafromclent('getInit','http://beian.shca.gov.cn/---1---1---上海备案---cn.obvatra.shca')",
				urls.get(urls.size() - 2));
		assertEquals("javascript:backdatafromclent('getInit','<beekeeok>')", urls.get(urls.size() - 1));
		assertEquals("上海备案", MyApplication.shopName);

		shadowOf(display).getWebViewClient().onLoadResource(display, "zto:gotoIndex");
		assertEquals(HomeActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		Thread.sleep(2100); // the splash timer fires too, and opens nothing more
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void pageSourceGoesToTheDisplayPageInChunksAndBackStepsThroughHistory() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		WebView display = loading.findViewById(R.id.webviewdisplay);
		WebView data = loading.findViewById(R.id.webviewdata);
		Object bridge = shadowOf(data).getJavascriptInterface("local_obj");
		Method showSource = bridge.getClass().getMethod("showSource", String.class);
		assertTrue(showSource.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		StringBuilder html = new StringBuilder("it's\n");
		while (html.length() < 25004) {
			html.append('x');
		}
		showSource.setAccessible(true);
		Thread bridgeThread = new Thread(() -> { // the bridge calls in on its own thread
			try {
				showSource.invoke(bridge, html.toString());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> urls = loaded(display);
		assertEquals("javascript:backdatafromclent('<obvatra200>')", urls.get(urls.size() - 5));
		assertTrue(urls.get(urls.size() - 4).startsWith("javascript:backdatafromclent('it\\'sxxx"));
		assertEquals(10000 + 1, urls.get(urls.size() - 4).length() - "javascript:backdatafromclent('')".length());
		assertEquals("javascript:backdatafromclent('<beekeeok>')", urls.get(urls.size() - 1));

		shadowOf(display).setCanGoBack(true);
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(display).getGoBackInvocations());
	}

	@Test
	public void newsDetailShowsItsPageAndAnswersGetAndPostThroughTheServer() throws Exception {
		Files.write(new File(files, "news.json").toPath(), "{\"title\":\"it's <new>\"}\n".getBytes("UTF-8"));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewsDetial.class).putExtra("href", "http://news.example/1.html");
		NewsDetial news = Robolectric.buildActivity(NewsDetial.class, start).setup().get();
		WebView page = news.findViewById(R.id.webviewdisplay);
		assertEquals("http://news.example/1.html", loaded(page).get(0));
		waitFor(() -> String.join("\n", loaded(page)).contains("backdatafromclent('test','<beekee200>')"));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, bridge("getZtoJson",
				"{\"type\":\"get\",\"tag\":\"news\",\"host\":\"http://api.customer.example/news.json\",\"params\":\"id=1\"}"));
		waitFor(() -> loaded(page).contains("javascript:backdatafromclent('news','{\\u0022title\\u0022:\\u0022it\\'s \\u003cnew\\u003e\\u0022}')"));
		assertTrue(loaded(page).contains("javascript:backdatafromclent('news','<beekeeok>')"));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, bridge("getZtoJson",
				"{\"type\":\"post\",\"tag\":\"newspost\",\"host\":\"http://api.customer.example/news.json\",\"params\":\"id=1&page=2&note=&top\"}"));
		waitFor(() -> loaded(page).contains("javascript:backdatafromclent('newspost','<beekeeok>')"));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://files.example/rules.doc");
		assertEquals(Intent.ACTION_VIEW, shadowOf(news).getNextStartedActivity().getAction());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, bridge("baiduPush",
				"{\"webAppUserId\":\"u1\",\"host\":\"h\",\"module\":\"m\"}"));
		assertEquals("u1", MyApplication.webAppUserId);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zto:goBack");
		assertTrue(news.isFinishing());
	}

	@Test
	public void anUnknownHostIsReportedToThePageAndAMissingHrefLoadsNothing() throws Exception {
		System.clearProperty("http.proxyHost");
		try {
			NewsDetial news = Robolectric.buildActivity(NewsDetial.class).setup().get();
			WebView page = news.findViewById(R.id.webviewdisplay);
			waitFor(() -> loaded(page).contains("javascript:backdatafromclent('test','UnknownHostException')"));
			assertFalse(String.join("\n", loaded(page)).contains(".html"));
		} finally {
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
	}

	@Test
	public void showChartLoadsItsPageAndItsBackImageCloses() {
		ShowChartActivity chart = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
		WebView page = chart.findViewById(R.id.webviewdisplay);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/shca/show_chart.html"));
		assertTrue(new File(FileUtil.getLocalSourcePath(chart) + "show_chart.html").exists());
		RelativeLayout parent = chart.findViewById(R.id.re_parents);
		parent.getChildAt(parent.getChildCount() - 1).performClick();
		assertTrue(chart.isFinishing());
	}

	@Test
	public void theSharePanelClosesOnATouch() {
		MainTopRightShare share = Robolectric.buildActivity(MainTopRightShare.class).setup().get();
		share.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(share.isFinishing());
	}

	@Test
	public void eachShareButtonSharesTheTitleAndAddressAndCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainTopRightShare.class)
				.putExtra("goodsName", "上海备案").putExtra("url", "http://beian.example/a?b=1");
		List<Intent> sent = new ArrayList<>();
		for (int id : new int[] {R.id.share_more, R.id.share_xinlang, R.id.share_tengxun}) {
			MainTopRightShare share = Robolectric.buildActivity(MainTopRightShare.class, start).setup().get();
			share.findViewById(id).performClick();
			assertTrue(share.isFinishing());
			sent.add(shadowOf(share).getNextStartedActivity());
		}
		assertEquals(Intent.ACTION_CHOOSER, sent.get(0).getAction());
		Intent send = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("上海备案 http://beian.example/a?b=1", send.getStringExtra(Intent.EXTRA_TEXT));
		String[] hosts = {"service.weibo.com", "share.v.t.qq.com"};
		for (int i = 1; i < 3; i++) {
			assertEquals(Intent.ACTION_VIEW, sent.get(i).getAction());
			Uri page = sent.get(i).getData();
			assertEquals(hosts[i - 1], page.getHost());
			assertEquals("上海备案", page.getQueryParameter("title"));
			assertEquals("http://beian.example/a?b=1", page.getQueryParameter("url"));
		}
	}
}
