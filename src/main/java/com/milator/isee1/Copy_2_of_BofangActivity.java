/*
 * Plays a video from a path passed in the starting intent on a SurfaceView, with a play/pause
 * button, a progress bar and a loading animation. Clicking the button calls play(), which prepares
 * the MediaPlayer asynchronously the first time and leaves start and seek to PrepareListener;
 * later clicks pause or resume the same player. A Timer checks once a second and posts to
 * handleProgress on the main thread, which records the current position and moves the bar.
 * SurfaceCallback uses that position to restart playback when the surface is recreated, and
 * fullscreen() swaps the layout between a saved size and match-parent.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Copy_2_of_BofangActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener {
	
	//播放按钮
	private ImageButton playbutton;
	//保存播放状态 false:播放 true:暂停
	private boolean pausebutton=false;
	/**
	 * Set only when the button paused the player, so the next click resumes the prepared player
	 * instead of calling play(0).
	 */
	private boolean pause=false;

	//播放控件
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	//视频路径
	private String path;
	//是否已经设置好播放资源
	private boolean initialized = false;
	// 进度条
	private ProgressBar skbProgress;
	//加载动画
	private TextView textView;
	
	/**
	 * Its task runs on the timer's own thread, so it only posts to handleProgress and never
	 * touches views itself.
	 */
	private Timer mTimer = new Timer();
	//加载动画的父layout
	private LinearLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page);
		
		//加载动画
		textView= (TextView) findViewById(R.id.textView);
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable=(AnimationDrawable)textView.getBackground();
		// The animation starts once the main queue first goes idle, after the view is laid out;
		// returning false removes the handler, so it runs once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {				
				drawable.start();
				return false;
			}
		});
		
		// 进度条处理
		skbProgress = (ProgressBar)findViewById(R.id.skbBofang);
				
		//接受homeworkexcellentactivity传过来的视频路径
		path=this.getIntent().getExtras().getString("pic");
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		// Buffering start and end toggle the loading view; returning false leaves the event
		// unhandled for any other listener.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				switch (what)
				{
					case MediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始时显示加载动画
						textView.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						textView.setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});
		//视频缓冲监听，缓冲百分比跟着视频进度变
		mediaPlayer.setOnBufferingUpdateListener(this);
		//播放按钮
		playbutton=(ImageButton) findViewById(R.id.playbutton);
		//播放视频控件
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		//设置视频控件：类型
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//设置视频控件：分辨率
		surfaceView.getHolder().setFixedSize(176, 144);
		//设置视频控件：保持屏幕常亮
		surfaceView.getHolder().setKeepScreenOn(true);
		//设置视频控件：surface状态监听
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		
		//进度条更新,每一秒获得一次当前视频位置
		mTimer.schedule(mTimerTask, 0, 1000); 
		
		sptop=(LinearLayout) findViewById(R.id.sptop);
		sptop1=(LinearLayout) findViewById(R.id.sptop1);
		spframe=(FrameLayout) findViewById(R.id.spframe);
		// Metadata is read on a separate thread because setDataSource on a remote path can block.
		new Thread() { public void run() { getVideoInfo(); } }.start();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}
	
	/**
	 * The percentage is set directly, so it lines up with the primary progress only on a bar whose
	 * max is 100.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// 设置缓冲进度
		skbProgress.setSecondaryProgress(bufferingProgress);
	}
	
	// 进度条刷新计时器
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			// No update is posted while paused or while the user presses the bar, so position
			// keeps its last value in those cases.
			if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}			
		}
	};
	
	/**
	 * Created while the activity is built, so it binds to the main looper and may change views.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			//当前视频位置重新赋值
			position= mediaPlayer.getCurrentPosition();
			Log.v("isee1", "position"+position);
			//视频毫秒总长度
			int duration = mediaPlayer.getDuration();
			//设置进度条长度和视频总毫秒长度相同
			if (duration > 0) {
				// 当前进度 = 进度条最大值*当前视频毫秒位置/视频总毫秒位置
				long pos = skbProgress.getMax() * position/ duration;
				// With max 100, position 30000 ms and duration 120000 ms, 100*30000/120000 gives
				// 25; the product is computed in int before widening to long.
				skbProgress.setProgress((int) pos);
			}
		};
	};
	
	//surfaceView.getHolder()的状态回调
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}
		//从上次位置恢复播放视频
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A recreated surface must be rebound to the player, so initialized is cleared to make
			// play() reset, set the display again and seek to the saved position; with position 0
			// nothing restarts.
			if (position > 0) {
				initialized = false;
				play(position);
			}
			
			Toast.makeText(Copy_2_of_BofangActivity.this, "surfaceCreated"+position, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {			
			
		}
		
	}
	private int width=0 ;
	private int height=0 ;
	/**
	 * Released in getVideoInfo's finally block, so it serves one read only.
	 */
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	private String duration;
	//读取视频时长和宽高
	private void getVideoInfo(){
		try {
			// With a null path no data source is set, and the extract calls fail into the catch
			// block.
			if(path != null){
				HashMap<String,String> headers=new HashMap<String, String>();
				headers.put("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				mmr.setDataSource(path,headers);
			}
			duration=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			width=Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			height=Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// A failing release is ignored so cleanup cannot throw out of the worker thread.
			try {mmr.release();} catch (Exception releaseEx) {}
		}
	}
	
	public void mediaplay(View v){
		
		if(pausebutton==true){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				pause=true;
				playbutton.setImageResource(R.drawable.play);
				pausebutton=false;
			}
		}else{
			playbutton.setImageResource(R.drawable.pause);
			pausebutton=true;
			if(pause){//暂停状态--->播放
				pause=false;
				mediaPlayer.start();
				// Resumes from the last position polled by the timer, at most about one second
				// behind the real pause point.
				mediaPlayer.seekTo(position);
			}else{//初始播放
				play(0);
			}
		}
	}
	
	private int position=0;
	//让MediaPlayer开始播放
	private void play(final int position) {
		// The first call, and any call after surfaceCreated clears initialized, resets the player
		// and prepares it; a prepare failure returns early and leaves initialized false so the
		// next click tries again.
		if (!initialized) {
			try {
				mediaPlayer.reset();
				//获取视频地址路径
				mediaPlayer.setDataSource(path);
				//将视频绑定给surfaceView
				mediaPlayer.setDisplay(surfaceView.getHolder());
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			initialized = true;//当点击播放按钮，开始加载资源
			// Preparation finishes later on a callback; until then the loading view is shown and
			// PrepareListener holds the seek target.
			mediaPlayer.prepareAsync();//异步缓冲流，进入prepare
			//开始播放视频，完毕后监听
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));	
			textView.setVisibility(View.VISIBLE);
		} else {//资源已加载时直接播放
			// Resumes a paused player, or restarts one that finished, at the given position.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				//开始播放时生效，当position为0时/不为0时
				mediaPlayer.seekTo(position);
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(position);
			}
			
		}
		
	}
	
	/**
	 * Stores the seek target at creation, so a later change to the field does not affect this
	 * prepare.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;
		public PrepareListener(int position) {
			this.position = position;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 启动播放
			mp.start();
			textView.setVisibility(View.GONE);
			// On completion both flags are cleared, so the next click runs play(0); with
			// initialized still true that starts again from 0 without preparing.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.play);
					pausebutton=false;
					pause=false;
				}
			});
			//从指定位置继续播放视频
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}


	@Override
	protected void onDestroy() {
		// The timer is cancelled before release, and the field is then nulled so any pending
		// handler message returns early.
		mTimer.cancel();
		//释放播放器
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}
	//返回
	public void back(View arg0) {
		Intent intent = new Intent(this,HomeworkPastActivity.class);
		startActivity(intent);
		finish();
	}
	//跳到设置界面
	public void set(View arg0) {
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 boolean ret=true;
		 if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
	            // The back key is consumed on both down and up; only the first down, not repeats,
	            // opens HomeworkPastActivity.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (event.getRepeatCount() == 0)) {
	            	Intent intent=new Intent(this, HomeworkPastActivity.class);
	            	startActivity(intent);
	            	finish();
	            }
	            return ret;
	        } else {
	            ret = super.dispatchKeyEvent(event);
	        }
		 return ret;
	}
	
	/** 全屏与非全屏的变量 */
    private boolean isFullScreen = false;
	 public void fullscreen(View v){
	        // The flag keeps the calls in turn, so toDefaultScreen always has sizes saved by an
	        // earlier toFullScreen.
	        if (!isFullScreen) {
	            // 当前非全屏，点击之后转换成全屏
	            toFullScreen();
	        } else {
	            // 当前为全屏，点击之后转换成非全屏
	            toDefaultScreen();
	        }
	    }
	 
	 
	 private int mVideoBarDefaultWidth;
	 private int mVideoBarDefaultHeight;
	/** 进入全屏的实现方法 */
	private void toFullScreen() {
        // The current size is saved before the layout changes so toDefaultScreen can restore it.
        mVideoBarDefaultWidth = surfaceView.getWidth();
        mVideoBarDefaultHeight = surfaceView.getHeight();
		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);
        spframe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		isFullScreen = true;
		
	}

	/** 退出全屏的实现方法 */
	private void toDefaultScreen() {
		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		spframe.setLayoutParams(new LinearLayout.LayoutParams(mVideoBarDefaultWidth, mVideoBarDefaultHeight));
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mVideoBarDefaultWidth, mVideoBarDefaultHeight));
		isFullScreen = false;
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// getRotation returns 0 to 3, one per quarter turn, and each value shows a toast.
		int ori = getWindowManager().getDefaultDisplay().getRotation();  
		if (ori==0) {
			Toast.makeText(this, "Surface.ROTATION_0", Toast.LENGTH_LONG).show();
		}
		if (ori==1) {
			Toast.makeText(this, "Surface.ROTATION_0", Toast.LENGTH_LONG).show();
		}
		if (ori==2) {
			Toast.makeText(this, "Surface.ROTATION_0", Toast.LENGTH_LONG).show();
		}
		if (ori==3) {
			Toast.makeText(this, "Surface.ROTATION_0", Toast.LENGTH_LONG).show();
		}
		super.onConfigurationChanged(newConfig);
	}
}
