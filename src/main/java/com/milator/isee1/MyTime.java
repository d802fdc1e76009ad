/*
 * Small helpers that turn timestamps into text and back with one pattern, in the device's default
 * time zone.
 */
package com.milator.isee1;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MyTime {
	public static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** 年月日时分秒: yyyy-MM-dd HH:mm:ss */
	public static String nyrsfm(Timestamp t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
	}

	/** 把nyrsfm写出的文字转回时间 */
	public static Timestamp stringtodatetime(String s) {
		try {
			return new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not fit the pattern yields the current time instead of an error.
			return now();
		}
	}
}
