/*
 * Runs a login screen. A button fills a locally generated four-digit code into the code field, and
 * submitting needs that field filled. A worker thread sends the URL-encoded username, password and
 * device ID to the login page and classifies the reply text. It posts the result code to a static
 * handler, which on the main thread either navigates by user type or shows a toast.
 */
package com.milator.isee1;

import android.content.Context;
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

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Random;

public class Copy_2_of_LoginActivity extends ActionBarActivity {
	public EditText loginUserNameEdit,loginPasswordEdit,loginYzm;
	public String usernamex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		loginUserNameEdit=(EditText) this.findViewById(R.id.loginUserNameEdit);
		loginPasswordEdit=(EditText) this.findViewById(R.id.loginPasswordEdit);
		loginYzm=(EditText) this.findViewById(R.id.loginYzm);
		Funcs.setUsr(this,"","");
		mHandler = new MHandler(this);
	}
	public void loginSubmit(View view){
		// Submission needs a non-empty code field; the network request then runs on a worker
		// thread.
		if(loginYzm.getText().toString().equals("")){
			Funca.toast(this, "请先获取验证码");
		}else{
			Thread s=new Thread(){
				public void run() {
					fromHTML();
				};
			};
			s.start();
		}		
	}
	public void hqyzm(View view){
		Random random = new Random();
		// nextInt(8999) yields 0 to 8998, so the code runs from 1000 to 9998; it is only placed in
		// the field.
		int vcode=random.nextInt(8999)+1000;
		loginYzm.setText(new Integer(vcode).toString());
	}
	
	private void fromHTML() {		
		String loginUserNameEditStr = loginUserNameEdit.getText().toString();	
		String loginPasswordEditStr = loginPasswordEdit.getText().toString();
				
		String noticeHtml="";
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);	    
		String deviceId =tm.getDeviceId();	
		// Falls back to the secure ANDROID_ID setting when the telephony device ID is null.
		if(null==deviceId){
			 deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		try {
			noticeHtml = Caiji.getHtml(Cons.domain + "userlogin.jsp?usernamex="+URLEncoder.encode(loginUserNameEditStr, "UTF-8")+"&passwordx="+URLEncoder.encode(loginPasswordEditStr, "UTF-8")+"&deviceId="+deviceId);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg=Message.obtain();				
		// The reply is matched by substring: "success" marks a student and "teachersuc" a teacher.
		// An empty reply, which is also what remains when the request throws, becomes code 1041,
		// and anything else is a login failure. usernamex is set on this worker thread before the
		// message passes control to the main thread.
		if (noticeHtml.indexOf("success") != -1) {
			usernamex=loginUserNameEditStr;
			msg.what=Cons.Login_Success;
			Funcs.setUsrType(this, "student");
		}else if(noticeHtml.indexOf("teachersuc") != -1){
			usernamex=loginUserNameEditStr;
			msg.what=Cons.Login_Success;
			Funcs.setUsrType(this, "teacher");
		}else if(noticeHtml.equals("")){
			msg.what=1041;
		} else {			
			msg.what=Cons.Login_Fail;
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * Runs on the main thread from MHandler. It stores the username, then sends a first-time user
	 * to EditpwdActivity. Otherwise it picks the home screen by comparing the second element from
	 * Funcs.getUsr with "teacher".
	 */
	public void loginSuccess(){
		Funcs.setUsr(this,usernamex);
		
		if(Funcs.getFirstLogin(this)){
			Funca.jump(this, EditpwdActivity.class);
		}else{
			if(Funcs.getUsr(this)[1].equals("teacher")){
				Funca.jump(this, HomeTActivity.class);
			}else{				
				Funca.jump(this, HomeActivity.class);
			}			
		}
	}
	public void loginFail(){
		Funca.toast(this, "用户名或密码不正确");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Holds the activity weakly so queued login results do not keep it alive. It maps result codes
	 * to the success, failure and network-unavailable actions.
	 */
	static class MHandler extends Handler {
		WeakReference<Copy_2_of_LoginActivity> mActivity;
		MHandler(Copy_2_of_LoginActivity activity) {
			mActivity = new WeakReference<Copy_2_of_LoginActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Copy_2_of_LoginActivity theActivity = mActivity.get();
			switch (msg.what) {
			case Cons.Login_Success:
				theActivity.loginSuccess();
				break;
			case Cons.Login_Fail:
				theActivity.loginFail();
				break;
			case 1041:
				Funca.toast(theActivity, "网络不可用");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Static, and replaced in each onCreate with a handler bound to the newest instance.
	 */
	private  static Handler mHandler =null;
}
