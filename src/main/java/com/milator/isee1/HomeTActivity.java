/*
 * Teacher home screen: users whose second stored account field is "student" are sent to
 * HomeActivity instead, and everyone else gets a warning when offline or on a non-Wi-Fi network. A
 * background thread fetches a per-user page and cuts tagged values out of it: six counts that
 * become badges on buttons, and four image URLs and four web links for a swiping banner. When
 * parsing ends, it posts Cons.Homet to the static MHandler, which runs jiaobiao and qht on the
 * main thread and then starts a handler that advances the banner every three seconds until the
 * activity is destroyed.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;

public class HomeTActivity extends ActionBarActivity {
	private UpdateManager mUpdateManager;
	private int toutiao = 0;
	private int jcsj = 0;
	private int jcspsx = 0;
	private int pxsp = 0;
	private int zuoyet = 0;
	private int yaogai = 0;
	private String qihuantu1 = "";
	private String qihuantu2 = "";
	private String qihuantu3 = "";
	private String qihuantu4 = "";
	private String qihuanweb1 = "";
	private String qihuanweb2 = "";
	private String qihuanweb3 = "";
	private String qihuanweb4 = "";
	private ViewGroup main;
	private ViewPager viewPager; // 滑动页面
	private ArrayList<View> pageViews; // 滑动的页面
	private boolean isrunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Funcs.getUsr(this)[1].equals("student")) {
			Funca.jump(HomeTActivity.this, HomeActivity.class);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_t);

		Funcs.checkLogin(this);

		// Connecting networks count as available here, because isNetworkConnected accepts
		// isConnectedOrConnecting.
		if (!isNetworkConnected() == true) {
			Funca.toast(this, "网络不可用");
		} else {
			// The non-Wi-Fi warning shows at most once an hour, using the time stored under
			// "wifitip". Example: stored 10:00, now 10:30 gives 1800 s, which is not over 3600, so
			// no toast; at 11:01 it gives 3660 s, so the toast shows and the time is rewritten.
			if (getNetworkType() != NETTYPE_WIFI) {
				SharedPreferences preferences1 = HomeTActivity.this
						.getSharedPreferences("etown", Context.MODE_PRIVATE);
				String wifitip = Func.nulltostring(preferences1.getString(
						"wifitip", ""));
				Timestamp nowx1 = MyTime.now();
				long myTime1 = (nowx1.getTime()) / 1000;
				Timestamp nowx2 = MyTime.now();
				// With no stored time, nowx2 stays at now, but the empty-string test below still
				// forces the first warning.
				if (!wifitip.equals("")) {
					nowx2 = MyTime.stringtodatetime(wifitip);
				}
				long myTime2 = (nowx2.getTime()) / 1000;
				if (wifitip.equals("") || myTime1 - myTime2 > 60 * 60) {
					Funca.toast(this, "警告：wifi未连接,土豪可忽略！");
					SharedPreferences.Editor editor = preferences1.edit();// 编辑
					editor.putString("wifitip", MyTime.nyrsfm(MyTime.now()));
					editor.commit();
				}
			}
		}

		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();

		mHandler = new MHandler(this);

		// Network work runs off the main thread; fromHTML touches views only through the two
		// handlers.
		Thread thread3 = new Thread() {
			public void run() {
				fromHTML();
			}
		};
		thread3.start();

		// 引导页
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guideh1_page, null));
		pageViews.add(inflater.inflate(R.layout.guideh2_page, null));
		pageViews.add(inflater.inflate(R.layout.guideh3_page, null));
		pageViews.add(inflater.inflate(R.layout.guideh4_page, null));
		// 绑定Adapter
		viewPager = (ViewPager) findViewById(R.id.guidePics);
		viewPager.setAdapter(new GuidePageAdapter());
		// Starts at 4 * 50 = 200, the middle of the 400 virtual positions, so the user can swipe
		// both ways from the start.
		viewPager.setCurrentItem(pageViews.size() * 50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isrunning = false;
	}

	/**
	 * Created when the activity is constructed, so messages run on the main thread even though
	 * fromHTML posts from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Advances one page while the index is below 400. From 200 that takes about 200 steps,
			// around ten minutes.
			if (viewPager.getCurrentItem() < 400) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				// Reschedules only while the activity is alive; onDestroy clears isrunning and the
				// chain stops at the next tick.
				if (isrunning) {
					handler.sendEmptyMessageDelayed(0, 3 * 1000);// 每3秒滑动一页
				}
			}
		}
	};

	private void fromHTML() {
		String url = "";
		String html = "";
		// If the fetch throws, html stays empty and every extraction below still runs on the empty
		// string.
		try {
			url = Cons.domain + "homet.jsp?usernamex=" + Funcs.getUsr(this)[0];
			html = Caiji.getHtml(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		toutiao = Func.stringtoint(MyStr.getFromTo(html, "{toutiao-begin}",
				"{toutiao-end}"));
		jcsj = Func.stringtoint(MyStr.getFromTo(html, "{jcsj-begin}",
				"{jcsj-end}"));
		jcspsx = Func.stringtoint(MyStr.getFromTo(html, "{jcspsx-begin}",
				"{jcspsx-end}"));
		pxsp = Func.stringtoint(MyStr.getFromTo(html, "{pxsp-begin}",
				"{pxsp-end}"));
		zuoyet = Func.stringtoint(MyStr.getFromTo(html, "{zuoyet-begin}",
				"{zuoyet-end}"));
		yaogai = Func.stringtoint(MyStr.getFromTo(html, "{yaogai-begin}",
				"{yaogai-end}"));
		qihuantu1 = MyStr.getFromTo(html, "{qihuantu1-begin}",
				"{qihuantu1-end}");
		qihuantu2 = MyStr.getFromTo(html, "{qihuantu2-begin}",
				"{qihuantu2-end}");
		qihuantu3 = MyStr.getFromTo(html, "{qihuantu3-begin}",
				"{qihuantu3-end}");
		qihuantu4 = MyStr.getFromTo(html, "{qihuantu4-begin}",
				"{qihuantu4-end}");
		qihuanweb1 = MyStr.getFromTo(html, "{qihuanweb1-begin}",
				"{qihuanweb1-end}");
		qihuanweb2 = MyStr.getFromTo(html, "{qihuanweb2-begin}",
				"{qihuanweb2-end}");
		qihuanweb3 = MyStr.getFromTo(html, "{qihuanweb3-begin}",
				"{qihuanweb3-end}");
		qihuanweb4 = MyStr.getFromTo(html, "{qihuanweb4-begin}",
				"{qihuanweb4-end}");
		// Cons.Homet must match the case in MHandler.handleMessage.
		Message msg = Message.obtain();
		// Sent only after every field is written, so jiaobiao and qht read the parsed values.
		msg.what = Cons.Homet;
		mHandler.sendMessage(msg);

		// Auto-scroll starts only after the fetch attempt, whether it succeeded or failed.
		handler.sendEmptyMessageDelayed(0, 3 * 1000);// 每3秒滑动一页
	}

	/**
	 * Static, and reassigned in each onCreate; MHandler holds the activity weakly, so this field
	 * does not keep a destroyed screen alive.
	 */
	static private Handler mHandler = null;

	static class MHandler extends Handler {
		WeakReference<HomeTActivity> mActivity;

		MHandler(HomeTActivity activity) {
			mActivity = new WeakReference<HomeTActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeTActivity theActivity = mActivity.get();
			// the activity may already be gone
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case Cons.Homet:
				theActivity.jiaobiao();
				theActivity.qht();
				break;
			}
		}
	}

	/**
	 * Page i gets image i: pageViews order matches qihuantu1..4. The four View objects are reused
	 * at every virtual position, so setting each image once covers all 400.
	 */
	public void qht() {
		ImageView qht1iv = (ImageView) pageViews.get(0).findViewById(R.id.qht);
		DownImage downImage1 = new DownImage(qihuantu1);
		downImage1.loadImage(new ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				qht1iv.setImageDrawable(drawable);
			}
		});

		ImageView qht2iv = (ImageView) pageViews.get(1).findViewById(R.id.qht);
		DownImage downImage2 = new DownImage(qihuantu2);
		downImage2.loadImage(new ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				qht2iv.setImageDrawable(drawable);
			}
		});

		ImageView qht3iv = (ImageView) pageViews.get(2).findViewById(R.id.qht);
		DownImage downImage3 = new DownImage(qihuantu3);
		downImage3.loadImage(new ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				qht3iv.setImageDrawable(drawable);
			}
		});

		ImageView qht4iv = (ImageView) pageViews.get(3).findViewById(R.id.qht);
		DownImage downImage4 = new DownImage(qihuantu4);
		downImage4.loadImage(new ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				qht4iv.setImageDrawable(drawable);
			}
		});
	}

	/**
	 * Badges only positive counts; zero or negative adds nothing. The count names do not match the
	 * button ids: pxsp goes on homemy and zuoyet on homeexcellent. A new BadgeView is created on
	 * each call.
	 */
	public void jiaobiao() {
		if (toutiao > 0) {
			Button button = (Button) findViewById(R.id.hometoutiao);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(toutiao));
			badge.show();
		}
		if (jcsj > 0) {
			Button button = (Button) findViewById(R.id.jcsjjiaobiao);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(jcsj));
			badge.show();
		}
		if (jcspsx > 0) {
			Button button = (Button) findViewById(R.id.jcspsxjiaobiao);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(jcspsx));
			badge.show();
		}
		if (pxsp > 0) {
			Button button = (Button) findViewById(R.id.homemy);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(pxsp));
			badge.show();
		}
		if (zuoyet > 0) {
			Button button = (Button) findViewById(R.id.homeexcellent);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(zuoyet));
			badge.show();
		}
		if (yaogai > 0) {
			Button button = (Button) findViewById(R.id.yaogaijiaobiao);
			BadgeView badge = new BadgeView(this, button);
			badge.setText(Integer.toString(yaogai));
			badge.show();
		}
	}

	// 头条点击
	public void headline(View view) {
		jump(HeadlineActivity.class);
	}

	// 培训视频点击
	public void my(View view) {
		jump(PxspActivity.class);
	}

	/**
	 * The View parameter fits the signature Android needs for click handlers named in a layout;
	 * my1 and excellent open the same screen.
	 */
	public void my1(View view) {
		jump(HomeworkTAfterclassActivity.class);
	}

	public void excellent1(View view) {
		jump(HomeworkPastActivity.class);
	}

	public void excellent(View view) {
		jump(HomeworkTAfterclassActivity.class);
	}

	public void homework(View view) {
		jump(GAppoin12.class);
	}

	public void wonderful(View view) {
		jump(WonderfulMomentActivity.class);
	}

	// 软件设置点击
	public void set(View view) {
		jump(SetActivity.class);
	}

	// 测试
	public void test(View view) {
		jump(Appoin11.class);
	}

	public void jcspsx(View view) {
		jump(JcspsxActivity.class);
	}

	// 测试
	public void test1(View view) {
		// Plays a fixed video address passed under "pic", with request code 1 and
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent intent = new Intent();
		intent.setClass(HomeTActivity.this, BofangActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("pic",
				"http://203.0.113.10:80/isee/admin/fileadmin/upfile/1432786279336.mp4");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void jump(Class newpage) {
		Funca.jump(HomeTActivity.this, newpage);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back ends the whole process on its first key-down, not on repeats. Every back event
		// returns true, so the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				System.exit(0);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Endless banner: 4 real pages are shown as 400 positions.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// 4 * 100 = 400 positions.
			return pageViews.size() * 100;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Needed because each real page is re-added at other positions; it must be detached
			// first.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1
					% (pageViews.size())));
			return pageViews.get(arg1 % (pageViews.size()));
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, and restoreState is empty to match.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	public void qhw1(View view) {
		// Links stay empty until fromHTML fills them, so taps before then do nothing.
		if (!qihuanweb1.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(qihuanweb1));
			startActivity(intent);
		}
	}

	public void qhw2(View view) {
		if (!qihuanweb2.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(qihuanweb2));
			startActivity(intent);
		}
	}

	public void qhw3(View view) {
		if (!qihuanweb3.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(qihuanweb3));
			startActivity(intent);
		}
	}

	public void qhw4(View view) {
		if (!qihuanweb4.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(qihuanweb4));
			startActivity(intent);
		}
	}

	/**
	 * Values returned by getNetworkType; 0 means no active network or a type other than mobile or
	 * Wi-Fi.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		// A mobile network with null extraInfo also leaves 0.
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				// Case-insensitive: "CMNET" gives 3, and any other non-null name gives 2.
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
}
