/*
 * Lists records for the logged-in account. onCreate wires the list and adapter, then starts a
 * worker thread running updateNoticeList. That method requests the list page with the usernamex
 * stored in the "etown" preferences, cuts it into five-field String arrays by {x-begin}/{x-end}
 * markers, and posts them as message 1000. MHandler appends them to noticeList on the main thread,
 * refreshes the adapter and sets the ListView to 350 pixels per row. Tapping a row forwards its
 * idx, sj and teacher fields to HomeworkTAfterclassContentActivity, and the remaining handlers
 * move to other screens through Funca.jump.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

public class HomeworkTAfterclassActivity extends Activity {
	/**
	 * Each entry holds fields in marker order: 0 namex, 1 pic, 2 sj, 3 idx, 4 teacher. In this
	 * file only MHandler writes it, on the main thread.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>();
	
	private Context mContext = this;
	private ListView mylistView; 
	private MyListAdapter mylistadapter;
	
	/**
	 * One per instance, so the worker thread posts to the handler of the screen that started it.
	 */
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.homeworkafterclass_page_t);
		
		Funcs.checkLogin(this);
		
		
		mylistView = (ListView) findViewById(R.id.homeworkafterclass_listView);
		mylistView.setOnItemClickListener(new ListView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
			   
				Intent intent = new Intent(HomeworkTAfterclassActivity.this, HomeworkTAfterclassContentActivity.class);
				  Bundle bundle = new Bundle();
				  // Positions index noticeList directly, because the adapter's getItem returns
				  // null.
				  bundle.putString("idx", noticeList.get(position)[3]);
				  bundle.putString("sj", noticeList.get(position)[2]);
				  bundle.putString("teacher", noticeList.get(position)[4]);
				  intent.putExtras(bundle);
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  startActivityForResult(intent,1);
			}
		});  
		
		mylistadapter = new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);
		
		
		 // Created before the thread starts, because updateNoticeList sends to it. Since it is
		 // built on the main thread, its messages are handled there.
		 mHandler = new MHandler(this);
		 new Thread() {
				@Override
				public void run() {
					updateNoticeList();
				}
			}.start();
	}
	
	/**
	 * The weak reference lets a finished screen be collected, and a message arriving after that is
	 * ignored.
	 */
	static class MHandler extends Handler {
		WeakReference<HomeworkTAfterclassActivity> mActivity;

		MHandler(HomeworkTAfterclassActivity activity) {
			mActivity = new WeakReference<HomeworkTAfterclassActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeworkTAfterclassActivity theActivity = mActivity.get();
			if (theActivity == null) return;
			switch (msg.what) {
				case 1000:
					theActivity.noticeList.addAll((List<String[]>) msg.obj);
					theActivity.mylistadapter.notifyDataSetChanged();
					// Rows are appended, not replaced. For example, 4 rows give 4 × 350 = 1400
					// pixels.
					theActivity.updateListviewHeight(theActivity.noticeList.size(),350);
					break;
			}
		}
	}
	
	//解析服务器返回的标记数据
	public void updateNoticeList() {
		// Runs on the worker thread. If anything in the try block throws, the error is only
		// printed and parsing goes on with the empty string.
		String noticeHtml = "";
		try {
			SharedPreferences sp = this.getSharedPreferences("etown", MODE_PRIVATE);  
			// With no stored usernamex, the parameter is sent empty.
			noticeHtml = Caiji.getHtml(  Cons.domain + "homeworklist-t.jsp?usernamex="+sp.getString("usernamex", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the text between {begin} and {end} is parsed, one {record-begin}…{record-end} block
		// per row.
		noticeHtml = MyStr.getFromTo(noticeHtml,"{begin}","{end}");
			
		String noticeHtml_record = MyStr.getFromTo(noticeHtml,"{record-begin}","{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		while (!noticeHtml_record.equals("")) {
			rows.add(new String[]{ 
					MyStr.getFromTo(noticeHtml_record,"{namex-begin}","{namex-end}"),
					MyStr.getFromTo(noticeHtml_record,"{pic-begin}","{pic-end}"),
					MyStr.getFromTo(noticeHtml_record,"{sj-begin}","{sj-end}"),
					MyStr.getFromTo(noticeHtml_record,"{idx-begin}","{idx-end}"),
					MyStr.getFromTo(noticeHtml_record,"{teacher-begin}","{teacher-end}")
					}
			);
				
			// Cuts the text past the first {record-end} so the next search reaches the following
			// record. Without the marker, the remaining text is emptied.
			if (noticeHtml.indexOf("{record-end}")!=-1) {
				noticeHtml = noticeHtml.substring(noticeHtml.indexOf("{record-end}")+10); 
			} else {
				noticeHtml = "";
			}
			noticeHtml_record = MyStr.getFromTo(noticeHtml,"{record-begin}","{record-end}");
		}
				
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}
/**
 * Sets the height to num × everyHeight pixels so every row is laid out at once. The cast requires
 * the ListView's parent to be a LinearLayout.
 */
public void updateListviewHeight(int num,int everyHeight) {
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mylistView.getLayoutParams(); 

		linearParams.height = num*everyHeight;

		mylistView.setLayoutParams(linearParams);
	}
	

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// All back-key events are consumed and none reaches super. Only the first ACTION_DOWN
		// leads to HomeTActivity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
			
				Funca.jump(HomeworkTAfterclassActivity.this, HomeTActivity.class);
								
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	public void back(View arg0){
		
		Funca.jump(HomeworkTAfterclassActivity.this, HomeTActivity.class);
		
	}
	
	public void set(View arg0){
		
		Funca.jump(HomeworkTAfterclassActivity.this, SetActivity.class);
	}
	public void homework(View arg0){
		
		Funca.jump(HomeworkTAfterclassActivity.this, HomeworkTAfterclassActivity.class);
	}
	
	public void past(View arg0){
		
		Funca.jump(HomeworkTAfterclassActivity.this, HomeworkTExcellentActivity.class);
	}
	
public final class ContentViewHolder {
		
		public TextView listtext1;
		public TextView listtext2;
		public TextView listtext3;
		public ImageView listimg1;
	}
	
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Stays 0 until MHandler has appended the parsed rows.
			return noticeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ContentViewHolder holder;	
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder stored as the tag.
			if (convertView == null) {
				holder = new ContentViewHolder();
				convertView = mInflater.inflate(R.layout.homeworkafterclass_page___listviewitem_t, null);
				
				holder.listimg1=(ImageView)convertView.findViewById(R.id.listimg1);
				holder.listtext1 = (TextView) convertView.findViewById(R.id.listtext1);
				holder.listtext2 = (TextView) convertView.findViewById(R.id.listtext2);
				holder.listtext3 = (TextView) convertView.findViewById(R.id.listtext3);
				convertView.setTag(holder);
			} else {
				holder = (ContentViewHolder) convertView.getTag();
			}
			holder.listtext1.setText(noticeList.get(position)[0]);
			holder.listtext2.setText(noticeList.get(position)[2]);
			// Cleared explicitly so a recycled row does not keep the text of the record it showed
			// before.
			holder.listtext3.setText("");
			// The picture URL is field 1, pic.
			final DownImage downImage = new DownImage(noticeList.get(position)[1]);
			final ContentViewHolder holder1 = holder;
			// The old picture is cleared first. The callback writes into the holder that was bound
			// when the load started, and only while that row still shows this record.
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
			downImage.loadImage(new ImageCallBack() {			 
	            @Override
	            public void getDrawable(Drawable drawable) {
	            	if (downImage.imageUrl.equals(holder1.listimg1.getTag())) holder1.listimg1.setImageDrawable(drawable);
	            }
	        });	
			return convertView;
		}
	}
	
}
