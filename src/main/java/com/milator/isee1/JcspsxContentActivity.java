/*
 * Plays a video whose URL arrives in the intent extra "pic" on a SurfaceView, with a play/pause
 * button, a seek bar, a buffering animation, full-screen switching on rotation, sharing, and back
 * navigation. onCreate builds the MediaPlayer and its listeners. It also starts a one-second timer
 * that posts to handleProgress to move the seek bar, and two background threads: one reads the
 * video metadata and one requests a server page with the user and idx. The first tap on the play
 * button calls play(0), which sets the source and prepares asynchronously; PrepareListener starts
 * playback once the player is ready. The flags initialized, pause and pausebutton are shared by
 * the button, the player listeners, the surface callback and the timer.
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
import android.view.ViewGroup;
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
public class JcspsxContentActivity extends Activity  implements MediaPlayer.OnBufferingUpdateListener {
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private ImageView playbutton;
	private MediaPlayer mediaPlayer;
	/**
	 * pausebutton is true while the button shows the pause icon, meaning playback is wanted; pause
	 * is true after the button paused the player, so the next tap resumes with start() instead of
	 * preparing again.
	 */
	private boolean pausebutton=false;
	private boolean pause=false;
	private Timer mTimer = new Timer();
	private RelativeLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;
	private String idx;

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		skbProgress.setSecondaryProgress(bufferingProgress);
	}
	private String duration;
	private OrientationEventListener mOrientationListener; //屏幕方向改变监听器
    private String path;
    private TextView textView ;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcspsxcontent_page);
		Funcs.checkLogin(this);

		textView =(TextView)findViewById(R.id.textView);
		skbProgress = (SeekBar) findViewById(R.id.skbBofang);
		
		textView.setBackgroundResource(R.drawable.frame);
    	final AnimationDrawable drawable =(AnimationDrawable) textView.getBackground();
    	// The animation is started from an idle handler, that is, once the queue first goes idle
    	// after setup rather than inside onCreate; returning false removes the handler after this
    	// single run.
    	Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
 			@Override
 			public boolean queueIdle() {
 				drawable.start();
 				return false;
 		}});

   		Bundle bundle = this.getIntent().getExtras();
   		// The same path serves as the player's data source, the metadata retriever's source and
   		// the shared link in showShare.
   		path = Func.nulltostring(bundle.getString("pic"));
   		idx = Func.nulltostring(bundle.getString("idx"));

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true); 
         // 缓冲状态监听
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) { 
				// The spinner text view is shown between BUFFERING_START and BUFFERING_END, so it
				// covers stalls during playback, not only the initial prepare.
				switch (what) { // 缓冲开始
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:	
					textView.setVisibility(View.VISIBLE); 
					break; // 缓冲结束
				case MediaPlayer.MEDIA_INFO_BUFFERING_END: 
					textView.setVisibility(View.GONE); 
					break;
				}
				return false; 
				}
			});
		mediaPlayer.setOnBufferingUpdateListener(this); 
         // 拖动完成后继续播放
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
           @Override
           public void onSeekComplete(MediaPlayer mp) {
         	  mp.start();
 	              textView.setVisibility(View.GONE);
           }});
		

		playbutton = (ImageView) this.findViewById(R.id.playbutton);
	
		
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// SurfaceCallback attaches the display and saves and restores the playback position when
		// the surface is destroyed and created again.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		
		// The timer task runs on the timer's own thread every 1000 ms from the start; it only
		// sends a message, so the seek bar is changed on the main thread in handleProgress.
		mTimer.schedule(mTimerTask, 0, 1000); 
		sptop = (RelativeLayout)this.findViewById(R.id.sp1top);
		sptop1 = (LinearLayout)this.findViewById(R.id.sptop1);
		spframe = (FrameLayout)this.findViewById(R.id.spframe);
		
  		// The metadata read may go over the network, so it runs off the main thread and writes
  		// duration, width and height when done.
  		new Thread() { public void run() { getVideoInfo(); } }.start();
  		// mHandler is static, so this assignment points it at the newest instance of the activity.
  		mHandler = new MHandler(JcspsxContentActivity.this);
		startListener();	
		// myprogress keeps the last value the user dragged to; on release the target is progress
		// times duration over 100, so 40 on a 300000 ms video seeks to 120000 ms. A seek is only
		// issued while initialized and playing.
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			 float myprogress=0;
	         @Override
	         public void onStopTrackingTouch(SeekBar seekBar) {
				 Log.v("isee1", "拖动停止");
					if (initialized&&mediaPlayer.isPlaying()) { 
	                   textView.setVisibility(View.VISIBLE);
						Log.v("isee1", "拖动停止" + (int)(myprogress* mediaPlayer.getDuration()/ 100) + "myprogress:"+myprogress+ "mediaPlayer.getDuration():"+mediaPlayer.getDuration());
						mediaPlayer.seekTo((int)(myprogress* mediaPlayer.getDuration()/ 100)); 
	                }
	         }
	         @Override
	         public void onStartTrackingTouch(SeekBar seekBar) {
	        	 Log.v("isee1", "开始拖动");
	         }
	         @Override
	         public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {  
	        	 Log.v("isee1", "当前进度：" + progress + "%,fromUser:"+fromUser);
		             if(fromUser){myprogress=progress;}
		        }
	       });
		
		   // The page request runs only for its effect; whatever Caiji.getHtml returns is not
		   // kept.
		   new Thread() {  
	            @Override
	            public void run() {  
	            	fromHTML();
	            }  
	        } .start();        
		 
	}
	/**
	 * The first element from Funcs.getUsr is sent as the user name with idx; any exception is
	 * printed and swallowed, so the thread just ends.
	 */
	private void fromHTML() {
    	try {
    		Caiji.getHtml(Cons.domain+"jcspsxchakan.jsp?usernamex="+Funcs.getUsr(this)[0]+"&idx_canshu="+idx);		    
    	}catch (Exception e) {
    		e.printStackTrace();
    	}

	}
	  
	  /**
	   * With pausebutton set and the player playing, this pauses and shows the play icon; with
	   * pausebutton set but nothing playing, the tap does nothing. Otherwise it shows the pause
	   * icon and either resumes a paused player or calls play(0), which prepares on the first
	   * call.
	   */
	  public void mediaplay(View view){
			if(pausebutton){
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause(); 
					pause=true;
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
				}
				}else{
					playbutton.setImageResource(R.drawable.zynr_20a);
					pausebutton=true;
					if (pause) {
					   pause=false;
				       mediaPlayer.start();
					} else {
				        play(0);
			        } 
			}  
	  }
 
	  /**
	   * Holds the position to jump to once preparation finishes; 0 means start from the beginning.
	   */
	  private final class PrepareListener implements MediaPlayer.OnPreparedListener  {
	  private int position;		 
	  public PrepareListener(int position) {
			         this.position = position;
		  }
		@Override
		public void onPrepared(MediaPlayer mp) {
			   mp.start();
			   textView.setVisibility(View.GONE);
			   // On completion both flags are cleared, so the next tap calls play(0), which, being
			   // initialized, starts again and seeks to 0.
			   mp.setOnCompletionListener(  new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
					pause=false;
				}});
			if (position > 0) {
				mp.seekTo(position);
			}		
		}		
		}
		 
		/**
		 * surfaceDestroyed stores the current position and stops the player; stop() requires a new
		 * prepare, so surfaceCreated clears initialized and calls play(position), which prepares
		 * again and lets PrepareListener seek back. With nothing stored it only reattaches the
		 * display.
		 */
		private final class SurfaceCallback implements SurfaceHolder.Callback { 		 
			@Override
			public void surfaceCreated(SurfaceHolder holder) { 
				if (position > 0) {
					initialized = false;
					play(position);
					position = 0;
				} else {
					mediaPlayer.setDisplay(holder);
				}
			} 
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {		
			} 
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer.isPlaying()) {
					position = mediaPlayer.getCurrentPosition(); 
					mediaPlayer.stop();
				}				
			}			
		}	
		private boolean initialized = false;
		private int position=0;
		/**
		 * When not initialized, it resets the player and sets source and display; if that throws,
		 * the button is set back to play and initialized stays false, so the next tap tries again.
		 * Once initialized, it starts the player if needed and seeks to position.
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
					pausebutton=false;
					return;
				}
				initialized = true;
				
				// The spinner is shown here and hidden by PrepareListener.onPrepared when the
				// asynchronous prepare finishes.
				mediaPlayer.prepareAsync(); 
				mediaPlayer.setOnPreparedListener(new PrepareListener(position)); 
				textView.setVisibility(View.VISIBLE);
				
			} else {				
				if (!mediaPlayer.isPlaying()) { 
					mediaPlayer.start();					
				}
				
			    if (mediaPlayer.isPlaying()) {//判断是否正在播放视频
				     mediaPlayer.seekTo(position);
			    } 
			}			
		}
		/**
		 * 销毁播放器
		 */
		@Override
		protected void onDestroy() { 
			mTimer.cancel();
			mOrientationListener.disable();
			// Nulling the player makes the timer task and a progress message still queued return
			// early from then on.
			mediaPlayer.release();
			mediaPlayer=null;
			super.onDestroy();
		} 
		TimerTask mTimerTask = new TimerTask() { 
			@Override
			public void run() { 
				if (mediaPlayer == null){
					return; 
				}
				// Progress is pushed only while playing and while the seek bar is not pressed, so
				// a drag in progress is not overwritten.
				if (initialized && mediaPlayer.isPlaying()&&!skbProgress.isPressed()) { 
					handleProgress.sendEmptyMessage(0); 
				}
			}
		};

		/** 更新进度条 **/
		Handler handleProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mediaPlayer == null) return;
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				// The duration check avoids dividing by zero before the player knows the length;
				// with max 100, position 60000 and duration 240000 the bar is set to 25.
				if (duration > 0) {
					long pos = skbProgress.getMax() * position / duration;
					skbProgress.setProgress((int) pos);
				}
			}
		};

		private int width=0,height=0;
		public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	    /**
	     * With a non-null path the retriever opens the source with a custom header map, then the
	     * duration in milliseconds as a string and the width and height as ints are read through
	     * Func.nulltostring and Func.stringtoint. The retriever is released in finally even on
	     * failure, and errors from release are ignored.
	     */
	    private void getVideoInfo() {   	
			try 
	    	{
	    	    if (path != null) {   	 
	    		     HashMap<String, String> headers=new HashMap<String, String>();
	 	             headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");   		 
	   	               mmr.setDataSource(path, headers);
	   	       }   	     
	    		duration =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//视频时长以毫秒为单位    		
	    		width =Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))); 
	    	    height = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));	

	    	    
	    }catch (Exception ex) {
	    	ex.printStackTrace();
	    }finally{
	    	try {mmr.release();} catch (Exception releaseEx) {}
	    } 
	    }
	    
	    public boolean isfullscreen=false;
	    private int mVideoBarDefaultHeight;
	    private int mVideoBarDefaultWidth;

		public void fullscreen(View view){
	    	if(!isfullscreen){
	    		 // Landscape is forced and the layout switched at once; the guard in toFullScreen
	    		 // keeps a later configuration change from recording the full-screen height.
	    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		 toFullScreen();
	    	}
	    }
	    private void toFullScreen() { 
	    	// Records the embedded height so toDefaultScreen can restore it; only while the default
	    	// layout is showing, so the rotation after the button does not record the full-screen one.
	    	if (!isfullscreen) mVideoBarDefaultHeight=surfaceView.getHeight();
	    	sptop.setVisibility(View.GONE);
	    	sptop1.setVisibility(View.GONE);
	    	spframe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)); 
	    	surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));	    	
 
            isfullscreen=true; 
	    }	  
		/**
		 * Restores both bars and gives the frame and surface the height recorded by toFullScreen;
		 * if that was never recorded the value is still 0.
		 */
		private void toDefaultScreen() {
			sptop.setVisibility(View.VISIBLE);
		    sptop1.setVisibility(View.VISIBLE);
			spframe.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					mVideoBarDefaultHeight));
			surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					mVideoBarDefaultHeight));

			isfullscreen=false;
		}
	    @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
	        super.onConfigurationChanged(newConfig);  
	        if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE){  
	        	toFullScreen();  
	        }  
	        else{  
	        	toDefaultScreen();  
	        }  
	    } 
	    public void toastRet(String cs){

	    	Toast.makeText(this,cs,Toast.LENGTH_SHORT).show();	    		
	    }  
	    /**
	     * When the sensor reports an angle from 230 to 310 degrees inclusive, the requested
	     * orientation goes back to FULL_SENSOR, releasing the landscape lock set by fullscreen; a
	     * flat device reports an unknown orientation, which is outside this range.
	     */
	    private final void startListener() {      
	        mOrientationListener = new OrientationEventListener(this) {              
	            @Override              
	            public void onOrientationChanged(int rotation) { 
	            	if (((rotation >= 230) && (rotation <= 310))) {
	            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	            	}  

	              
	            }             
	        };          
	        mOrientationListener.enable();      
	    }

	    // 全屏时点击显示顶部栏，2秒后自动隐藏
	    public void jzt(View view){   
	    	// nowx records the tap time and a delayed message checks it: the bar is hidden only if
	    	// at least 2000 ms have passed since the latest tap, so repeated taps keep it visible
	    	// until 2 seconds after the last one.
	    	if(isfullscreen){
	    	  nowx = MyTime.now();
	          sptop1.setVisibility(View.VISIBLE);
	          mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);	    		
	    	}
	    }
	    
	    /**
	     * Holds the activity through a WeakReference so queued delayed messages do not keep it in
	     * memory.
	     */
	    static class MHandler extends Handler {	    	  
	    	   WeakReference<JcspsxContentActivity> mActivity;

	    	   MHandler(JcspsxContentActivity activity) {
	    	   mActivity = new WeakReference<JcspsxContentActivity>(activity);
	    	   }
	    	   @Override
	    	   public void handleMessage(Message msg) {
	    	   JcspsxContentActivity theActivity = mActivity.get();
	    	   switch (msg.what) {
	    	   case Cons.Ycjzt:
	    		   Timestamp nowx1 = MyTime.now();
	    		   if (nowx1.getTime() - theActivity.nowx.getTime() >= 2000 && theActivity.isfullscreen) {
	    			   theActivity.sptop1.setVisibility(View.GONE);
	    		   }
	    		   break;
	    	   }

	    	   }
	    }
	    public Timestamp nowx; 
	    private static Handler mHandler = null;
	    public void fx(View view){
	    	showShare();
	    }
	   	 /**
	   	  * Opens the share dialog with the video path as the title link, text, URL and site URL.
	   	  */
	   	 private void showShare() {
	   	        ShareSDK.initSDK(this);
	   	        OnekeyShare oks = new OnekeyShare();
	            // 关闭sso授权
	   	        oks.disableSSOWhenAuthorize();

	   	        oks.setTitle("视频");
	   	        oks.setTitleUrl(path);
	   	        oks.setText(path);
	   	        oks.setUrl(path);
	   	        oks.setComment("我喜欢的照片");
	   	        oks.setSite("Isee灰姑娘");
	   	        oks.setSiteUrl(path);	   	       
	   	     // 启动分享GUI
	   	        oks.show(this);
	   	    }  		
   
	  @Override  
	    public boolean dispatchKeyEvent(KeyEvent event)   
	{         
	 // The back key is consumed for every action, but only its first key-down opens JcspsxActivity
	 // with type "1", CLEAR_TOP and request code 1; all other keys go to the default dispatch.
	 boolean ifpd=true ;  
	 int keyCode=event.getKeyCode();  
	   if(keyCode==KeyEvent.KEYCODE_BACK)  
	   {  
         if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){ 
        	 Intent it = new Intent(JcspsxContentActivity.this,
       			  JcspsxActivity.class);
             Bundle bl1 = new Bundle();
	         bl1.putString("type", "1");
	         it.putExtras(bl1);
	         it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	     startActivityForResult(it, 1);
         } 
	   }  
	   else{ ifpd=super.dispatchKeyEvent(event);}  
	   return ifpd;  
	} 	   		 
	  /**
	   * Sends the same intent as the back key, and like it does not finish this activity.
	   */
	  public void back(View view) {
		  Intent it = new Intent(JcspsxContentActivity.this,
	  			  JcspsxActivity.class);
	      Bundle bl1 = new Bundle();
        bl1.putString("type", "1");
        it.putExtras(bl1);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 	startActivityForResult(it, 1);
	}

	  /**
	   * Opens SetActivity and finishes this screen.
	   */
	  public void set(View view) {
		  	Intent it = new Intent(JcspsxContentActivity.this,
					SetActivity.class);
			startActivity(it);
			finish();	
	}


}
