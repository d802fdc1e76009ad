/*
 * Plays the video whose URL arrives in the "pic" extra on a SurfaceView, with a play/pause button,
 * a progress bar, a buffering indicator and window/full-screen switching. The MediaPlayer is only
 * prepared on the first play tap. A one-second Timer task posts to a main-thread Handler that
 * moves the progress bar. A background thread reads the video's duration and pixel size, which the
 * landscape layout later uses to keep the aspect ratio. When the surface is destroyed mid-play,
 * the position is saved, and playback is re-prepared from it when the surface returns.
 */
package com.milator.isee1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CopyOfJcspsxContentActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener{
	
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	
	private ImageButton playbutton;
	
	/**
	 * True while the button shows the pause icon, meaning the user has asked for playback.
	 */
	private boolean pausebutton = false;
	/**
	 * Set when playback was paused by the button, so the next tap resumes with start() instead of
	 * preparing again.
	 */
	private boolean pause = false;
	/**
	 * Set once a data source is attached; play() only resets and prepares while it is false, and
	 * surfaceCreated clears it to force a fresh prepare after a stop.
	 */
	private boolean initialized = false;
	
	private ProgressBar skbProgress;
	private TextView textView;
	private Timer mTimer = new Timer();
	
	private String path;
	private String idx;
	private String duration;
	
	private LinearLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;
	
	private int mVideoBarDefaultWidth;
	private int mVideoBarDefaultHeight;
	
	/**
	 * Written by getVideoInfo on its background thread; both stay 0 if extraction fails.
	 */
	private int width = 0;//视频在线的原始宽度
	private int height = 0;//视频在线的原始高度
	
	//视频文件的头部信息访问类
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	

	
	/**
	 * Runs on the Timer thread once a second and only posts a message, because the progress bar
	 * must be touched on the main thread; it skips updates while the user is pressing the bar.
	 */
	TimerTask mTimerTask = new TimerTask(){

		@Override
		public void run() {
			if(mediaPlayer != null && mediaPlayer.isPlaying() && !skbProgress.isPressed()){
				handleProgress.sendEmptyMessage(0);
			}
		}
		
	};
	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	Handler handleProgress = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(mediaPlayer == null) return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			
			if(duration > 0){
				// Scales milliseconds to the bar's range, e.g. max 100, position 30000, duration
				// 120000 gives 100*30000/120000 = 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int)pos);
			}
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcspsxcontent_page);
		
		Funcs.checkLogin(this);
		
		textView = (TextView)findViewById(R.id.textView);
		skbProgress = (ProgressBar)findViewById(R.id.skbBofang);
		
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
		// Defers starting the loading animation until the main queue goes idle; returning false
		// unregisters the handler so it runs once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

              @Override
              public boolean queueIdle() {

                  drawable.start();

                  return false;
              }
		});
		
		
		Bundle bundle = this.getIntent().getExtras();
        path = bundle.getString("pic");
        
        idx=bundle.getString("idx");
        
		
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setScreenOnWhilePlaying(true);
		
		
		
		// Shows the loading text while the player rebuffers and hides it afterwards; returning
		// false leaves the event unhandled.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){
			@Override
			public boolean onInfo(MediaPlayer arg0, int what, int arg2) {
				switch(what){
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:    //显示 正在缓冲
						textView.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:  //暂停缓冲
						textView.setVisibility(View.GONE);
						break;
					default:
						break;
				}
				 return false;
			}
			
		});
		
		mediaPlayer.setOnBufferingUpdateListener(this);
		
		
		this.playbutton = (ImageButton)this.findViewById(R.id.playbutton);
		
		
		this.surfaceView = (SurfaceView)this.findViewById(R.id.surfaceView);
		// Push-buffer type lets the media player post frames directly to this surface.
		this.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Fixes the surface buffer size; the on-screen size is set separately through layout
		// params.
		this.surfaceView.getHolder().setFixedSize(176, 144);
		this.surfaceView.getHolder().setKeepScreenOn(true);
		this.surfaceView.getHolder().addCallback(new SurfaceCallback());
		
		// First run immediately, then every 1000 ms.
		this.mTimer.schedule(mTimerTask, 0, 1000);
		
		sptop =(LinearLayout)findViewById(R.id.sptop);
		sptop1 =(LinearLayout)findViewById(R.id.sptop1);
		spframe = (FrameLayout)findViewById(R.id.spframe);
		
		// Metadata is read over the network, so it runs off the main thread.
		new Thread() { public void run() { getVideoInfo(); } }.start();
	}
	
	/**
	 * Reads duration and frame size with a custom User-Agent header, then releases the retriever
	 * in finally whether or not extraction succeeded, so it serves one call.
	 */
	private void getVideoInfo(){
		 try {
	            if(path!=null){
		                HashMap<String,String> headaers=new HashMap<String,String>();
		                String ua="Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1";
		                headaers.put("User-Agent",ua);
		                mmr.setDataSource(path,headaers);
	            }
	            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	            width =Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
	            height =Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
	        } catch(Exception ex){
	            ex.printStackTrace();
	        }finally {
	            try {mmr.release();} catch (Exception releaseEx) {}
	        }
	}
	
	/**
	 * Toggle for the play button. First tap calls play(0); a tap while playing pauses; the next
	 * tap resumes. A tap while the pause icon shows but nothing is playing yet, such as during
	 * preparation, changes nothing.
	 */
	public void mediaplay(View view){
		
		if(pausebutton){
			if(this.mediaPlayer.isPlaying()){
				this.mediaPlayer.pause();
				this.pause = true;
				this.playbutton.setImageResource(R.drawable.play);
				this.pausebutton = false;
			}
		}else{
			this.playbutton.setImageResource(R.drawable.pause);
			this.pausebutton = true;
			if(this.pause){
				this.pause = false;
				this.mediaPlayer.start();
			}else{
				this.play(0);
			}
		}
		
	}
	/**
	 * The first call resets the player, attaches source and display, and prepares asynchronously;
	 * if setup throws, the button returns to its play state. Later calls start a stopped player
	 * and seek to position.
	 */
	private void play(int position){
		if(!initialized){
			try {
				this.mediaPlayer.reset();
				this.mediaPlayer.setDataSource(this.path);
				this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
				this.playbutton.setImageResource(R.drawable.play);
				this.pausebutton = false;
				return;
			}
			this.initialized = true;
			this.mediaPlayer.prepareAsync();
			this.mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			// The loading text stays visible until onPrepared hides it.
			this.textView.setVisibility(View.VISIBLE);
		}else{
			if(!this.mediaPlayer.isPlaying()){
				this.mediaPlayer.start();
			}
			if(this.mediaPlayer.isPlaying()){
				this.mediaPlayer.seekTo(position);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The timer is cancelled first, and mediaPlayer is nulled so any progress message still
		// queued returns early.
		this.mTimer.cancel();
		this.mediaPlayer.release();
		this.mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Playback position saved by surfaceDestroyed and consumed by surfaceCreated; separate from
	 * PrepareListener's own field.
	 */
	private int position = 0;
	/**
	 * Starts playback once preparation completes. It then hides the loading text and installs a
	 * completion listener that resets both flags, so the next tap calls play(0), which with
	 * initialized already true simply starts and seeks to 0.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		
		private int position;
		
		public PrepareListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onPrepared(MediaPlayer player) {
			player.start();
			
			CopyOfJcspsxContentActivity.this.textView.setVisibility(View.GONE);
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer arg0) {
					CopyOfJcspsxContentActivity.this.playbutton.setImageResource(R.drawable.play);
					CopyOfJcspsxContentActivity.this.pausebutton = false;
					CopyOfJcspsxContentActivity.this.pause = false;
				}			
			});
			// A zero position needs no seek because playback already begins at the start.
			if(position > 0){
				player.seekTo(position);
			}
		}
		
	}
	
	/**
	 * Keeps playback across surface loss: destroy saves the position and stops the player, and
	 * create re-prepares from that position because a stopped player must be prepared again.
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if(position > 0){
				initialized = false;
				play(position);
				// Cleared so a later surface creation without a saved position only reattaches the
				// display.
				position = 0;
			}else{
				mediaPlayer.setDisplay(holder);
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mediaPlayer.isPlaying()){
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
		
	}
	
	/**
	 * Navigates to the past-homework screen and finishes this one.
	 */
	public void back(View v) {
		this.startActivity(new Intent(this,HomeworkPastActivity.class));
		
		this.finish();
	}
	
	public void set(View v){
		// Opens the settings screen and finishes this activity.
		this.startActivity(new Intent(this,SetActivity.class));
		this.finish();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		// bufferingProgress is a percentage, shown as the bar's secondary progress.
		this.skbProgress.setSecondaryProgress(bufferingProgress);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Every back-key event is consumed; only the first key-down navigates, so auto-repeat and
		// key-up do nothing.
		boolean result = true; 
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				this.startActivity(new Intent(this,HomeworkPastActivity.class));
				this.finish();
			}
	    } else {
	    	result = super.dispatchKeyEvent(event);
		}
		return result; 
	}
	
	/** Indicates whether the video is full screen. */
    private boolean isFullScreen = false;
    /**
     * 全屏/窗口 按钮事件。
     *
     * @param view 视图
     */
    @SuppressWarnings("deprecation")
	public void fullscreen(View view) {
        if ( ! isFullScreen) { // 目前是窗口模式，点击切换按钮后为全屏模式。
            toFullScreen();
        } else { // 目前是全屏模式，点击切换按钮后为窗口模式。
            toDefaultScreen();
        }
    }
    
    private void toFullScreen() {
        // Saves the window size only while windowed, so a second call, e.g. from
        // onConfigurationChanged, does not overwrite it with the full-screen size.
        if ( ! isFullScreen) { // 只在窗口模式下保存原始的宽高信息
            mVideoBarDefaultWidth = surfaceView.getWidth();
            mVideoBarDefaultHeight = surfaceView.getHeight();
        }
        sptop.setVisibility(View.GONE);
        sptop1.setVisibility(View.GONE);
        
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        spframe.setLayoutParams(lp);
        
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(lp2);
        isFullScreen = true;
    }

    private void toDefaultScreen() {
        sptop.setVisibility(View.VISIBLE);
        sptop1.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(
                mVideoBarDefaultWidth,
                mVideoBarDefaultHeight);
        // Restores the size saved by toFullScreen for both the frame and the surface.
        spframe.setLayoutParams(lp);
        
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                mVideoBarDefaultWidth,
                mVideoBarDefaultHeight);
        
        surfaceView.setLayoutParams(lp2);
        isFullScreen = false;
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       	super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// Hides the header bars first, then narrows the surface to keep the video's aspect
        	// ratio.
        	toFullScreen();
        	DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;
        	// Fits the video to screen height and centres it with equal side margins, e.g. a
        	// 480x360 video on a 1920x1080 screen gives ww = 1440 and mgl = 240.
        	int ww = (int)(1.0 * width/height*mSurfaceViewHeight);
        	int mgl = (mSurfaceViewWidth-ww)/2;
        	
        	FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ww,mSurfaceViewHeight);
        	lp2.setMargins(mgl, 0, mgl, 0);
            surfaceView.setLayoutParams(lp2);

        } else {
        	toDefaultScreen();
        }
    	
    }//横屏
    
	
	
}
