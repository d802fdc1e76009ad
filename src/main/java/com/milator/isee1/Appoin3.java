/*
 * Lists the lessons the server returns for the logged-in user and lets the teacher tick some of
 * them before sending them as homework. onCreate reads the extras, attaches the adapter and starts
 * a worker thread. On that thread updateNoticeList fetches and parses the rows and hands them to
 * MHandler, which appends them on the main thread. The adapter's ticks and fazuoye share idx2, a
 * comma-terminated id list, and fazuoye's worker reports a successful save back through the same
 * handler.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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

/**
 * Lessons to assign as homework to one class (banjiidx) on a weekday (xingqi), to the whole class
 * (idx1 "") or to the students in idx1. The ticked lessons are kept in idx2, e.g. "3,5,", also
 * across the preview in BofangYulanActivity.
 */
public class Appoin3 extends Activity {

	private ListView tongzhi_listView;
	/** 0 namex, 1 pic, 2 sj, 3 idx, 4 video */
	public List<String[]> noticeList = new ArrayList<String[]>();
	private String banjiidx;
	private String xingqi;
	private String idx1;
	/**
	 * Comma-terminated list of ticked lesson ids (column 3); empty means nothing is ticked, and
	 * fazuoye then refuses to send.
	 */
	public String idx2 = "";
	private TongzhiAdapter tongzhiadapter;

	/**
	 * Created in onCreate before the worker thread starts, so updateNoticeList always finds it
	 * set.
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoin3);
		Funcs.checkLogin(this);
		Bundle bundle = getIntent().getExtras();
		banjiidx = bundle.getString("banjiidx");
		xingqi = bundle.getString("xingqi");
		idx1 = Func.nulltostring(bundle.getString("idx1"));
		idx2 = Func.nulltostring(bundle.getString("idx2"));

		tongzhi_listView = (ListView) findViewById(R.id.tongzhi_listView_);
		tongzhiadapter = new TongzhiAdapter(this);
		tongzhi_listView.setAdapter(tongzhiadapter);
		mHandler = new MHandler(this);

		new Thread() {
			public void run() {
				updateNoticeList();
			};
		}.start();
	}

	/**
	 * Holds the activity through a WeakReference so a queued message does not keep a finished
	 * activity reachable; if the activity is gone, the message is dropped.
	 */
	static class MHandler extends Handler {

		WeakReference<Appoin3> mActivity;

		MHandler(Appoin3 activity) {
			mActivity = new WeakReference<Appoin3>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Appoin3 theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.tongzhiadapter.notifyDataSetChanged();
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) theActivity.tongzhi_listView.getLayoutParams();
				// Sizes the list to fit every row at 116 pixels each, e.g. 4 rows give 464, so all
				// rows show at full height.
				linearParams.height = theActivity.noticeList.size() * 116;
				theActivity.tongzhi_listView.setLayoutParams(linearParams);
				break;
			// The save succeeded: show a notice and go to the teacher home page.
			case Cons.Fazuoye_Ruku:
				Funca.toast(theActivity, "作业布置成功");
				Funca.jump(theActivity, HomeTActivity.class);
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread started in onCreate; a failed request leaves html empty, which
	 * parses to no rows, so an empty list is still posted.
	 */
	public void updateNoticeList() {
		String html = "";
		try {
			html = Caiji.getHtml(Cons.domain + "appoin3.jsp?usernamex=" + Funcs.getUsr(this)[0]);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Only the text between {begin} and {end} is parsed; each record block becomes one row of
		// the five fields, in the order documented on noticeList.
		html = MyStr.getFromTo(html, "{begin}", "{end}");
		List<String[]> rows = new ArrayList<String[]>();
		String record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		while (!record.equals("")) {
			rows.add(new String[] { MyStr.getFromTo(record, "{namex-begin}", "{namex-end}"), MyStr.getFromTo(record, "{pic-begin}", "{pic-end}"),
					MyStr.getFromTo(record, "{sj-begin}", "{sj-end}"), MyStr.getFromTo(record, "{idx-begin}", "{idx-end}"),
					MyStr.getFromTo(record, "{video-begin}", "{video-end}") });
			// Drops the text up to this record's end marker so the next getFromTo finds the
			// following record; the loop ends when no further record is found, or at a record
			// whose body is empty.
			html = html.substring(html.indexOf("{record-end}") + 10);
			record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		}
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	/**
	 * Wraps both sides in commas so only whole ids match: with idx2 "3,5," the search text is
	 * ",3,5,", which holds ",5," but not ",35,".
	 */
	private boolean ticked(int position) {
		return ("," + idx2).indexOf("," + noticeList.get(position)[3] + ",") != -1;
	}

	public class TongzhiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TongzhiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return noticeList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so the tick image and both listeners are set again on each call for
		 * the current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.appoin13_page___listviewitem, null);
			}
			TextView noticetopic = (TextView) convertView.findViewById(R.id.noticetopicShouye);
			final ImageView selimg1 = (ImageView) convertView.findViewById(R.id.selimg1);
			noticetopic.setText(noticeList.get(position)[0]);
			selimg1.setImageResource(ticked(position) ? R.drawable.jcnr1_09 : R.drawable.jcnr1_08);

			// The tick toggles this lesson in idx2
			selimg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ticked(position)) {
						// Removes the id the same way it is matched: removing 3 from "3,5," gives
						// ",3,5,", then ",5,", then "5," after the leading comma is dropped.
						idx2 = ("," + idx2).replace("," + noticeList.get(position)[3] + ",", ",").substring(1);
						selimg1.setImageResource(R.drawable.jcnr1_08);
					} else {
						// Appends with a trailing comma, e.g. "5," plus id 7 gives "5,7,".
						idx2 = idx2 + noticeList.get(position)[3] + ",";
						selimg1.setImageResource(R.drawable.jcnr1_09);
					}
				}
			});
			// The name opens the lesson video for a preview
			noticetopic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Appoin3.this, BofangYulanActivity.class);
					Bundle bundle = new Bundle();
					// The key "pic" carries column 4, the video, and the key "idx" carries the
					// lesson id; the other four extras hand this page's state to the preview.
					bundle.putString("pic", noticeList.get(position)[4]);
					bundle.putString("idx", noticeList.get(position)[3]);
					bundle.putString("xingqi", xingqi);
					bundle.putString("banjiidx", banjiidx);
					bundle.putString("idx1", idx1);
					bundle.putString("idx2", idx2);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}

	/**
	 * Refuses to send when no lesson is ticked; otherwise the request runs on a new thread, and
	 * only an answer containing "success" posts Fazuoye_Ruku to MHandler, while any other answer
	 * or a failed request leaves the page as it is.
	 */
	public void fazuoye(View view) {
		if (idx2.equals("")) {
			Funca.toast(this, "请先选择课程");
		} else {
			new Thread() {
				public void run() {
					String html = "";
					try {
						// xingqi passes through Url.bm; banjiidx, idx1 and idx2 are appended to
						// the query as they are.
						html = Caiji.getHtml(Cons.domain + "fazuoye.jsp?usernamex=" + Funcs.getUsr(Appoin3.this)[0] + "&banjiidx=" + banjiidx
								+ "&xingqi=" + Url.bm(xingqi) + "&idx1=" + idx1 + "&idx2=" + idx2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (html.indexOf("success") != -1) {
						Message msg = Message.obtain();
						msg.what = Cons.Fazuoye_Ruku;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	public void back(View view) {
		Funca.jump(this, HomeTActivity.class);
	}

	public void set(View view) {
		Funca.jump(this, SetActivity.class);
	}
}
