/*
 * Shows a list of homework records fetched from the server and opens BofangTActivity for a tapped
 * row. onCreate builds the list and starts a worker thread that runs updateNoticeList, which
 * downloads the page, splits it into 16-field string arrays and hands them to MHandler as message
 * 1000. The handler, running on the thread that created it, appends the rows to noticeList,
 * refreshes MyListAdapter and resizes the list. The adapter and the click listener both read
 * noticeList by fixed field index, so they depend on the field order set in updateNoticeList. The
 * back key and the navigation methods leave through Funca.jump.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class HomeworkTExcellentActivity extends Activity {

	private MyListAdapter mylistadapter;
	private ListView mylistView;
	/**
	 * Each entry holds, by index: 0 namex, 1 pic, 2 sj, 3 idx, 4 jietu, 5 lspy, 6 truename, 7
	 * ding, 8 cai, 9 to 14 a1 to a6, 15 youxiu1. Only MHandler adds to it.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>(); // 作业列表
	/**
	 * One per instance, so the worker posts back to the screen that started it. MHandler holds
	 * the activity only weakly, so a pending message does not keep it alive.
	 */
	private Handler mHandler = null;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkexcellent_page_t);

		Funcs.checkLogin(HomeworkTExcellentActivity.this);

		mylistView = (ListView) findViewById(R.id.homeworkafterclass_listView);
		mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HomeworkTExcellentActivity.this, BofangTActivity.class);
				Bundle bundle = new Bundle();
				// The position maps straight to noticeList because the adapter shows entries in
				// list order.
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
				// With CLEAR_TOP, if BofangTActivity is already in the task, the activities above
				// it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				HomeworkTExcellentActivity.this.startActivityForResult(intent, 1);
			}
		});
		mylistadapter = new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);

		// The handler must exist before the thread starts, because updateNoticeList ends by
		// sending to it. Creating it here ties its messages to the main thread.
		mHandler = new MHandler(HomeworkTExcellentActivity.this);
		// The network fetch runs off the main thread. Only the handler touches the views.
		new Thread() {
			@Override
			public void run() {
				updateNoticeList();
			}
		}.start();

	}

	public void updateNoticeList() {

		String noticeHtml = "";
		// A failed fetch is only printed, and parsing goes on with the empty string.
		try {
			noticeHtml = Caiji.getHtml(Cons.domain
					+ "uphomework-t.jsp?usernamex=" + Funcs.getUsr(HomeworkTExcellentActivity.this)[0]);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Only the text between {begin} and {end} is kept. Each record sits between {record-begin}
		// and {record-end}, and each field sits between its own -begin and -end tags.
		noticeHtml = MyStr.getFromTo(noticeHtml, "{begin}", "{end}");
		String noticeHtml_record = MyStr.getFromTo(noticeHtml,
				"{record-begin}", "{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		while (!noticeHtml_record.equals("")) { // 循环截取每条记录
			// This array order fixes the indices used by the adapter and the click listener. Any
			// reordering must be matched in both places.
			rows.add(new String[] {
					MyStr.getFromTo(noticeHtml_record, "{namex-begin}",
							"{namex-end}"),
							MyStr.getFromTo(noticeHtml_record, "{pic-begin}",
									"{pic-end}"),
									MyStr.getFromTo(noticeHtml_record, "{sj-begin}",
											"{sj-end}"),
											MyStr.getFromTo(noticeHtml_record, "{idx-begin}",
													"{idx-end}"),
													MyStr.getFromTo(noticeHtml_record, "{jietu-begin}",
															"{jietu-end}"),
															MyStr.getFromTo(noticeHtml_record, "{lspy-begin}",
																	"{lspy-end}"),
																	MyStr.getFromTo(noticeHtml_record, "{truename-begin}",
																			"{truename-end}"),
																			MyStr.getFromTo(noticeHtml_record, "{ding-begin}",
																					"{ding-end}"),
																					MyStr.getFromTo(noticeHtml_record, "{cai-begin}",
																							"{cai-end}"),
																							MyStr.getFromTo(noticeHtml_record, "{a1-begin}",
																									"{a1-end}"),
																									MyStr.getFromTo(noticeHtml_record, "{a2-begin}",
																											"{a2-end}"),
																											MyStr.getFromTo(noticeHtml_record, "{a3-begin}",
																													"{a3-end}"),
																													MyStr.getFromTo(noticeHtml_record, "{a4-begin}",
																															"{a4-end}"),
																															MyStr.getFromTo(noticeHtml_record, "{a5-begin}",
																																	"{a5-end}"),
																																	MyStr.getFromTo(noticeHtml_record, "{a6-begin}",
																																			"{a6-end}"),
																																			MyStr.getFromTo(noticeHtml_record, "{youxiu1-begin}",
																																					"{youxiu1-end}"),

			});

			// The text is cut at the first {record-end}, dropping the record just read, so the
			// next getFromTo finds the following record. With no marker left the text becomes
			// empty. The loop ends once the extracted record is the empty string.
			if (noticeHtml.indexOf("{record-end}") != -1) { // 还有记录
				noticeHtml = noticeHtml.substring(noticeHtml.indexOf("{record-end}")
						+ 10);
			} else {
				noticeHtml = "";
			}
			noticeHtml_record = MyStr.getFromTo(noticeHtml, "{record-begin}",
					"{record-end}");
		}

		// Rows are gathered in a local list and sent whole, so this worker never changes
		// noticeList.
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sets the list height to count times row height in raw pixels. For example, 3 rows at 322
	 * give 966. The cast needs the ListView's layout params to be LinearLayout.LayoutParams.
	 */
	public void updateListviewHeight(int num, int everyHeight) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.mylistView
				.getLayoutParams(); // 取列表当前的布局参数
		linearParams.height = num * everyHeight; // 按条数设置列表高度
		this.mylistView.setLayoutParams(linearParams); // 应用布局参数
	}

	static class MHandler extends Handler {
		WeakReference<HomeworkTExcellentActivity> mActivity;

		MHandler(HomeworkTExcellentActivity activity) {
			mActivity = new WeakReference<HomeworkTExcellentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may have been collected before the message arrives. A null reference
			// drops the message.
			HomeworkTExcellentActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// addAll appends rather than replaces, so each delivered message adds to the rows
				// already shown. 322 is the height used per row.
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.mylistadapter.notifyDataSetChanged();
				theActivity.updateListviewHeight(theActivity.noticeList.size(),
						322);
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_settings is consumed here, and it does nothing more. Other items go to the
		// default handling.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return noticeList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder = null;
			if (convertView == null) {
				holder = new ContentViewHolder();
				convertView = mInflater.inflate(
						R.layout.homeworkexcellent_page___listviewitem_t, null);
				holder.listimg1 = (ImageView) convertView
						.findViewById(R.id.listimg1);
				holder.listtext1 = (TextView) convertView
						.findViewById(R.id.listtext1);
				holder.listtext2 = (TextView) convertView
						.findViewById(R.id.listtext2);
				holder.listtext3 = (TextView) convertView
						.findViewById(R.id.listtext3);
				holder.listtext4 = (TextView) convertView
						.findViewById(R.id.listtext4);
				holder.xingji = (ImageView) convertView
						.findViewById(R.id.xingji);
				convertView.setTag(holder);
			} else {
				holder = (ContentViewHolder) convertView.getTag();
			}

			// Field 4 (jietu) is handed to DownImage as the address of the row's picture.
			final DownImage downImage = new DownImage(noticeList.get(position)[4]);

			// The anonymous callback needs a final reference. When the image arrives, the row view
			// may already show another position, so the image is set only while the row's tag
			// still names it. The old picture and star are cleared first.
			final ContentViewHolder holder1 = holder;
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
			holder.xingji.setImageDrawable(null);

			downImage.loadImage(new ImageCallBack() {

				@Override
				public void getDrawable(Drawable drawable) {
					if (downImage.imageUrl.equals(holder1.listimg1.getTag())) holder1.listimg1.setImageDrawable(drawable);
				}
			});

			// 设置文字和图片
			holder.listtext1.setText(noticeList.get(position)[0]);
			holder.listtext2.setText("姓名：" + noticeList.get(position)[6]);
			holder.listtext3.setText(noticeList.get(position)[8] + "次");
			holder.listtext4.setText(noticeList.get(position)[7] + "次");

			// The six scores a1 to a6 are summed after Func.stringtoint turns each field into an
			// int.
			int xj = Func.stringtoint(noticeList.get(position)[9])
					+ Func.stringtoint(noticeList.get(position)[10])
					+ Func.stringtoint(noticeList.get(position)[11])
					+ Func.stringtoint(noticeList.get(position)[12])
					+ Func.stringtoint(noticeList.get(position)[13])
					+ Func.stringtoint(noticeList.get(position)[14]);

			// The sum becomes half-star units by rounding xj/3 up. For example, xj = 7 gives 14 /
			// 6 = 2 with remainder 2, so 3 units, the string "1星半" and image xinz3. xj = 30 gives
			// 10 units, "5星" and xinz10. A sum of zero or less skips this block. A sum above 30
			// matches no case: 31 gives 11 units and "5星半". In both cases the star image cleared
			// earlier stays empty.
			if (xj > 0) {
				xj = xj * 2 / 6 + (xj * 2 % 6 == 0 ? 0 : 1);
				String xinjistr = xj / 2 + "星" + (xj % 2 == 0 ? "" : "半"); 

				if (xinjistr.equals("0星半")) {
					holder.xingji.setImageResource(R.drawable.xinz1);
				}
				if (xinjistr.equals("1星")) {
					holder.xingji.setImageResource(R.drawable.xinz2);
				}
				if (xinjistr.equals("1星半")) {
					holder.xingji.setImageResource(R.drawable.xinz3);
				}
				if (xinjistr.equals("2星")) {
					holder.xingji.setImageResource(R.drawable.xinz4);
				}
				if (xinjistr.equals("2星半")) {
					holder.xingji.setImageResource(R.drawable.xinz5);
				}
				if (xinjistr.equals("3星")) {
					holder.xingji.setImageResource(R.drawable.xinz6);
				}
				if (xinjistr.equals("3星半")) {
					holder.xingji.setImageResource(R.drawable.xinz7);
				}
				if (xinjistr.equals("4星")) {
					holder.xingji.setImageResource(R.drawable.xinz8);
				}
				if (xinjistr.equals("4星半")) {
					holder.xingji.setImageResource(R.drawable.xinz9);
				}
				if (xinjistr.equals("5星")) {
					holder.xingji.setImageResource(R.drawable.xinz10);
				}

			}

			return convertView;
		}

	}

	public final class ContentViewHolder { // 实现控件重复使用，加快了页面加载速度
		public TextView listtext1, listtext2, listtext3, listtext4;
		public ImageView listimg1, xingji;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. The jump runs only on the first ACTION_DOWN, so
		// held-key repeats and the ACTION_UP do not navigate.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Funca.jump(HomeworkTExcellentActivity.this, HomeTActivity.class);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * These public methods take a View so they can serve as click handlers, and each leaves
	 * through Funca.jump. past reopens this same activity class.
	 */
	public void back(View view) {
		Funca.jump(HomeworkTExcellentActivity.this, HomeTActivity.class);
	}

	public void set(View view) {
		Funca.jump(HomeworkTExcellentActivity.this, SetActivity.class);
	}

	public void homework(View view) {
		Funca.jump(HomeworkTExcellentActivity.this,
				HomeworkTAfterclassActivity.class);
	}
	public void past(View view) {
		Funca.jump(HomeworkTExcellentActivity.this, HomeworkTExcellentActivity.class);
	}

}
