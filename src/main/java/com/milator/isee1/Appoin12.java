/*
 * Lists the entries the server returns for one label and lets the user send work to a whole class
 * or to chosen students. onCreate reads the label, then starts a worker thread that downloads
 * appoin12.jsp, cuts the reply into marker-delimited records of seven fields and posts them as
 * message 1000. MHandler takes that message on the main thread, appends the rows to noticeList,
 * refreshes TongzhiAdapter and resizes the list. Tapping a row opens a dialog whose two buttons
 * lead to Appoin3 or Appoin13, both carrying the row's idx field as banjiidx.
 */
package com.milator.isee1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Appoin12 extends Activity {

	private ListView tongzhi_listView;
	/**
	 * Rows of seven strings in the order namex, sj, idx, riqi, xingqi, shijian, jiaoshi. The
	 * adapter and click handler read them, and only MHandler adds to the list, on the main thread.
	 */
	public List<String[]> noticeList = new ArrayList<String[]>();
	private String xingqi;
	private TongzhiAdapter tongzhiadapter;
	private Context mContext = this;

	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoin12);
		Funcs.checkLogin(this);
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		// The launching intent must carry extras; Appoin11 puts the label under "xingqi". The
		// label is sent to the server and passed on to the next screen.
		xingqi = bundle.getString("xingqi");

		tongzhi_listView = (ListView) findViewById(R.id.tongzhi_listView_);
		tongzhi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("请问");
				builder.setMessage("作业发给全班还是个别学生");
				builder.setPositiveButton("全班", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, Appoin3.class);
						Bundle bundleCnt = new Bundle();
						// Index 2 is the record's idx field. The empty idx1 marks the whole-class
						// choice for Appoin3, while Appoin13 sends its ticked list there.
						bundleCnt.putString("banjiidx", noticeList.get(position)[2]);
						bundleCnt.putString("xingqi", xingqi);
						bundleCnt.putString("idx1", "");
						intent.putExtras(bundleCnt);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
					}
				});
				builder.setNegativeButton("个别学生", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Appoin12.this, Appoin13.class);
						Bundle bundleCnt = new Bundle();
						bundleCnt.putString("banjiidx", noticeList.get(position)[2]);
						bundleCnt.putString("xingqi", xingqi);
						intent.putExtras(bundleCnt);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
					}
				});

				Dialog tipDialog = builder.create();
				tipDialog.show();
			}
		});

		tongzhiadapter = new TongzhiAdapter(this);
		tongzhi_listView.setAdapter(tongzhiadapter);
		// Each instance has its own handler, so the worker posts back to the screen that started
		// it. It is created here on the main thread, so handleMessage runs there.
		mHandler = new MHandler(this);

		// mHandler is assigned above before the thread starts, so updateNoticeList can always post
		// its result. Each creation of the screen starts a new fetch.
		new Thread() {
			public void run() {
				updateNoticeList();
			};
		}.start();
	}

	/**
	 * Only finishes, returning to the screen below on the back stack, unlike back, which opens
	 * HomeActivity.
	 */
	public void notice_back(View v) {
		finish();
	}

	/**
	 * Holds the screen only through a weak reference, so a message still queued after the screen
	 * is gone does not keep it in memory. If the screen has been collected, the message is
	 * dropped.
	 */
	static class MHandler extends Handler {

		WeakReference<Appoin12> mActivity;

		MHandler(Appoin12 activity) {
			mActivity = new WeakReference<Appoin12>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Appoin12 theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.tongzhiadapter.notifyDataSetChanged();
				// Height is 116 px per row; for example, 3 rows give 348 px.
				theActivity.updateListviewHeight(theActivity.noticeList.size(), 116);
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread. Whatever it parses, it ends by sending exactly one message 1000,
	 * possibly with an empty list.
	 */
	public void updateNoticeList() {
		String html = "";
		try {
			SharedPreferences pref = getSharedPreferences("etown", 0);
			// usernamex comes from the "etown" preferences opened in mode 0 and is empty if never
			// stored. The label goes through Url.bm before it is put in the query.
			html = Caiji.getHtml(Cons.domain + "appoin12.jsp?usernamex=" + pref.getString("usernamex", "") + "&xingqi=" + Url.bm(xingqi));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If the fetch threw, html stays empty and no rows are parsed. Message 1000 is still sent for
		// the empty list.
		html = MyStr.getFromTo(html, "{begin}", "{end}");

		List<String[]> rows = new ArrayList<String[]>();
		String record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		while (!record.equals("")) {
			rows.add(new String[] { MyStr.getFromTo(record, "{namex-begin}", "{namex-end}"), MyStr.getFromTo(record, "{sj-begin}", "{sj-end}"), MyStr.getFromTo(record, "{idx-begin}", "{idx-end}"),
					MyStr.getFromTo(record, "{riqi-begin}", "{riqi-end}"), MyStr.getFromTo(record, "{xingqi-begin}", "{xingqi-end}"), MyStr.getFromTo(record, "{shijian-begin}", "{shijian-end}"),
					MyStr.getFromTo(record, "{jiaoshi-begin}", "{jiaoshi-end}") });
			// Cuts html at the first {record-end} so the next search finds the following record. With
			// no marker left, html becomes empty and the loop stops.
			if (html.indexOf("{record-end}") != -1) {
				html = html.substring(html.indexOf("{record-end}") + 10);
			} else {
				html = "";
			}
			record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		}

		// Message.obtain takes a message from the shared pool. sendMessage queues it to the main
		// thread, where MHandler appends the rows.
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	/**
	 * An inner class, so it reads the screen's noticeList directly. getCount follows that list, so
	 * every change to it must be followed by notifyDataSetChanged, as MHandler does.
	 */
	public class TongzhiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TongzhiAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return noticeList.size();
		}

		/**
		 * getItem and getItemId return constants; the click listener reads noticeList by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			TongzhiViewHolder holder;
			// Inflates a row only when no recycled view is offered, storing the holder as its tag
			// so reused rows skip findViewById.
			if (convertView == null) {
				holder = new TongzhiViewHolder();

				convertView = mInflater.inflate(R.layout.appoin12_page___listviewitem, null);
				holder.noticetopic = (TextView) convertView.findViewById(R.id.noticetopicShouye);
				convertView.setTag(holder);
			} else {
				holder = (TongzhiViewHolder) convertView.getTag();
			}

			holder.noticetopic.setText(noticeList.get(position)[0]);
			return convertView;
		}
	}

	public void updateListviewHeight(int rows, int hei) {
		// The cast requires the list's parent to be a LinearLayout, since only then are its layout
		// params of this type.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tongzhi_listView.getLayoutParams(); // 取控件当前的布局参数

		linearParams.height = rows * hei; // 使用px

		System.out.print((rows * hei) + "-----" + rows);
		tongzhi_listView.setLayoutParams(linearParams); // 使设置好的layout参数应用到控件
	}

	public final class TongzhiViewHolder {
		public ImageView noticepic;
		public TextView noticetopic;
		public TextView noticetime;
	}

	/**
	 * The back key returns to HomeActivity and finishes this one.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		// Every back-key event is consumed. Only the first press, a down event with no repeat,
		// leaves for HomeActivity, so key-up and auto-repeat do nothing.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				Intent intent = null;
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void back(View view) {
		Intent intent = null;
		intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void set(View view) {
		Intent intent = null;
		intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}
}
