/*
 * Shows one homework item with an online video, and takes the user to related screens. onCreate
 * fetches a page for the idx extra on a worker thread. It cuts the title and media fields out of
 * that page, then posts message 1000 to the static handler, which shows the title and reads the
 * video size on another thread. Playback moves through play, PrepareListener and SurfaceCallback,
 * which share initialized, pause, pausebutton and position, while a one-second timer feeds the
 * progress bar through handleProgress. Turning the device to landscape switches to a full-screen
 * layout whose controls hide again two seconds after a tap.
 */
package com.milator.isee1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue.IdleHandler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CopyOfHomeworkAfterclassContentActivity extends Activity implements
		OnBufferingUpdateListener {
	private ImageView playbutton;
	/**
	 * pausebutton is true while playback is wanted and picks the play button icon; pause is true
	 * only after a user pause, so the next tap resumes with start() instead of play(0).
	 */
	private boolean pausebutton = false;
	private boolean pause = false;
	/**
	 * initialized becomes true once the data source is set, before preparing finishes; the timer
	 * task checks it before polling the player.
	 */
	private boolean initialized = false;
	/**
	 * The timer thread runs mTimerTask every 1000 ms from onCreate until onDestroy cancels it.
	 */
	private Timer mTimer = new Timer();
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private ProgressBar skbProgress;
	private TextView textView;
	public TextView noticeTopic;
	private String path;

	private ImageView  tohidden1;
	private LinearLayout tohidden3;
	private RelativeLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;
	private OrientationEventListener mOrientationListener;
	private int mVideoBarDefaultHeight;
	private int mVideoBarDefaultWidth;
	public String idx;
	public String namex;
	public String pic;
	public String music;
	public String video;
	public String chang;
	private String duration;

	/**
	 * nowx is the time of the last tap in full screen, compared by the Ycjzt case.
	 */
	public Timestamp nowx;

	/**
	 * mHandler is static and replaced in each onCreate; fromHTML posts 1000 to it and jzt posts
	 * Ycjzt.
	 */
	private static Handler mHandler = null;

	/**
	 * Holds the activity through a WeakReference, so delayed messages do not keep it reachable.
	 */
	static class MHandler extends Handler {

		WeakReference<CopyOfHomeworkAfterclassContentActivity> mActivity;

		MHandler(CopyOfHomeworkAfterclassContentActivity activity) {
			mActivity = new WeakReference<CopyOfHomeworkAfterclassContentActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CopyOfHomeworkAfterclassContentActivity theActivity = mActivity
					.get();

			// Message 1000 comes only after fromHTML has set namex and path; reading the metadata
			// uses the network, so it runs on a new thread.
			switch (msg.what) {
			
			case 1000:
				theActivity.noticeTopic.setText(theActivity.namex);
				
				new Thread() { public void run() { theActivity.getVideoInfo(); } }.start();
				break;

			case Cons.Ycjzt:
				// hide the controls again if they were not touched for two seconds
				Timestamp nowx1 = MyTime.now();
				// Example: a tap at time t posts Ycjzt due at t+2000, where the gap is 2000 and
				// the controls hide; a second tap at t+1500 moves nowx, so the first message sees
				// 500 and does nothing, and the second one hides them at t+3500.
				if ((nowx1.getTime() - theActivity.nowx.getTime()) >= 2000
						&& theActivity.isfullScreen) {
					theActivity.tohidden1
						.setVisibility(View.GONE);
					theActivity.skbProgress
							.setVisibility(View.GONE);
					theActivity.tohidden3
					.setVisibility(View.GONE);
					
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs on the timer thread, so it only sends message 0 for the main thread to update views; it
	 * skips while the bar is pressed.
	 */
	TimerTask mTimerTask = new TimerTask() {
		public void run() {
			if (mediaPlayer == null)
				return;
			if (initialized && mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created during field setup on the main thread, so its messages run on the main looper.
	 */
	Handler handleProgress = new Handler() {

		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Example: max 100, position 30000 ms, duration 120000 ms gives 100*30000/120000 =
				// 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// The player reports buffering as a percentage from 0 to 100, stored as is as the
		// secondary progress.
		skbProgress.setSecondaryProgress(bufferingProgress);

	}

	/**
	 * Set by surfaceDestroyed and used by surfaceCreated; play and PrepareListener take their own
	 * position parameters, which hide this field.
	 */
	private int position = 0;
	/**
	 * width and height are filled by getVideoInfo and only logged.
	 */
	private int width = 0;
	private int height = 0;

	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();

	/**
	 * Set by toFullScreen and toDefaultScreen; jzt and the Ycjzt case act only while it is true.
	 */
	public boolean isfullScreen = false;

	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {

				// The listener reports degrees from 0 to 359; 230 to 310 is the band around 270.
				// After a match the requested orientation stays full sensor, and the system may
				// follow the device.
				if (rotation >= 230 && rotation <= 310) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			}
		};
		mOrientationListener.enable();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homeworkafterclasscontent_page);
		Funcs.checkLogin(CopyOfHomeworkAfterclassContentActivity.this);

		textView = (TextView) findViewById(R.id.myTextView); 
		skbProgress = (ProgressBar) this.findViewById(R.id.skbProgress);
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable) textView
				.getBackground();

		// Starts the loading animation once the main queue first goes idle, after the view is
		// attached; returning false removes the idle handler, so it runs once.
		Looper.myQueue().addIdleHandler(new IdleHandler() {
			@Override
			public boolean queueIdle() {
				drawable.start();
				return false;
			}
		});

		// idx is read here, before the fromHTML thread that uses it starts.
		Bundle bundle = this.getIntent().getExtras();
		idx = bundle.getString("idx");
		String sj = bundle.getString("sj");
		String teacher = bundle.getString("teacher");

		TextView sj0 = (TextView) findViewById(R.id.sj01);
		sj0.setText(sj);
		TextView teacher0 = (TextView) findViewById(R.id.teacher01);
		teacher0.setText("指导老师：" + teacher);

		noticeTopic = (TextView) findViewById(R.id.noticeTopicHC); 

		mHandler = new MHandler(CopyOfHomeworkAfterclassContentActivity.this);

		new Thread() {
			public void run() {
				fromHTML();
			}
		}.start();

		// path stays unset until fromHTML runs, and play reads it on the first tap.
		mediaPlayer = new MediaPlayer(); 
		mediaPlayer.setScreenOnWhilePlaying(true);

		// Shows the loading animation in textView while the player buffers; returning false leaves
		// the event unhandled.
		mediaPlayer.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					textView.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					textView.setVisibility(View.GONE);
					break;
				}

				return false;
			}

		});
		mediaPlayer.setOnBufferingUpdateListener(this);

		playbutton = (ImageView) this.findViewById(R.id.playbuttonHAC);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewHAC);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());

		// First run at once, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);

		sptop = (RelativeLayout)this.findViewById(R.id.sp1top);
		sptop1 = (LinearLayout)this.findViewById(R.id.qiehuan1);
		spframe = (FrameLayout)this.findViewById(R.id.sp1frame);
		
		tohidden3 = (LinearLayout) this.findViewById(R.id.tohidden3);
		tohidden1 = (ImageView) this.findViewById(R.id.tohidden1);
		
		startListener();
		
	}

	/**
	 * Example: in the first state (pausebutton and pause false) a tap calls play(0); a tap while
	 * playing pauses and sets pause; the next tap calls start(). After completion both flags are
	 * false again, so a tap calls play(0) with the player already initialized.
	 */
	public void mediaplay1(View v) { 

		if (pausebutton) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pause = true;

				playbutton.setImageResource(R.drawable.zynr_20);
				pausebutton = false;
			}
		} else {
			playbutton.setImageResource(R.drawable.zynr_20a);
			pausebutton = true;
			if (pause) {
				pause = false;
				mediaPlayer.start();
			} else {
				play(0);
			}
		}

	}

	/**
	 * On the first call this resets the player, sets source and display, then prepares
	 * asynchronously, and PrepareListener starts it; if setting the source fails, the icon is
	 * restored and initialized stays false, so the next tap tries again.
	 */
	private void play(final int position) {
		if (!initialized) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
				playbutton.setImageResource(R.drawable.zynr_20);
				pausebutton = false;
				return;
			}
			initialized = true;
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);
		} else {
			// Once initialized, play starts the player if it is stopped and then seeks to the
			// requested position; surfaceCreated clears initialized first, so a player stopped by
			// surfaceDestroyed is reset and prepared again.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(position);
			}
		}
	}

	/**
	 * Carries the start position into onPrepared, which starts playback and seeks only when the
	 * position is above 0.
	 */
	private final class PrepareListener implements OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			textView.setVisibility(View.GONE);

			// Resets both flags, so the next play tap goes through play(0).
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton = false;
					pause = false;

				}
			});

			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}

	private final class SurfaceCallback implements Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Example: a surface destroyed at 45000 ms gets initialized cleared and play(45000),
			// and PrepareListener seeks to 45000; position goes back to 0 so a later surface does
			// not replay it.
			if (position > 0) {
				initialized = false;
				play(position);
				position = 0;
			} else {
				mediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The position is kept only when playing. A paused video that loses its surface keeps
			// position 0 and only gets the new surface in surfaceCreated.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before release, and mediaPlayer is set to null so the timer task
		// and handleProgress return early.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread; if the fetch fails, noticeHtml keeps its initial value and the
	 * fields are still cut from it.
	 */
	private void fromHTML() {
		String noticeHtml = "";

		try {
			noticeHtml = Caiji.getHtml(Cons.domain + "noticehomework.jsp"
					+ "?idx_canshu=" + idx);
		} catch (Exception e) {
			e.printStackTrace();
		}


		namex = MyStr.getFromTo(noticeHtml, "{namex-begin}", "{namex-end}");
		pic = MyStr.getFromTo(noticeHtml, "{pic-begin}", "{pic-end}");
		music = MyStr.getFromTo(noticeHtml, "{music-begin}", "{music-end}");
		video = MyStr.getFromTo(noticeHtml, "{video-begin}", "{video-end}");
		chang = MyStr.getFromTo(noticeHtml, "{chang-begin}", "{chang-end}");
		// The video field is the playback source for play and getVideoInfo.
		path = video;
		
		Message msg = Message.obtain();
		msg.what = 1000;
		mHandler.sendMessage(msg);

	}

	/**
	 * Runs on a worker thread started by message 1000. mmr is released in finally, so this
	 * retriever serves one read.
	 */
	private void getVideoInfo() {
		try {
			if (path != null) {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(
						"User-Agent",
						"Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
						
				mmr.setDataSource(path, headers);
			}

			duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// Metadata values go through Func.nulltostring and then Func.stringtoint, so a missing
			// entry does not reach stringtoint as null.
			width = Func
					.stringtoint(Func.nulltostring(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));

			height = Func
					.stringtoint(Func.nulltostring(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));		
			
			Log.v("isee1","this.width = "+this.width+";this.height="+this.height);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Errors from release are ignored, so only the extraction errors are printed.
			try {mmr.release();} catch (Exception releaseEx) {}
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


		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first ACTION_DOWN of a back press goes to the list screen; returning true
			// for every back event keeps the default back handling from also running.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
						HomeworkAfterclassActivity.class);
				startActivity(intent);
				CopyOfHomeworkAfterclassContentActivity.this.finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * back, set, homework and excellent each open another screen and finish this one.
	 */
	public void back(View view) {
		Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
				HomeworkAfterclassActivity.class);
		startActivity(intent);
		finish();
	}

	public void set(View view) {
		Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
				SetActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes idx, music and chang to the record screen with CLEAR_TOP and request code 1, and this
	 * activity stays open.
	 */
	public void record(View view) {
		 
		Intent intent = new Intent(
				CopyOfHomeworkAfterclassContentActivity.this,
				HomeworkAfterclassRecordActivity.class);

		Bundle bundle = new Bundle();

		bundle.putString("idx", idx);
		bundle.putString("music", music);
		bundle.putString("chang", chang);

		intent.putExtras(bundle);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);

	}

	public void fullscreen(View v) {

		// Forces landscape and switches the layout at once, only when not yet in full screen.
		if (!isfullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			toFullScreen();
		}
		
	}

	/**
	 * The height is captured before the layout is stretched, so toDefaultScreen can restore it;
	 * only from the default layout, so a second call keeps it.
	 */
	private void toFullScreen() {

		if (!isfullScreen) mVideoBarDefaultHeight = surfaceView.getHeight();
		
	
		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);
		tohidden1.setVisibility(View.GONE);
		tohidden3.setVisibility(View.GONE);
		skbProgress.setVisibility(View.GONE);

		// Both the frame and the surface fill the parent.
		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		isfullScreen = true;
	}

	private void toDefaultScreen() {
		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		tohidden1.setVisibility(View.VISIBLE);
		tohidden3.setVisibility(View.VISIBLE);
		skbProgress.setVisibility(View.VISIBLE);
		// Restores the frame and surface to the height captured by toFullScreen.
		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight));

		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight));

		isfullScreen = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape selects the full-screen layout and any other orientation the default one.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toFullScreen();
		} else {
			toDefaultScreen();
		}
	}

	public void jzt(View view) {
		
		// In full screen a tap shows the controls, records nowx and asks for Ycjzt 2000 ms later;
		// in the default layout it does nothing.
		if (isfullScreen) {
			nowx = MyTime.now();

			tohidden1.setVisibility(View.VISIBLE);
			skbProgress.setVisibility(View.VISIBLE);
			tohidden3.setVisibility(View.VISIBLE);

			
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);
		}

	}



	public void homework(View view) {
		Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
				HomeworkAfterclassActivity.class);
		startActivity(intent);
		finish();

	}

	public void past(View view) {

		Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
				HomeworkAfterclassActivity.class);

		Bundle bundle = new Bundle();

		// Opens the same list screen as back, with type "1", CLEAR_TOP and request code 1, without
		// finishing this activity.
		bundle.putString("type", "1");

		intent.putExtras(bundle);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void excellent(View view) {
		Intent intent = new Intent(CopyOfHomeworkAfterclassContentActivity.this,
				HomeworkPastActivity.class);
		startActivity(intent);
		finish();

	}
}
