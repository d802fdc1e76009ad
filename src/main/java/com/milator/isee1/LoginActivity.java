/*
 * Logs a user in either with a password or with a four-digit code sent to the phone number typed
 * as the account; the stored xgmm flag chooses the mode. hqyzm makes the code and asks the server
 * to send it. loginSubmit checks the input and the code on the phone, then fromHTML calls the
 * login page on a worker thread, records the role and posts the outcome to MHandler. The handler
 * runs on the main thread, where loginSuccess picks the next page; wjmm and fromHTML1 take the
 * same path for the password reset request.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class LoginActivity extends ActionBarActivity {

	public EditText loginUserNameEdit,loginPasswordEdit,loginYzm;
	/**
	 * yzm is the code made by hqyzm, and yzmsjh is the account it was made for; both stay "" until
	 * the first request.
	 */
	public String usernamex,yzm="",yzmsjh="";
	public boolean xgmm=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		loginUserNameEdit = (EditText) findViewById(R.id.loginUserNameEdit);
		loginPasswordEdit = (EditText) findViewById(R.id.loginPasswordEdit);
		loginYzm = (EditText) findViewById(R.id.loginYzm);
		Funcs.setUsr(this,"","");
		mHandler = new MHandler(this);
		SharedPreferences sharedPreferences=getSharedPreferences("etown", Activity.MODE_PRIVATE);
		// The value "has" in the "etown" preferences selects password login; anything else,
		// including no value, shows the code row instead.
		if (Func.nulltostring(sharedPreferences.getString("xgmm", "")).equals("has")){
			xgmm=true;
		}
		if (xgmm){
			LinearLayout yzmRow=(LinearLayout) findViewById(R.id.yzmRow);
			yzmRow.setVisibility(View.GONE);
		}else{
			LinearLayout passwordRow=(LinearLayout) findViewById(R.id.passwordRow);
			passwordRow.setVisibility(View.GONE);
			LinearLayout wjmmRow=(LinearLayout) findViewById(R.id.wjmmRow);
			wjmmRow.setVisibility(View.GONE);
		}
	}
	public void wjmm(View arg0){
		if(loginUserNameEdit.getText().toString().equals("")){
			Funca.toast(this, "请先填写账号");
		}else{
			new Thread() {
				@Override
				public void run() { 
					fromHTML1();
				}
			}.start();
		}
	}
	public void loginSubmit(View arg0){
		if(loginUserNameEdit.getText().toString().equals("")){
			Funca.toast(this, "请先填写账号");
		}else if(xgmm && loginPasswordEdit.getText().toString().equals("")){
			Funca.toast(this, "请先填写密码");
		}else if(!xgmm && loginYzm.getText().toString().equals("")){
			Funca.toast(this, "请先填写验证码");
		}else if(!xgmm && (!loginYzm.getText().toString().equals(yzm) || !loginUserNameEdit.getText().toString().equals(yzmsjh))){
			Funca.toast(this, "验证码不正确");
		}else{
			new Thread() {
				@Override
				public void run() { 
					fromHTML();
				}
			}.start();
		}
	}
	public void hqyzm(View arg0){
		if(loginUserNameEdit.getText().toString().equals("")){
			Funca.toast(this, "请先填写账号");
		}else{
			// The code is made once per page: later taps resend the same code to the same number,
			// even if the account field has changed.
			if(yzm.equals("")){
				SecureRandom r= new SecureRandom();
				// nextInt(8999) gives 0 to 8998, so the code runs from 1000 to 9998 and always has
				// four digits.
				int vcode = r.nextInt(8999)+1000;
				yzm = new Integer(vcode).toString();
				yzmsjh = loginUserNameEdit.getText().toString();
			}
			final ImageView yzmBtn=(ImageView) findViewById(R.id.yzmBtn);
			// The button is disabled after the request and is not re-enabled on this page.
			yzmBtn.setImageResource(R.drawable.dl_09_1);
			yzmBtn.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					try {
						Caiji.getHtml(Cons.domain+"gettzm.jsp?phone="+URLEncoder.encode(yzmsjh, "UTF-8")+"&yzm="+yzm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	
	private static Handler mHandler = null;
	private void fromHTML() {
		String loginUserNameEditStr = loginUserNameEdit.getText().toString();
		String loginPasswordEditStr = loginPasswordEdit.getText().toString();
		String noticeHtml = "";
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Uses the telephony device id, or the Settings.Secure ANDROID_ID when that id is null.
		String deviceId = tm.getDeviceId();
		if (deviceId==null) {
			deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		}
		
		try {
			// yzm is sent as "1" in code mode and as empty in password mode.
			noticeHtml = Caiji.getHtml(Cons.domain+"userlogin.jsp?usernamex="
					+ URLEncoder.encode(loginUserNameEditStr, "UTF-8") + "&passwordx="
					+ URLEncoder.encode(loginPasswordEditStr, "UTF-8")+"&deviceId="+deviceId+"&yzm="+((xgmm)?"":"1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg=Message.obtain();
		// "success" is tested first, so an answer that holds it counts as a student. "teachersuc"
		// gives a teacher. An empty answer, which is also what an exception leaves, gives the
		// network message 1041. Anything else is a failure.
		if (noticeHtml.indexOf("success") != -1) {
			usernamex =loginUserNameEditStr;
			msg.what=Cons.Login_Success; 
			// The role is stored on the worker thread before the message is sent, so it is in
			// place when loginSuccess runs.
			Funcs.setUsrType(this,"student");
		} else if (noticeHtml.indexOf("teachersuc") != -1) {
			usernamex =loginUserNameEditStr;
			msg.what=Cons.Login_Success;
			Funcs.setUsrType(this,"teacher");
		} else if (noticeHtml.equals("")) {
			msg.what=1041;
		} else {
			msg.what=Cons.Login_Fail; 
		}
		mHandler.sendMessage(msg);
	}
	private void fromHTML1() {
		String loginUserNameEditStr = loginUserNameEdit.getText().toString();
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain+"wjmm.jsp?usernamex="+URLEncoder.encode(loginUserNameEditStr, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg=Message.obtain();
		// Same mapping for the reset request: "wjmmsuccess", an empty answer, or a failure.
		if (noticeHtml.indexOf("wjmmsuccess") != -1) {
			msg.what=Cons.Wjmm_Suc; 
		}else if (noticeHtml.equals("")) {
			msg.what=1041;
		}else{
			msg.what=Cons.Wjmm_Fail; 
		}
		mHandler.sendMessage(msg);
	}
	static class MHandler extends Handler {
		WeakReference<LoginActivity> mActivity;

		MHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity theActivity = mActivity.get();
			switch (msg.what) {
			case Cons.Login_Success:
				theActivity.loginSuccess();
				break;
			case Cons.Login_Fail:
				theActivity.loginFail();
				break;
			case Cons.Wjmm_Fail:
				theActivity.WjmmFail();
				break;
			case Cons.Wjmm_Suc:
				theActivity.WjmmSuc();
				break;
			case 1041:
				Funca.toast(theActivity, "网络不可用");
				break;
			}
		}
	}
	public void loginSuccess(){
		// Stores the account; a first login then goes to the password page, and other logins go to
		// the home page for the stored role.
		Funcs.setUsr(this,usernamex);
		if (Funcs.getFirstLogin(this)){
			Funca.jump(this, EditpwdActivity.class);
		}else{
			if (Funcs.getUsr(this)[1].equals("teacher")) {
				Funca.jump(this,HomeTActivity.class);
			}else{
				Funca.jump(this,HomeActivity.class);
			}
		}
	}
	public void loginFail(){
		if (xgmm){
			Funca.toast(this, "用户名或密码不正确,\n请您及时联系校区老师，给您修改登录信息！");
		}else{
			Funca.toast(this, "您填写的手机号系统中不存在，\n请您及时联系校区老师，给您修改登录信息！");
		}
	}
	public void WjmmFail(){
			Funca.toast(this, "您填写的手机号系统中不存在，\n请您及时联系校区老师，给您修改登录信息！");
	}
	public void WjmmSuc(){
		final ImageView wjmmBtn=(ImageView) findViewById(R.id.wjmmBtn);
		wjmmBtn.setImageResource(R.drawable.wjmm1);
		// Disables the reset button once the server has accepted a request.
		wjmmBtn.setEnabled(false);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
