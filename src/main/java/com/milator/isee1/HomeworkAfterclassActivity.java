/*
 * Shows a list of homework records downloaded from the server, in one of two modes chosen by the
 * "type" extra. An empty or null type loads homeworklist.jsp, and tapping a row opens
 * HomeworkAfterclassContentActivity; any other type loads homeworklist-x.jsp, and tapping a row
 * opens HomeworkPastActivity. onCreate starts a worker thread that runs updateNoticeList, which
 * parses marker-delimited text into five-field rows and posts them as message 1000 to MHandler. On
 * the UI thread the handler appends the rows to noticeList, which the adapter and the click
 * listener both read, and then resizes the list view. The remaining click methods move to other
 * screens.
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

public class HomeworkAfterclassActivity extends ActionBarActivity {
	/**
	 * Each entry is a five-element array filled in updateNoticeList: 0 namex, 1 picture URL, 2 sj,
	 * 3 idx, 4 teacher. Rows are appended only on the UI thread, by MHandler.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>();
	private Context mContext = this;
	private MyListAdapter mylistadapter;
	private ListView mylistView;
	private Handler mHandler = null;
	/**
	 * Null or empty selects the first mode; any other value, such as "1" passed by past(), selects
	 * the homeworklist-x mode.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkafterclass_page);
		Funcs.checkLogin(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = Func.nulltostring(bundle.getString("type"));
		}
		// Only one of the two qiehuan views stays visible, matching the mode.
		if (type == null || type.equals("")) {
			findViewById(R.id.qiehuan2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.qiehuan1).setVisibility(View.GONE);
		}
		mylistView = (ListView) findViewById(R.id.homeworkafterclass_listView);
		mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int arg2,
					long arg3) {
				if (type == null || type.equals("")) {
					Intent intent = new Intent(
							HomeworkAfterclassActivity.this,
							HomeworkAfterclassContentActivity.class);
					Bundle bundle = new Bundle();
					// arg2 is the tapped position, which indexes noticeList directly because
					// getCount returns its size.
					bundle.putString("idx",
							HomeworkAfterclassActivity.this.noticeList
									.get(arg2)[3]);
					bundle.putString("sj",
							HomeworkAfterclassActivity.this.noticeList
									.get(arg2)[2]);
					bundle.putString("teacher",
							HomeworkAfterclassActivity.this.noticeList
									.get(arg2)[4]);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(
							HomeworkAfterclassActivity.this,
							HomeworkPastActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("zyidx",
							HomeworkAfterclassActivity.this.noticeList
									.get(arg2)[3]);
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				}

			}
		});
		mylistadapter = new MyListAdapter(HomeworkAfterclassActivity.this);
		mylistView.setAdapter(mylistadapter);
		// The handler must exist before the thread starts, since updateNoticeList posts to it when
		// it finishes.
		mHandler = new MHandler(this);
		// The download runs off the main thread, and its result returns only through mHandler.
		new Thread() {
			public void run() {
				updateNoticeList();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. If the fetch throws, noticeListStr stays "", no rows are parsed,
	 * and an empty list is still posted.
	 */
	public void updateNoticeList() {
		String noticeListStr = "";
		try {
			SharedPreferences isee1 = getSharedPreferences("etown",
					mContext.MODE_PRIVATE);
			if (type == null || type.equals("")) {
				noticeListStr = Caiji.getHtml(Cons.domain
						+ "homeworklist.jsp?usernamex="
						+ isee1.getString("usernamex", ""));
			} else {
				noticeListStr = Caiji.getHtml(Cons.domain
						+ "homeworklist-x.jsp?usernamex="
						+ isee1.getString("usernamex", ""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the text between {begin} and {end} is searched for records.
		String noticeListArea = MyStr.getFromTo(noticeListStr, "{begin}",
				"{end}");
		String noticeArea = MyStr.getFromTo(noticeListArea, "{record-begin}",
				"{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		// Each pass reads one record's five fields. The loop ends when no further record section
		// is extracted.
		while (!noticeArea.equals("")) {
			rows.add(new String[] {
					MyStr.getFromTo(noticeArea, "{namex-begin}", "{namex-end}"),
					MyStr.getFromTo(noticeArea, "{pic-begin}", "{pic-end}"),
					MyStr.getFromTo(noticeArea, "{sj-begin}", "{sj-end}"),
					MyStr.getFromTo(noticeArea, "{idx-begin}", "{idx-end}"),
					MyStr.getFromTo(noticeArea, "{teacher-begin}",
							"{teacher-end}") });
			// Cuts the area just after the start of the first {record-end}, so the next extraction
			// yields the following record. With no marker left, the area is emptied and the loop
			// stops after this record.
			if (noticeListArea.indexOf("{record-end}") != -1) {
				noticeListArea = noticeListArea.substring(noticeListArea
						.indexOf("{record-end}") + 10);
			} else {
				noticeListArea = "";
			}
			noticeArea = MyStr.getFromTo(noticeListArea, "{record-begin}",
					"{record-end}");
		}
		// Message 1000 hands the rows to the handler on the UI thread, which adds them to the
		// list, refreshes the adapter and resizes the list.
		Message message = Message.obtain();
		message.what = 1000;
		message.obj = rows;
		mHandler.sendMessage(message);
	}

	/**
	 * Being static and holding only a weak reference, the handler does not keep a finished
	 * activity alive while a message is pending.
	 */
	static class MHandler extends Handler {
		WeakReference<HomeworkAfterclassActivity> mActivity;

		MHandler(HomeworkAfterclassActivity activity) {
			mActivity = new WeakReference<HomeworkAfterclassActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			HomeworkAfterclassActivity theActivity = mActivity.get();
			// The activity may already be gone when the list arrives
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// The cast relies on msg.obj being the List<String[]> built in updateNoticeList.
				// The rows are appended, not replaced.
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.mylistadapter.notifyDataSetChanged();
				// Each row is allotted 350 pixels of height, so 4 rows give the list a height of
				// 1400.
				theActivity.updateListviewHeight(
						theActivity.noticeList.size(), 350);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cast requires the list view's parent to be a LinearLayout. The height is num times
	 * everyHeight, so zero rows give a height of 0.
	 */
	public void updateListviewHeight(int num, int everyHeight) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mylistView.getLayoutParams();
		linearParams.height = num * everyHeight;
		mylistView.setLayoutParams(linearParams);
	}

	public final class ContentViewHolder {
		public ImageView listimg1;
		public TextView listtext1;
		public TextView listtext2;
		public TextView listtext3;
	}

	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return noticeList.size();
		}

		/**
		 * getItem and getItemId return placeholders; the click listener reads noticeList by
		 * position instead.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder1;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a holder kept in the view's tag.
			if (convertView == null) {
				holder1 = new ContentViewHolder();
				convertView = mInflater.inflate(
						R.layout.homeworkafterclass_page___listviewitem, null);
				holder1.listimg1 = (ImageView) convertView
						.findViewById(R.id.listimg1);
				holder1.listtext1 = (TextView) convertView
						.findViewById(R.id.listtext1);
				holder1.listtext2 = (TextView) convertView
						.findViewById(R.id.listtext2);
				holder1.listtext3 = (TextView) convertView
						.findViewById(R.id.listtext3);
				convertView.setTag(holder1);
			} else {
				holder1 = (ContentViewHolder) convertView.getTag();
			}

			holder1.listtext1.setText(noticeList.get(position)[0]);

			holder1.listtext2.setText(noticeList.get(position)[2]);
			// The teacher name is shown after a fixed label.
			holder1.listtext3.setText("指导老师："+noticeList.get(position)[4]);
			// A new loader is created for every bind, including for recycled rows.
			final DownImage downImage = new DownImage(noticeList.get(position)[1]);
			final ContentViewHolder holder = holder1;
			// A recycled row drops its old picture; a late picture is set only if the row still
			// shows this record.
			holder1.listimg1.setImageDrawable(null);
			holder1.listimg1.setTag(downImage.imageUrl);
			downImage.loadImage(new ImageCallBack() {
				public void getDrawable(Drawable drawable) {
					if (downImage.imageUrl.equals(holder.listimg1.getTag())) holder.listimg1.setImageDrawable(drawable);
				}
			});

			return convertView;
		}

	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		int action = event.getAction();
		// The flag stays true for every back-key event, so the default back handling never runs.
		// Only the first ACTION_DOWN with no repeat goes to HomeActivity and finishes this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (action == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					Intent intent = new Intent(
							HomeworkAfterclassActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

	public void back(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void set(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				SetActivity.class);
		startActivity(intent);
		finish();
	}

	public void record(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				HomeworkAfterclassRecordActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reopens this activity with no extras, which is the first mode, and finishes the current
	 * instance.
	 */
	public void homework(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				HomeworkAfterclassActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens this activity in the homeworklist-x mode. Unlike the other navigation methods, it does
	 * not call finish().
	 */
	public void past(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				HomeworkAfterclassActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens HomeworkPastActivity without extras, so no "zyidx" or "type" is passed, unlike a row
	 * tap in the second mode.
	 */
	public void excellent(View v) {
		Intent intent = new Intent(HomeworkAfterclassActivity.this,
				HomeworkPastActivity.class);
		startActivity(intent);
		finish();
	}

}
