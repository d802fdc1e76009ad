/*
 * Stand-in for the share SDK the app was built with, which is not on a public registry.
 * Only the call the app makes; the sharing service itself is not rebuilt.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** The real SDK registers the app with its service here; the stand-in has nothing to set up. */
	public static void initSDK(Context context) {
	}
}
