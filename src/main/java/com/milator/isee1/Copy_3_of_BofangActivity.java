/*
 * Plays a video whose path arrives in the launching intent's "pic" extra on a SurfaceView, with a
 * play/pause button, a loading animation, a progress bar and a full-screen toggle. The first play
 * press prepares the player asynchronously, and PrepareListener starts it and optionally seeks.
 * After that, presses only pause or resume. A one-second Timer posts to handleProgress, which runs
 * on the main thread and copies the playback position into the bar. The saved position field lets
 * SurfaceCallback restart playback where it left off when the surface is created again.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Copy_3_of_BofangActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener {

	private MediaPlayer mediaPlayer;
	private ImageButton playbutton;
	private boolean pausebutton = false;
	private boolean pause = false;
	private boolean initialized = false;
	private ProgressBar skbProgress;
	private SurfaceView surfaceView;
	private String path;
	private TextView textView;
	private Timer mTimer = new Timer();
    private LinearLayout sptop,sptop1;
    private FrameLayout spframe;
    private int mVideoBarDefaultWidth;
    private int mVideoBarDefaultHeight;
	private int position;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// bufferingProgress is the buffered share of the media as a percent, so it fills the bar's
		// secondary track.
		skbProgress.setSecondaryProgress(bufferingProgress);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page);
		
		textView=(TextView) findViewById(R.id.textView);
	    skbProgress=(ProgressBar) findViewById(R.id.skbBofang);
	    textView.setBackgroundResource(R.drawable.frame);
	    // The animation is started from an idle handler, so it runs once the main queue has
	    // drained after setup; returning false removes the handler, so it fires only once.
	    final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
	    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
            drawable.start();
            return false;
        }
	});
	    //取出bundle中的data
	    Bundle bundle = getIntent().getExtras();
		// This path is read later by play() as the player's data source.
		path = bundle.getString("pic");
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// The loading animation is shown during buffering stalls and hidden when they end;
			// returning false marks the info event as not handled.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				textView.setVisibility(View.VISIBLE);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				textView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return false;
		}
		});
		mediaPlayer.setOnBufferingUpdateListener(this);
		playbutton = (ImageButton) this.findViewById(R.id.playbutton);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface buffer is pinned to 176x144 whatever the view's on-screen size.
		surfaceView.getHolder().setFixedSize(176, 144);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		
		// The task first runs at once and then every 1000 ms on the Timer's own thread.
		mTimer.schedule(mTimerTask, 0, 1000);
		
		sptop=(LinearLayout) findViewById(R.id.sptop);
		sptop1=(LinearLayout) findViewById(R.id.sptop1);
		spframe=(FrameLayout) findViewById(R.id.spframe);
		
	}

	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			// The timer thread must not touch views, so it only posts a message; updates are
			// skipped while the user is pressing the bar.
			if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			// Stored in the field so surfaceCreated can resume from this point.
			position = mediaPlayer.getCurrentPosition();
			Log.v("isee1", "------position:"+position+"--------");
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// The position is scaled to the bar's range, e.g. max 100, position 30000 ms,
				// duration 120000 ms gives 100*30000/120000 = 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};

	public void mediaplay(View v) {
		// pausebutton is true while the button shows the pause icon; pause marks a mid-play pause,
		// so the next press resumes with start() instead of restarting.
		if (pausebutton) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pause = true;
				playbutton.setImageResource(R.drawable.play);
				pausebutton = false;
			}
		} else {
			playbutton.setImageResource(R.drawable.pause);
			pausebutton = true;
			if (pause) {
				pause = false;
				mediaPlayer.start();
			} else {
				play(0);
			}
		}
	}
	private void play(int position) {
		// The first call resets the player, binds the source and surface, then prepares it
		// asynchronously. If setup throws, initialized stays false, so the next call tries again.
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
			// 监听视频是否已经准备完成
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);
		} else {
			// Once prepared, the player is started if idle and then seeks to the requested
			// position.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			if (mediaPlayer.isPlaying()) {
				// 设置播放位置
				mediaPlayer.seekTo(position);
			}
		}
	}
	/**
	 * Carries the seek target into the asynchronous prepare callback.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			textView.setVisibility(View.GONE);
			// On completion both flags are cleared, so the next press calls play(0), which
			// restarts from the beginning on the already-prepared player.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.play);
					pausebutton = false;
					pause = false;
				}
			});

			// A target of 0 needs no seek because playback already starts at the beginning.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A recreated surface with a saved position forces a full re-setup at that position,
			// then clears it so a later surface event does not repeat the resume.
			if (position > 0) {
				initialized = false;
				play(position);
				position = 0;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first. Nulling the player makes any late timer or handler run
		// return early.
		mTimer.cancel();
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	public void back(View arg0) {
		Intent intent = new Intent(this, HomeworkPastActivity.class);
		startActivity(intent);
		finish();
	}
	public void set(View arg0){
		   Intent intent = new Intent(this,SetActivity.class);
		   startActivity(intent);
		   finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both back-key down and up are consumed, but only the first, non-repeated down navigates
		// away.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent(this,
						HomeworkPastActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	private boolean isFullScreen = false;
	public void fullscreen(View v){
		if(!isFullScreen) {
			toFullScreen();
		} else {
			toDefaultScreen();
		}
	}
	private void toFullScreen() {
		// The normal size is recorded before the layout changes, so toDefaultScreen can restore
		// it.
		mVideoBarDefaultWidth = surfaceView
				.getWidth();
		mVideoBarDefaultHeight = surfaceView
				.getHeight();

		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);
		
		// The header bars are hidden, and both the frame and the surface are stretched to fill
		// their parents.
		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		isFullScreen = true;

		
	}
	private void toDefaultScreen() {
		
		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		
		// Uses the size saved by toFullScreen; isFullScreen makes sure that ran before this.
		spframe.setLayoutParams(new LinearLayout.LayoutParams(
				mVideoBarDefaultWidth, mVideoBarDefaultHeight));
		

		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
				mVideoBarDefaultWidth, mVideoBarDefaultHeight));
		

		isFullScreen = false;
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
