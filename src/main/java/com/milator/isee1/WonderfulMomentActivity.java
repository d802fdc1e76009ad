/*
 * Shows a list of records fetched for the logged-in user and opens a detail screen for the one
 * tapped. onCreate checks the login, wires the list and adapter, creates the handler, then starts
 * a worker thread that runs updateNoticeList. That method downloads the response, parses it into
 * six-field rows and posts them as message 1000. MHandler, on the main thread, appends them to
 * noticeList, refreshes MyListAdapter and resizes the ListView. noticeList is shared state: the
 * adapter and the click listener both index into it by list position.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class WonderfulMomentActivity extends ActionBarActivity {
	private ListView mylistView;
	private MyListAdapter mylistadapter;
	/**
	 * One per instance, so the worker thread posts back to the screen that started it.
	 */
	private Handler mHandler = null;
	
	/**
	 * Each entry holds six fields in parse order: namex, pic, idx, ding, kan, zi. Other code reads
	 * them by index, so this order must match updateNoticeList.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>();
	
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wonderfulmoment_page);

		Funcs.checkLogin(this);
		
		mylistView = (ListView) this.findViewById(R.id.homeworkafterclass_listView);
		mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
			// Field 5 selects the target screen: 0 opens WonderfulMomentContentActivity and any
			// other value opens WonderfulMomentContent1Activity. Both receive the record's name
			// (field 0) and idx (field 2) as extras.
			int zi = Func.stringtoint(noticeList.get(position)[5]);
			if (zi==0)
			{
			Intent intent = new Intent(WonderfulMomentActivity.this,
					WonderfulMomentContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("namex", noticeList.get(position)[0]);
			bundle.putString("idx", noticeList.get(position)[2]);
			
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			}
			else
			{
				Intent intent = new Intent(WonderfulMomentActivity.this,
						WonderfulMomentContent1Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("namex", noticeList.get(position)[0]);
				bundle.putString("idx", noticeList.get(position)[2]);
				
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				
			}
		}
		});
		
		mylistadapter=new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);
		
		
		// Created here, before the worker thread starts, so mHandler is already set when
		// updateNoticeList sends its message.
		mHandler = new MHandler(this);
		
		
	    new Thread() {
	        @Override
	        public void run() {
	            updateNoticeList();
	        }
	    }.start();

		
	}
	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep a
	 * finished screen alive; if the activity has been collected, the message is dropped.
	 */
	static class MHandler extends Handler{
		  WeakReference<WonderfulMomentActivity> mActivity;
		  MHandler(WonderfulMomentActivity activity) {
		   mActivity = new WeakReference<WonderfulMomentActivity>(activity);
		  }
		 
		  @Override
		  public void handleMessage(Message msg) {
			  
		   WonderfulMomentActivity theActivity = mActivity.get();
		   if (theActivity == null) return;
		   switch (msg.what) {
			case 1000:
				// Runs on the thread that created the handler (the main thread in onCreate), so
				// the new rows, the adapter refresh and the resize happen there.
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.mylistadapter.notifyDataSetChanged();
				// 186 is the height given to each row, so five rows make the ListView 930 pixels
				// tall.
				theActivity.updateListviewHeight(theActivity.noticeList.size(),186);
				
				break;
				
		   }
		  }
		 }

	public void notice_back(View view) {
		finish();
	}
	/**
	 * Builds one row per noticeList entry and reuses inflated rows through ContentViewHolder tags,
	 * so findViewById runs only when a row is first inflated.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return noticeList.size();// 条数
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read straight from noticeList, so no item object or stable id is supplied.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			ContentViewHolder holder = null;
			if (convertview == null) {

				holder = new ContentViewHolder();
				convertview = mInflater.inflate(
						R.layout.wonderfulmoment_page___listviewitem, null);
				holder.listimg1 = (ImageView) convertview
						.findViewById(R.id.listimg1);
				holder.listtext1 = (TextView) convertview
						.findViewById(R.id.listtext1);	
				holder.listtext3 = (TextView) convertview
						.findViewById(R.id.listtext3);	
				holder.listtext4 = (TextView) convertview
						.findViewById(R.id.listtext4);	
				convertview.setTag(holder);

			} else {
				holder = (ContentViewHolder) convertview.getTag();
			}
			
			holder.listtext1
					.setText(noticeList.get(position)[0]);
			// Shows field 4 and then field 3, each followed by 次.
			holder.listtext3
			.setText(noticeList.get(position)[4]+"次");
			holder.listtext4
			.setText(noticeList.get(position)[3]+"次");
			
			
			final DownImage downImage = new DownImage(noticeList.get(position)[1]);
			final ContentViewHolder holder1 = holder;
			// A recycled row drops its old picture; a late picture is set only if the row still
			// shows this record.
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
			downImage.loadImage(new ImageCallBack() {
				public void getDrawable(Drawable drawable) {
					if (downImage.imageUrl.equals(holder1.listimg1.getTag())) holder1.listimg1.setImageDrawable(drawable);
				}
			});
			return convertview;
		}
	}

	public final class ContentViewHolder {
		public ImageView listimg1;
		public TextView listtext1;
		public TextView listtext3;
		public TextView listtext4;
	}

	



	/**
	 * Fetches the list for the name stored under "usernamex" in the "etown" preferences (empty
	 * string if absent). Parses every record block and posts the rows with message 1000, whose
	 * handler adds them to noticeList. A failed fetch leaves the page empty, and the message is
	 * still sent.
	 */
	public void updateNoticeList() {// 更新公告列表
		String noticeHtml = "";

		try {
			SharedPreferences settings = getSharedPreferences("etown", 0);
			noticeHtml = Caiji.getHtml(Cons.domain
					+ "woderfulmomentlist.jsp?usernamex="+
					settings.getString("usernamex","")
					);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps only the text between {begin} and {end}, then reads records from it one block at a
		// time.
		noticeHtml = MyStr.getFromTo(noticeHtml, "{begin}", "{end}");

		String noticeHtml_record = MyStr.getFromTo(noticeHtml, "{record-begin}",
				"{record-end}");
		List<String[]> rows = new ArrayList<String[]>();

		while (noticeHtml_record.equals("") == false) {
			rows.add(new String[] {
					MyStr.getFromTo(noticeHtml_record, "{namex-begin}",
							"{namex-end}"),
					MyStr.getFromTo(noticeHtml_record, "{pic-begin}",
							"{pic-end}"),
					MyStr.getFromTo(noticeHtml_record, "{idx-begin}",
							"{idx-end}"),	
					MyStr.getFromTo(noticeHtml_record, "{ding-begin}",
							"{ding-end}"),		
					MyStr.getFromTo(noticeHtml_record, "{kan-begin}",
							"{kan-end}"),			
					MyStr.getFromTo(noticeHtml_record, "{zi-begin}",
							"{zi-end}")		
					});

			// Cuts the text at the first {record-end} so that the next search finds the following
			// {record-begin}. With no end marker left, the text is emptied.
			if (noticeHtml.indexOf("{record-end}") != -1) {
				noticeHtml = noticeHtml.substring(noticeHtml
						.indexOf("{record-end}") + 10);
			} else {
				noticeHtml = "";
			}
			noticeHtml_record = MyStr
					.getFromTo(noticeHtml, "{record-begin}", "{record-end}");

		}
	    // All rows go to the main thread in one message rather than being added to noticeList
	    // here, because the adapter reads that list on the main thread.
	    Message msg = Message.obtain();
	    msg.what = 1000;
	    msg.obj = rows;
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

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Gives the ListView a fixed height of num × everyHeight pixels. The parent must be a
	 * LinearLayout or the cast fails.
	 */
	public void updateListviewHeight(int num , int everyHeight) {
	  LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mylistView.getLayoutParams(); //取控件mylistView当前的布局参数
		 
	   linearParams.height=num*everyHeight;// 高度为行数乘每行高度
   
	  mylistView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mylistView
	 }
	
	/**
	 * A first back key press opens HomeActivity and closes this screen. Every back event,
	 * including key-up and repeats, returns true so default back handling never runs; other keys
	 * go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int action = event.getAction();
			int repeatCount = event.getRepeatCount();

			if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
				
				Intent i = new Intent(this, HomeActivity.class);
				startActivity(i);
				finish();
			}

			flag = true;//已处理
		}else {
			flag = super.dispatchKeyEvent(event);
		}
	
		return flag;
	}
	
	/**
	 * Takes the same route as the back key.
	 */
	public void back(View view) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Opens SetActivity and finishes this screen, so leaving settings does not return here.
	 */
	public void set(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}


}
