/*
 * Shows a web page, taken from the "href" intent extra, in a WebView, and acts on special bridge
 * URLs that the page navigates to. Before the page loads, addPush reads the device ID, the app
 * version and the SDK level into fields and fires a config GET request whose result is delivered
 * into the same WebView. Bridge URLs go through loadResource, which builds get or post requests
 * from those fields, stores push settings in MyApplication statics, closes the screen, or passes
 * the command on to HandleRequest. Network failures swap in a local no_network page, and .doc
 * links open in an outside app.
 */
package cn.obvatra.shca;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.data.HandleRequest;
import cn.obvatra.shca.data.JSAndroiJavaDataAsys;
import cn.obvatra.shca.webv.MyWebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;

/**
 * Both WebViews come from R.layout.main; webviewdata is only hidden here, once the display page
 * finishes loading.
 */
public class NewsDetial extends BaseActivity {
	
	private WebView webview;
	private WebView webviewdata;
	private HandleRequest mHandleRequest;
	private String webAppUserId;
	private String mDeviceID;
	/**
	 * Holds the app versionName, or null if the package lookup failed; string concatenation then
	 * writes the text "null" into request URLs.
	 */
	private Object ztoapp_version;
	private int currentapiVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		webview = (WebView) findViewById(R.id.webviewdisplay);
		webviewdata = (WebView) findViewById(R.id.webviewdata);
		setWebview(webview);
		// Must run before any bridge URL is handled, because the get and post branches of
		// loadResource read mDeviceID, currentapiVersion and ztoapp_version, which are set here.
		addPush();
		
		String href = getIntent().getStringExtra("href");
		
		LogUtils.log("href:"+href);
		myWebviewLoadUrl(webview, href, NewsDetial.this);
		
