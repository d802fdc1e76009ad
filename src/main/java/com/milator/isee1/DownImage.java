/*
 * Fetches an image URL on a worker thread, decodes it to a Bitmap and hands it to an ImageCallBack
 * as a BitmapDrawable on the main thread.
 */
package com.milator.isee1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** 在线程里下载图片，在主线程回调 */
public class DownImage {
	public String imageUrl;

	public DownImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage(final ImageCallBack callBack) {
		// A null or empty URL returns at once, and the callback is never called.
		if (imageUrl == null || imageUrl.equals("")) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Data that cannot be decoded ends without a callback, the same as a failed
					// request.
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							callBack.getDrawable(new BitmapDrawable(bitmap));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
