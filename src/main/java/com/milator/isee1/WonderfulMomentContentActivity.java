/*
 * Lists the photos of one album. onCreate reads the album's idx and namex and starts a worker that
 * fetches and parses the album page into rows. MHandler then adds those rows on the main thread,
 * refreshes the adapter and stretches the list to fit. The adapter pairs photos into rows, and
 * showPhoto fills each cell and wires its tap.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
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
 * Photos of the album passed in "idx", two per row; a photo opens WonderfulMomentContent2Activity.
 */
public class WonderfulMomentContentActivity extends ActionBarActivity {
	private ListView mylistView;
	private MyListAdapter mylistadapter;
	private Handler mHandler = null;
	public String namex;
	public String idx;

	/** 照片名称,图片,idx,点赞数,查看数 */
	public List<String[]> noticeList = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wonderfulmomentcontent1_page);

		Funcs.checkLogin(this);

		// idx goes to the server as parentx and is passed on as idx1 when a photo opens.
		Bundle bundle = getIntent().getExtras();
		idx = bundle.getString("idx");
		namex = bundle.getString("namex");

		TextView wonderfultopic = (TextView) findViewById(R.id.wonderfultopic);
		wonderfultopic.setText(namex);
		mylistView = (ListView) this.findViewById(R.id.homeworkafterclass_listView);
		mylistadapter = new MyListAdapter(this);
		mylistView.setAdapter(mylistadapter);

		// Created before the worker starts, because updateNoticeList sends its result through it.
		mHandler = new MHandler(this);
		new Thread() {
			@Override
			public void run() {
				updateNoticeList();
			}
		}.start();
	}

	/**
	 * Holds the activity weakly, so a queued result neither keeps a finished screen alive nor
	 * touches it once it has been collected.
	 */
	static class MHandler extends Handler {
		WeakReference<WonderfulMomentContentActivity> mActivity;

		MHandler(WonderfulMomentContentActivity activity) {
			mActivity = new WeakReference<WonderfulMomentContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WonderfulMomentContentActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// noticeList is only changed here, on the main thread; the worker hands over its
				// own list in msg.obj.
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.mylistadapter.notifyDataSetChanged();
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) theActivity.mylistView.getLayoutParams();
				// Sets the list's own height to 450 for each row the adapter reports, so all rows
				// take space at once.
				linearParams.height = Func.getHang(theActivity.noticeList.size(), 2) * 450;
				theActivity.mylistView.setLayoutParams(linearParams);
				break;
			}
		}
	}

	public void updateNoticeList() {
		String noticeHtml = "";
		try {
			// A failed fetch is only printed; parsing then runs on the empty text.
			noticeHtml = Caiji.getHtml(Cons.domain + "woderfulmomentlist2.jsp?parentx=" + idx + "&usernamex=" + Funcs.getUsr(this)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		noticeHtml = MyStr.getFromTo(noticeHtml, "{begin}", "{end}");
		String record = MyStr.getFromTo(noticeHtml, "{record-begin}", "{record-end}");
		List<String[]> rows = new ArrayList<String[]>();
		// Each pass reads one record's five fields in the order noticeList documents; the loop
		// ends when getFromTo gives "" for the next record.
		while (!record.equals("")) {
			rows.add(new String[] { MyStr.getFromTo(record, "{namex-begin}", "{namex-end}"),
					MyStr.getFromTo(record, "{pic-begin}", "{pic-end}"), MyStr.getFromTo(record, "{idx-begin}", "{idx-end}"),
					MyStr.getFromTo(record, "{ding-begin}", "{ding-end}"), MyStr.getFromTo(record, "{kan-begin}", "{kan-end}") });
			// Drops the text up to the first {record-end}, so the next getFromTo finds the
			// following record.
			noticeHtml = noticeHtml.substring(noticeHtml.indexOf("{record-end}") + 10);
			record = MyStr.getFromTo(noticeHtml, "{record-begin}", "{record-end}");
		}
		// Sent even when no record was found, so the handler then adds nothing.
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Func.getHang(noticeList.size(), 2);
		}

		@Override
		public Object getItem(int arg0) {
			// Rows have no item objects; cells read noticeList by index instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			if (convertview == null) {
				convertview = mInflater.inflate(R.layout.wonderfulmomentcontent1_page___listviewitem, null);
			}
			// Row p shows photo 2p on the left and photo 2p+1 on the right.
			showPhoto((ImageView) convertview.findViewById(R.id.listimg1), (TextView) convertview.findViewById(R.id.selimg1), position * 2);
			showPhoto((ImageView) convertview.findViewById(R.id.listimg2), (TextView) convertview.findViewById(R.id.selimg2), position * 2 + 1);
			return convertview;
		}
	}

	private void showPhoto(ImageView img, TextView text, final int n) {
		// For an odd count, the last row's right cell has no photo: with 3 photos, row 1 asks for
		// n = 3, and both views are hidden.
		if (n >= noticeList.size()) {
			img.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			return;
		}
		img.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		Funca.setPic(img, noticeList.get(n)[1]);
		text.setText(noticeList.get(n)[0]);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WonderfulMomentContentActivity.this, WonderfulMomentContent2Activity.class);
				Bundle bundle = new Bundle();
				// The photo screen gets the photo's idx, the album's idx as idx1, and the album
				// name.
				bundle.putString("idx", noticeList.get(n)[2]);
				bundle.putString("idx1", idx);
				bundle.putString("namex", namex);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});
	}

	public void notice_back(View view) {
		finish();
	}

	public void back(View view) {
		Funca.jump(this, WonderfulMomentActivity.class);
	}

	public void set(View view) {
		Funca.jump(this, SetActivity.class);
	}
}
