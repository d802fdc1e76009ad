/*
 * Downloads a URL to a file on a worker thread and runs a MusicCallBack on the main thread when it
 * finishes.
 */
package com.milator.isee1;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** 下载文件到 外部存储/ext.ext，完成后在主线程回调 */
public class DownFile {
	public String url;
	public String ext;

	public DownFile(String url, String ext) {
		this.url = url;
		this.ext = ext;
	}

	public void loadMusic(MusicCallBack callBack) {
		// The file name repeats ext on both sides of the dot, e.g. ext "mp3" gives mp3.mp3 in
		// external storage.
		down(url, new File(Environment.getExternalStorageDirectory(), ext + "." + ext), callBack);
	}

	/**
	 * The callback is posted only when Caiji.download returns without throwing; after an exception
	 * it is never called.
	 */
	public static void down(final String url, final File file, final MusicCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					Caiji.download(url, file.getPath());
					handler.post(new Runnable() {
						public void run() {
							callBack.back();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
