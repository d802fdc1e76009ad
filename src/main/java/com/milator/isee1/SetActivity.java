/*
 * Shows the signed-in user's profile page. onCreate checks login, then a background thread fetches
 * the user's record using the stored "usernamex" preference and copies marked fields into instance
 * fields. It then posts to a static handler, which fills the name view on the main thread and
 * starts the avatar download. Logout uses the same thread-then-handler path: the stored name is
 * cleared and the login screen opens once the server answers. The other public methods take a View
 * and start another screen, usually finishing this one. The back key is routed to the home screen.
 */
package com.milator.isee1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SetActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.women_page);
		Funcs.checkLogin(this);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		truename = (TextView) findViewById(R.id.truename);
		// The handler must exist before the thread starts, because fromHTML1 sends to mHandler.
		// The field is static, so the handler from the most recent onCreate receives every
		// message.
		mHandler = new MHandler(this);
		
		// The request runs off the main thread. Its results come back through mHandler, which was
		// built on the main thread and so handles messages on the main looper, where views may be
		// touched.
		new Thread() {
			@Override
			public void run() {
				fromHTML1();				
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	/**
	 * 屏蔽用户手机上的返回键。
	 * */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event returns true, so the default back behaviour never runs. Only the first
		// key-down (repeat count 0) opens HomeActivity. The key-up and auto-repeat events are
		// swallowed, so one press navigates only once.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
		     if (event.getAction() == KeyEvent.ACTION_DOWN   
		         && event.getRepeatCount() == 0) {
		    	 	Intent intent = new Intent(this,HomeActivity.class);
		    	 	startActivity(intent);
		    	 	finish();
		     }
		    return true;  
		}else
		return super.dispatchKeyEvent(event);
	}
	public void back(View arg0) {
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
	public void set(View arg0){
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Set on the first tap and not reset anywhere here, so each instance sends at most one logout
	 * request.
	 */
	private boolean logoutclick = false;
	public void loginOut(View arg0){
		if(logoutclick==false){
			logoutclick = true;
			new Thread() {
				@Override
				public void run() {
					fromHTML();
				}
			}.start();
		}
	}
	/**
	 * Calls the logout page with the stored name, or an empty value if none is stored. If the
	 * request throws, noticeHtml stays "", and msg.what keeps the default 0 that Message.obtain
	 * gives.
	 */
	private void fromHTML() {
		SharedPreferences perferences = getSharedPreferences("etown", MODE_PRIVATE);  
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain+"logout.jsp?usernamex="+perferences.getString("usernamex", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();	
		if(!noticeHtml.equals("")){
			msg.what = Cons.Loginout_Success;
		}	
		mHandler.sendMessage(msg);
	}
	
	private static Handler mHandler=null;
	
	/**
	 * The handler holds only a weak reference, so queued messages do not keep a finished activity
	 * from being collected.
	 */
	static class MHandler extends Handler{		
		WeakReference<SetActivity> mActivity;
		MHandler(SetActivity activity){
			mActivity = new WeakReference<SetActivity>(activity);
		}
        @Override
        public void handleMessage(Message msg) {
        	final SetActivity theActivity = mActivity.get();
        	switch (msg.what) {
				case Cons.Loginout_Success:{
					theActivity.loginoutSuccess();
					break;
				}
				// truenameStr and touxiangStr were written by fromHTML1 before it sent this
				// message. The name is shown first, then DownImage loads the avatar from
				// touxiangStr and the callback sets it on the ImageView.
				case Cons.Getusr_Success:{
					theActivity.truename.setText(theActivity.truenameStr);
					DownImage downImage = new DownImage(theActivity.touxiangStr);
			         // 调用接口方法实现异步下载图片
			         downImage.loadImage(new ImageCallBack(){
			            @Override
			            public void getDrawable(Drawable drawable)
			            {
			            	theActivity.touxiang.setImageDrawable(drawable);
			            }
			        });						
					break;
				}
        	}       	
        }
	} 
	/**
	 * The name is overwritten with "" rather than removed. commit() writes synchronously, so the
	 * cleared value is stored before loginoutSuccess starts the login screen.
	 */
	public void setUsernamex(){
		SharedPreferences perferences = getSharedPreferences("etown", MODE_PRIVATE);  
		SharedPreferences.Editor edit = perferences.edit();
		edit.putString("usernamex", "");
		edit.commit();
	}
	public void loginoutSuccess(){
		setUsernamex();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Written on the background thread in fromHTML1 and read on the main thread by the handler.
	 */
	public String touxiangStr;
	public TextView truename;
	public String truenameStr;
	public ImageView touxiang;

	/**
	 * These start empty, so the wmg buttons open the in-app pages until a fetch supplies an
	 * address.
	 */
	public String g3webpage="";
	public String g2webpage="";
	public String g1webpage="";
	/**
	 * Each field is taken from the text between its begin and end markers. The message is marked
	 * Getusr_Success only when the response was non-empty. Otherwise what stays 0 and the
	 * handler's switch has no such case.
	 */
	private void fromHTML1() {
		SharedPreferences perferences = getSharedPreferences("etown", MODE_PRIVATE);  
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain+"hychakan.jsp?usernamex="+perferences.getString("usernamex", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从里面筛选出要的值
		touxiangStr = MyStr.getFromTo(noticeHtml, "{touxiang-begin}","{touxiang-end}");
		truenameStr = MyStr.getFromTo(noticeHtml, "{truename-begin}","{truename-end}");
		g3webpage =   MyStr.getFromTo(noticeHtml, "{g3webpage-begin}","{g3webpage-end}");
		g2webpage =   MyStr.getFromTo(noticeHtml, "{g2webpage-begin}","{g2webpage-end}");
		g1webpage =   MyStr.getFromTo(noticeHtml, "{g1webpage-begin}","{g1webpage-end}");
		Message msg = Message.obtain();
		if(!noticeHtml.equals("")){
			msg.what = Cons.Getusr_Success;
		}	
		mHandler.sendMessage(msg);
	}
		
	/**
	 * A non-empty address opens in whatever app handles ACTION_VIEW, and this screen stays. If
	 * g2webpage is "" (the fetch has not finished or the field was absent), Wmg2ContentActivity
	 * opens instead and this screen finishes.
	 */
	public void wmg2(View arg0) {	
		if(!g2webpage.equals("")){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(g2webpage));  
			startActivity(intent); 
		}else{
        Intent intent = new Intent(this,Wmg2ContentActivity.class);
        startActivity(intent);
        finish();
		}
	}
	
	/**
	 * Same choice as wmg2, using g3webpage and Wmg3ContentActivity.
	 */
	public void wmg3(View arg0) {	
		if(!g3webpage.equals("")){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(g3webpage));  
			startActivity(intent); 
		}else{
		Intent intent = new Intent(this,Wmg3ContentActivity.class);
		startActivity(intent);
		finish();
		}
	}
	
	/**
	 * Same choice as wmg2, using g1webpage and Wmg1ContentActivity.
	 */
	public void wmg1(View arg0) {	
		if(!g1webpage.equals("")){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(g1webpage));  
			startActivity(intent); 
		}else{
		Intent intent = new Intent(this,Wmg1ContentActivity.class);
		startActivity(intent);
		finish();
		}
	}
	
	public void editinfo(View arg0) {	
		Intent intent = new Intent(this,EditInfoActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void liuyan(View arg0) {	
		Intent intent = new Intent(this,LiuyanActivity.class);
		startActivity(intent);
		finish();
	}
}
