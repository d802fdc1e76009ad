/*
 * Cuts out the text between marker strings; the list pages parse server answers with it.
 */
package com.milator.isee1;

public class MyStr {
	/** 取begin与其后第一个end之间的文字，任一个找不到时返回"" */
	public static String getFromTo(String s, String begin, String end) {
		int b = s.indexOf(begin);
		if (b == -1) {
			return "";
		}
		b = b + begin.length();
		// The end is searched for only after begin, e.g. "a{x}b{y}" with {x} and {y} gives "b".
		int e = s.indexOf(end, b);
		if (e == -1) {
			return "";
		}
		return s.substring(b, e);
	}
}
