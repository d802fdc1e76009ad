/*
 * Receives the decoded image from DownImage; it is called on the main thread.
 */
package com.milator.isee1;

import android.graphics.drawable.Drawable;

public interface ImageCallBack {
	void getDrawable(Drawable drawable);
}
