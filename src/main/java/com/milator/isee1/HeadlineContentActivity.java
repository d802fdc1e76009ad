/*
 * Shows the detail of one notice, fetched by the idx passed in the starting intent, and offers
 * sign-up and sharing. onCreate finds the views, creates the handler and starts a thread running
 * fromHTML, which fills the string fields from the response and posts message 1000. MHandler then
 * copies the fields into the views, shows the sign-up button when sfbm is 是, and starts the
 * picture download. Tapping sign-up runs fromHTML1 on another thread, and its result comes back as
 * a Cons.Baoming code shown as a toast. Tapping share builds an OnekeyShare dialog from the fields
 * fromHTML filled in.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.lang.ref.WeakReference;

/** 公告具体内容 **/
public class HeadlineContentActivity extends Activity{
	/************************  Handler ---[开始]  *************************/
	private static Handler mHandler=null;
	
	/** 定义1个静态内部类——继承自Handler*****/
	static class MHandler extends Handler{
		//对Activity的一个弱引用
		WeakReference<HeadlineContentActivity> mActivity; 
		
		MHandler(HeadlineContentActivity activity){
			// Holds the activity weakly so that a pending message does not keep it in memory.
			mActivity = new WeakReference<HeadlineContentActivity>(activity);  
		}
		@SuppressWarnings("deprecation")
		public void handleMessage(Message mg){
			final HeadlineContentActivity theActivity = mActivity.get();	 
			switch(mg.what){ 
				// fromHTML posts 1000 only after every field is assigned, so the values read here
				// on the UI thread are the parsed ones.
				case 1000:  
					theActivity.noticeTopic.setText(theActivity.namex);
					theActivity.noticeTime.setText(theActivity.sj);
					theActivity.noticeContent.setText(Func.textarea1(theActivity.jianjie));
					// Only the exact value 是 shows the sign-up button; any other value leaves its
					// visibility as the layout set it.
					if(theActivity.sfbm.equals("是")){
						theActivity.bmbtn.setVisibility(View.VISIBLE);
					}
					//使用DownImage动态下载图片
	                DownImage downImage = new DownImage(theActivity.pic);
	                // The downloaded picture is set on noticePic through the callback.
	                downImage.loadImage(new ImageCallBack() {
	                      public void getDrawable(Drawable drawable) {
	                    	  theActivity.noticePic.setImageDrawable(drawable);
	                      }
	                });
					break;
				// Each outcome code that fromHTML1 posts maps to a single toast method.
				case Cons.Baoming_success:
					theActivity.baomingSuccess();
				    break;
				case Cons.Baoming_fail:
					theActivity.baomingFail();
				    break;
				case Cons.Baoming_has:
					theActivity.baomingHas();
				    break;
				case Cons.Fengxiang_success:
					theActivity.fengxiangSuccess();
				    break;
				case Cons.Fengxiang_has:
					theActivity.fengxiangHas();
				    break;				
				case Cons.Fengxiang_fail:
					theActivity.fengxiangFail();
				    break;
				default:
				    break;
				}
			}
	}
	/************************  Handler ---[结束]  *************************/

