/*
 * Opens the page from a push notification's "url" extra in a display WebView, after collecting
 * device identifiers and values from R.xml.init into MyApplication statics. Bridge URLs from the
 * display page are caught in onLoadResource: loadResource opens an SMS composer for tbRegister and
 * hands every command to HandleRequest. A second WebView, with an iPhone user agent, returns its
 * finished page's HTML through the local_obj interface; showSource then streams that HTML into the
 * display page in 10000-character chunks, framed by start and end markers. The back key walks the
 * display history first, and leaving the screen launches HomeActivity unless only the
 * configuration is changing.
 */
package cn.obvatra.shca;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import cn.obvatra.shca.data.HandleRequest;
import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.Terminal;
import cn.obvatra.shca.webv.MyWebViewClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;

public class PushDetailActivity extends BaseActivity {
	
	private WebView webviewdisplay;
	private WebView webviewdata;
	/**
	 * Set in init and used as the Context for helpers, clients and intents.
	 */
	private PushDetailActivity instance;
	private HandleRequest mHandleRequest;
	private String pushid;
	/**
	 * Created while the activity is constructed on the main thread, so the Runnables it posts run
	 * there.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Must come before loadUrl, because it finds both WebViews and installs their clients.
		init();
		
		MyApplication.pushTag = 1;
		
		String href = getIntent().getStringExtra("url");
		pushid = getIntent().getStringExtra("pushid");
		  
		webviewdisplay.loadUrl(href);
		
		setAppData();

	}
	
	/**
	 * The device ID is derived from the MAC and IMEI, so both are read first.
	 */
	private void setAppData() {

		 MyApplication.imei = Terminal.getDeviceImei(instance);
		 MyApplication.imsi = Terminal.getDeviceImsi(instance);
	     MyApplication.mac = Terminal.getMac(instance);
	     MyApplication.mDeviceID = Terminal.getDeviceIDExtends(MyApplication.mac, MyApplication.imei);
	  
		XmlResourceParser xrp = getResources().getXml(R.xml.init);
		try {
			// Walks the parser events one by one with next(); an exception stops the walk but
			// keeps the values already read, and close still runs after the catch.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String str = xrp.getName();
					if(str.equals("shopurl")){
						// Takes the tag's first attribute, whatever its name is.
						MyApplication.shopUrl = xrp.getAttributeValue(0);
					}
					if(str.equals("navitype")){
						MyApplication.navitype = xrp.getAttributeValue(0);
					}
					if(str.equals("suid")){
						MyApplication.suid = xrp.getAttributeValue(0);
					}
					if(str.equals("shopname")){
						MyApplication.shopName = xrp.getAttributeValue(0);
					}
				}
				else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
		            
		         }
				else if (xrp.getEventType() == XmlResourceParser.TEXT) {

		         }
		         
