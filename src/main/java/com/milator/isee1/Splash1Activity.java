/*
 * Splash screen that waits 3 seconds and then opens the login or home screen, depending on whether
 * a stored user name exists. It warns by toast when there is no network or when the connection is
 * not Wi-Fi. Meanwhile a background thread fetches a picture address and a linked id, then posts
 * Get_Flash so the main-thread handler shows the picture. Tapping the picture opens the linked
 * content and sets a flag that stops the delayed jump. The skip method and onDestroy remove the
 * pending jump message.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Splash1Activity extends Activity {

	/**
	 * 3000 ms, which is 3 seconds before GO_HOME fires.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private ImageView flashimg;

	private String pic;
	private String jianjie = "";
	private static final int GO_HOME = 1000;
	/**
	 * Set when the picture opens linked content, so a GO_HOME arriving afterwards does not also
	 * jump away.
	 */
	private boolean clcik = false;

	/**
	 * Created during field initialisation on the main thread, so it handles messages on the main
	 * looper. Both the delayed GO_HOME and the background thread's Get_Flash land here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				if(clcik==false){
					goHome();					
				}
				break;
			case Cons.Get_Flash: {
				// 连网获取照片的URL地址，然后显示出来
				Funca.setPic(flashimg,pic);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 进入主页
	 */
	private void goHome() {
		// An empty first element from Funcs.getUsr means no stored user, so the login screen
		// opens; otherwise the home screen does.
		if(Funcs.getUsr(this)[0].equals("")){
			Funca.jump(this, LoginActivity.class);			
		}else{
			Funca.jump(this, HomeActivity.class);
		}
	}
	
	public void goHome1(View arg0){
		// Skipping drops the pending delayed jump, so the next screen opens once.
		mHandler.removeMessages(GO_HOME);
		goHome();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash1);
		
		// No connection gives one toast. Any connected type other than NETTYPE_WIFI gives the
		// warning instead. For example, mobile data with extra info "cmnet" maps to 3, which is
		// not 1, so the warning shows.
		if(!isNetworkConnected()){
			Funca.toast(this,"网络不可用");
		}else if(getNetworkType()!=NETTYPE_WIFI){
			Funca.toast(this,"警告：wifi未连接,土豪可忽略！");
		}

		// The thread may start before flashimg is looked up. Its Get_Flash message cannot be
		// handled until onCreate returns on the main thread, so flashimg is set by then.
		new Thread() {
			@Override
			public void run() {
				fromHTML();				
			}
		}.start();
		
		flashimg = (ImageView) findViewById(R.id.flashimg);
		
		// 延迟SPLASH_DELAY_MILLIS毫秒，并执行到run，进入一个新的activity。
		mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash (back) drops the pending jump.
		mHandler.removeMessages(GO_HOME);
		super.onDestroy();
	}

	/**
	 * Get_Flash is sent whether or not the fetch succeeded; on failure the fields are extracted
	 * from "".
	 */
	protected void fromHTML() {
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain+"gudingflash.jsp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从里面筛选出要的值
		pic = MyStr.getFromTo(noticeHtml, "{pic-begin}","{pic-end}");
		jianjie = MyStr.getFromTo(noticeHtml, "{jianjie-begin}","{jianjie-end}");
		Message msg = Message.obtain();
		msg.what = Cons.Get_Flash;
		mHandler.sendMessage(msg);
	}

	public void flashimgClick(View arg0){
		// Opens the linked content only when an id was fetched and a user is stored, passing the
		// id as "idx".
		if(!jianjie.equals("")&&!Funcs.getUsr(this)[0].equals("")){
			Intent intent = new Intent(this,HeadlineContentActivity.class);
			clcik = true;
			Bundle bundle = new Bundle();
			bundle.putString("idx", jianjie);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(intent, 1);			
		}
	}
	
	/**
	 * 判断当前网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connection still being set up counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** wifi网络 */
	public static final int NETTYPE_WIFI = 0x01;
	/** wap网络 */
	public static final int NETTYPE_CMWAP = 0x02;
	/** net网络 */
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */ 
	public int getNetworkType() {
		// Stays 0 when there is no active network, or when a mobile network reports no extra info.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				// Lower-casing makes "CMNET" and "cmnet" both map to NETTYPE_CMNET; any other
				// non-null mobile extra info maps to NETTYPE_CMWAP.
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

}
