/*
 * Builds a form body from a map and POSTs it, reporting only whether the reply code is 200.
 */
package com.milator.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NewsService {
	/** 以表单方式POST，服务器返回200时为true */
	public static boolean sendPOSTRequest(String path, Map<String, String> params, String encoding) throws Exception {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (data.length() > 0) {
				data.append('&');
			}
			// Values are URL-encoded with the given encoding but keys are not; {a: "x y"} becomes
			// a=x+y, with pairs in map order.
			data.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding));
		}
		byte[] entity = data.toString().getBytes();
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream out = conn.getOutputStream();
		out.write(entity);
		out.close();
		// Any other code gives false; connection and write failures throw.
		return conn.getResponseCode() == 200;
	}
}
