/*
 * Does the same fetch-and-deliver job on a plain Thread. run percent-encodes the query part of the
 * URL, performs a GET or POST and drops the reply's last character. It then posts three
 * backdatafromclent calls to the main looper: a start marker, the whole reply escaped as one piece
 * and an end marker. Unlike the AsyncTask version, a failed request sends nothing, because backstr
 * stays null.
 */
package cn.obvatra.shca.data;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import cn.obvatra.shca.util.HttpGetPost;

import java.net.URLEncoder;
import java.util.HashMap;

public class JSAndroiJavaDataThread extends Thread {

	private WebView webView;
	private String tag;
	private String url;
	private String backstr;
	private String type = "get";
	private HashMap<String, String>	map;
	public JSAndroiJavaDataThread(WebView webView, String tag, String url,String type) {
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
	}
	public JSAndroiJavaDataThread(WebView webView, String tag, String url,String type,HashMap<String, String> map) {
		this.webView = webView;
		this.tag = tag;
		this.url = url;
		this.type = type;
		this.map = map;
	}


	public void run(){
		super.run();
		System.out.println("url:"+url);
			// Encode the query part but keep its '&' and '=' separators
			String[] urls = url.split("\\?");
			if (urls.length > 1) { // a url without a query part is used as it is
				url = urls[0] + "?"
						+ URLEncoder.encode(urls[1]);
				// After encoding, "%26" and "%3D" are turned back into '&' and '=', so a query
				// "a=1&b=x y" becomes "a=1&b=x+y".
				url = url.replace("%26", "&").replace("%3D", "=");
			}
		System.out.println("url:"+url);
		try{
			
			if ("get".equals(type)) {
				backstr = HttpGetPost.httpGet(url);	
				
			}else if("post".equals(type)){
				backstr = HttpGetPost.httpPost(url, map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (backstr != null && !backstr.equals("")) {
			System.out.println(backstr.length());
			
			// The last character is dropped before delivery, so "abc" arrives as "ab", and a
			// one-character reply still sends the markers around an empty piece.
			backstr = backstr.substring(0, backstr.length()-1);
			
				System.out.println("backstr:" + backstr);
				// The tag is escaped once, into a final local the Runnable can read; backstr is a
				// field, so the Runnable reads its value when it runs.
				final String jsTag = jsEscape(tag);
				// WebView methods run on the main thread only
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:backdatafromclent('" + jsTag
								+ "','<beekee200>')");
						webView.loadUrl("javascript:backdatafromclent('" + jsTag
								+ "','" + jsEscape(backstr) + "')");
						webView.loadUrl("javascript:backdatafromclent('" + jsTag
								+ "','<beekeeok>')");
					}
				});
			
		}
	
	}

	/**
	 * Escapes the same characters the same way as jsEscape in JSAndroiJavaDataAsys, as a private
	 * copy.
	 */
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

}
