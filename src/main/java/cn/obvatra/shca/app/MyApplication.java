/*
 * Holds process-wide state in public static fields that other classes read and write directly, so
 * each value lasts as long as the process; strings start empty, except navitype, which starts at
 * "1", and pushTag starts at 0. onCreate fills android_id and logs it; the other fields are only
 * declared here.
 */
package cn.obvatra.shca.app;

import android.app.Application;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import util.LogUtils;

public class MyApplication extends Application {

	public static WebView webviewdisplay ;
	public static String sid = "";
	
	public static String ecode = "";
	public static String wwname = "";
	
	public static String lag = "";
	public static String lgn = "";
	
	public static String shopName = "" ;
	public static String shopUrl = "" ;
	public static String suid = "" ;
	public static String navitype = "1";
	public static String ispush = "";
	
	public static String price = "" ;
	public static String orderUrl = "" ;
	public static String quantity = "" ;
	public static String title = "" ;
	public static String goodUrl = "" ;
	public static String status = "" ;
	public static String mDeviceID = "";
	public static String packageName = "" ;
	public static String imei = "" ;
	public static String imsi = "" ;
	public static String mac = "" ;
	public static String goodsName = "" ;
	public static String goodsUrl = "" ;
	public static String userName = "" ;
	public static String webAppUserId = "" ;
	public static String webAppHost = "" ;
	public static String webAppBaiduModule = "" ;
	public static int pushTag = 0 ;
	public static String noticeTitle = "" ;
	public static String android_id = "";
	/**
	 * One LayoutParams object is created with the application and handed out by reference, so
	 * every caller of getWindowParams shares and changes the same instance.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// android_id is set only here, so code that reads it before onCreate has run sees the
		// empty string.
		android_id = Settings.Secure.getString(this.getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		System.out.println("aplication:"+android_id);
		LogUtils.log("aplication:"+android_id);
	}
}
