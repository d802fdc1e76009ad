/*
 * Lets the user set a new password typed twice. tijiao checks that the first field is filled and
 * both match, disables the submit image, and calls editpwd.jsp on a worker thread with the
 * URL-encoded usernamex and new password. If the page contains "success", MHandler runs
 * Editpwd_Success; anything else runs Editpwd_Fail. Success stores xgmm=has in the etown
 * preferences. The back key, back and set leave for SetActivity only once that flag is present, so
 * a user with no password set stays on this screen.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class EditpwdActivity extends ActionBarActivity 
{
	/**
	 * Static so the worker thread can post to it. It is replaced on every onCreate.
	 */
	private static Handler mHandler = null;
	public EditText loginPasswordEdit0;
	public EditText loginPasswordEdit1;
	private ImageView tijiaoImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editpwd_page);
		Funcs.checkLogin(this);
		
		loginPasswordEdit0 = (EditText)findViewById(R.id.loginPasswordEdit0);
		loginPasswordEdit1 = (EditText)findViewById(R.id.loginPasswordEdit1);
		tijiaoImageView = (ImageView)findViewById(R.id.tijiaoImageView);
		
		// There is no initial fetch here; the handler is only used after tijiao starts a submit.
		mHandler=new MHandler(EditpwdActivity.this);
	}
	
	/**
	 * Any message other than Editpwd_Success counts as a failure, including the one sent after a
	 * network exception.
	 */
	static class MHandler extends Handler 
	{WeakReference<EditpwdActivity> mActivity;MHandler(EditpwdActivity activity){mActivity=new WeakReference<EditpwdActivity>(activity);}
	public void handleMessage(Message msg) 
	{
		final EditpwdActivity theActivity = mActivity.get();
		switch (msg.what) 
		{
		case Cons.Editpwd_Success: 
		  theActivity.Editpwd_Success(); 
		break;
		default: 
		  theActivity.Editpwd_Fail(); 
		}
	}}
	
	public void tijiao(View view)
	{
		String loginPasswordEdit0Str=loginPasswordEdit0.getText().toString();
		String loginPasswordEdit1Str=loginPasswordEdit1.getText().toString();
		
		if(loginPasswordEdit0Str.equals(""))
		{Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();return;}
		
		// The confirmation field must match exactly; an empty first field was already rejected
		// above.
		if(!loginPasswordEdit0Str.equals(loginPasswordEdit1Str))
		{Toast.makeText(this, "新密码与确认新密码不一样", Toast.LENGTH_SHORT).show();return;}
		
		// Blocks repeat submits while the request is in flight. Editpwd_Fail turns it back on;
		// success leaves the screen.
		tijiaoImageView.setEnabled(false);
		new Thread() 
		{
			public void run() 
			{
				fromHTML();
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread started by tijiao and always ends by posting exactly one message.
	 */
	private void fromHTML() 
	{
		SharedPreferences settings=getSharedPreferences("etown", 0);
		
		String loginPasswordEdit0Str=loginPasswordEdit0.getText().toString();
		
		String noticeHtml = "";
		TelephonyManager tm1 = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm1.getDeviceId();
	    // Both values are URL-encoded, so spaces, & or non-ASCII characters in the name or
	    // password cannot break the query string.
	    try {noticeHtml=Caiji.getHtml(Cons.domain+"editpwd.jsp?usernamex="+URLEncoder.encode(settings.getString("usernamex", ""), "UTF-8")+"&passwordx="+URLEncoder.encode(loginPasswordEdit0Str, "UTF-8"));} 
	    catch (Exception e) {e.printStackTrace();}
		
		Message msg = Message.obtain();
		// Substring test: a page containing "success" anywhere counts as success. An empty page
		// from a failed request does not.
		if(noticeHtml.indexOf("success")!=-1) msg.what=Cons.Editpwd_Success;
		mHandler.sendMessage(msg);
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{return true;}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Same back-key handling as other screens, but leaving is gated on the xgmm flag. Without it,
	 * the user gets a toast and stays here; the event is still consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
			int keyCode=event.getKeyCode();
	        boolean is_back_down=true;
			
	        if(keyCode==KeyEvent.KEYCODE_BACK)
	        {
	        	if(event.getAction()==KeyEvent.ACTION_DOWN)
	        	{
	        		if(event.getRepeatCount() == 0)
		        	{
	        			SharedPreferences settingsx=getSharedPreferences("etown",0);
		        		// nulltostring turns a stored null or "null" into "", so only the exact
		        		// value "has" unlocks leaving.
		        		if(!Func.nulltostring(settingsx.getString("xgmm", "")).equals("has"))
		        		{Funca.toast(this, "请先设置密码！");}
		        		else
		        		{
		        			Intent intent=new Intent(this,SetActivity.class);
		        			this.startActivity(intent);
			        		this.finish();
		        		}
		        	}
	        		
		        	is_back_down=true;
	        	}
	        }
	        else
	        {is_back_down = super.dispatchKeyEvent(event);}
	        
	        return is_back_down;
	}
	
	public void back(View view) 
	{
		// Same xgmm gate as the back key, for the on-screen back control.
		SharedPreferences settingsx=getSharedPreferences("etown",0);
		if(!Func.nulltostring(settingsx.getString("xgmm", "")).equals("has"))
		{Funca.toast(this, "请先设置密码！");}
		else
		{Intent it=new Intent(this,SetActivity.class);startActivity(it);this.finish();}
	}
	
	/**
	 * Same gate again, for the settings control.
	 */
	public void set(View view) 
	{
		SharedPreferences settingsx=getSharedPreferences("etown",0);
		if(!Func.nulltostring(settingsx.getString("xgmm", "")).equals("has"))
		{Funca.toast(this, "请先设置密码！");}
		else
		{Intent it=new Intent(this,SetActivity.class);startActivity(it);this.finish();}
	}
	
	/**
	 * Re-enables the submit image so the user can retry.
	 */
	public void Editpwd_Fail()
	{
		Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
		tijiaoImageView.setEnabled(true);
	}
	
	/**
	 * Writing xgmm=has is what lets back and set leave this screen on later visits. commit()
	 * writes synchronously before SetActivity starts.
	 */
	public void Editpwd_Success()
	{
		Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		SharedPreferences settings=getSharedPreferences("etown", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("xgmm", "has");   
		editor.commit();
		
		Intent intent=new Intent(this,SetActivity.class);this.startActivity(intent);this.finish();
	}
}
