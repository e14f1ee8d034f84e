/*
 * Keeps one shared instance per WebView, and instance replaces it whenever it is called with a
 * different WebView, which discards any queued strings. addRequest appends to a list, and handle
 * passes the newest entry to start.
 */
package cn.obvatra.shca.data;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;

import util.LogUtils;

public class HandleRequest {
	private static HandleRequest mHandleRequest;
	private ArrayList<String> jsrequestArrayList = new ArrayList<String>();
	private Activity context;
	private WebView webviewdisplay;
	private HandleRequest(Activity context,WebView webviewdisplay) {
		this.context = context;
		this.webviewdisplay = webviewdisplay;
	}
	public static HandleRequest instance(Activity context,WebView webviewdisplay) {
		if (mHandleRequest == null || mHandleRequest.webviewdisplay != webviewdisplay) {
			mHandleRequest = new HandleRequest(context,webviewdisplay);
		}
		return mHandleRequest;
	}
	public void handle(){
		if(jsrequestArrayList.size()>0){
			String arg = jsrequestArrayList.get(jsrequestArrayList.size()-1);
			start(arg);
		}
	}
	public void addRequest(String arg){
		jsrequestArrayList.add(arg);
	}
	/**
	 * Each call logs its argument, removes the last entry and recurses on the new last entry, so a
	 * single handle call drains the whole list newest-first, one stack frame per entry.
	 */
	private synchronized boolean start(String url) {
		System.out.println("end-->"+url);
		LogUtils.log("end-->"+url);
		jsrequestArrayList.remove(jsrequestArrayList.size()-1);
		if(jsrequestArrayList.size()>0){
			start(jsrequestArrayList.get(jsrequestArrayList.size()-1));
		}
		return false;
	}
	
	
}
