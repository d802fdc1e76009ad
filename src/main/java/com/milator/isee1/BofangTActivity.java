/*
 * Plays a video whose path comes from the launching intent, drawing it on a SurfaceView with a
 * play/pause button, a seek bar and a loading animation. A timer thread wakes every second and,
 * while the player runs and the bar is not held, sends a message to a main-thread handler that
 * moves the bar to the player's position; a user drag seeks instead, and the seek-complete
 * listener restarts playback. The player is set up lazily: the first play tap sets source and
 * display and prepares asynchronously, and the prepared listener starts it. The flags initialized,
 * pause and pausebutton carry the player state between the button handler, listeners and surface
 * callbacks. Orientation changes swap between a full-screen layout and the default one, and a
 * background thread reads duration and frame size metadata.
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
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BofangTActivity extends Activity implements  MediaPlayer.OnBufferingUpdateListener {
	/**
	 * Created in onCreate and released and set to null in onDestroy; the timer task and progress
	 * handler return early once it is null.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private TextView textView;
	/**
	 * pausebutton is true while the button shows the pause image; pause is true when the user
	 * paused a running player, so the next tap resumes it instead of rebuilding it.
	 */
	private boolean pausebutton=false;
	private boolean pause=false;
	/**
	 * Set as soon as the data source is in place, before preparation finishes, so callers also
	 * check isPlaying.
	 */
	private boolean initialized=false;
	private ImageView playbutton;
	private String duration;
	private String idx;
	private String path;
	
	private Timer mTimer = new Timer(); 

    @Override
        public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
              // The buffering percentage (0–100) is used as the progress value directly, the same
              // scale the drag handler assumes for the bar.
              skbProgress.setSecondaryProgress(bufferingProgress);
        }
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page_t);
		Funcs.checkLogin(this);
		textView=(TextView) findViewById(R.id.textView);
		skbProgress=(SeekBar) findViewById(R.id.skbBofang);
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
		// The frame animation starts when the main queue first goes idle, after layout; returning
		// false removes the idle handler so it runs once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
		            @Override
		            public boolean queueIdle() {
		                drawable.start();
		                return false;
		            }
		        }
		);
		
		Bundle bundle = this.getIntent().getExtras();
		path=Func.nulltostring(bundle.getString("pic"));
		idx=Func.nulltostring(bundle.getString("idx"));
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		// Shows the loading text while the player reports buffering start and hides it at
		// buffering end; returning false leaves the info unhandled.
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){
		
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch(what){
		/*
		 * 1.MEDIA_INFO_BAD_INTERLEAVING：针对没有适当的定位索引或块的文件，视频的播放在局部可能会出现卡顿的现象。
		   2.MEDIA_INFO_NOT_SEEKABLE：指出该视频不能进行定位。如果他没有视频或在一个流不提供任何类型的视频搜索功能。
		   3.MEDIA_INFO_METADATA_UPDATE：指出在流媒体中的元数据已更新。
		   4.MEDIA_INFO_BUFFERING_START：当视频开始缓冲时，MEDIA_INFO_BUFFERING_START表明视频的播放比较慢，只能在被缓冲任务完成后才能正常播放时。
		   5.MEDIA_INFO_BUFFERING_END：MEDIA_INFO_BUFFERING_END指出缓冲后，视频可以恢复播放了。
		 *
		 * */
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
		// A drag shows the loading text and seeks; playback resumes and the text hides only here,
		// once the seek completes.
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mp.start();//跳转完成之后，再开始执行
				textView.setVisibility(View.GONE);//关闭提醒
			}
			
		});
		playbutton=(ImageView) findViewById(R.id.playbutton);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		// Runs mTimerTask on the Timer's own thread, first at once, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000); 
		sptop=(RelativeLayout)findViewById(R.id.sp1top);
		sptop1=(LinearLayout)findViewById(R.id.sptop1);
		spframe=(FrameLayout) findViewById(R.id.spframe);
		//重新取高度
		new Thread() { public void run() { getVideoInfo(); } }.start();
		// Reassigned on each onCreate; the static field always holds the handler of the latest
		// instance.
		mHandler=new MHandler(this);
		startListener();
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last user-set progress as a float, so progress times duration is not done
			// in int: progress 25 of a 200000 ms video seeks to 25*200000/100 = 50000 ms.
			float myprogress=0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "拖动停止");
				// A drag only seeks when the player is set up and playing; while paused the thumb
				// moves but the position does not.
				if(initialized){
		            if(mediaPlayer.isPlaying()){
			               textView.setVisibility(View.VISIBLE); 
			               Log.v("isee1", "拖动停止"+(int)(myprogress*mediaPlayer.getDuration()/100)+"myprogress:"+myprogress+"mediaPlayer.getDuration():"+mediaPlayer.getDuration());
			        	   mediaPlayer.seekTo((int)(myprogress*mediaPlayer.getDuration()/100)); 
		            }
		         }
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "开始拖动");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.v("isee1", "当前进度：" + progress+"%,fromUser:"+fromUser);
				// Only user moves are kept; the timer's own setProgress calls arrive with fromUser
				// false.
				if(fromUser)
				myprogress=progress;
				
			}
			});
	}

	/**
	 * Runs off the main thread, so it only tests state and sends a message; the bar is changed in
	 * handleProgress on the main thread. Skipping while the bar is pressed keeps it from fighting
	 * the user's drag.
	 */
	TimerTask mTimerTask = new TimerTask() { 
	  
	   @Override 
	   public void run() { 
	        if(mediaPlayer == null) return; 
	        
	        if (initialized && mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
	    		handleProgress.sendEmptyMessage(0); 
	        }
	    } 
	};
	
    /**
     * Created during field initialization on the main thread, so it uses the main looper.
     */
    Handler handleProgress = new Handler() { 
	
	    public void handleMessage(Message msg) {  
	        if (mediaPlayer == null) return;
	        int position = mediaPlayer.getCurrentPosition(); 
	        int duration = mediaPlayer.getDuration();  
	        
	        if (duration > 0) { 
	            // Scales the position to the bar: max 100, position 30000 ms, duration 120000 ms
	            // gives 25.
	            long pos = skbProgress.getMax() * position / duration; 
	            skbProgress.setProgress((int) pos);         
	        } 
	    }; 
	}; 
		
	/**
	 * With pausebutton true, a tap pauses a running player. Otherwise it shows the pause image and
	 * either resumes a paused player or calls play(0), which sets up the player the first time.
	 */
	public void mediaplay(View view) {
		if(pausebutton)
		{
		 if(mediaPlayer.isPlaying()) {
			 mediaPlayer.pause();
			 this.pause=true;
			 playbutton.setImageResource(R.drawable.zynr_20);
			 pausebutton=false;
		 }
		}
		else
		{
			playbutton.setImageResource(R.drawable.zynr_20a);
			pausebutton=true;
			 if(pause){ 
				 pause=false;
				 mediaPlayer.start();
				 
			 }
			 else
				 this.play(0); 
		}
	}

	 /**
	  * The first call builds and prepares the player and hands position to the prepared listener;
	  * later calls start it if stopped and seek to position.
	  */
	 private void play(int position) { 
		    if (!initialized) {
				try {
					 // Reset returns the player to idle from any state, such as after
					 // surfaceDestroyed stopped it, so setDataSource is allowed again.
					 mediaPlayer.reset();//把各项参数恢复到初始状态
					 mediaPlayer.setDataSource(this.path);
					 mediaPlayer.setDisplay(surfaceView.getHolder());
				} catch (Exception e) {
					e.printStackTrace(); 
					return;  
				}
					  
				initialized=true; 
					  
				// 通过异步的方式装载媒体资源
				mediaPlayer.prepareAsync();
					  
				// The prepared callback is posted through the main thread's looper, so registering
				// it right after prepareAsync, on this thread, is still in time.
				mediaPlayer.setOnPreparedListener(new PrepareListener(position));//注册一个监听器
				textView.setVisibility(View.VISIBLE);
			}
			else {
				if(!mediaPlayer.isPlaying())
					mediaPlayer.start();

				if(mediaPlayer.isPlaying())
					mediaPlayer.seekTo(position);
			}
	 }

	 @Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released, so no further progress messages
		// are queued for it.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release(); 
		mediaPlayer = null;               
		super.onDestroy();
	}
	
	/**
	 * Runs on a background thread. When path is null the retriever has no source, extraction
	 * throws and is caught; the retriever is released either way.
	 */
	private void getVideoInfo(){
		try{
				if(path!=null){
					HashMap<String,String> headers=new HashMap<String,String>();
					headers.put("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
					mmr.setDataSource(path, headers);	
				}
				duration= mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);	
				// Missing width or height metadata goes through Func.nulltostring and
				// Func.stringtoint before being stored.
				width=Func.stringtoint(Func.nulltostring(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
				height=Func.stringtoint(Func.nulltostring(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		}
		catch(Exception ex) 
		{
			  ex.printStackTrace();
		}
		 finally
		   {
		    try {mmr.release();} catch (Exception releaseEx) {}
		   }
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Landscape switches to the full-screen layout, any other orientation back to the default
        // one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toFullScreen();
        } else {
            toDefaultScreen();
        }
	}
	private OrientationEventListener mOrientationListener;
	public Timestamp nowx;
	public boolean isfullscreen=false;
	private static Handler mHandler=null;
	private FrameLayout spframe;
	private LinearLayout sptop1;
	private RelativeLayout sptop;
	private int mVideoBarDefaultWidth;
	private int mVideoBarDefaultHeight;
	/**
	 * Holds the activity weakly so a delayed message does not keep a destroyed activity alive.
	 */
	static class MHandler extends Handler{
		WeakReference<BofangTActivity> mActivity;
		MHandler(BofangTActivity activity){
			mActivity=new WeakReference<BofangTActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg){
		BofangTActivity theActivity = mActivity.get();
		switch(msg.what){
		case Cons.Ycjzt:
			  Timestamp nowx1 = MyTime.now();
			  // Each tap in jzt resets nowx, so only the last delayed message finds 2000 ms
			  // passed: taps at 0 and 1500 ms send messages at 2000 (500 ms elapsed, ignored) and
			  // 3500 (2000 ms, bar hidden).
			  if(nowx1.getTime()-theActivity.nowx.getTime()>=2000
					  && theActivity.isfullscreen)
			  {
				  theActivity.sptop1.setVisibility(View.GONE);//关闭提醒
			  }
			break;
		}
		}
	}

	/**
	 * Forces landscape and switches the layout at once; the resulting configuration change calls
	 * toFullScreen again.
	 */
	public void fullscreen(View view) {
		if(!isfullscreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强转横屏
			toFullScreen();
		}
		
	}
	private void toFullScreen(){
		// The current height is saved before the views switch to MATCH_PARENT, so toDefaultScreen
		// can restore it; not when already full screen (the button, then the landscape change).
		if (!isfullscreen) mVideoBarDefaultHeight=surfaceView.getHeight();	
		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);
		spframe.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		isfullscreen=true;
		
	}
	/**
	 * Restores the height saved by toFullScreen to both the frame and the surface and shows the
	 * top bars again.
	 */
	private void toDefaultScreen(){
		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		spframe.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, this.mVideoBarDefaultHeight));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, this.mVideoBarDefaultHeight));
		isfullscreen=false;
	}
	/**
	 * Playback position in ms, saved by surfaceDestroyed and used and cleared by surfaceCreated.
	 */
	private int position = 0;
	private int width=0;
	private int height=0;
	public MediaMetadataRetriever mmr=new MediaMetadataRetriever();	
	public void toastRet(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	private final void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // When the device reports an angle of 230–310 degrees, the sensor is again allowed
                // to choose the orientation, which releases the landscape lock set by fullscreen.
                if (rotation >= 230 && rotation <= 310) {
                	 
                    setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        };
       
        mOrientationListener.enable();
    }
	
	/**
	 * In full screen a tap shows the top bar and schedules the check that hides it two seconds
	 * after the last tap.
	 */
	public void jzt(View view)
	{
		if(isfullscreen){
		nowx=MyTime.now();
		sptop1.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000); //判断时间间隔  
		}
	}
	
	public void fx(View view)//分享内容
	{
	 	showShare();
	}
    
    /**
     * The video path is used as the shared title link, text, link and site link.
     */
    private void showShare() {
		 ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        
	        // title标题，微信、人人网、QQ空间等使用
	        oks.setTitle("视频");
	     // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	        oks.setTitleUrl(this.path);
	     // text是分享文本，所有平台都需要这个字段
	        oks.setText(this.path);
	    // url仅在微信（包括好友和朋友圈）中使用
	       oks.setUrl(this.path);
	    // comment是我对这条分享的评论，仅在人人网和QQ空间使用
	       oks.setComment("我喜欢的照片");
	    // site是分享此内容的网站名称，仅在QQ空间使用
	      oks.setSite("Isee灰姑娘");
	    // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	       oks.setSiteUrl(this.path);
	      
	    // 启动分享GUI
	     oks.show(this);
	}

    

	/**
	 * Back opens HomeworkTAfterclassActivity with type "1" and clear-top on the first down event
	 * only; returning true for both down and up skips the default back handling, so this activity
	 * is not finished here.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean dispatch = true;
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
    			Intent intent = new Intent(this, HomeworkTAfterclassActivity.class);
    			Bundle bundle=new Bundle();
    			bundle.putString("type", "1");
    			intent.putExtras(bundle);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivityForResult(intent, 1);
            }
    		dispatch = true;
        } else {
            dispatch = super.dispatchKeyEvent(event);
        }
    	return dispatch;
    }

	/**
	 * Same navigation as the back key.
	 */
	public void back(View view) {
		Intent intent = new Intent(this, HomeworkTAfterclassActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void set(View view) {
		Intent intent=new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps the start position given to play until preparation ends.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();//开始播放

			textView.setVisibility(View.GONE);
			
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
					pause=false;
				}
			});
			// A non-zero position is reached by seeking after start; the seek-complete listener
			// then starts playback again and hides the loading text.
			if(position > 0) { 
				 mp.seekTo(position);
			}
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mediaPlayer.setDisplay(holder);// a new surface: a paused player shows its picture again
			// position is non-zero only after surfaceDestroyed stopped a playing player; a stopped
			// player must be prepared again, so initialized is cleared and play rebuilds it at the
			// saved position.
			if(position > 0) {
				  initialized=false;		  
		          play(position); 
		          position = 0; 
		     }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The position is saved only if the player was playing. A paused player is kept and
			// resumes where it was, on the recreated surface.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition(); 
				mediaPlayer.stop(); 
			}
		}
	}
}
