/*
 * Shows one homework item whose details are fetched from the server on a background thread, parsed
 * by marker pairs and handed back to the main thread through MHandler message 1000. That message
 * fills the title, reads the video's metadata on another thread and starts the music download. The
 * play button drives a single MediaPlayer that is prepared lazily from the fetched video URL on
 * first play. A one-second Timer pushes progress updates through handleProgress. Rotation switches
 * between an inline and a full-screen layout, and the surface callbacks restore the playback
 * position when the surface is recreated.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HomeworkAfterclassContentActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener {

	private MediaPlayer mediaPlayer; 
	private SurfaceView surfaceView; 
	private ImageView playbutton; 
	/**
	 * True while the button shows the pause icon, meaning the next tap pauses playback.
	 */
	private boolean pausebutton = false; 
	/**
	 * True only after the user paused, so the next tap resumes with start() instead of preparing
	 * again.
	 */
	private boolean pause = false; // 是否暂停 
	/**
	 * Set once a data source was accepted and prepareAsync started; later play() calls skip
	 * preparation.
	 */
	private boolean initialized = false; // 是否初始化完成 
	private boolean transferDownMusic = false; // 是否传递过音乐
	private Timer mTimer = new Timer();
	private SeekBar skbProgress; 
	private TextView textView; 
	
	private RelativeLayout sptop; 
	private LinearLayout sptop1;
	private ImageView spimg; 
	private FrameLayout spframe; 
	private LinearLayout tohidden3;
	
	private String path; 
	public TextView noticeTopic; 
	public String idx; 
	public String namex; 
	public String pic; 
	public String music; 
	public String video; 
	public String chang; 
	private String duration;

	/**
	 * Static and replaced on each onCreate; background threads post to it so UI changes run on the
	 * main thread.
	 */
	private static Handler mHandler = null; //转向用

	public Timestamp nowx;
	
	private int mVideoBarDefaultHeight; 
	private int mVideoBarDefaultWidth;
	private OrientationEventListener mOrientationListener;

	/**
	 * Runs on the Timer's own thread, so it only checks state and posts a message; the seek bar is
	 * updated by handleProgress on the main thread. Ticks are skipped while the user holds the bar
	 * so a drag isn't overwritten.
	 */
	TimerTask mTimerTask = new TimerTask() { 
		@Override 
		public void run() { 
			if(mediaPlayer != null && initialized && mediaPlayer.isPlaying()&& !skbProgress.isPressed()){ 
				handleProgress.sendEmptyMessage(0); 
			} 
		} 
	}; 
	
	/**
	 * Created during construction on the main thread, so its messages run there and can touch
	 * views.
	 */
	Handler handleProgress = new Handler() { 
		public void handleMessage(Message msg) { 
			if (mediaPlayer == null) return;
			int position = mediaPlayer.getCurrentPosition(); 
			int duration = mediaPlayer.getDuration(); 
			if (duration > 0) { 
				// Maps playback time onto the bar's scale, e.g. max 100, position 30000 ms,
				// duration 120000 ms gives 100*30000/120000 = 25.
				long pos = skbProgress.getMax() * position / duration; 
				skbProgress.setProgress((int) pos); 
				} 
		} 
	}; 
	
	private int position; 
	private int width;
	private int height; 

	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();

	
	public boolean isfullscreen = false;
	
	/**
	 * bufferingProgress is a percentage, shown as the bar's secondary progress.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) { 
			skbProgress.setSecondaryProgress(bufferingProgress); 
	} 
	
	/**
	 * Runs off the main thread because it does network I/O. A fetch error is only printed: parsing
	 * still runs and message 1000 is still sent. path is written here and read later by play() and
	 * getVideoInfo().
	 */
	private void fromHTML() {
		String noticeHtml = "";
		try {
			noticeHtml = Caiji.getHtml(Cons.domain + "noticehomework.jsp?idx_canshu=" + idx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		namex = MyStr.getFromTo(noticeHtml, "{namex-begin}", "{namex-end}");
		pic = MyStr.getFromTo(noticeHtml, "{pic-begin}", "{pic-end}");
		music = MyStr.getFromTo(noticeHtml, "{music-begin}", "{music-end}");
		video = MyStr.getFromTo(noticeHtml, "{video-begin}", "{video-end}");
		chang = MyStr.getFromTo(noticeHtml, "{chang-begin}", "{chang-end}");

		path = video;

		Message msg = Message.obtain();
		msg.what = 1000; 
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkafterclasscontent_page);
		
		Funcs.checkLogin(this);

		textView = (TextView) this.findViewById(R.id.myTextView); 
		//进度条和缓冲条 
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress); 

		textView.setBackgroundResource(R.drawable.frame); 
		final AnimationDrawable  drawable = (AnimationDrawable) textView.getBackground(); 

		getMainLooper() ;
		// Returning false removes the idle handler, so the buffering animation starts exactly
		// once, after the main queue first goes idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
            	drawable.start(); 
                return false;
            }
		});
		
		Bundle bundle = this.getIntent().getExtras();
		idx = bundle.getString("idx");
		String sj = bundle.getString("sj");
		
		TextView sj01 = (TextView)this.findViewById(R.id.sj01);
		sj01.setText(sj);
		
		TextView teacher01 = (TextView)this.findViewById(R.id.teacher01);
		teacher01.setText("");

		noticeTopic = (TextView)findViewById(R.id.noticeTopicHC);
		

		mHandler = new MHandler(this);
		

		new Thread(){
			@Override
			public void run() {
				fromHTML();
			}
		}.start();
		
		mediaPlayer = new MediaPlayer(); 


    	mediaPlayer.setScreenOnWhilePlaying(true);

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Per the inline comments, 701 shows the buffering indicator and 702 hides it;
				// other codes are ignored.
				switch (what) {
			case 701:
				textView.setVisibility(View.VISIBLE);//显示缓冲
				break;
			case 702:
				textView.setVisibility(View.GONE);//不显示
				break;
				}
				return false;

			}
		});

			mediaPlayer.setOnBufferingUpdateListener(this); 
			//缓冲
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){ 
			public void onSeekComplete(MediaPlayer mp) { 
			mp.start(); 
			textView.setVisibility(View.GONE);//不显示缓冲
			} 

		}); 
		
		playbutton = (ImageView) this.findViewById(R.id.playbuttonHAC); 
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceViewHAC); 
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
		surfaceView.getHolder().setKeepScreenOn(true); 
		surfaceView.getHolder().addCallback(new SurfaceCallback()); 
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		// First tick is immediate, then one per second until onDestroy cancels the timer.
		mTimer.schedule(mTimerTask, 0, 1000); 

		sptop = (RelativeLayout) this.findViewById(R.id.sp1top); 
		sptop1 = (LinearLayout) this.findViewById(R.id.qiehuan1);
		spimg = (ImageView)this.findViewById(R.id.sp1img); 
		spframe = (FrameLayout) this.findViewById(R.id.sp1frame);  
		tohidden3 = (LinearLayout)this.findViewById(R.id.tohidden3);

		// Runs before fromHTML has set path, so the data source is skipped at this point; it is
		// called again from message 1000 once path is known.
		getVideoInfo();

		startListener();
		
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			float myprogress = 0;

			// Seeks only while playing. The formula assumes a 0–100 bar, e.g. progress 40 of a
			// 200000 ms video gives seekTo(80000).
			public void onStopTrackingTouch(SeekBar seekBar) {
					if(initialized && mediaPlayer.isPlaying()){ 
				textView.setVisibility(View.VISIBLE); 
				mediaPlayer.seekTo((int) (myprogress * mediaPlayer.getDuration() / 100)); 
			} 
		} 
			
			
			public void onStartTrackingTouch(SeekBar seekBar) { 
		} 

			@Override 
			public void onProgressChanged(SeekBar seekBar, int progress, 
			boolean fromUser) { 
				if (fromUser) { 
					myprogress = progress;
				} 
			} 
		}); 
	} // 开始按钮 

	/**
	 * Three cases: playing, so pause; paused by the user, so resume; otherwise start from 0 and
	 * send the server a request carrying the user name and item idx. After a track completes, both
	 * flags are false, so the next tap takes the play(0) path.
	 */
	public void mediaplay1(View v)
	{

		if(pausebutton){ 
			if(mediaPlayer.isPlaying()){ 
				mediaPlayer.pause(); 
				pause = true; 
				playbutton.setImageResource(R.drawable.zynr_20); 
				pausebutton = false; 
			} 
		}else{
			playbutton.setImageResource(R.drawable.zynr_20a); 
			pausebutton = true;

			if(pause){ 
				pause = false; 
				mediaPlayer.start(); 
			}else{ 
				play(0);
				new Thread(){
					@Override
					public void run() {
						fromHTMLgkcs();
					}
				}.start();
			}
		} 
	} 
	
	private void fromHTMLgkcs() {
			try {
				Caiji.getHtml(Cons.domain + "gkcs.jsp?usernamex=" + Funcs.getUsr(this)[0] + "&banjizuoyeidx=" + idx);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * First call: reset, bind the URL and surface, then prepare asynchronously; PrepareListener
	 * starts playback and seeks to position. If the source can't be set, the button returns to its
	 * play state and initialized stays false, so a later tap tries again. Later calls only restart
	 * playback and seek.
	 */
	private void play(int position) { 
		if(!initialized){ 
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

		}else{ 
			if(!mediaPlayer.isPlaying()) 
			mediaPlayer.start(); //没有初始化就一堆错误
			if(mediaPlayer.isPlaying())
					mediaPlayer.seekTo(position); 

		} 
	} 
	private final class SurfaceCallback implements SurfaceHolder.Callback{ 
		public void surfaceChanged(SurfaceHolder holder, int format, int width, 
		int height) { 

		} 

		/**
		 * A saved position means surfaceDestroyed stopped the player, and a stopped player must be
		 * prepared again, so initialized is cleared to force the full path in play(). A position
		 * of exactly 0 can't be told apart from none saved.
		 */
		public void surfaceCreated(SurfaceHolder holder) { 
			if(position > 0){ 
				initialized = false;
				play(position);
				position = 0; 
			}else{
				mediaPlayer.setDisplay(holder);
			}
		} 

		public void surfaceDestroyed(SurfaceHolder holder) { 
			if (mediaPlayer.isPlaying()) {
				// The position is saved only if playing; a paused player is left as it is and is
				// given the new surface in surfaceCreated.
				position = mediaPlayer.getCurrentPosition(); 
				// Stopping is why surfaceCreated has to prepare again instead of simply resuming.
				mediaPlayer.stop(); 
			} 
		} 
	} 
	/**
	 * Holds the resume position for one preparation; 0 means start from the beginning without a
	 * seek.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener{ 
		private int position; 

		public PrepareListener(int position){ 
			this.position = position; 
		} 

		public void onPrepared(MediaPlayer mp) { 

			mp.start();
			textView.setVisibility(View.GONE); 
			// Clearing both flags sends the next tap to play(0), which restarts from the start
			// because initialized stays true.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){ //播放完后重置按钮状态
				@Override 
				public void onCompletion(MediaPlayer mp) { 
					playbutton.setImageResource(R.drawable.zynr_20); 
					pausebutton = false; 
					pause = false; 
				} 
			}); 
			if(position > 0) 
			mp.seekTo(position); 
		} 
	} 
  
	@Override 
	protected void onDestroy() {
		// Cancelled before the player is released and nulled, so no later tick can reach a
		// released player; handleProgress also returns when it sees null.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release(); 
		mediaPlayer = null; 
		super.onDestroy(); 
	} 
	
	//mp3下载用
	private void beginDownMusic() {
        DownMusic downMusic = new DownMusic(music);
        downMusic.loadMusic(new MusicCallBack() {
            @Override
            public void back() {
                // Read by record() to tell the recording screen whether the download finished.
                transferDownMusic = true;
            }
        });
	}

	/**
	 * Opens path with a fixed User-Agent header and reads duration and size; the size values go
	 * through Func.nulltostring and Func.stringtoint first. Any failure is printed, and the
	 * retriever is released in every case.
	 */
	private void getVideoInfo()
	{
		try {
			mmr = new MediaMetadataRetriever();
			if(path != null)
			{
		        HashMap<String, String> headers = new HashMap<>();
		        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
        		mmr.setDataSource(path, headers);
			}
			
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			width = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			height = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
			
			Log.v("isee1", "this.width = " + width + ";this.height=" + height);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
				try {mmr.release();} catch (Exception releaseEx) {}
		}
	}
	
	/**
	 * 布满全屏
	 * 
	 */
	public void fullscreen(View v)
	{
		// Locks landscape and applies the layout at once; onConfigurationChanged may call
		// toFullScreen again, which the isfullscreen guard there makes harmless to the saved
		// height.
		if(!isfullscreen)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			toFullScreen();
		}
	}
	
	private void toFullScreen()
	{
		// Saved only from the inline layout, so toDefaultScreen can restore the inline video height.
		if (!isfullscreen) mVideoBarDefaultHeight = surfaceView.getHeight();
		//隐藏其它元素
		sptop.setVisibility(View.GONE); 
		sptop1.setVisibility(View.GONE); 
		spimg.setVisibility(View.GONE); 
		tohidden3.setVisibility(View.GONE);
		skbProgress.setVisibility(View.GONE);
		//全屏
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(  
			    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		spframe.setLayoutParams(params1);  
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		surfaceView.setLayoutParams(params2);
		isfullscreen = true; 
	}
	
	/**
	 * Restores the inline height saved by toFullScreen; both the frame and the surface get that
	 * height.
	 */
	private void toDefaultScreen()
	{
		//显示其它元素
		sptop.setVisibility(View.VISIBLE); 
		sptop1.setVisibility(View.VISIBLE); 
		spimg.setVisibility(View.VISIBLE); 
		tohidden3.setVisibility(View.VISIBLE);
		skbProgress.setVisibility(View.VISIBLE);
		//默认
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(  
			    LinearLayout.LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight);  
		spframe.setLayoutParams(params1);  
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT, mVideoBarDefaultHeight);  
		surfaceView.setLayoutParams(params2);
		isfullscreen = false;
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig)  
	{  
		super.onConfigurationChanged(newConfig); 
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{  
			toFullScreen();
		}
		else 
		{
			toDefaultScreen();
		}
	} 
	
	/**
	 * At device angles from 230 to 310 degrees the request switches to full sensor, which releases
	 * the landscape lock set by fullscreen() so the screen can rotate back. An unknown orientation
	 * (reported as -1) is outside the range and is ignored.
	 */
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {

				if ((rotation >= 230) && (rotation <= 310)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}

			}
		};
		mOrientationListener.enable();
	}
	
	/**
	 * 视频全屏显示，触发进度条
	 */
	public void jzt(View v)
	{
		if(isfullscreen)
		{
			nowx = MyTime.now(); 
			skbProgress.setVisibility(View.VISIBLE);
			tohidden3.setVisibility(View.VISIBLE);
			
			//2秒后触发进度条隐藏
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);
		}
	}
	
	
	/**
	 * The download state travels as the string "true" or "false", not a boolean.
	 */
	public void record(View v) {
		Intent intent = new Intent(this, HomeworkAfterclassRecordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idx", idx);
		bundle.putString("music", music);
		bundle.putString("chang", chang);
		if (transferDownMusic) {
			bundle.putString("transferDownMusic", "true");
		} else {
			bundle.putString("transferDownMusic", "false");
		}
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	@SuppressLint("InlinedApi")
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back event. Only the first key-down opens the homework list and finishes
		// this screen, so repeats and key-ups do nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent(this,
						HomeworkAfterclassActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void back(View v) {
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);
		startActivity(intent);
		finish();

	}

	public void set(View v) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}


	public void homework(View v) {
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Unlike the other navigation methods, this passes type "1", clears activities above the
	 * target and leaves this screen open.
	 */
	public void past(View v) {
		Intent intent = new Intent(this, HomeworkAfterclassActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1); 
	}


	public void excellent(View v) {
		Intent intent = new Intent(this, HomeworkPastActivity.class);
		startActivity(intent);
		finish();
	}

	//Handler静态内部类,转向用
	static class MHandler extends Handler{
		/**
		 * A weak reference, so the static handler doesn't keep a destroyed activity alive.
		 */
		WeakReference<HomeworkAfterclassContentActivity> mActivity;
		MHandler(HomeworkAfterclassContentActivity activity) {
			mActivity = new WeakReference<HomeworkAfterclassContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeworkAfterclassContentActivity theActivity = mActivity.get();
			switch (msg.what) {
				case 1000:
					// Sent from fromHTML once the fetched fields are set; the metadata read gets
					// its own thread because opening a URL does network I/O.
					theActivity.noticeTopic.setText(theActivity.namex);
					new Thread() { public void run() { theActivity.getVideoInfo(); } }.start();
					theActivity.beginDownMusic();
					break;
				case Cons.Ycjzt:
					Timestamp nowx1 = MyTime.now();
					// Hides the controls only if 2000 ms have passed since the latest tap and the
					// screen is still in full-screen mode.
					if(nowx1.getTime() - theActivity.nowx.getTime() >= 2000 && theActivity.isfullscreen)
					{
						theActivity.skbProgress.setVisibility(View.GONE);
						theActivity.tohidden3.setVisibility(View.GONE);
					}
					break;
			}
		}
	}
	
}
