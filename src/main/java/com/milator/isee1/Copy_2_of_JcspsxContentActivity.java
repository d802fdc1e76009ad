/*
 * Plays a video stream, whose location arrives in the "pic" intent extra, on a SurfaceView, with a
 * play/pause button and a progress bar. A one-second Timer task signals the handleProgress
 * Handler, which moves the bar on the main thread, and buffering callbacks fill the bar's
 * secondary track. play loads the stream lazily with prepareAsync, and PrepareListener starts
 * playback and can seek to a resume point. The surface callbacks save that point and reload the
 * player when the surface is rebuilt. A background thread reads the video's width and height,
 * which shuping uses to size the surface in portrait full screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Copy_2_of_JcspsxContentActivity extends Activity implements
        MediaPlayer.OnBufferingUpdateListener {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private String path;
    private TextView textView;
    private ProgressBar skbProgress;
    private int mVideoBarDefaultWidth;
    private int mVideoBarDefaultHeight;
    private ImageButton playbutton;
    /**
     * True while the button shows the pause icon, meaning a play request is in effect; mediaplay
     * toggles it, and completion or a failed setup resets it.
     */
    private boolean pausebutton = false;
    private RelativeLayout sptop;
    private FrameLayout spframe;
    private LinearLayout sptop1;

	private String idx;

    /**
     * Set only when mediaplay pauses a running player, so the next tap resumes with start()
     * instead of reloading through play(0).
     */
    private boolean pause = false;
    /**
     * True once play has set a data source and begun preparing. It gates the timer's progress
     * updates and makes later play calls seek instead of reloading; surfaceCreated clears it to
     * force a full reload.
     */
    private boolean initialized = false;
    private Timer mTimer = new Timer();
    /**
     * Runs every second on the Timer's own thread, so it only signals handleProgress, which
     * touches the views on the thread that created the Handler. It skips updates while the user
     * presses the bar.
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

    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            if (duration > 0) {
                // Scales the playback position to the bar's range: with max 100, position 30000 ms
                // and duration 120000 ms the bar gets 25. The duration check avoids dividing by
                // zero before the stream length is known.
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
            }
        };
    };

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage goes to the bar's secondary track, separate from the playback
        // progress.
        skbProgress.setSecondaryProgress(percent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcspsxcontent_page);
        Funcs.checkLogin(this);
        textView = ((TextView) this.findViewById(R.id.textView));
        skbProgress = (ProgressBar) this.findViewById(R.id.skbBofang);
        textView.setBackgroundResource(R.drawable.frame);
        final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
        // Defers starting the loading animation until the main queue is idle; returning false
        // unregisters the handler so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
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
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
                // The loading text doubles as a buffering indicator: it is shown when the player
                // stalls to buffer and hidden when buffering ends.
                switch (arg1) {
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

        playbutton = (ImageButton) this.findViewById(R.id.playbutton);

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setFixedSize(176, 144);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());

        // Ticks start immediately at one-second intervals and do nothing until a player is
        // initialized and playing.
        mTimer.schedule(mTimerTask, 0, 1000);
        sptop = (RelativeLayout) this.findViewById(R.id.sptop);
        sptop1 = (LinearLayout) this.findViewById(R.id.sptop1);
        spframe = (FrameLayout) this.findViewById(R.id.spframe);
        
        // Reads the video metadata off the main thread because the retriever opens the remote
        // stream; shuping uses the resulting width and height later.
        new Thread() { public void run() { getVideoInfo(); } }.start();
    }
    private String duration;
    private int width=0;//视频宽
    private int height=0;//视频高
    public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * Fills width and height from the stream's metadata, sending the given request headers. If
     * anything throws, both fields keep their 0 defaults. The retriever is released in finally, so
     * it serves this single call.
     */
    private void getVideoInfo(){
    	try{
    		if(path != null){
    			HashMap<String, String> headers = new HashMap<String, String>();
    			 headers.put("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) "+
    			"Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"); 
    			mmr.setDataSource(path, headers);
    		}
    		
    		duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);			
    		width =Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
    		height =Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		} catch (Exception ex) {    		
			ex.printStackTrace();
		}finally{
			try {mmr.release();} catch (Exception releaseEx) {}    
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A saved position means the surface was torn down while playing and the player was
            // stopped, so it must be reloaded from scratch. Clearing initialized makes play reset
            // and prepare again, then seek to the saved point.
            if (position > 0) {
                initialized = false;
                play(position);
                position = 0;
            } else {
                // On first creation only the display is attached; loading waits for the play
                // button.
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The position is saved only while playing, so a paused video is not resumed by the
            // next surfaceCreated.
            if (mediaPlayer.isPlaying()) {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Handles the play/pause button. A tap while the pause icon shows pauses only if the player is
     * actually playing, so taps during preparation change nothing. Otherwise it switches to the
     * pause icon and either resumes a paused player or calls play(0).
     */
    public void mediaplay(View v) {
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

    /**
     * The first call loads the stream asynchronously and shows the loading text until
     * PrepareListener starts playback at position. Once initialized, it only starts the player if
     * needed and seeks. For example, a tap after completion restarts at 0 without reloading.
     */
    private void play(int position) {
        if (!this.initialized) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this.path);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                
            } catch (Exception e) {
                // If setting up the source fails, the button returns to its play state so the next
                // tap retries.
                e.printStackTrace();
                playbutton.setImageResource(R.drawable.play);
                pausebutton = false;
                return;
            }
            this.initialized = true;
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            textView.setVisibility(View.VISIBLE);
        } else {
            if (!mediaPlayer.isPlaying()) {
                // 已初始化但未播放时，先开始播放
                mediaPlayer.start();
            }

            if (mediaPlayer.isPlaying()) {// 若播放中，直接定位
                mediaPlayer.seekTo(position);
            }
        }
    }

    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;
        public PrepareListener(int position) {
            this.position = position;
        }
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback, hides the loading text, and seeks only for a nonzero resume point.
            // The completion listener clears both flags so the next tap goes through play(0).
            mp.start();
            textView.setVisibility(View.GONE);
            
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                	  playbutton.setImageResource(R.drawable.play);
                      pausebutton = false;
                      pause = false;
                }
            });
            if (position > 0) {
                mp.seekTo(position);
            }
        }
    }

    /**
     * Resume point in milliseconds, saved by surfaceDestroyed and consumed by surfaceCreated; 0
     * means there is nothing to resume.
     */
    private int position = 0;

    @Override
    protected void onDestroy() {
        // The timer is cancelled and the player then nulled, so any tick still queued returns
        // early on its null checks.
        mTimer.cancel();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public void back(View view) {
        Intent intent = new Intent(this, JcspsxActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public void set(View view) {
        Intent intent = new Intent(this, SetActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event. Only the first, non-repeated key-down opens
        // JcspsxActivity and finishes this one, so key repeats and the key-up do nothing more.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                Intent intent = new Intent(this, JcspsxActivity.class);
                this.startActivity(intent);
                this.finish();
            }

            return true;
        }

        // Pass other key events on to the default handling
        return super.dispatchKeyEvent(event);

    }
    private boolean isFullScreen = false;
    public void fullscreen(View v) {
        if (!isFullScreen) {
            toFullScreen();
        } else {
            toDefaultScreen();
        }
    }

    private void toFullScreen() {
    	// This pixel size is what toDefaultScreen restores. toDefaultScreen runs only when
    	// isFullScreen is true, so these values are always set before it reads them.
    	mVideoBarDefaultWidth = 480;
    	mVideoBarDefaultHeight=260;
        
        sptop.setVisibility(View.GONE);
        sptop1.setVisibility(View.GONE);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        spframe.setLayoutParams(layoutParams);
        // When hengping is set by a landscape change, the surface fills the frame; otherwise
        // shuping sizes it to the video's aspect ratio.
        if(hengping){
        	FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        	surfaceView.setLayoutParams(lp);
        }else{
        	shuping();
        }        
        
        isFullScreen = true;
    }

    private void toDefaultScreen() {
        sptop.setVisibility(View.VISIBLE);
        sptop1.setVisibility(View.VISIBLE);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mVideoBarDefaultWidth, mVideoBarDefaultHeight);
        spframe.setLayoutParams(layoutParams);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                mVideoBarDefaultWidth, mVideoBarDefaultHeight));
        isFullScreen = false;
    }
    
    private boolean hengping=false;
    
    /**
     * Fits the surface to the screen width, keeps the video's aspect ratio, and centers it
     * vertically with equal margins. Example: a 1080x1920 screen and a 640x360 video give a height
     * of 607 and margins of (1920-607)/2 = 656.
     */
    public void shuping(){		
    	DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int mSurfaceViewWidth = dm.widthPixels;  
        int mSurfaceViewHeight = dm.heightPixels;
        int mVideoWidth =this.width;  
        int mVideoHeight =this.height;
        //根据视频的属性调整SurfaceView的大小  
        int width = mSurfaceViewWidth;  
        int height = (int) (1.0 * mVideoHeight / mVideoWidth * width);  
        int len=(mSurfaceViewHeight-height)/2;       
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width,height);
        lp.setMargins(0, len, 0, len);
        surfaceView.setLayoutParams(lp);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {    	
    	super.onConfigurationChanged(newConfig);
    	
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		//横屏     		
    		hengping=true;    		
    	}else{
    		//竖屏   		
    		hengping=false;    		
    	}    	
    	// Every configuration change ends in toFullScreen, so rotating the device always switches
    	// to full screen with the layout for the new orientation.
    	toFullScreen();
    }
}