				xrp.next();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		xrp.close();
	}
	
	private void init() {
		
		instance = this;
		webviewdisplay = (WebView) findViewById(R.id.webviewdisplay);
		webviewdata = (WebView) findViewById(R.id.webviewdata);
		mHandleRequest = HandleRequest.instance(instance, webviewdisplay);
		setWebview(webviewdata);
		setWebview(webviewdisplay);
		
		WebSettings webViewSetting = webviewdata.getSettings();
        //获取当前的 UserAgent 内容
        webViewSetting.setUserAgentString("");
        System.out.println("userAgent:"+webViewSetting.getUserAgentString());
        //修改UserAgent 内容
        webViewSetting.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7");
        System.out.println("userAgent:"+webViewSetting.getUserAgentString());
        
        // Pages in the display WebView see this object as window.android.
        webviewdisplay.addJavascriptInterface(new AndroidBridge(), "android");
		webviewdisplay.setWebViewClient(new MyWebViewClient(instance) {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(errorCode == WebViewClient.ERROR_UNKNOWN || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT){ // 无网络
	    			
	    			// A copy of no_network.html in the local source folder wins over the copy
	    			// bundled in assets.
	    			if(new File(FileUtil.getLocalSourcePath(instance)+"no_network.html").exists()){
	    				
	    				webviewdisplay.loadUrl(Const.FILEHEAD+FileUtil.getLocalSourcePath(instance)+"no_network.html");
	    			}else{
	    			
	    				webviewdisplay.loadUrl(Const.HTMLPATHASSET+"no_network.html");
	    			}
	    		}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				
				// Every resource URL is passed on; loadResource ignores any that lack the bridge
				// prefix.
				loadResource(url, mHandleRequest);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				boolean flag = false;
				if(url.startsWith(Const.BRIDGEHEAD)){
					// Bridge navigations are not dispatched here, and false lets the WebView load
					// them itself.
					flag = false;
				}else{
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

		});
		
		webviewdata.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webviewdata.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			   // Only the html element's inner HTML is captured, so the root element's own
			   // attributes are not included in the text sent back.
			   view.loadUrl("javascript:window.local_obj.showSource('<!DOCTYPE html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				super.onPageFinished(view, url);
			}
			
		});
	}
	
	private class AndroidBridge{
		@JavascriptInterface
		public void callAndroid(String arg){
			handler.post(new Runnable(){
				public void run(){
				}
			});
		}
	}
	
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(final String html) {
			// 桥接在它自己的线程上调用，WebView 只在主线程使用
			if (Looper.myLooper() != Looper.getMainLooper()) {
				handler.post(new Runnable() {
					public void run() {
						showSource(html);
					}
				});
				return;
			}
			// Newlines are removed because each chunk goes inside a single-quoted JS string
			// literal; carriage returns are escaped in escapeJs instead.
			String codehtml = html.replace("\n", "");
			int codesize = codehtml.length();
			System.out.println("size:"+codesize);
			// Rounds up: 25000 characters gives 3 chunks, [0,10000), [10000,20000) and
			// [20000,25000); exactly 20000 gives 2; empty HTML gives 0, so only the two markers
			// are sent.
			int size = codesize/10000;
			if(codesize%10000!=0){
				size = size+1;
			}
			System.out.println("size:"+size);
			webviewdisplay.loadUrl("javascript:backdatafromclent('<obvatra200>')");
			int start = 0;
			for(int i=0;i<size;i++){
				System.out.println("start:----"+start);
				if(i!=size-1){
					// Escaping runs after the split, so an escape sequence is never cut across two
					// chunks.
					webviewdisplay.loadUrl("javascript:backdatafromclent('"+escapeJs(codehtml.substring(start, start+10000))+"')");
				}else{
					webviewdisplay.loadUrl("javascript:backdatafromclent('"+escapeJs(codehtml.substring(start, codesize))+"')");
				}
				start+=10000;
			}
			LogUtils.log("200line");
			webviewdisplay.loadUrl("javascript:backdatafromclent('<beekeeok>')");
			
		}

		// keeps a chunk inside the single-quoted JS string literal
		private String escapeJs(String chunk) {
			// Backslashes are doubled first so that the backslashes added for quotes and carriage
			// returns are not doubled again.
			return chunk.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r");
		}

	}
	
	/**
	 * Also installs a chrome client that handles, by itself, alerts and prompts whose message is
	 * exactly "zdw:"; all others go to the default behaviour.
	 */
	private void setWebview(WebView webview){
		
		 webview.getSettings().setJavaScriptEnabled(true); //允许JavaScript
		 webview.getSettings().setSupportZoom(true);
		 webview.getSettings().setDomStorageEnabled(true);
		 webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 WebSettings mSettings = webview.getSettings();  
	     mSettings.setSavePassword(false);
	     mSettings.setSaveFormData(false);
	     webview.setWebChromeClient(new WebChromeClient(){

				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					boolean flag = false;
					if(message.equals("zdw:")){
						
						flag = true;
						System.out.println("message:"+message);
					}else{
						flag = super.onJsAlert(view, url, message, result);
					}
					return flag;
				}

				@Override
				public boolean onJsPrompt(WebView view, String url, String message,
						String defaultValue, JsPromptResult result) {
					
					boolean flag = false;
					if(message.equals("zdw:")){
						
						flag = true;
						System.out.println("defaultValue:"+defaultValue);
						System.out.println("message:"+message);
						// The page's prompt() call receives "OK".
						result.confirm("OK");
					}else{
						flag = super.onJsPrompt(view, url, message, defaultValue, result);
					}
					return flag;
				}
				
			});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no history left, the activity finishes but the key event still goes on to
			// super.
			if(webviewdisplay.canGoBack()){
				
				webviewdisplay.goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {
		
		// A finish from the back key also launches HomeActivity here.
		if (!isChangingConfigurations()) { // 旋转等配置变化时会重建本页，不回首页
			Intent intent = new Intent(instance,HomeActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
		
	};
	
	protected void onResume() {
		
		checkNetwork();
		
		super.onResume();
	};

	/**
	 * Unlike NewsDetial, params[1] is parsed as raw JSON with no URL decoding.
	 */
	private void loadResource(String url, HandleRequest mHandleRequest){
		
		if(url.startsWith(Const.BRIDGEHEAD)){
			
			System.out.println("BRIDGEHEAD--:"+url);
			String param = url.replace(Const.BRIDGEHEAD, "");
			String[] params = param.split("---");
			
			if("tbRegister".equals(params[0])){
				
				Intent it = new   Intent(Intent.ACTION_VIEW);

				JSONObject jObject;
				try {
					jObject = new JSONObject(params[1]);
					String address = jObject.getString("phoneNumStr");
					String sms_body = jObject.getString("smsContent");
					// The number comes from "phoneNumStr" and the text from "smsContent".
					it.putExtra("sms_body",sms_body);
					it.setData(Uri.parse("sms:" + address));
					it.putExtra("address", address);
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Runs for every bridge command, tbRegister included, even if its JSON failed to
			// parse.
			mHandleRequest.addRequest(param);
			mHandleRequest.handle();
		}
		
		return;
	}
	
	

}
