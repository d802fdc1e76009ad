/*
 * Shows a list of records fetched from the server. onCreate reads the optional "type" and "zyidx"
 * extras, wires the list and adapter, then starts a worker thread that runs updateNoticeList. That
 * method downloads one page, cuts it into 16-field String arrays using paired {x-begin}/{x-end}
 * markers, and posts them as message 1000 to MHandler. On the main thread, MHandler appends them
 * to noticeList, refreshes the adapter and stretches the ListView to 322 pixels per row. The
 * adapter renders rows from noticeList, and the click listener forwards fields of the tapped row
 * to BofangActivity. The remaining methods are click and key handlers that open other screens.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class HomeworkPastActivity extends ActionBarActivity {
	/**
	 * Each entry is one parsed record in marker order: 0 namex, 1 pic, 2 sj, 3 idx, 4 jietu, 5
	 * lspy, 6 truename, 7 ding, 8 cai, 9 to 14 a1 to a6, 15 youxiu1. In this file only MHandler
	 * writes it, on the main thread.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>();
	
	private Context mContext = this;
	private ListView mylistView; 
	private MyListAdapter mylistadapter;
	
	private String type;
	private String zyidx;
	
	/**
	 * One per instance, so the worker thread posts to the handler of the screen that started it.
	 */
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.homeworkpast_page);
		
		Funcs.checkLogin(this);
		
		Bundle bundle = this.getIntent().getExtras(); 
		// Without extras, type stays null, so updateNoticeList requests the page without zyidx.
		if (bundle!=null) { 
			type  = Func.nulltostring(bundle.getString("type")); 
			zyidx  = Func.nulltostring(bundle.getString("zyidx")); 
		} 
		
		mylistView = (ListView) findViewById(R.id.homeworkafterclass_listView);
		mylistView.setOnItemClickListener(new ListView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				Intent intent = new Intent(HomeworkPastActivity.this, BofangActivity.class);
				Bundle bundle = new Bundle();
				// The indices follow the field order of noticeList, and position indexes
				// noticeList directly because the adapter's getItem returns null.
				bundle.putString("pic", noticeList.get(position)[1]);
				bundle.putString("lspy", noticeList.get(position)[5]);
				bundle.putString("idx", noticeList.get(position)[3]);
				bundle.putString("a1", noticeList.get(position)[9]);
				bundle.putString("a2", noticeList.get(position)[10]);
				bundle.putString("a3", noticeList.get(position)[11]);
				bundle.putString("a4", noticeList.get(position)[12]);
				bundle.putString("a5", noticeList.get(position)[13]);
				bundle.putString("a6", noticeList.get(position)[14]);
				bundle.putString("youxiu1", noticeList.get(position)[15]);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent,1);  
			}
		});  
		
		mylistadapter = new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);

		
		// The handler must exist before the thread starts, since updateNoticeList ends by sending
		// to it. Because it is built here on the main thread, its messages are handled on that
		// thread's looper, so handleMessage may change views.
		mHandler = new MHandler(this);
		new Thread() {
			@Override
			public void run() {
				updateNoticeList();
			}
		}.start();	
	}
	
	/**
	 * It is static and holds only a weak reference, so a pending message does not keep a finished
	 * screen alive. If the activity has already been collected, the message is dropped.
	 */
	static class MHandler extends Handler {
		WeakReference<HomeworkPastActivity> mActivity;

		MHandler(HomeworkPastActivity activity) {
			mActivity = new WeakReference<HomeworkPastActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeworkPastActivity theActivity = mActivity.get();
			if (theActivity == null) return;
			switch (msg.what) {
				case 1000:
					// Rows are appended rather than replaced, and each onCreate posts once. For
					// example, 3 rows give a ListView height of 3 × 322 = 966 pixels.
					theActivity.noticeList.addAll((List<String[]>) msg.obj);
					theActivity.mylistadapter.notifyDataSetChanged();
					theActivity.updateListviewHeight(theActivity.noticeList.size(),322);
					break;
			}
		}
	}
	
	//解析服务器返回的标记数据
	public void updateNoticeList() {
		// Runs on the worker thread started in onCreate, so the blocking download stays off the
		// main thread. If the download throws, the error is only printed and parsing goes on with
		// the empty string.
		String noticeHtml = "";
		try {
			// A non-empty type selects the page filtered by zyidx; otherwise the unfiltered page
			// is requested.
			if (type!=null && !type.equals("")) {
				noticeHtml = Caiji.getHtml(  Cons.domain + "uphomework1-x.jsp?zyidx="+zyidx );
			} else {
				noticeHtml = Caiji.getHtml(  Cons.domain + "uphomework1.jsp" );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the text between {begin} and {end} is parsed, and records are then read one
		// {record-begin}…{record-end} block at a time.
		noticeHtml = MyStr.getFromTo(noticeHtml,"{begin}","{end}");
			
		String noticeHtml_record = MyStr.getFromTo(noticeHtml,"{record-begin}","{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		while (!noticeHtml_record.equals("")) {
			// Each field is cut out of the current record block, in the same order as the indices
			// listed on noticeList.
			rows.add(new String[]{ 
					MyStr.getFromTo(noticeHtml_record,"{namex-begin}","{namex-end}"),
					MyStr.getFromTo(noticeHtml_record,"{pic-begin}","{pic-end}"),
					MyStr.getFromTo(noticeHtml_record,"{sj-begin}","{sj-end}"),
					MyStr.getFromTo(noticeHtml_record,"{idx-begin}","{idx-end}"),
					MyStr.getFromTo(noticeHtml_record,"{jietu-begin}","{jietu-end}"),
					MyStr.getFromTo(noticeHtml_record,"{lspy-begin}","{lspy-end}"),
					MyStr.getFromTo(noticeHtml_record,"{truename-begin}","{truename-end}"),
					MyStr.getFromTo(noticeHtml_record,"{ding-begin}","{ding-end}"),
					MyStr.getFromTo(noticeHtml_record,"{cai-begin}","{cai-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a1-begin}","{a1-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a2-begin}","{a2-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a3-begin}","{a3-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a4-begin}","{a4-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a5-begin}","{a5-end}"),
					MyStr.getFromTo(noticeHtml_record,"{a6-begin}","{a6-end}"),
					MyStr.getFromTo(noticeHtml_record,"{youxiu1-begin}","{youxiu1-end}")
					}
			);
				
			// Drops the text up to the first {record-end} so the next search moves on to the
			// following record. With no marker left, the remaining text is emptied.
			if (noticeHtml.indexOf("{record-end}")!=-1) {
				noticeHtml = noticeHtml.substring(noticeHtml.indexOf("{record-end}")+10); 
			} else {
				noticeHtml = "";
			}
			noticeHtml_record = MyStr.getFromTo(noticeHtml,"{record-begin}","{record-end}");
		}
				
		// The parsed rows travel to the main thread through the handler, because views may only be
		// changed there.
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}
	
/**
 * Fixes the ListView height to num × everyHeight pixels so every row is laid out at once; with num
 * 0 the list has zero height. The cast requires the ListView's parent to be a LinearLayout.
 */
public void updateListviewHeight(int num,int everyHeight) {
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mylistView.getLayoutParams(); 

		linearParams.height = num*everyHeight;

		mylistView.setLayoutParams(linearParams);
		
		
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Every back-key event is consumed and none reaches super. Only the first ACTION_DOWN
		// navigates, so key-ups and auto-repeats do not open the screen twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				
				Intent intent = new Intent(this, HomeworkAfterclassActivity.class);  
				startActivity(intent);
				finish();
				
			}

		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	public void back(View arg0){
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);  
		startActivity(intent);
		finish();
	}
	
	public void set(View arg0){
		Intent intent = new Intent(this, SetActivity.class);  		
		startActivity(intent);
		finish();
	}
	public void homework(View arg0){
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);  		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Unlike the other buttons, this keeps the current screen open and passes type "1" to
	 * HomeworkAfterclassActivity.
	 */
	public void past(View arg0){
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);  
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent,1);
	}
	
	/**
	 * Reopens this same screen without extras, so the new instance loads the unfiltered page, and
	 * closes the current one.
	 */
	public void excellent(View arg0){
		Intent intent = new Intent(this, HomeworkPastActivity.class);  		
		startActivity(intent);
		finish();
	}
	
