/*
 * Shows and edits the logged-in user's real name and email. onCreate checks the login, binds the
 * fields and starts a worker thread that fetches hychakan.jsp for the stored usernamex and cuts
 * the touxiang, truename and email values out of the page by their begin/end markers. tijiao
 * validates the fields and POSTs them to editinfo.jsp on another worker thread. Both workers
 * report back by posting a Message to MHandler. On the main thread, MHandler either fills the
 * fields or shows a toast and returns to SetActivity. The back key, back and set all open
 * SetActivity and finish this screen.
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

public class EditInfoActivity extends ActionBarActivity 
{
	/**
	 * Static so the worker threads can post to it. Each onCreate replaces it, so messages go to
	 * the newest instance's handler.
	 */
	private static Handler mHandler = null;
	private ImageView tijiaoImageView1;
	public EditText truename0;
	public  EditText  email0;
	
	/**
	 * Written by fromHTML1 on the worker thread before it posts Getusr_Success. MHandler reads
	 * them only after that message arrives.
	 */
	public String touxiangStr;
	public String truenameStr;
	public String emailStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editinfo_page);
		Funcs.checkLogin(this);
		
		truename0=(EditText)findViewById(R.id.truename0);
		email0=(EditText)findViewById(R.id.email0);
		tijiaoImageView1=(ImageView)findViewById(R.id.tijiaoImageView1);
		
		// Must be created before the thread starts, because fromHTML1 posts to it when it
		// finishes.
		mHandler=new MHandler(EditInfoActivity.this);
		(new Thread() 
		{public void run() 
		{fromHTML1();}}).start();
	}
	
	private void fromHTML1() 
	{   
		SharedPreferences settings=getSharedPreferences("etown", 0);
		
		String noticeHtml = "";
		// If the request throws, noticeHtml stays empty and the success code below is never set.
		try 
		{noticeHtml = Caiji.getHtml(Cons.domain+"hychakan.jsp?usernamex="+settings.getString("usernamex", ""));}catch (Exception e){e.printStackTrace();}
		
		// Each value is the text between its begin and end markers in the returned page.
		touxiangStr=MyStr.getFromTo(noticeHtml,"{touxiang-begin}","{touxiang-end}");
		truenameStr=MyStr.getFromTo(noticeHtml,"{truename-begin}","{truename-end}");
		emailStr=MyStr.getFromTo(noticeHtml,"{email-begin}","{email-end}");
		
		Message msg = Message.obtain();
		// An empty page leaves what at the default 0 from Message.obtain(), so the fields are not
		// filled.
		if(!noticeHtml.equals("")) msg.what=Cons.Getusr_Success;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Holds the activity weakly so a queued message does not keep a finished screen alive. It is
	 * built on the main thread, so handleMessage runs there and may touch views.
	 */
	static class MHandler extends Handler 
	{WeakReference<EditInfoActivity> mActivity;MHandler(EditInfoActivity activity){mActivity=new WeakReference<EditInfoActivity>(activity);}
	public void handleMessage(Message msg) 
	{
		final EditInfoActivity theActivity = mActivity.get();
		switch (msg.what) 
		{
		case Cons.Getusr_Success:
			theActivity.truename0.setText(theActivity.truenameStr);
			theActivity.email0.setText(theActivity.emailStr);
		break;
		case Cons.Editinfo_Success:
			theActivity.Editinfo_Success();
		break;
		default:
		}
	}}
	  
	/**
	 * Click handler for the submit image. An empty name or email stops here with a toast.
	 * Otherwise the POST runs on a background thread so the main thread never blocks on the
	 * network.
	 */
	public void tijiao(View view)
	{
		String truename0Str=truename0.getText().toString();
		String email0Str=email0.getText().toString();
		
		if(truename0Str.equals(""))
		{Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();return;}
		if(email0Str.equals(""))
		{Toast.makeText(this, "请填写email", Toast.LENGTH_SHORT).show();return;}
		
		tijiaoImageView1.setEnabled(true);
		new Thread() 
		{
			public void run() 
			{
				fromHTML();
			}
		}.start();
	}
	
	/**
	 * Sends usernamex, truename and email as a UTF-8 form POST. Only a true result from
	 * sendPOSTRequest sets Editinfo_Success. A false result or an exception leaves what at
	 * obtain()'s default.
	 */
	private void fromHTML() 
	{
		SharedPreferences settings=getSharedPreferences("etown", 0);
		
		String truename0Str=truename0.getText().toString();
		String email0Str=email0.getText().toString();
		
		Message msg = Message.obtain();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("usernamex", settings.getString("usernamex", ""));
		params.put("truename", truename0Str);
		params.put("email", email0Str);
		try {if(NewsService.sendPOSTRequest(Cons.domain+"editinfo.jsp",params,"utf-8"))msg.what=Cons.Editinfo_Success;}catch (Exception e){e.printStackTrace();}
		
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
	 * A back press with repeat count 0 opens SetActivity and finishes this screen. For the back
	 * key, the method returns true on both press and release, so the framework's own back handling
	 * never runs. Other keys go to super.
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
		        		Intent intent=new Intent(this,SetActivity.class);
		        		this.startActivity(intent);
		        		this.finish();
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
		Intent it=new Intent(this,SetActivity.class);startActivity(it);this.finish();
	}
	
	public void set(View view) 
	{
		Intent it=new Intent(this,SetActivity.class);startActivity(it);this.finish();
	}
	
	/**
	 * Called by MHandler after a successful POST: confirms with a toast, then replaces this screen
	 * with SetActivity.
	 */
	public void Editinfo_Success()
	{Toast.makeText(this, "资料修改成功", Toast.LENGTH_SHORT).show();Intent intent=new Intent(this,SetActivity.class);this.startActivity(intent);this.finish();}
}
