/*
 * Shows a list of notices fetched from a server and sends a tap either to an in-app detail screen
 * or to a browser. onCreate wires up the list, adapter and handler, then starts a worker thread
 * running updateNoticeList. That method downloads and parses the marked-up response into
 * five-field rows and posts them as message 1000. MHandler runs on the UI thread; it appends those
 * rows to noticeList, refreshes the adapter and sizes the list at 116 per row. The back key and
 * the back button both return to HomeActivity.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 公告 **/
public class HeadlineActivity extends Activity {
	
	/************************  Handler ---[开始]  *************************/
	private Handler mHandler=null;
	/** 定义1个静态内部类——继承自Handler*****/
	static class MHandler extends Handler{
		//对Activity的一个弱引用
		WeakReference<HeadlineActivity> mActivity; 
		
		/**
		 * Holds the activity weakly so that a queued message does not keep a finished activity in
		 * memory.
		 */
		MHandler(HeadlineActivity activity){
			mActivity = new WeakReference<HeadlineActivity>(activity);  
		}
		public void handleMessage(Message mg){
			HeadlineActivity theActivity = mActivity.get();	 
			// Once the activity has been collected the message is dropped, so a late result from
			// the worker thread is ignored.
			if(theActivity == null) return;
			// Only code 1000 is acted on. It carries the rows built by updateNoticeList, and they
			// are appended here so that noticeList only changes on the thread the adapter reads it
			// from.
			switch(mg.what){ 
				case 1000: 
					//数据加载完毕
					theActivity.noticeList.addAll((List<String[]>) mg.obj);
					theActivity.tongzhiadapter.notifyDataSetChanged();//刷新listView
					theActivity.updateListviewHeight(theActivity.noticeList.size(),116);//调整listView高度
					break;
				default:
					break;
			}
		}
	}
	/************************  Handler ---[结束]  *************************/
	
