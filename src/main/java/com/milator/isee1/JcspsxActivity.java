/*
 * Shows a list of videos fetched from the server and opens a play page for the tapped one. title,
 * listJsp and contentPage choose the heading, the server list page and the play activity, so a
 * subclass can reuse the whole screen by changing them before onCreate reads them. A worker thread
 * loads and parses the rows, and MHandler appends them on the main thread and sizes the list. The
 * adapter draws each row from noticeList.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 教材视频列表（PxspActivity用同一页面列培训视频） **/
public class JcspsxActivity extends Activity {

	/** 列表地址与点开的播放页 **/
	protected String title = "教材视频";
	protected String listJsp = "jcspsxlist.jsp";
	protected Class contentPage = JcspsxContentActivity.class;

	private Handler mHandler = null;

	/**
	 * Keeps only a weak reference to the activity and drops the message if the activity is already
	 * gone.
	 */
	static class MHandler extends Handler {
		WeakReference<JcspsxActivity> mActivity;

		MHandler(JcspsxActivity activity) {
			mActivity = new WeakReference<JcspsxActivity>(activity);
		}

		public void handleMessage(Message mg) {
			JcspsxActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (mg.what) {
			case 1000:
				theActivity.noticeList.addAll((List<String[]>) mg.obj);
				theActivity.tongzhiadapter.notifyDataSetChanged();
				// Each row counts as 116 pixels.
				theActivity.updateListviewHeight(theActivity.noticeList.size(), 116);
				break;
			}
		}
	}

	private ListView tongzhi_listView;
	private TongzhiAdapter tongzhiadapter;
	/*** 视频名称,图片,时间,idx,视频地址 ***/
	public List<String[]> noticeList = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headline_page);
		Funcs.checkLogin(this);
		((TextView) findViewById(R.id.headlineTitle)).setText(title);

		tongzhi_listView = (ListView) findViewById(R.id.tongzhi_listView_);
		// The click passes column 4, the video address, under the key "pic", and column 3 under
		// "idx".
		tongzhi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JcspsxActivity.this, contentPage);
				Bundle extras = new Bundle();
				extras.putString("pic", noticeList.get(position)[4]);
				extras.putString("idx", noticeList.get(position)[3]);
				intent.putExtras(extras);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});
		tongzhiadapter = new TongzhiAdapter(this);
		tongzhi_listView.setAdapter(tongzhiadapter);

		mHandler = new MHandler(this);
		// The list is loaded once, on a separate thread, after mHandler exists.
		new Thread() {
			public void run() {
				updateNoticeList();
			}
		}.start();
	}

	/**
	 * A failed request leaves html empty, so no record is found and an empty list is posted.
	 */
	public void updateNoticeList() {
		String html = "";
		try {
			html = Caiji.getHtml(Cons.domain + listJsp + "?usernamex=" + Funcs.getUsr(this)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		html = MyStr.getFromTo(html, "{begin}", "{end}");
		String record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		while (!record.equals("")) {
			rows.add(new String[] { MyStr.getFromTo(record, "{namex-begin}", "{namex-end}"),
					MyStr.getFromTo(record, "{pic-begin}", "{pic-end}"), MyStr.getFromTo(record, "{sj-begin}", "{sj-end}"),
					MyStr.getFromTo(record, "{idx-begin}", "{idx-end}"), MyStr.getFromTo(record, "{video-begin}", "{video-end}") });
			// Cuts the text past this record's end marker; the loop stops at the first search that
			// finds no record, which includes a record with an empty body.
			html = html.substring(html.indexOf("{record-end}") + 10);
			record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		}
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	/**
	 * The ListView must sit in a LinearLayout, since its params are cast to that type; e.g. 5 rows
	 * of 116 give 580 pixels.
	 */
	public void updateListviewHeight(int num, int everyHeight) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tongzhi_listView.getLayoutParams();
		linearParams.height = num * everyHeight;
		tongzhi_listView.setLayoutParams(linearParams);
	}

	public class TongzhiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TongzhiAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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
		 * Recycled rows are refilled for this position with the name, time and picture (columns 0,
		 * 2 and 1).
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.headline_page___listviewitem, null);
			}
			((TextView) convertView.findViewById(R.id.noticetopicShouye)).setText(noticeList.get(position)[0]);
			((TextView) convertView.findViewById(R.id.noticetime)).setText(noticeList.get(position)[2]);
			Funca.setPic((ImageView) convertView.findViewById(R.id.noticepic), noticeList.get(position)[1]);
			return convertView;
		}
	}

	/**
	 * notice_back just closes this page, while back opens the teacher home page.
	 */
	public void notice_back(View view) {
		finish();
	}

	public void back(View view) {
		Funca.jump(this, HomeTActivity.class);
	}

	public void set(View view) {
		Funca.jump(this, SetActivity.class);
	}
}
