/*
 * Called on the main thread by DownFile.down after a download returns without an exception.
 */
package com.milator.isee1;

public interface MusicCallBack {
	void back();
}
