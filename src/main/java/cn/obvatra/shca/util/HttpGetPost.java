/*
 * Blocking HTTP GET and form-encoded POST that return the response body as UTF-8 text. Both use
 * read, which appends "\n" after every line, so a one-line body "ok" comes back as "ok\n".
 * Failures, including statuses of 400 and above, when getInputStream throws, reach the caller as
 * IOException.
 */
package cn.obvatra.shca.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求，返回的每一行后面带 "\n"
 */
public class HttpGetPost {
	public static String httpGet(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	public static String httpPost(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Keys and values are URL-encoded as UTF-8 and joined with "&" in the map's iteration
		// order. For example, a=1 and b="x y" give a=1&b=x+y.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder result = new StringBuilder();
		String line;
		// readLine drops the original line ending, so "\r\n" and "\n" both come back as "\n".
		while ((line = reader.readLine()) != null) {
			result.append(line).append("\n");
		}
		reader.close();
		return result.toString();
	}
}
