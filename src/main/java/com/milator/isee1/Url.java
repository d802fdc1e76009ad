/*
 * URL-encodes in UTF-8 with each "%" written as "bfh", and reverses this; null gives "". For
 * example, "中" becomes "bfhE4bfhB8bfhAD". jmbm decodes, then re-encodes.
 */
package com.milator.isee1;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Url {
	public static String bm(String s) throws IOException{
		String result="";
		if(s!=null)
		  result = URLEncoder.encode(s,"utf-8").replace("%","bfh");
		return result;
	}

	public static String jm(String s) throws IOException{
		String result="";
		if(s!=null)
		    result = new String(URLDecoder.decode(s.replace("bfh", "%"),"utf-8"));
		return result;
	}
	
	public static String jmbm(String s) throws IOException{
		String result="";
		if(s!=null){
		    result=bm(jm(s));
		}
		return result;
	}
}