	/*** 公告列表 ***/
	private ListView tongzhi_listView;
	/*** listView适配器 ***/
	private TongzhiAdapter tongzhiadapter;
	/***为listView准备一个数据源  采用List集合***/
	public List<String[]> noticeList = new ArrayList<String[]>();
	/** 设置上下文 ***/
	private Context mContext = HeadlineActivity.this;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headline_page);
		Funcs.checkLogin(HeadlineActivity.this);
		
		tongzhi_listView =(ListView)findViewById(R.id.tongzhi_listView_);	
		tongzhi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Field 4 is the notice link. When it is empty, the notice opens in
				// HeadlineContentActivity with field 3 as its idx; any other value is opened as a
				// URI by whichever app handles VIEW.
				if(noticeList.get(position)[4].equals("")){
					//转向公告页面，并把公告idx传给公告页面
					Intent intent =new Intent(HeadlineActivity.this,HeadlineContentActivity.class);
					//通过Bundle传递idx
					Bundle extras = new Bundle();
					extras.putString("idx", noticeList.get(position)[3]); 
					intent.putExtras(extras);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivityForResult(intent, 1); 
				}else{
					//在网页中访问
					new Thread(){
						public void run(){	
							// Sends the same chakan request the detail screen makes for this idx,
							// on a background thread; nothing waits for it.
							fromHTMLGX(noticeList.get(position)[3]);
						}
					}.start();
					
					// The browser starts right away, in parallel with the request above.
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(noticeList.get(position)[4]));
					startActivity(intent);
				}
			}
		});
		
		// The adapter and the handler both exist before the worker starts, because
		// updateNoticeList ends by posting to mHandler, and handling that post calls
		// notifyDataSetChanged on tongzhiadapter.
		tongzhiadapter = new TongzhiAdapter(HeadlineActivity.this);
		tongzhi_listView.setAdapter(tongzhiadapter); 
		
		//初始化Handler
		mHandler = new MHandler(HeadlineActivity.this);
		//启动线程，从服务器获取数据
		new Thread(){
			public void run(){
				updateNoticeList();
			}
		}.start();
	}

	/*** 访问公告查看页面 ***/
	public void fromHTMLGX(String myidx){
		try {
			// The response is discarded and any failure is only printed. The user name is the
			// first element of Funcs.getUsr.
			Caiji.getHtml(Cons.domain + "noticechakan.jsp?" +
		    		"usernamex=" + Funcs.getUsr(HeadlineActivity.this)[0]+
		    		"&idx_canshu="+myidx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*** 关闭当前页面 ***/
	public void notice_back(View view){
		finish();
	}
	
	/*** 更新noticeList ***/
	public void updateNoticeList(){
		// If the download throws, html stays empty and parsing carries on with that empty string.
		String html ="";
		String record="";
		try {
			  // The user name comes from the etown preferences and is empty when absent.
			  SharedPreferences setting=this.getSharedPreferences("etown",MODE_PRIVATE);
			  html =Caiji.getHtml(Cons.domain + "homenoticelist.jsp?" +
		    		"usernamex=" + setting.getString("usernamex", ""));
			  System.out.println("----11111------" + Cons.domain + "homenoticelist.jsp?" +
		    		"usernamex=" + setting.getString("usernamex", "") +
		    		"------1111111----");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the text between {begin} and {end} is parsed; record then takes the first block
		// between {record-begin} and {record-end}.
		html = MyStr.getFromTo(html, "{begin}", "{end}");
	    record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");	 
		List<String[]> rows = new ArrayList<String[]>();
		// Each pass turns one record block into a row, cuts html past the first {record-end} (or
		// empties it when none is left), and extracts the next block; the loop ends once getFromTo
		// yields an empty record.
		while (!record.equals("")) {
			//公告名称,公告图片,公告时间,公告idx,公告链接
			String namex = MyStr.getFromTo(record,"{namex-begin}","{namex-end}");
			String pic = MyStr.getFromTo(record,"{pic-begin}","{pic-end}");
			String sj = MyStr.getFromTo(record,"{sj-begin}","{sj-end}");
			String idx = MyStr.getFromTo(record,"{idx-begin}","{idx-end}");
			String webpage = MyStr.getFromTo(record,"{webpage-begin}","{webpage-end}");
			// Row layout is name, picture, time, idx, link; item clicks and getView read these
			// fields by index 0 to 4.
			rows.add(new String[] { namex, pic, sj, idx, webpage });
			
			if (html.indexOf("{record-end}") !=-1){
				html = html.substring(html.indexOf("{record-end}") + 10);
			}else{
				html = "";
			}
			record = MyStr.getFromTo(html, "{record-begin}","{record-end}");
		}
		// The rows go to the UI thread as message 1000 instead of being added to noticeList from
		// this worker thread.
		Message msg = Message.obtain();
		msg.what  = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}
	
	/*** 设置listView的高度 ***/
	public void updateListviewHeight(int num,int everyHeight){
		// 动态重新排版listView高度
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tongzhi_listView.getLayoutParams();
        // The height is the row count times everyHeight, in pixels; for example, 3 notices at 116
        // give 348, so the list is sized to hold every row.
        linearParams.height = num*everyHeight;
        System.out.print(num*everyHeight + "-----" + num);
        tongzhi_listView.setLayoutParams(linearParams);
	}
	
	/***listView适配器***/
	public class TongzhiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 动态布局映射
	    public TongzhiAdapter(Context context) {
	    	this.mInflater = LayoutInflater.from(context);
	    }
	    @Override 
        public int getCount() {
             // The count follows noticeList directly, so it only changes when the handler appends
             // and calls notifyDataSetChanged.
             return noticeList.size();//返回数组的长度
        }
	    @Override
        public Object getItem(int position) {
             return null;
        }
	    @Override
        public long getItemId(int position) {
             return 0;
        }          
        @Override       
        public View getView(final int position, View convertView, ViewGroup parent) {              
             TongzhiViewHolder holder = null;
            	 // A recycled row reuses the holder stored in its tag instead of looking its views
            	 // up again.
            	 if (convertView == null) {
            		 holder = new TongzhiViewHolder();
                     convertView = mInflater.inflate(R.layout.headline_page___listviewitem, null);
                     holder.noticetopic = (TextView)convertView.findViewById(R.id.noticetopicShouye);
                     holder.noticetime = (TextView)convertView.findViewById(R.id.noticetime);
                     holder.noticepic = (ImageView)convertView.findViewById(R.id.noticepic); 
                     convertView.setTag(holder);
            	 }else{
                     holder = (TongzhiViewHolder)convertView.getTag();
            	 }
                
                
                holder.noticetopic.setText(noticeList.get(position)[0]);
                holder.noticetime.setText(noticeList.get(position)[2]);
                
                //使用DownImage动态下载图片
                final DownImage downImage = new DownImage(noticeList.get(position)[1]);
                final TongzhiViewHolder holder1 = holder;
                //重用的行先清掉旧图，迟到的图只放回仍显示这条公告的行
                holder.noticepic.setImageDrawable(null);
                holder.noticepic.setTag(downImage.imageUrl);
                downImage.loadImage(new ImageCallBack() {
                      public void getDrawable(Drawable drawable) {
                            // The match is by URL equality, so the drawable lands only while the
                            // row's tag still names this download's URL.
                            if(downImage.imageUrl.equals(holder1.noticepic.getTag())) holder1.noticepic.setImageDrawable(drawable);
                      }
                });
   
            return convertView;
        }
    }
	
	/**
	 * Holds one row's three views and is stored as that row's tag.
	 */
	public final class TongzhiViewHolder{
        public TextView noticetopic;
        public TextView noticetime;
        public ImageView noticepic;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Every back-key event is consumed by returning true; only the first down press, not
	    // repeats or the up event, opens HomeActivity and finishes this screen.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN
	                && event.getRepeatCount() == 0) {
				Intent intent =new Intent(HeadlineActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
	        }
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/*** 返回按钮 ***/
	public void back(View view){
		Intent intent =new Intent(HeadlineActivity.this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
	/*** 设置按钮 ***/
	public void set(View view){
		// Starts SetActivity and finishes this screen.
		Intent intent =new Intent(HeadlineActivity.this,SetActivity.class);
		startActivity(intent);
		finish();
	}
}
