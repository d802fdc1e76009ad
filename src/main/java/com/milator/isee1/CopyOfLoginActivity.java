/*
 * Logs a user in against the server, keyed to the phone's device ID. On creation a worker thread
 * asks the server whether this device already has a session: if so, the returned username is
 * stored and the home screen opens; otherwise the login form is shown. Submitting the form sends
 * username, password and device ID from another worker thread, and the reply text is mapped to a
 * message code. The static handler then dispatches that code to the matching UI method on the main
 * thread. Username and user type are kept in the "etown" preferences.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Random;

public class CopyOfLoginActivity extends ActionBarActivity {

	public EditText loginUserNameEdit;

	public EditText loginPasswordEdit;
	
	public EditText loginYzm;
	
	public String usernamex;
	
	/**
	 * Replaced on each onCreate; both worker threads post their result codes to it.
	 */
	private static Handler mHandler=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new MHandler(this);
		
		loginCheck();

	}// onCreate

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive.
	 */
	static class MHandler extends Handler {  
		WeakReference<CopyOfLoginActivity> mActivity;  
		MHandler(CopyOfLoginActivity activity) {  
		    mActivity = new WeakReference<CopyOfLoginActivity>(activity);  
		  }  
		@Override  
		public void handleMessage(Message msg) {  
			CopyOfLoginActivity theActivity = mActivity.get();
			switch(msg.what){
			case Cons.Login_Success:
				theActivity.loginSuccess();
				break;
			case Cons.Login_Fail:
				theActivity.loginFail();
				break;
			case Cons.Login_Logined:
				theActivity.Login_Logined();
				break;
			case Cons.Login_Havelogin:
				theActivity.Login_Havelogin();
				break;
			case Cons.Login_NotHavelogin:
				theActivity.Login_NotHavelogin();
				break;
			// Code sent by fromHTML when the server reply is empty.
			case 1041:
				Toast.makeText(theActivity, "网络不可用", Toast.LENGTH_SHORT).show();
				break;
			}
		}//handleMessage
	}
	
	public void loginCheck(){
		Thread timer = new Thread(){
			public void run(){
				fromHTML1();
			} 
		};
		timer.start();//线程启动
		
	}//loginCheck

	/**
	 * Requires a non-empty code field before sending credentials.
	 */
	public void loginSubmit(View view) {
		if(loginYzm.getText().toString().equals("")){
			Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
		}else{	
			Thread timer = new Thread(){
				public void run(){
					fromHTML();
				} 
			};
			timer.start();//线程启动
		}	
	}//loginSubmit
	public void hqyzm(View v){
		// nextInt(8999) returns 0 to 8998, so the code ranges from 1000 to 9998.
		int rand=new Random().nextInt(8999) + 1000;
		
		loginYzm.setText(new Integer(rand).toString());
	}
	/**
	 * Runs on a worker thread. Order matters: any reply containing "success" is taken as a student
	 * login before "teachersuc" is checked. An empty reply, including when the request threw, maps
	 * to 1041.
	 */
	private void fromHTML() {
		String loginUserNameEditStr = loginUserNameEdit.getText().toString();
		String loginPasswordEditStr = loginPasswordEdit.getText().toString();
		String noticeHtml="";
		
		
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		
		try {
			noticeHtml=Caiji.getHtml(Cons.domain+"userlogin.jsp?usernamex="+URLEncoder.encode(loginUserNameEditStr, "UTF-8")+"&passwordx="+URLEncoder.encode(loginPasswordEditStr, "UTF-8")+"&deviceId="+deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Message msg = Message.obtain();
		if(noticeHtml.indexOf("success")!=-1){
			usernamex=loginUserNameEditStr;
			
			msg.what=Cons.Login_Success; //login success
			
			// The user type is committed here; the username is saved later by loginSuccess on the
			// main thread.
			SharedPreferences preferences = getSharedPreferences("etown", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("type", "student");
	        editor.commit();
			
		}else if(noticeHtml.indexOf("teachersuc")!=-1){
			usernamex=loginUserNameEditStr;
			
			msg.what=Cons.Login_Success; //login success
			
			SharedPreferences preferences = getSharedPreferences("etown", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("type", "teacher");
	        editor.commit();
		}else if(noticeHtml.indexOf("logined")!=-1){
			msg.what=Cons.Login_Logined; //login logined
		}else if(noticeHtml.equals("")){
			msg.what=1041; //network failure
		} else{
			msg.what=Cons.Login_Fail; //login fail
		}
		mHandler.sendMessage(msg);
	}//fromHTML
	
	/**
	 * A reply containing "{" means the device already has a session; the username is taken from
	 * between the braces.
	 */
	private void fromHTML1() {
		String noticeHtml="";
		
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		
		try {
			noticeHtml=Caiji.getHtml(Cons.domain+"chkuserlogin.jsp?deviceId="+deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Message msg = Message.obtain();
		
		if(noticeHtml.indexOf("{")!=-1){
			usernamex=MyStr.getFromTo(noticeHtml, "{", "}");
			
			msg.what=Cons.Login_Havelogin; //already logged in on this device
		} else{
			msg.what=Cons.Login_NotHavelogin; //not logged in
		}
		mHandler.sendMessage(msg);
	}
	
	public void Login_Havelogin(){
		loginSuccess();
	}
	
	/**
	 * The form is inflated only here, so its fields exist only after the server reports no
	 * session.
	 */
	public void Login_NotHavelogin(){
		setContentView(R.layout.login_page);
		loginUserNameEdit = (EditText) findViewById(R.id.loginUserNameEdit);
		loginPasswordEdit = (EditText) findViewById(R.id.loginPasswordEdit);
		loginYzm = (EditText) findViewById(R.id.loginYzm);
	}
	
	public void setUsernamex(){
		SharedPreferences preferences = getSharedPreferences("etown", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores whichever username the worker thread last put into usernamex.
        editor.putString("usernamex", usernamex);
        editor.commit();
	}
	
	public void loginSuccess(){
		setUsernamex();
		
		Intent intent = new Intent(CopyOfLoginActivity.this,HomeActivity.class); 
     	startActivity(intent); 

     	// Finishing keeps the login screen off the back stack.
     	finish();
	}//loginSuccess
	
	public void loginFail(){
     	Toast.makeText(this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
	}//loginFail
	
	public void Login_Logined(){
     	Toast.makeText(this, "您已经使用其它设备登录，请在其它设备上退出后再在本设备上登录", Toast.LENGTH_SHORT).show();
	}//Login_Logined
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	} 
}
