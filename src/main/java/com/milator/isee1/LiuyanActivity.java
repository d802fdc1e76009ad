/*
 * Collects a feedback title and text and posts them to the server. tijiao checks that both fields
 * are filled, disables the submit button, and runs fromHTML on a background thread. fromHTML
 * reports the outcome as a Message to the static MHandler on the main thread, which shows success
 * and leaves on what 1020 and otherwise enables the button again. The back key, the back and set
 * buttons, and a successful submission all open SetActivity and finish this screen.
 */
package com.milator.isee1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.milator.utils.NewsService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LiuyanActivity extends ActionBarActivity {
	public EditText namex0;
	public EditText jianjie0;
	private ImageView tijiaoImageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liuyan_page);   
		Funcs.checkLogin(this);
		namex0=(EditText)findViewById(R.id.namex1);
		jianjie0=(EditText)findViewById(R.id.jianjie1);
		tijiaoImageView1=(ImageView)findViewById(R.id.tijiaoImageView2);
		mHandler = new MHandler(LiuyanActivity.this);		
		
	}
	/**
	 * The title is checked first, so with both fields empty only the title prompt appears;
	 * disabling the button blocks repeat submissions until the handler enables it again.
	 */
	public void tijiao(View arg0){//提交意见反馈
		String namex0Str=namex0.getText().toString();
		String jianjie0Str=jianjie0.getText().toString();
		if(namex0Str.equals("")){
			Toast.makeText(LiuyanActivity.this, "请填写意见反馈标题",Toast.LENGTH_SHORT).show();		
		}else if(jianjie0Str.equals("")){
			Toast.makeText(LiuyanActivity.this, "请填写意见反馈内容",Toast.LENGTH_SHORT).show();		
		}else{	
			tijiaoImageView1.setEnabled(false);
		    new Thread() {  
	            @Override
	            public void run() {  
	            	fromHTML();
	            }  
	        } .start();    	
		}  
	}
	/**
	 * Runs on the worker thread; the user name comes from the "etown" preferences key "usernamex",
	 * defaulting to "", and is posted as hy with namex and jianjie, encoded as UTF-8.
	 */
	private void fromHTML() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"etown", MODE_PRIVATE);
		String namex0Str = namex0.getText().toString();
		String jianjie0Str = jianjie0.getText().toString();
		// what stays 0 when the post fails or throws; the handler then enables the button again.
		Message msg = Message.obtain();
		Map<String, String> params = new HashMap<String, String>();
		params.put("hy", sharedPreferences.getString("usernamex", ""));
		params.put("namex", namex0Str);
		params.put("jianjie", jianjie0Str);
		try {
			boolean status = NewsService.sendPOSTRequest(Cons.domain
					+ "liuyan.jsp", params, "utf-8");
			if (status) {
				msg.what = 1020;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result goes through the handler because the toast and button changes must run on the
		// main thread.
		mHandler.sendMessage(msg);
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

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Static and reassigned in each onCreate, so it points at the most recent instance;
	 * handleMessage returns early once that activity has been collected.
	 */
	private static Handler mHandler = null;
   static class MHandler extends Handler {

	   WeakReference<LiuyanActivity> mActivity;

	   MHandler(LiuyanActivity activity) {
	   mActivity = new WeakReference<LiuyanActivity>(activity);
	   }
	   @Override
	   public void handleMessage(Message msg) {
	   LiuyanActivity theActivity = mActivity.get();
	   if (theActivity == null) return;
	   switch (msg.what) {
	   case 1020:
		   theActivity.Liuyan_Success();		
		   break;
	   default:
		   theActivity.tijiaoImageView1.setEnabled(true);
		   Toast.makeText(theActivity, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
	   }

	   }
   }
   @Override  
   public boolean dispatchKeyEvent(KeyEvent event)   
	 {  
		 // The back key is consumed for every action; only its first key-down opens SetActivity
		 // and finishes this screen.
		 boolean ifpd;  
		 int keyCode=event.getKeyCode();  
		        if(keyCode==KeyEvent.KEYCODE_BACK)   
		            {  
		            if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0)   
		                {
		            	    Intent it = new Intent(LiuyanActivity.this,SetActivity.class);
		         			startActivity(it);
		         			finish();
		                }  
		            ifpd=true;  
		            } else ifpd=super.dispatchKeyEvent(event);  
		       return ifpd;  
		} 
	   public void back(View view) {
		  	Intent it = new Intent(LiuyanActivity.this,SetActivity.class);
		    startActivity(it);
		    finish();
	}

	  public void set(View view) {
		  	Intent it = new Intent(LiuyanActivity.this,SetActivity.class);
			startActivity(it);
			finish();	
	}
	 /**
	  * After a successful submission, moves to SetActivity and closes this screen.
	  */
	 public void Liuyan_Success(){
			Toast.makeText(LiuyanActivity.this, "感谢您的意见反馈,我们已经收到,会尽快进行处理！", Toast.LENGTH_SHORT).show();
  	 	 	Intent it = new Intent(LiuyanActivity.this,SetActivity.class);
  	 	 	startActivity(it);
 			finish();
 			
 		 }

}
