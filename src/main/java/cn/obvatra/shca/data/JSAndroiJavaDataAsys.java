/*
 * Fetches a URL by GET or POST on a background thread and passes the reply to the page in a
 * WebView by calling the page's backdatafromclent function. Callers get a fresh task from
 * newInstance, set its target with setparam and then execute it. The background step stores the
 * reply, or an error word, in backstr. onPostExecute then runs on the UI thread, writes that text
 * to a file and sends a start marker, the reply in escaped pieces and an end marker, all under the
 * same escaped tag.
 */
package cn.obvatra.shca.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.HttpGetPost;

import java.net.UnknownHostException;
import java.util.HashMap;

import util.LogUtils;

public class JSAndroiJavaDataAsys extends AsyncTask<Object, Object, Object> {

	private WebView webView;
	private String tag;
	private String url;
	private String backstr;
	private String type = "get";
	/**
	 * Holds the task most recently made by newInstance, and each call replaces it with a new one.
	 */
	private static JSAndroiJavaDataAsys jsAndroiJavaDataAsys;
	private HashMap<String, String>	map;
	private JSAndroiJavaDataAsys(){
		
	}
	private JSAndroiJavaDataAsys(WebView webView, String tag, String url,String type) {
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
	}
	private JSAndroiJavaDataAsys(WebView webView, String tag, String url,String type,HashMap<String, String> map) {
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
		this.map = map;
	}


	public static JSAndroiJavaDataAsys newInstance(Context context) {
		jsAndroiJavaDataAsys = new JSAndroiJavaDataAsys();
		return jsAndroiJavaDataAsys;
	}
	public JSAndroiJavaDataAsys setparam(WebView webView, String tag, String url,String type,HashMap<String, String> map){
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
		this.map = map;
		return this;
	}
	
	public JSAndroiJavaDataAsys setparam(WebView webView, String tag, String url,String type) {
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
		return this;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		LogUtils.log("doInbackground");
		try{
			Log.i("zto", url);
			LogUtils.log("zto:"+url);
			// type must be exactly "get" or "post"; any other value leaves backstr null, so
			// onPostExecute sends nothing to the page.
			if ("get".equals(type)) {
				backstr = HttpGetPost.httpGet(url);	
				LogUtils.log("ycyurl:"+url);
			}else if("post".equals(type)){
				backstr = HttpGetPost.httpPost(url, map);
				LogUtils.log("return value:"+backstr);
			}
			LogUtils.log("bacstr:"+backstr);
		}catch(UnknownHostException e){
			backstr = "UnknownHostException";
			e.printStackTrace();
		}catch (Exception e) {
			backstr = "Exception";
			e.printStackTrace();
			LogUtils.log("exception:"+e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		LogUtils.log(tag+"backstr888:"+backstr);
		// The file is written before the empty check, so it also receives null or empty results.
		FileUtil.saveFileFromStr(backstr, webView.getContext().getFilesDir() + "/zto.txt"); // app-private, not shared storage
		if (backstr != null && !backstr.equals("")) {
			// Trimming comes after the empty check, so an all-blank reply becomes length 0,
			// produces no pieces and sends only the two markers.
			backstr = backstr.trim();
			System.out.println(backstr.length());
			LogUtils.log("hhhhhhh:javascript:backdatafromclent('" + tag
					+ "','<beekee200>')");
			String jsTag = jsEscape(tag);
			webView.loadUrl("javascript:backdatafromclent('" + jsTag
					+ "','<beekee200>')");
			
			// Response is passed to the page in chunks of cutLen characters
			int codesize = backstr.length();
			String tmp;
			int cutLen = 10000;
			// Pieces are counted by rounding up: 25000 characters give 2 plus 1 for the remainder,
			// covering 0–10000, 10000–20000 and 20000–25000, with the last piece ending at
			// codesize; exactly 20000 gives 2 full pieces.
			int size = codesize / cutLen;
			if(codesize%cutLen!=0) size++;
			int start = 0;
			for (int i = 0; i < size; i++) {
				System.out.println("start:----" + start);
				System.out.println("tag:----" + tag);
				if (i != (size - 1)) {
					// Each piece is escaped after cutting, so no escape sequence is split across
					// two loadUrl calls.
					tmp = jsEscape(backstr.substring(start,
							start + cutLen));
					
					webView.loadUrl("javascript:backdatafromclent('" +
							jsTag + "','" + tmp + "')");
				} else {
					tmp = jsEscape(backstr.substring(start,codesize));
					webView.loadUrl("javascript:backdatafromclent('" +
							jsTag + "','" + tmp + "')");
				}
				start += cutLen;
			}

			
			webView.loadUrl("javascript:backdatafromclent('" + jsTag
					+ "','<beekeeok>')");
		}
	}

	private static String jsEscape(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c < 0x20 || c == '"' || c == '<' || c == '>' || c == '%' || c == '&'
					|| (c >= 0x7f && c < 0xa0) || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
