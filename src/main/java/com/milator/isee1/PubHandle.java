/*
 * Runs login-check results on the main looper: either failure code shows its toast, clears the
 * stored user and opens the login page.
 */
package com.milator.isee1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 登录检查的结果：在其它设备登录(1028)或登录信息出错(1029)时转到登录页 */
public class PubHandle extends Handler {
	private Activity activity;

	public PubHandle(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Cons.CheckLogin_Fail_Other:
			Funca.toast(activity, "您的账号已在其它设备登录，请重新登陆！");
			break;
		case Cons.CheckLogin_Fail_Wrong:
			Funca.toast(activity, "登陆信息出错,请重新登陆！");
			break;
		// Any other code returns before the logout steps below.
		default:
			return;
		}
		Funcs.setUsr(activity, "");
		Funca.jump(activity, LoginActivity.class);
	}
}