	/*** 公告标题 ***/
	public TextView noticeTopic;
	/*** 公告发布时间 ***/
	public TextView noticeTime;
	/*** 公告图片 ***/
	public ImageView noticePic;
	/*** 公告内容 ***/
	public TextView noticeContent;
	/*** 公告表中的idx ***/
	public String idx;
	/*** 公告的namex ***/
	public String namex;
	/*** 公告发布时间 ***/
	public String sj;
	/*** 公告是否报名 ***/
	public String sfbm;
	/*** 公告是否分享 ***/
	public String sffx;
	/*** 公告图片 ***/
	public String pic;
	/*** 公告简介 ***/
	public String jianjie;
	/*** 报名按钮图片 ***/
	public ImageView bmbtn;
	/*** 分享按钮图片 ***/
	public ImageView fxbtn;
	/*** 报名按钮是否点击过 ***/
	public boolean bmbtnClicked = false;
	/*** 分享按钮是否点击过 ***/
	public boolean fxbtnClicked = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headlinecontent_page);
		Funcs.checkLogin(HeadlineContentActivity.this);
		
		//获取传过来的公告idx
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras holding idx, as HeadlineActivity supplies; without
		// extras getExtras returns null and this line throws.
		idx = bundle.getString("idx"); 

		//获取相关组件
		noticeTopic = (TextView)findViewById(R.id.noticeTopic);
		noticeTime = (TextView)findViewById(R.id.noticeTime);
		noticePic = (ImageView)findViewById(R.id.noticePic);
		noticeContent = (TextView)findViewById(R.id.noticeContent);
		bmbtn = (ImageView)findViewById(R.id.bmbtn);
		fxbtn = (ImageView)findViewById(R.id.fxbtn);		
		
		//初始化Handler
		mHandler = new MHandler(HeadlineContentActivity.this);
		//启动线程，从服务器获取数据
		new Thread(){
			public void run(){
				fromHTML();
			}
		}.start(); 
		
	}

	/*** 关闭当前页面 ***/
	public void notice_back(View view){
		finish();
	}
	
	/*** 从服务器获取公告详情 ***/
	private void fromHTML(){ 
	    String html;  
	    html ="";
		try {
			// If the request throws, html stays empty and every field is parsed from that empty
			// string.
			html = Caiji.getHtml(Cons.domain + "noticechakan.jsp?" +
		    		"usernamex=" + Funcs.getUsr(HeadlineContentActivity.this)[0]+
		    		"&idx_canshu="+idx);
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		// Each field is the text between its begin and end markers in the detail response.
		namex = MyStr.getFromTo(html, "{namex-begin}","{namex-end}");
		sj = MyStr.getFromTo(html, "{sj-begin}","{sj-end}");
		pic = MyStr.getFromTo(html, "{pic-begin}","{pic-end}");
		sfbm = MyStr.getFromTo(html, "{sfbm-begin}","{sfbm-end}");
		sffx = MyStr.getFromTo(html, "{sffx-begin}","{sffx-end}");
		jianjie = MyStr.getFromTo(html, "{jianjie-begin}","{jianjie-end}");
	
		// The message carries no object, because the handler reads the fields just written on the
		// activity.
		Message msg = Message.obtain();
		msg.what  = 1000;
		mHandler.sendMessage(msg);
	}
	
	/*** 报名成功 ***/
	public void baomingSuccess(){
		Toast.makeText(HeadlineContentActivity.this, "您已报名成功！", Toast.LENGTH_SHORT).show();
	}
	
	/*** 报名失败 ***/
	public void baomingFail(){
		Toast.makeText(HeadlineContentActivity.this, "报名失败！", Toast.LENGTH_SHORT).show();
	}
	
	/*** 已经报名了 ***/
	public void baomingHas(){
		Toast.makeText(HeadlineContentActivity.this, "您已经报过名了！", Toast.LENGTH_SHORT).show();
	}
	
	/*** 分享成功 ***/
	public void fengxiangSuccess(){
		Toast.makeText(HeadlineContentActivity.this, "您已分享成功！", Toast.LENGTH_SHORT).show();
	}
	
	/*** 分享失败 ***/
	public void fengxiangFail(){
		Toast.makeText(HeadlineContentActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
	}
	
	/*** 您已经分享过了 ***/
	public void fengxiangHas(){
		Toast.makeText(HeadlineContentActivity.this, "您已经分享过了！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // As on the list screen, all back events are consumed, and only the first down press goes
	    // to HeadlineActivity.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN
	                && event.getRepeatCount() == 0) {
				Intent intent =new Intent(HeadlineContentActivity.this, HeadlineActivity.class);
				startActivity(intent);
				finish();
	        }
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/*** 返回按钮 ***/
	public void back(View view){
		Intent intent =new Intent(HeadlineContentActivity.this,HeadlineActivity.class);
		startActivity(intent);
		finish();
	}
	/*** 设置按钮 ***/
	public void set(View view){
		Intent intent =new Intent(HeadlineContentActivity.this,SetActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*** '报名' 按钮 ***/
	public void bm(View view){
		// bmbtnClicked is set before the request and never cleared here, so only the first tap on
		// sign-up sends a request.
		if (!bmbtnClicked) {
			bmbtnClicked = true;
			new Thread(){
				public void run(){
					fromHTML1();
				}
			}.start(); 
		}
	}
	/*** 从网上得到报名结果 ***/
	public void fromHTML1(){
		String html =""; 
		try {
		  SharedPreferences setting=this.getSharedPreferences("etown",MODE_PRIVATE);
		  html =Caiji.getHtml(Cons.domain + "noticebaoming.jsp?" +
	    		"usernamex=" + setting.getString("usernamex", "")+
	    		"&idx_canshu="+idx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The markers are checked in order, so Baoming_success beats Baoming_has. A response with
		// neither, including the empty string after a failed request, is reported as a failure.
		if(html.indexOf("Baoming_success") != -1){
			Message msg = Message.obtain();
			msg.what  = Cons.Baoming_success;
			mHandler.sendMessage(msg);
		}else if(html.indexOf("Baoming_has") != -1){
			Message msg = Message.obtain();
			msg.what  = Cons.Baoming_has;
			mHandler.sendMessage(msg);
		}else{
			Message msg = Message.obtain();
			msg.what  = Cons.Baoming_fail;
			mHandler.sendMessage(msg);
		}
	}
	
	/*** '分享' 按钮 ***/
	public void fx(View view){
		showShare();
	}
	
	/*** 分享具体实现 ***/
	private void showShare() {
		// The SDK is initialised on each share, before the dialog is built.
		ShareSDK.initSDK(this);
		// The title and text are the notice name, the comment is its summary, and the shared link
		// carries this notice's idx; the picture URL serves as both the title link and the site
		// link.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		 
		// title标题
		oks.setTitle(namex);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(pic); 
		// text是分享文本
		oks.setText(namex);
		// url是分享的链接
		oks.setUrl("http://203.0.113.10/isee/appneed/noticechakan1.jsp?idx_canshu=" + idx);
		// comment是我对这条分享的评论
		oks.setComment(jianjie);
		// site是分享此内容的网站名称
		oks.setSite("示例网站");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(pic);
		 
		// 启动分享GUI
		oks.show(this);
	}
}
