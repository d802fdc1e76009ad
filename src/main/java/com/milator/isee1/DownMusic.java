/*
 * Downloads an accompaniment through DownFile.down to one fixed file, music.mp3 in external
 * storage, so every instance writes the same file.
 */
package com.milator.isee1;

import android.os.Environment;

import java.io.File;

/** 下载伴奏到 外部存储/music.mp3 */
public class DownMusic {
	public String url;

	public DownMusic(String url) {
		this.url = url;
	}

	/** 伴奏下载到的文件，录制页从这里播放 */
	public static File file() {
		return new File(Environment.getExternalStorageDirectory(), "music.mp3");
	}

	public void loadMusic(MusicCallBack callBack) {
		DownFile.down(url, file(), callBack);
	}
}
