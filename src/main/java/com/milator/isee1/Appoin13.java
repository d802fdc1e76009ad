/*
 * Lists the students of one class and collects the ones the user ticks before moving on to
 * Appoin3. onCreate reads banjiidx and the label from the extras, then starts a worker thread.
 * That thread downloads appoin13.jsp for that banjiidx, splits the reply into four-field records
 * and posts them as message 1000. MHandler appends the rows on the main thread, refreshes the
 * adapter and resizes the list. Each row's tick image adds or removes that row's usernamex field
 * in idx1. Once at least one student is ticked, toselkc passes idx1, banjiidx and the label to
 * Appoin3.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

public class Appoin13 extends Activity {

	private ListView tongzhi_listView;
	public List<String[]> noticeList = new ArrayList<String[]>();
	private String banjiidx;
	private String xingqi;
	private TongzhiAdapter tongzhiadapter;
	private Context mContext = this;
	/**
	 * Comma-terminated list of ticked usernamex values, empty when none are ticked. toselkc
	 * refuses to continue while it is empty.
	 */
	public String idx1 = "";

	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoin13);
		Funcs.checkLogin(this);
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		xingqi = bundle.getString("xingqi");
		// Both extras come from Appoin12's individual-students choice; banjiidx is the idx field
		// of the row tapped there.
		banjiidx = bundle.getString("banjiidx");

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
	 * Only finishes, returning to the screen below it, while back opens HomeActivity.
	 */
	public void notice_back(View v) {
		finish();
	}

	/**
	 * The same weak-reference handler as in Appoin12: a message for a collected screen is dropped,
	 * and message 1000 appends the parsed rows.
	 */
	static class MHandler extends Handler {

		WeakReference<Appoin13> mActivity;

		MHandler(Appoin13 activity) {
			mActivity = new WeakReference<Appoin13>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Appoin13 theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				theActivity.noticeList.addAll((List<String[]>) msg.obj);
				theActivity.tongzhiadapter.notifyDataSetChanged();
				// Height is 116 px per row; for example, 5 rows give 580 px.
				theActivity.updateListviewHeight(theActivity.noticeList.size(), 116);
				break;
			}
		}
	}

	public void updateNoticeList() {
		String html = "";
		try {
			getSharedPreferences("etown", 0);
			// banjiidx is appended to the query as received. If the fetch throws, html stays
			// empty, no rows are parsed and an empty list is still posted.
			html = Caiji.getHtml(Cons.domain + "appoin13.jsp?banjiidx=" + banjiidx);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		html = MyStr.getFromTo(html, "{begin}", "{end}");

		List<String[]> rows = new ArrayList<String[]>();
		String record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		while (!record.equals("")) {
			// Index 0 is namex and index 3 is usernamex. The row shows both, and idx1 collects
			// index 3.
			rows.add(new String[] { MyStr.getFromTo(record, "{namex-begin}", "{namex-end}"), MyStr.getFromTo(record, "{sj-begin}", "{sj-end}"), MyStr.getFromTo(record, "{idx-begin}", "{idx-end}"),
					MyStr.getFromTo(record, "{usernamex-begin}", "{usernamex-end}") });
			if (html.indexOf("{record-end}") != -1) {
				// Same cut as in Appoin12: drop up to the first {record-end}, or empty html so the
				// loop ends.
				html = html.substring(html.indexOf("{record-end}") + 10);
			} else {
				html = "";
			}
			record = MyStr.getFromTo(html, "{record-begin}", "{record-end}");
		}

		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = rows;
		mHandler.sendMessage(msg);
	}

	public class TongzhiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TongzhiAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			TongzhiViewHolder holder;
			if (convertView == null) {
				holder = new TongzhiViewHolder();

				convertView = mInflater.inflate(R.layout.appoin13_page___listviewitem, null);
				holder.noticetopic = (TextView) convertView.findViewById(R.id.noticetopicShouye);
				convertView.setTag(holder);
				// The holder keeps selimg1 and its tick state. That state starts unticked only
				// when the row view is first inflated.
				holder.selimg1 = (ImageView) convertView.findViewById(R.id.selimg1);
				holder.hasselimg1 = false;
			} else {
				holder = (TongzhiViewHolder) convertView.getTag();
			}

			// The row text is index 3 followed by index 0 in parentheses.
			holder.noticetopic.setText(noticeList.get(position)[3] + "(" + noticeList.get(position)[0] + ")");

			final TongzhiViewHolder holder1 = holder;
			final int position1 = position;

			// Toggle selection of this student and keep idx1 as a comma-terminated list
			holder.selimg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder1.hasselimg1) {
						holder1.selimg1.setImageResource(R.drawable.jcnr1_08);
						holder1.hasselimg1 = false;
						// idx1 holds each ticked name followed by a comma. For example, ticking
						// "a" then "b" gives "a,b,", and unticking "a" leaves "b,". The name is
						// matched as a whole entry, so unticking "b" keeps "ab,".
						idx1 = ("," + idx1).replace("," + noticeList.get(position1)[3] + ",", ",").substring(1);
					} else {
						holder1.selimg1.setImageResource(R.drawable.jcnr1_09);
						holder1.hasselimg1 = true;
						idx1 = idx1 + noticeList.get(position1)[3] + ",";
					}
				}
			});
			return convertView;
		}
	}

	public void updateListviewHeight(int rows, int hei) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tongzhi_listView.getLayoutParams(); // 取控件当前的布局参数

		linearParams.height = rows * hei; // 使用px

		tongzhi_listView.setLayoutParams(linearParams); // 使设置好的layout参数应用到控件
	}

	public final class TongzhiViewHolder {
		public ImageView noticepic;
		public TextView noticetopic;
		public TextView noticetime;
		public ImageView selimg1;
		public boolean hasselimg1;
	}

	/**
	 * The back key returns to HomeActivity and finishes this one.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		boolean ret = true;
		// Every back-key event is consumed; only the first down press leaves for HomeActivity.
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

	public void toselkc(View view) {
		// With nothing ticked, this only shows a toast and stays on this screen. Unticking every
		// student empties idx1 again, since ",a," is replaced by "," and the leading comma is then
		// dropped.
		if (idx1.equals("")) {
			Funca.toast(this, "请先选择学员");
		} else {
			Intent intent = new Intent(this, Appoin3.class);
			Bundle bundle = new Bundle();
			bundle.putString("banjiidx", banjiidx);
			bundle.putString("xingqi", xingqi);
			// Appoin3 gets the ticked list here, while the whole-class path in Appoin12 sends an
			// empty idx1.
			bundle.putString("idx1", idx1);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
		}
	}
}
