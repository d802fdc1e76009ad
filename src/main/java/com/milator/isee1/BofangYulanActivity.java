/*
 * Plays a video whose address arrives in the "pic" intent extra, using a MediaPlayer drawn on a
 * SurfaceView, with a play/pause button, a seek bar, a loading animation, fullscreen switching,
 * sharing and back navigation to Appoin3. Nothing is prepared until the first button tap calls
 * play(), which resets the player, sets the source and prepares asynchronously. The flags
 * initialized, pause and pausebutton and the saved position are shared by the button handler, the
 * surface callbacks and the seek bar listener. A Timer thread ticks each second and posts to
 * handleProgress, so the seek bar is only changed on the main thread.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BofangYulanActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener {

	private String path;
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private OrientationEventListener mOrientationListener;
	private ImageView playbutton;

	/**
	 * True while the button shows the pause image (zynr_20a), meaning the user asked for playback;
	 * mediaplay() flips it on every tap.
	 */
	private boolean pausebutton = false;

	/**
	 * Set only when mediaplay() paused a playing player, so the next tap resumes with start()
	 * instead of calling play(0).
	 */
	private boolean pause = false;

	/**
	 * Set once play() has given the player its source and called prepareAsync; while false the
	 * timer skips progress updates and seek bar drags do nothing.
	 */
	private boolean initialized = false;

	private Timer mTimer;

	private RelativeLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;

	private String idx;
	private String duration;
	private String xingqi;
	private String idx1;
	private String idx2;
	private String banjiidx;

	

	/**
	 * Surface height saved on the first switch to fullscreen and put back by toDefaultScreen().
	 */
	private int mVideoBarDefaultHeight;

	/**
	 * Playback offset in ms saved by surfaceDestroyed; surfaceCreated replays from it and then
	 * sets it back to 0.
	 */
	private int position = 0;
	private TextView textView;
	private int width = 0;
	private int height = 0;

	private static Handler mHandler = null;
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	public boolean isfullscreen = false;
	/**
	 * Time of the latest jzt() tap, which MHandler compares against to decide whether the top bar
	 * may be hidden.
	 */
	public Timestamp nowx;


	/**
	 * Carries the start offset from play() into onPrepared, so playback can resume where the
	 * surface was lost.
	 */
	private final class PrepareListener implements
			MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		public void onPrepared(MediaPlayer mp) {



			mp.start();
			textView.setVisibility(View.GONE);

			// Completion puts the play image back and clears both flags; initialized stays true,
			// so the next tap goes through play(0)'s else branch, which starts the player and
			// seeks to 0.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton = false;
					pause = false;

				}
			});

			// The seek runs after start(); onSeekComplete then calls start() again and hides the
			// loading view.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}

	private final class SurfaceCallback implements
			SurfaceHolder.Callback {

		public void surfaceCreated(SurfaceHolder holder) {
			mediaPlayer.setDisplay(holder);
			// A player stopped in surfaceDestroyed must be prepared again, so initialized is
			// cleared to make play() reset and re-prepare it before seeking to the saved offset.
			if (position > 0) {
				initialized = false;
				play(position);
				position = 0;
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing video saves its offset; a paused one keeps position 0 and is not
			// resumed when the surface comes back.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}

		}
	}

	




	/**
	 * Runs on the Timer thread, so it only posts a message; it skips ticks while the user holds
	 * the seek bar so the thumb is not pulled back mid-drag.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {

			if (mediaPlayer == null)
				return;
			if (initialized && mediaPlayer.isPlaying()
					&& skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handleProgress = new Handler() {

		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();

			// Guards the division while the duration is still unknown. Example: max 100, position
			// 30000, duration 120000 gives 100 * 30000 / 120000 = 25.
			if (duration > 0) {
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// bufferingProgress is a percentage, which matches the primary progress scale when the
		// bar's max is 100, as the seek formula below also takes it to be.
		skbProgress.setSecondaryProgress(bufferingProgress);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page_t);
		Funcs.checkLogin(this);

		textView = (TextView) findViewById(R.id.textView);
		skbProgress = (SeekBar) findViewById(R.id.skbBofang);
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable) textView
				.getBackground();
		// Defers starting the frame animation until the main queue is idle after onCreate;
		// returning false removes the handler so it runs once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				drawable.start();
				return false;
			}
		});

		Bundle bundle = getIntent().getExtras();

		path = Func.nulltostring(bundle.getString("pic"));

		idx = Func.nulltostring(bundle.getString("idx"));
		xingqi = Func.nulltostring(bundle.getString("xingqi"));
		banjiidx = Func.nulltostring(bundle.getString("banjiidx"));
		idx1 = Func.nulltostring(bundle.getString("idx1"));
		idx2 = Func.nulltostring(bundle.getString("idx2"));

		mediaPlayer = new MediaPlayer();


		mediaPlayer.setScreenOnWhilePlaying(true);

		// Shows the loading animation while playback stalls to buffer and hides it when buffering
		// ends; returning false marks the info as not handled here.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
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

		// Every finished seek restarts playback, whether it came from the seek bar,
		// PrepareListener or play().
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			public void onSeekComplete(MediaPlayer mp) {

				mp.start();
				textView.setVisibility(View.GONE);
			}
		});
		playbutton = (ImageView) findViewById(R.id.playbutton);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);

		mTimer = new Timer();
		// First tick at once, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);

		sptop = (RelativeLayout) findViewById(R.id.sp1top);
		sptop1 = (LinearLayout) findViewById(R.id.sptop1);
		spframe = (FrameLayout) findViewById(R.id.spframe);

		// Reading metadata from a URL does network I/O, so it runs off the main thread; it writes
		// duration, width and height from that thread.
		new Thread() { public void run() { getVideoInfo(); } }.start();
		// Created on the main thread, so MHandler's messages are handled there.
		mHandler = new MHandler(this);
		startListener();

		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			float myprogress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "拖动停止");

				// Drags before preparation or while paused only move the thumb; the player is not
				// seeked.
				if (initialized && mediaPlayer.isPlaying()) {
					textView.setVisibility(View.VISIBLE);
					Log.v("isee1", "拖动停止"
							+ (int) (myprogress
									* mediaPlayer.getDuration() / 100)
							+ "myprogress:" + myprogress
							+ "mediaPlayer.getDuration():"
							+ mediaPlayer.getDuration());
					// Treats the progress as a percentage of the duration. Example: myprogress 40
					// and duration 200000 ms seek to 80000 ms.
					mediaPlayer.seekTo((int)(myprogress
							* mediaPlayer.getDuration() / 100));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "开始拖动");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				Log.v("isee1", "当前进度：" + (progress) + "%" + ",fromUser:"
						+ fromUser);

				// Timer-driven updates arrive with fromUser false and must not overwrite the drag
				// target.
				if (fromUser) {
					myprogress = progress;
				}

			}
		});

	}

	/**
	 * Three cases: playing with pause shown pauses; paused by this button resumes with start();
	 * otherwise play(0) prepares or restarts from the beginning.
	 */
	public void mediaplay(View v) {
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
	 * If setting the source fails, initialized stays false, so the next tap tries the whole
	 * preparation again.
	 */
	private void play(final int position) {
		if (!initialized) {

			try {
				mediaPlayer.reset();

				mediaPlayer.setDataSource(path);

				mediaPlayer.setDisplay(surfaceView.getHolder());

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			initialized = true;
			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);

		} else {
			// Already prepared: starts if needed, then seeks, and onSeekComplete keeps it playing.
			if (!mediaPlayer.isPlaying()) {

				mediaPlayer.start();
			}
			if (mediaPlayer.isPlaying()) {

				mediaPlayer.seekTo(position);
			}
		}
	}



	@Override
	protected void onDestroy() {
		// The timer is cancelled and mediaPlayer nulled so the timer task and handleProgress,
		// which check for null, stop touching the released player.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release();

		mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Sends the request with a browser User-Agent header; release() in finally frees the retriever
	 * on every path, which leaves mmr unusable afterwards.
	 */
	private void getVideoInfo() {
		try {

			if (path != null) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(
						"User-Agent",
						"Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				mmr.setDataSource(path, headers);
			}

			duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			width = Func.stringtoint(Func.nulltostring(
					mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			height = Func.stringtoint(Func.nulltostring(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {mmr.release();} catch (Exception releaseEx) {}
		}
	}

	/**
	 * Locks landscape and switches the layout at once; onConfigurationChanged may call
	 * toFullScreen again, which the isfullscreen check there keeps from overwriting the saved
	 * height.
	 */
	public void fullscreen(View v) {
		if (!isfullscreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			toFullScreen();

		}

	}

	private void toFullScreen() {

		if (!isfullscreen) mVideoBarDefaultHeight = surfaceView.getHeight();
		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);

		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		isfullscreen = true;
	}

	private void toDefaultScreen() {

		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight));
		isfullscreen = false;
	}

	/**
	 * Landscape enlarges the video; any other orientation restores the normal layout and saved
	 * height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toFullScreen();
		} else {
			toDefaultScreen();
		}

	}

	public void toastRet(String cs) {
		Toast.makeText(this, cs, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rotation from 230 to 310 degrees hands orientation back to the sensor, releasing the
	 * landscape lock set by fullscreen(); ORIENTATION_UNKNOWN (-1) falls outside the range and is
	 * ignored.
	 */
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				if (rotation >= 230 && rotation <= 310) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			}
		};

		mOrientationListener.enable();
	}

	/**
	 * Static with a WeakReference so pending delayed messages do not keep the activity alive.
	 */
	static class MHandler extends Handler {
		WeakReference<BofangYulanActivity> mActivity;

		MHandler(BofangYulanActivity activity) {
			mActivity = new WeakReference<BofangYulanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BofangYulanActivity theActivity = mActivity.get();
			switch (msg.what) {
			case Cons.Ycjzt:
				// Each tap moves nowx forward, so only the message from the latest tap finds 2000
				// ms gone. Example: taps at 0 and 1500 ms; the message at 2000 sees 500 ms and
				// does nothing, the one at 3500 hides the bar.
				Timestamp nowx = MyTime.now();
				if (nowx.getTime() - theActivity.nowx.getTime() >= 2000
						&& theActivity.isfullscreen) {
					theActivity.sptop1.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Outside fullscreen the tap does nothing; in fullscreen it shows the bar and schedules its
	 * hiding check 2000 ms later.
	 */
	public void jzt(View arg0) {
		if (isfullscreen) {
			nowx = MyTime.now();
			sptop1.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);
		}
	}

	public void fx(View arg0) {
		showShare();
	}

	/**
	 * The video path serves as the title link, text, URL and site link of the share.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);

		
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("视频");
		oks.setTitleUrl(path);
		oks.setText(path);
		oks.setUrl(path);
		oks.setComment("我喜欢的照片");
		oks.setSite("Isee灰姑娘");
		oks.setSiteUrl(path);
		oks.show(this);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every Back event is consumed, so the default finish never runs; only the first
		// ACTION_DOWN without repeats opens Appoin3 with the list extras, and idx is not passed
		// on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent(BofangYulanActivity.this, Appoin3.class);
				Bundle bundle = new Bundle();
				bundle.putString("xingqi", xingqi);
				bundle.putString("banjiidx", banjiidx);
				bundle.putString("idx1", idx1);
				bundle.putString("idx2", idx2);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
			return true;
		} else {

			return super.dispatchKeyEvent(event);
		}
	}

	public void back(View arg0) {
		Intent intent = new Intent(this, Appoin3.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", xingqi);
		bundle.putString("banjiidx", banjiidx);
		bundle.putString("idx1", idx1);
		bundle.putString("idx2", idx2);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	/**
	 * Finishing here triggers onDestroy, which stops the timer and releases the player.
	 */
	public void set(View arg0) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}

}