/**
 * Caches a row's views on the row view's tag, so recycled rows skip the findViewById lookups.
 */
public final class ContentViewHolder {
		
		public TextView listtext1;
		public TextView listtext2;
		public TextView listtext3;
		public TextView listtext4;
		public ImageView listimg1;
		public ImageView xingji;
	}
	
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Stays 0 until MHandler has appended the parsed records.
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
				convertView = mInflater.inflate(R.layout.homeworkexcellent_page___listviewitem, null);
				
				holder.listimg1=(ImageView)convertView.findViewById(R.id.listimg1);
				holder.listtext1 = (TextView) convertView.findViewById(R.id.listtext1);
				holder.listtext2 = (TextView) convertView.findViewById(R.id.listtext2);
				holder.listtext3 = (TextView) convertView.findViewById(R.id.listtext3);
				holder.listtext4 = (TextView) convertView.findViewById(R.id.listtext4);
				holder.xingji=(ImageView)convertView.findViewById(R.id.xingji);
				convertView.setTag(holder);
			} else {
				holder = (ContentViewHolder) convertView.getTag();
			}
			
			
			// The picture comes from field 4, jietu, not from field 1, pic.
			final DownImage downImage = new DownImage(noticeList.get(position)[4]);
			final ContentViewHolder holder1 = holder;
			// The old picture and star are cleared first. The callback writes into the holder that
			// was bound when the load started, and only while that row still shows this record.
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
			holder.xingji.setImageDrawable(null);
			downImage.loadImage(new ImageCallBack() {			 
	            @Override
	            public void getDrawable(Drawable drawable) {
	            	if (downImage.imageUrl.equals(holder1.listimg1.getTag())) holder1.listimg1.setImageDrawable(drawable);
	            }
	        });	
			
			// Field 6 follows a name label, and fields 8 and 7 are shown with a count suffix in
			// listtext3 and listtext4.
			holder.listtext1.setText(noticeList.get(position)[0]);
			holder.listtext2.setText("姓名："+noticeList.get(position)[6]);
			holder.listtext3.setText(noticeList.get(position)[8]+"次");
			holder.listtext4.setText(noticeList.get(position)[7]+"次");
			
			// Sums fields 9 to 14 as integers. A sum of 0 or less leaves the star image cleared.
			int xj=Func.stringtoint(noticeList.get(position)[9])+Func.stringtoint(noticeList.get(position)[10])+Func.stringtoint(noticeList.get(position)[11])+Func.stringtoint(noticeList.get(position)[12])+Func.stringtoint(noticeList.get(position)[13])+Func.stringtoint(noticeList.get(position)[14]);
			if(xj>0)
			{
				// 换算为半星数（向上取整），再转为星级文字
				xj=xj*2/6+(xj*2%6==0?0:1);
				String xinjistr=(xj/2)+"星"+(xj%2==0?"":"半");
				if(xinjistr.equals("0星半"))holder.xingji.setImageResource(R.drawable.xinz1);
				if(xinjistr.equals("1星"))holder.xingji.setImageResource(R.drawable.xinz2);
				if(xinjistr.equals("1星半"))holder.xingji.setImageResource(R.drawable.xinz3);
				if(xinjistr.equals("2星"))holder.xingji.setImageResource(R.drawable.xinz4);
				if(xinjistr.equals("2星半"))holder.xingji.setImageResource(R.drawable.xinz5);
				if(xinjistr.equals("3星"))holder.xingji.setImageResource(R.drawable.xinz6);
				if(xinjistr.equals("3星半"))holder.xingji.setImageResource(R.drawable.xinz7);
				if(xinjistr.equals("4星"))holder.xingji.setImageResource(R.drawable.xinz8);
				if(xinjistr.equals("4星半"))holder.xingji.setImageResource(R.drawable.xinz9);
				if(xinjistr.equals("5星"))holder.xingji.setImageResource(R.drawable.xinz10);
			}
			return convertView;
		}
	}
}
