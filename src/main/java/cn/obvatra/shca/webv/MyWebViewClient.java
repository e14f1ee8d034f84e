/*
 * Keeps link navigation inside the WebView: every URL loads in place, and returning true stops it
 * from being handed elsewhere.
 */
package cn.obvatra.shca.webv;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接在同一个 WebView 中打开
 */
public class MyWebViewClient extends WebViewClient {
	public MyWebViewClient(Activity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
