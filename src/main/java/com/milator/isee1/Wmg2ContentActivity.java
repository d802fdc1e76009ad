/*
 * Shows the fixed text page for id "g2" in the gudingContent2 view. After a login check, a
 * background thread asks guding.jsp for that id. It keeps the text between the jianjie markers and
 * posts message 1000 to a static handler. The handler formats the text with Func.textarea1 on the
 * main thread and displays it. The back key and the back and set methods return to SetActivity,
 * while notice_back simply finishes.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Wmg2ContentActivity extends Activity {
	
	public String jianjie;
	public TextView gudingContent;
	/**
	 * Passed as idx_canshu to select the server's "g2" page.
	 */
	public String idx="g2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wmg2_page);
		Funcs.checkLogin(this);
		gudingContent = (TextView) findViewById(R.id.gudingContent2);
		// Must be set before the fetch thread runs, because fromHTML posts through this static
		// handler.
		mHandler = new MHandler(this);
		new Thread() {
			@Override
			public void run() {
				fromHTML();				
			}
		}.start();
	}
	
	public void notice_back(View arg0){
		finish();
	}
	


	private static Handler mHandler=null;
	
	static class MHandler extends Handler{		
		WeakReference<Wmg2ContentActivity> mActivity;
		MHandler(Wmg2ContentActivity activity){
			mActivity = new WeakReference<Wmg2ContentActivity>(activity);
		}
        @Override
        public void handleMessage(Message msg) {
        	final Wmg2ContentActivity theActivity = mActivity.get();
        	switch (msg.what) {
				// The text is read from the activity only here, after the background thread has
				// written jianjie and sent 1000.
				case 1000:{
					theActivity.gudingContent.setText(Func.textarea1(theActivity.jianjie));
					break;
				}
        	}       	
        }
	} 
	private void fromHTML() {
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain+"guding.jsp?idx_canshu="+idx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从里面筛选出要的值
		jianjie = MyStr.getFromTo(noticeHtml, "{jianjie-begin}","{jianjie-end}");
		Message msg = Message.obtain();
		msg.what = 1000;
		mHandler.sendMessage(msg);
	}
	
	@Override
	/**
	 * 屏蔽用户手机上的返回键。
	 * */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for every back event blocks the default finish. Only the first key-down
		// opens SetActivity, so held or repeated presses do nothing more.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
		     if (event.getAction() == KeyEvent.ACTION_DOWN   
		         && event.getRepeatCount() == 0) {
		    	 	Intent intent = new Intent(this,SetActivity.class);
		    	 	startActivity(intent);
		    	 	finish();
		     }
		    return true;  
		}else
		return super.dispatchKeyEvent(event);
	}
	
	public void back(View arg0) {
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void set(View arg0){
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}
}
