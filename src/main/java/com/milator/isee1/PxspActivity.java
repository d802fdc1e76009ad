/*
 * Fills the inherited title, list page and content screen for training videos.
 */
package com.milator.isee1;

/** 培训视频列表 **/
public class PxspActivity extends JcspsxActivity {
	public PxspActivity() {
		title = "培训视频";
		listJsp = "pxsplist.jsp";
		contentPage = PxspContentActivity.class;
	}
}
