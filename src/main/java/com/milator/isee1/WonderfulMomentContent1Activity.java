/*
 * Shows the children of one record, whose idx and namex arrive as intent extras, as a two-column
 * grid where each ListView row holds two records. onCreate reads the extras, sets the title,
 * attaches the adapter and handler, then starts a worker thread running updateNoticeList. That
 * method fetches the children of idx, also reads the parent's idx1 and namex1 from the response,
 * and posts the parsed rows as message 1000. MHandler, on the main thread, appends them to
 * noticeList, refreshes the adapter and resizes the list. back uses idx1 and namex1 to climb one
 * level.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WonderfulMomentContent1Activity extends ActionBarActivity {
	private ListView mylistView;
	private MyListAdapter mylistadapter;
	private Handler mHandler = null;
	public String namex;
	public String idx;
	
	/**
	 * The parent of the shown record, taken from the response. An empty idx1 makes back return to
	 * WonderfulMomentActivity.
	 */
	public String namex1;
	public String idx1;
	
	public List<String[]> noticeList = new ArrayList<String[]>();
	
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wonderfulmomentcontent1_page);

		Funcs.checkLogin(this);
		
		 // Requires extras; every launch of this screen in this code puts namex and idx in the
		 // bundle.
		 Bundle bundle = getIntent().getExtras();
		 idx = bundle.getString("idx");
		 namex = bundle.getString("namex");
		 
		 // These start empty, so back pressed before the fetch finishes goes to
		 // WonderfulMomentActivity.
		 idx1="";
		 namex1="";
		 
		 TextView wonderfultopic = (TextView) findViewById(R.id.wonderfultopic);
		 wonderfultopic.setText(namex);
		 mylistView = (ListView) this.findViewById(R.id.homeworkafterclass_listView);

		mylistadapter=new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);
		
		
		mHandler = new MHandler(this);
		
		
	    new Thread() {
	        @Override
	        public void run() {
	            updateNoticeList();
	        }
	    }.start();
	}
	/**
	 * Keeps only a WeakReference to the screen; once the screen is collected, messages are
	 * ignored.
	 */
	static class MHandler extends Handler{
		  WeakReference<WonderfulMomentContent1Activity> mActivity;
		  MHandler(WonderfulMomentContent1Activity activity) {
		   mActivity = new WeakReference<WonderfulMomentContent1Activity>(activity);
		  }
		 
		  @Override
		  public void handleMessage(Message msg) {
			  
		   WonderfulMomentContent1Activity theActivity = mActivity.get();
		   if (theActivity == null) return;
		   switch (msg.what) {
			case 1000:
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.mylistadapter.notifyDataSetChanged();
				// Two records share a row, so the row count is rounded up: 5 records give (5+1)/2
				// = 3 rows and a height of 3 × 450 = 1350 pixels.
				theActivity.updateListviewHeight((theActivity.noticeList.size()+1)/2,450);
				
				break;
				
		   }
		  }
		 }

	public void notice_back(View view) {
		finish();
	}
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Must match the height rule in MHandler: half the record count, rounded up, so 4
			// records give 2 rows.
			return (noticeList.size()+1)/2;// 条数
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
		public View getView(final int position, View convertview, ViewGroup arg2) {
			ContentViewHolder holder = null;
			if (convertview == null) {

				holder = new ContentViewHolder();
				convertview = mInflater.inflate(
						R.layout.wonderfulmomentcontent1_page___listviewitem, null);
				holder.listimg1 = (ImageView) convertview
						.findViewById(R.id.listimg1);
				holder.listimg2 = (ImageView) convertview
						.findViewById(R.id.listimg2);
				holder.selimg1 = (TextView) convertview
						.findViewById(R.id.selimg1);
				holder.selimg2 = (TextView) convertview
						.findViewById(R.id.selimg2);

				holder.hasselimg1=false;
				holder.hasselimg2=false;
				
				convertview.setTag(holder);

			} else {
				holder = (ContentViewHolder) convertview.getTag();
			}
			
			// Row p shows item 2p on the left and item 2p+1 on the right. A recycled row drops its
			// old pictures; a late picture is set only if its view still shows that item.
			final DownImage downImage = new DownImage(noticeList.get(position*2)[1]);
			final ContentViewHolder holder1 = holder;
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
			holder.listimg2.setImageDrawable(null);
			downImage.loadImage(new ImageCallBack() {
				public void getDrawable(Drawable drawable) {
					if (downImage.imageUrl.equals(holder1.listimg1.getTag())) holder1.listimg1.setImageDrawable(drawable);
				}
			});
			
			holder.selimg1
			.setText(noticeList.get(position*2)[0]);
			
			// The listener is set again each time a row is bound, so a recycled row's click uses
			// the current position, not the one the row was built for.
			holder.listimg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the list screen: field 5 equal to 0 opens
					// WonderfulMomentContentActivity, and other values open another instance of
					// this screen one level deeper. The record's name and idx go along as extras.
					int zi = Func.stringtoint(noticeList.get(position*2)[5]);
					if (zi==0)
					{

					Intent intent = new Intent(WonderfulMomentContent1Activity.this,
							WonderfulMomentContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("namex", noticeList.get(position*2)[0]);
					bundle.putString("idx", noticeList.get(position*2)[2]);
					
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
					}
					else
					{
						Intent intent = new Intent(WonderfulMomentContent1Activity.this,
								WonderfulMomentContent1Activity.class);
						Bundle bundle = new Bundle();
						bundle.putString("namex", noticeList.get(position*2)[0]);
						bundle.putString("idx", noticeList.get(position*2)[2]);
						
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
						
					}
				}
			});
			// With an odd record count, the last row has no right-hand record. For 5 records, row
			// 2 would need index 5, and 5 < 6, so the right image and caption are hidden.
			if (noticeList.size()<(position*2+2))
			{
				holder.listimg2.setVisibility(View.GONE);
				holder.selimg2.setVisibility(View.GONE);

				
			}
			else
			{
				final DownImage downImage1 = new DownImage(noticeList.get(position*2+1)[1]);
				// Made visible again because a recycled row may have been hidden as the last row
				// of an odd count.
				holder.listimg2.setVisibility(View.VISIBLE);
				holder.selimg2.setVisibility(View.VISIBLE);
				holder.listimg2.setTag(downImage1.imageUrl);
				downImage1.loadImage(new ImageCallBack() {
					public void getDrawable(Drawable drawable) {
						if (downImage1.imageUrl.equals(holder1.listimg2.getTag())) holder1.listimg2.setImageDrawable(drawable);
					}
				});
				
				holder.selimg2
				.setText(noticeList.get(position*2+1)[0]);
				
				
				holder.listimg2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Field 5 of the right-hand record picks the target screen the same way as
						// for the left-hand one.
						int zi = Func.stringtoint(noticeList.get(position*2+1)[5]);
						if (zi==0)
						{
						Intent intent = new Intent(WonderfulMomentContent1Activity.this,
								WonderfulMomentContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("namex", noticeList.get(position*2+1)[0]);
						bundle.putString("idx", noticeList.get(position*2+1)[2]);
						
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
						}
						else
						{

						Intent intent = new Intent(WonderfulMomentContent1Activity.this,
								WonderfulMomentContent1Activity.class);
						Bundle bundle = new Bundle();
						bundle.putString("namex", noticeList.get(position*2+1)[0]);
						bundle.putString("idx", noticeList.get(position*2+1)[2]);
						
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
							
						}
					}
				});
			}
			
			return convertview;
		}
	}

	/**
	 * Cached views of one two-column row, stored as the row's tag.
	 */
	public final class ContentViewHolder {
		public ImageView listimg1;
		public ImageView listimg2;
		public TextView selimg1;
		public TextView selimg2;
		

		public boolean hasselimg1;
		public boolean hasselimg2;
		


	}

	



	/**
	 * Runs on the worker thread. The request passes idx as parentx and the first element returned
	 * by Funcs.getUsr as usernamex. A failed fetch is only logged; message 1000 is still sent,
	 * possibly with no rows.
	 */
	public void updateNoticeList() {// 更新公告列表
		String noticeHtml = "";

		try {
			noticeHtml = Caiji.getHtml(Cons.domain
					+ "woderfulmomentlist1.jsp?parentx="+idx+"&usernamex="+Funcs.getUsr(this)[0]
					);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		noticeHtml = MyStr.getFromTo(noticeHtml, "{begin}", "{end}");

		// Read from the whole {begin}–{end} body rather than from a record; these name the parent
		// that back returns to.
		idx1 = MyStr.getFromTo(noticeHtml,"{idx1-begin}", "{idx1-end}");
		namex1= MyStr.getFromTo(noticeHtml,"{namex1-begin}", "{namex1-end}");
		
		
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
	    // Hands the parsed rows to the main thread in one message; noticeList itself is changed
	    // only by MHandler.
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
	 * LinearLayout for the cast to hold.
	 */
	public void updateListviewHeight(int num , int everyHeight) {
	  LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mylistView.getLayoutParams(); //取控件mylistView当前的布局参数
		 
	   linearParams.height=num*everyHeight;// 高度为行数乘每行高度
   
	  mylistView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mylistView
	 }
	
	/**
	 * A first back key press goes straight to HomeActivity and closes this screen, skipping any
	 * parent level. All back events are consumed; other keys go to the superclass.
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
	 * Climbs one level. With no parent, it reopens WonderfulMomentActivity and finishes. Otherwise
	 * it opens this screen for idx1 and namex1 with FLAG_ACTIVITY_CLEAR_TOP, without calling
	 * finish on this instance.
	 */
	public void back(View view) {
		if (idx1.equals(""))
			{
		Intent intent = new Intent(this, WonderfulMomentActivity.class);
		startActivity(intent);
		finish();
			}
		else
			{
			Intent intent = new Intent(this, WonderfulMomentContent1Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("namex", namex1);
			bundle.putString("idx", idx1);
			
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);

			
			}
	}
	/**
	 * Opens SetActivity and finishes this screen.
	 */
	public void set(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}


}
