/*
 * Compares the server's advertised version with the installed versionCode on a worker thread. When
 * the server's version is higher, it posts a dialog to the main thread whose download button opens
 * the advertised package link. The worker sets apkUrl before posting, so the dialog always sees
 * it.
 */
package com.milator.isee1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** 检查新版本：服务器的版本号大于本软件的versionCode时提示下载 */
public class UpdateManager {
	private Context mContext;
	private String apkUrl = "";
	/**
	 * Bound to the main looper so the dialog is built on the UI thread, although the check runs on
	 * a worker.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new Thread() {
			public void run() {
				String html = "";
				try {
					html = Caiji.getHtml(Cons.domain + "update.jsp");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int version = Func.stringtoint(MyStr.getFromTo(html, "{version-begin}", "{version-end}"));
				apkUrl = MyStr.getFromTo(html, "{apk-begin}", "{apk-end}");
				try {
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					if (version > versionCode) {
						mHandler.post(new Runnable() {
							public void run() {
								showNoticeDialog();
							}
						});
					}
				} catch (Exception e) {
					// A failed package lookup is only printed, and no dialog shows.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，是否下载？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}
}