		// Bound to the display WebView; it receives every bridge command that loadResource does
		// not finish itself.
		mHandleRequest = HandleRequest.instance(this, webview);
		webview.setWebViewClient(new MyWebViewClient(this) {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// Only unknown, host-lookup and connect errors are treated as "offline" and
				// replace the page; every other error just goes to the base client.
				if(errorCode == WebViewClient.ERROR_UNKNOWN || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT){ // 无网络
	    			
	    			myWebviewLoadUrl(webview, "no_network.html", NewsDetial.this);
	    		}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				LogUtils.log("newsdetial onLoadResource:"+url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				boolean flag = false;
				if(url.startsWith(Const.BRIDGEHEAD)){
					flag = false;
					// The command is dispatched here, and false still lets the WebView handle the
					// URL itself.
					loadResource(url, mHandleRequest);
				}else if(url.endsWith(".doc")){
					// Any URL ending in ".doc" goes to whatever app handles ACTION_VIEW; returning
					// true stops the WebView from loading it.
					Intent it  = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(it);
					flag = true;
				}else{
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webviewdata.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		
		
	}
	
	
	private void setWebview(WebView webview){
		
		 webview.getSettings().setJavaScriptEnabled(true); //允许JavaScript
		 webview.getSettings().setSupportZoom(true);
		 webview.getSettings().setDomStorageEnabled(true);
		 webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 WebSettings mSettings = webview.getSettings();  
	     mSettings.setSavePassword(false);
	     mSettings.setSaveFormData(false);
		 
	}
	
	/**
	 * Strips the bridge prefix and splits the rest on "---": params[0] is the command and
	 * params[1] is URL-encoded JSON. For example, prefix + "goBack" gives ["goBack"] and finishes
	 * the activity. baiduPush does not return, and a getZtoJson whose type is neither get nor post
	 * does not return either, so both fall through to HandleRequest as well.
	 */
	private void loadResource(String url, HandleRequest mHandleRequest){
		
		if(url.startsWith(Const.BRIDGEHEAD)){
			
			String param = url.replace(Const.BRIDGEHEAD, "");
			String[] params = param.split("---");
    		
			if("baiduPush".equals(params[0])){
				
				try {
					// Expects a second "---" segment; the catch covers only JSONException.
					JSONObject respPush = new JSONObject(URLDecoder.decode(params[1])); 
					webAppUserId = respPush.getString("webAppUserId");
					// Written to MyApplication statics so that other screens can read the push
					// user, host and module.
					MyApplication.webAppUserId = webAppUserId;
					MyApplication.webAppHost = respPush.getString("host");
					MyApplication.webAppBaiduModule = respPush.getString("module");
				} catch (JSONException e) {
					e.printStackTrace();
				}  
    		}
			
			if("getZtoJson".equals(params[0])){
				
				String resultUrl;
				try {
					JSONObject respJson = new JSONObject(URLDecoder.decode(params[1]));
					String type = respJson.getString("type");
					if("get".equals(type)){
						
						if(respJson.getString("tag").equals("ztoUpdata")){
							
							// With host "h" and params "a=1", this gives
							// "h?a=1&device_id=D&system_name=android&system_version=30&ztoapp_version=1.0";
							// other tags get only system_name and device_id appended.
							resultUrl = respJson.getString("host")+"?"+respJson.getString("params")+
									"&"+"device_id="+mDeviceID+"&system_name="+"android"
									+"&system_version="+currentapiVersion+"&ztoapp_version="+ztoapp_version;
						}else{
							
							resultUrl = respJson.getString("host")+"?"+respJson.getString("params")+
									"&"+"system_name="+"android"+"&device_id="+mDeviceID;
						}
						LogUtils.log("get:"+resultUrl);
						JSAndroiJavaDataAsys jsAndroiJavaDataAsys = JSAndroiJavaDataAsys.newInstance(NewsDetial.this);
						// The tag goes with the request so the response can be told apart when it
						// is delivered back to the display WebView.
						jsAndroiJavaDataAsys.setparam(webview, respJson.getString("tag"), resultUrl, "get").execute();
						return;
					}else if("post".equals(type)){
						
						String[] getparams = respJson.getString("params").split("&");
						HashMap<String,String> respParams = new HashMap<String,String>();
						for(int i=0;i<getparams.length;i++){
							// Each pair is split only on its first '=', so "a=1&b=x=y&c" gives
							// {a:"1", b:"x=y", c:""}.
							String[] par = getparams[i].split("=", 2);
							respParams.put(par[0], par.length > 1 ? par[1] : ""); // "a=" or "a" has an empty value
						}
						// These puts come after the page's params, so they replace any device_id
						// or system_name the page sent.
						respParams.put("device_id", mDeviceID);
						respParams.put("system_name", "android");
						
						LogUtils.log("post:"+respJson.getString("host"));
						
						JSAndroiJavaDataAsys jsAndroiJavaDataAsys = JSAndroiJavaDataAsys.newInstance(NewsDetial.this);
						jsAndroiJavaDataAsys.setparam(webview, respJson.getString("tag"), respJson.getString("host"), "post", respParams).execute();
						return;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
    		}
			
			if("goBack".equals(params[0])){
				
				finish();
				return;
			}
			
			// The whole command string, without the prefix, is queued and then processed at once.
			mHandleRequest.addRequest(param);
			mHandleRequest.handle();
		}
		
		return;
	}
	
	private void addPush() {

		// Reads the ID saved under "XPushService"; if none is stored it is "", and the URLs carry
		// an empty device_id.
		SharedPreferences shp = getSharedPreferences("XPushService", MODE_PRIVATE);
		mDeviceID = shp.getString("deviceID", "");
    	
    	ztoapp_version = null;
    	try {
    		// If the lookup throws NameNotFoundException, ztoapp_version stays null.
    		ztoapp_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	
    	currentapiVersion = Build.VERSION.SDK_INT;
    	String strurl = "http://appi.example/appi/interface.php" + "?style=json&func=config" + "&device_id=" + mDeviceID + 
    			"&system_name=android&system_version="+currentapiVersion+"&ztoapp_version="+ztoapp_version;
    	
    	LogUtils.log("JSAndroiJavaDataAsys,url:"+strurl);
    	JSAndroiJavaDataAsys jsAndroiJavaDataAsys = JSAndroiJavaDataAsys.newInstance(NewsDetial.this);
    	// Sent with tag "test", so the config result comes back into the display WebView like any
    	// other tagged request.
    	jsAndroiJavaDataAsys.setparam(NewsDetial.this.webview, "test", strurl, "get").execute();
    }

}
