/*
 * Static helpers that fetch a URL's text or copy its bytes to a file. The getHtml overloads differ
 * only in charset: each reads the response line by line and ends every line with "\r\n", so "a\nb"
 * becomes "a\r\nb\r\n". On a malformed URL or I/O error they return whatever was read so far,
 * possibly the empty string. download streams the body to a file and lets any failure propagate.
 */
package com.milator.isee1;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Caiji {

	public static String getHtml(String website)
			throws UnsupportedEncodingException {
		String resultstring = "";
		try {
			URL url = new URL(website);
			URLConnection connection = url.openConnection();
			connection.connect();
			InputStreamReader in = new InputStreamReader(
					connection.getInputStream(), "utf8");
			BufferedReader br = new BufferedReader(in);
			String s = br.readLine();
			while (s != null) {
				resultstring = resultstring + s + "\r\n";
				s = br.readLine();
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
		return resultstring;
	}

	/**
	 * An unknown bianma raises UnsupportedEncodingException, which is an IOException and so is
	 * caught below, giving an empty result.
	 */
	public static String getHtml(String website, String bianma)
			throws UnsupportedEncodingException {
		String resultstring = "";
		try {
			URL url = new URL(website);
			URLConnection connection = url.openConnection();
			connection.connect();
			InputStreamReader in = new InputStreamReader(
					connection.getInputStream(), bianma);
			BufferedReader br = new BufferedReader(in);
			String s = br.readLine();
			while (s != null) {
				resultstring = resultstring + s + "\r\n";
				s = br.readLine();
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
		return resultstring;
	}

	/**
	 * Copies in 1024-byte blocks until read returns -1; FileOutputStream overwrites any existing
	 * file of that name.
	 */
	public static void download(String urlString, String filename)
			throws Exception {
		URL url = new URL(urlString);
		URLConnection con = url.openConnection();
		InputStream is = con.getInputStream();
		byte[] bs = new byte[1024];
		int len;
		OutputStream os = new FileOutputStream(filename);
		while ((len = is.read(bs)) != -1) {
			os.write(bs, 0, len);
		}
		os.close();
		is.close();
	}


	public static void main(String[] args) throws Exception {
		try {
			String strUrl = "http://www.1soccer.com/odds/excel1/id/407498/type/2/?random=05bcc781f7473d54a8aad5e5efe2ee42";
			URL url = new URL(strUrl);
			InputStreamReader isr = new InputStreamReader(url.openStream(),
					"utf-8 +bom");
			BufferedReader br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}

			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
