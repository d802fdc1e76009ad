/*
 * Shows one after-class homework item for a teacher: a worker thread fetches the item page by idx,
 * and fromHTML cuts the fields out of it by marker pairs, then posts message 1000 to MHandler on
 * the main thread. MHandler then fills the title, reveals the video and attachment sections, and
 * reads video metadata on another thread. The video streams from path into a SurfaceView through
 * one MediaPlayer, while a one-second Timer posts to handleProgress to move the SeekBar. Landscape
 * switches the layout to fullscreen and portrait restores it, and office attachments are handed to
 * DownFile and then opened through a VIEW intent. mHandler must be assigned before the fetch
 * thread starts.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HomeworkTAfterclassContentActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener {
    private MediaPlayer mediaPlayer; 
    private SeekBar skbProgress;
    private ImageView playbutton;
    /**
     * True while the button shows the playing state; mediaplay1 flips it on each tap and
     * onCompletion clears it.
     */
    private boolean pausebutton = false;
    /**
     * Set only when the user paused a running player, so the next tap resumes with start() instead
     * of preparing again through play(0).
     */
    private boolean pause = false;
    private TextView textView;
    private SurfaceView surfaceView;
    /**
     * Becomes true once a data source is set and prepareAsync has begun; play uses it to choose
     * between preparing and resuming, and surfaceCreated clears it to force a fresh prepare.
     */
    private boolean initialized = false;
    private Timer mTimer = new Timer();
    private String path;
    private RelativeLayout sptop;
    private LinearLayout sptop1;
    private ImageView spimg;
    private FrameLayout spframe;
    private OrientationEventListener mOrientationListener; 
    private LinearLayout tohidden3;
    public String idx;
    /**
     * Static, so the fetch thread reaches it without an activity reference; onCreate assigns it
     * before starting that thread.
     */
    private static Handler mHandler=null;
	public TextView noticeTopic;
	public String namex;
	public String pic;
	public String music;
	public String video;
	public String chang;
	private String sj;
	private String ppt;
	private String word;
	private String excel;
	private String ppt1;
	private String word1;
	private String excel1;
	private String duration;
	/**
	 * Height of the video area in the normal layout, recorded by toFullScreen and reused by
	 * toDefaultScreen; the width field is never written here.
	 */
	private int mVideoBarDefaultHeight;
	private int mVideoBarDefaultWidth;
    /*每隔1秒钟，刷新一下进度条
     *由java的定时器，与安卓的handled结合而成 
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if(mediaPlayer == null)
                return;
            // Runs on the Timer thread, so it only posts a message and touches no views; it skips
            // while the thumb is held so a drag is not overwritten.
            if (initialized && mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
            	handleProgress.sendEmptyMessage(0);            
            }
        }
    };
 
    /**
     * Created with the looper of the thread that builds the activity, so handleMessage runs on the
     * UI thread where SeekBar updates are allowed.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
        	if (mediaPlayer == null) return;
        	// 获取视频的当前播放到的位置或者总时长
        	int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // 计算视频播放到的时间ms
            if (duration > 0) {
                // 计算视频播放的位置
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
            }
        };
    }; 
    
    /**
     * Runs on the worker thread started in onCreate, since it makes a network call; if that call
     * throws, noticeHtml stays "" and every field is parsed from the empty string.
     */
    private void fromHTML() {
    	//------------------------------------------------------------------------通过索引值获得数据开始       	
    	String noticeHtml="";
    	try {
    		noticeHtml = Caiji.getHtml(Cons.domain+"noticehomework-t.jsp?idx_canshu="+idx);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    	namex = MyStr.getFromTo(noticeHtml, "{namex-begin}", "{namex-end}");
    	pic = MyStr.getFromTo(noticeHtml, "{pic-begin}", "{pic-end}");
    	music = MyStr.getFromTo(noticeHtml, "{music-begin}", "{music-end}");
    	video = MyStr.getFromTo(noticeHtml, "{video-begin}", "{video-end}");
    	chang = MyStr.getFromTo(noticeHtml, "{chang-begin}", "{chang-end}");
    	sj = MyStr.getFromTo(noticeHtml, "{sj-begin}", "{sj-end}");
    	ppt = MyStr.getFromTo(noticeHtml, "{ppt-begin}", "{ppt-end}");     
        word = MyStr.getFromTo(noticeHtml, "{word-begin}", "{word-end}");
        excel = MyStr.getFromTo(noticeHtml, "{excel-begin}", "{excel-end}");
        ppt1 = MyStr.getFromTo(noticeHtml, "{ppt1-begin}", "{ppt1-end}");     
        word1 = MyStr.getFromTo(noticeHtml, "{word1-begin}", "{word1-end}");
        excel1 = MyStr.getFromTo(noticeHtml, "{excel1-begin}", "{excel1-end}");
        // play() takes its data source from path, so the video field doubles as the stream
        // address.
        path = video;
    	//------------------------------------------------------------------------通过索引值获得数据结束
        
        Message msg=Message.obtain();
        // MHandler handles 1000 on the main thread, where the views filled from these fields may
        // be changed.
        msg.what=1000;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Reveals only the sections whose value is non-empty; ppt, word and excel hold what office()
     * receives, while ppt1, word1 and excel1 only label the buttons.
     */
    public void xianshi() {
    	Button s;
    	if (video!=null && !video.equals("")){
    		findViewById(R.id.sp1frame).setVisibility(View.VISIBLE);
    	}
        if (ppt!=null && !ppt.equals("")){
    		findViewById(R.id.ppt1).setVisibility(View.VISIBLE);
    		s=(Button) findViewById(R.id.ppt1);s.setText(ppt1);
    	}
    	if (word!=null && !word.equals("")){
    		findViewById(R.id.word1).setVisibility(View.VISIBLE);
    		s=(Button) findViewById(R.id.word1);s.setText(word1);
    	}
    	if (excel!=null && !excel.equals("")){
    		findViewById(R.id.excel1).setVisibility(View.VISIBLE);
    		s=(Button) findViewById(R.id.excel1);s.setText(excel1);
    	}

    } 
    
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// MediaPlayer reports buffering as a percentage, which goes straight into the secondary
		// progress.
		skbProgress.setSecondaryProgress(bufferingProgress);  
	}
    
    /*当Activity被加载到内存时会被执行
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.homeworkafterclasscontent_page_t);
    	//------------------------------------------------------------------------登录或注册验证成功后
    	Funcs.checkLogin(this);
		//----------------------------------------------------------------------登录或注册验证结束
        // 找到控件TextView
        textView = (TextView) findViewById(R.id.myTextView);
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        // 当控件被加载的时候，设置它的Backgound属性
        textView.setBackgroundResource(R.drawable.frame);
        // 把控件的Background属性转换成anim动画
        final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
        // 获取主线程的消息队列、
        // Starting the animation is deferred until the main queue goes idle. Returning false
        // removes the idle handler, so it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                drawable.start();
                return false;
            }
        });
        // The launching intent must carry extras with idx, because fromHTML builds its request
        // from it.
        Bundle b= getIntent().getExtras();
    	idx =b.getString("idx");
    	((TextView) findViewById(R.id.sj01)).setText(b.getString("sj"));
    	((TextView) findViewById(R.id.teacher01)).setText("");
    	noticeTopic = (TextView)findViewById(R.id.noticeTopicHC);
        // Must precede the thread start below, since fromHTML ends by sending to mHandler.
        mHandler=new MHandler(this);
        new Thread() {
			@Override
			public void run() {
				fromHTML();			
			}
		}.start();
		
		mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true); // 保持屏幕高亮
        // Shows the loading view while the stream stalls and hides it when buffering ends;
        // returning false leaves the info otherwise unhandled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {	
            	switch(what){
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
        // Resumes playback after any seek and hides the loading view that onStopTrackingTouch
        // showed.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {   
        public void onSeekComplete(MediaPlayer mp) {   
        		mp.start();
        		textView.setVisibility(View.GONE);
	        }   
        });   
        
        playbutton = (ImageView) findViewById(R.id.playbuttonHAC);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewHAC);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());           
        surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
     
        /*开始定时器，每隔1000ms刷新一次*/
        mTimer.schedule(mTimerTask, 0, 1000);
        
        sptop = (RelativeLayout) findViewById(R.id.sp1top);
        sptop1 = (LinearLayout) findViewById(R.id.qiehuan1);
        spimg = (ImageView) findViewById(R.id.sp1img);
        spframe=(FrameLayout) findViewById(R.id.sp1frame);
        tohidden3 = (LinearLayout) findViewById(R.id.tohidden3);
        // Here path is set only if the fetch thread has already finished; MHandler calls
        // getVideoInfo again once fromHTML has set it.
        getVideoInfo();
        startListener();
        skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        	float myprogress = 0;//记录seekBar当前得进度
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //如果已经初始化过，就直接更换位置
                if (initialized) {
                    if (mediaPlayer.isPlaying()) {
                    	textView.setVisibility(View.VISIBLE);
                        // Treats myprogress as a percentage of the duration, e.g. 25 on a 200000
                        // ms clip seeks to 25*200000/100 = 50000 ms; dragging while paused or
                        // unprepared does nothing.
                        mediaPlayer.seekTo((int) (myprogress * mediaPlayer.getDuration() / 100));
                    }
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    myprogress = progress;
                }
            }
        });
    }
    
    /**
     * Toggles between playing and paused; a pause only counts when the player is actually playing,
     * and a play tap either resumes a user pause or prepares from the start.
     */
    public void mediaplay1(View v) {
    	if(pausebutton) {
    		if (mediaPlayer.isPlaying()) {
    			mediaPlayer.pause();
    			pause = true;
    			playbutton.setImageResource(R.drawable.zynr_20);
    			pausebutton=false;
    		}
    	} else {
    		playbutton.setImageResource(R.drawable.zynr_20a);
    		pausebutton=true;
			if (pause) {
				pause = false;
				mediaPlayer.start();
			} else {
				play(0);
			}
		}
    }
    
    /*
     * 开始播放 
     */
    private void play(final int position) {
    	// First call resets the player, sets the stream and display, and prepares asynchronously;
    	// a failure puts the button back to its idle state and leaves initialized false so a later
    	// tap retries.
    	if (!initialized) {
            try {                
                mediaPlayer.reset();//重置为初始状态
                mediaPlayer.setDataSource(path);
                mediaPlayer.setDisplay(surfaceView.getHolder());//设置屏幕用来播放视频 
            } catch (Exception e) {
                e.printStackTrace();
                playbutton.setImageResource(R.drawable.zynr_20);
                pausebutton=false;
                return;
            }
            initialized = true;
            mediaPlayer.prepareAsync();//进行缓冲
            // PrepareListener carries the requested start position and starts playback once
            // preparing completes.
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));//注册一个监听器             
            textView.setVisibility(View.VISIBLE);
        } else {
        	// Already prepared: resume if stopped, then seek to position; play(0) from mediaplay1
        	// after completion restarts from the beginning.
        	if (!mediaPlayer.isPlaying()) {
        		//继续播放
                mediaPlayer.start();
            }
            if (mediaPlayer.isPlaying()){
                //从指定位置开始播放
                mediaPlayer.seekTo(position);//跳转到指定位置开始播放
            }
        }
    	
    }
    
    /**
     * The timer is cancelled first so no further progress ticks are posted, and mediaPlayer is
     * nulled after release so the null checks in the TimerTask and handleProgress end early.
     */
    protected void onDestroy(){
    	mTimer.cancel();
    	mOrientationListener.disable();
    	mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

     //------------------------------------------------------------------------Prepare监听类开始
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;        
        public PrepareListener(int position) {
            this.position = position;
        }
        /*
         * 当装载流媒体完毕的时候回调 
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
        	mp.start();    //开始播放            
            textView.setVisibility(View.GONE);
            // Completion resets both button flags so the next tap calls play(0) rather than
            // resuming.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            	/*播放完毕*/
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
					pause = false;	
				}
			});
            
            // Seeks only for a positive offset, so a normal start plays from 0 without a seek.
            if (position > 0) {
                mp.seekTo(position);    //跳转到指定位置开始播放
            }
        }
    }
     //------------------------------------------------------------------------Prepare监听类结束

    //--------------------------------------------------------------------------Surface监听类开始
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		
		//在surface创建后激发
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A positive position means surfaceDestroyed stopped playback, and a stopped player
			// must be prepared again, hence initialized is cleared before play(position); position
			// is then reset so the next surface does not resume twice.
			if (position > 0) {
				initialized = false;//因为是重新开始播放不是初次加载 ，所以将其设置为false。然后在重新播放的时候就不会去加载本地音频媒体数据了
				play(position);//继续播放
				position = 0;
			} else {
				mediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Saves the playback time only while playing, then stops the player because its
			// display surface is going away.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}

	}

    /**
     * Reads duration, width and height from the stream at path, sending a browser User-Agent
     * header, and releases the retriever in finally whether or not reading succeeded.
     */
    private void getVideoInfo() { 
    	try { 
    	mmr = new MediaMetadataRetriever();
    	if (path !=null)
    	{
    	HashMap<String, String> headers = new HashMap<String, String>();
    	headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) " +
    		"AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
			mmr.setDataSource(path, headers);
    	}
    		// Duration comes back as a string of milliseconds, while width and height go through
    		// Func.nulltostring and Func.stringtoint.
    		duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长ms
    		width = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));//宽
    		height = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));//高
    		Log.v("isee1", "this.width = "+width +";this.height="+height);	 		
    	} catch (Exception ex) { 
    		ex.printStackTrace(); 
    	}
    	finally {
    		try {mmr.release();} catch (Exception releaseEx) {}
    	}
    }
	
	/**
	 * Replaced with a new instance on each getVideoInfo call and released at its end.
	 */
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	private int position = 0;
	private int width = 0;
	private int height = 0;
	public boolean isfullscreen = false;
	
    /**
     * Only enters fullscreen from the normal layout; forcing landscape also triggers
     * onConfigurationChanged, which calls toFullScreen again.
     */
    public void fullscreen(View v) {
    	if (!isfullscreen) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		toFullScreen();	 	
    	}
    }
    
	private void toFullScreen(){
		// The current height is saved before the views are stretched so toDefaultScreen can
		// restore it; only from the default layout, so a second call keeps it. It stays 0 until
		// toFullScreen has run once.
		if (!isfullscreen) mVideoBarDefaultHeight = surfaceView.getHeight();
        sptop.setVisibility(View.GONE);
        sptop1.setVisibility(View.GONE);
        spimg.setVisibility(View.GONE);
        tohidden3.setVisibility(View.GONE);
        skbProgress.setVisibility(View.GONE);
        // The frame and the surface are both stretched to fill the screen, with the controls above
        // hidden.
        spframe.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        isfullscreen = true;
	}
	
	private void toDefaultScreen(){
        sptop.setVisibility(View.VISIBLE);
        sptop1.setVisibility(View.VISIBLE);
        spimg.setVisibility(View.VISIBLE);
        tohidden3.setVisibility(View.VISIBLE);
        skbProgress.setVisibility(View.VISIBLE);
        spframe.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,mVideoBarDefaultHeight));
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,mVideoBarDefaultHeight));
        isfullscreen = false;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE){//切换为横屏时  
        	toFullScreen();
        }else{//其余情况恢复默认
        	toDefaultScreen();
        } 
    }
    
    private final void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is in degrees; a reading such as 270 falls in 230 to 310 and hands
                // control back to the sensor, releasing the fixed landscape set by fullscreen().
                if ((rotation >= 230) && (rotation <= 310)) {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        };
        mOrientationListener.enable();
    }
    
    public Timestamp nowx;
    /**
     * A tap in fullscreen shows the controls and schedules a hide in 2 s; nowx records the latest
     * tap, e.g. taps at 0 s and 1.5 s make the 2.0 s message see 500 ms and keep them, while the
     * 3.5 s message hides them.
     */
    public void jzt(View no){
	    if(isfullscreen){
	    	nowx=MyTime.now();
	        skbProgress.setVisibility(View.VISIBLE);
	        tohidden3.setVisibility(View.VISIBLE);
	        mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2*1000);	    	
	    }
    }
    
    /**
     * Opens the recording screen with this item's idx, music and chang values, using request code
     * 1.
     */
    public void record(View no){
    	Intent intent = new Intent(this,HomeworkAfterclassRecordActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("idx", idx);
        bundle.putString("music", music);
        bundle.putString("chang", chang);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }
    
  //返回HomeworkTAfterclassActivity
    public void back(View no){
    	Funca.jump(this,HomeworkTAfterclassActivity.class);
    }
    
  //跳转SetActivity
    public void set(View no){
    	Funca.jump(this,SetActivity.class);
    } 
    
  //跳转HomeworkTAfterclassActivity
    public void homework(View no){
    	Funca.jump(this,HomeworkTAfterclassActivity.class);
    } 
    
  //跳转HomeworkTExcellentActivity
    public void past(View no){
    	Funca.jump(this,HomeworkTExcellentActivity.class);
    } 
    
    /**
     * Every back-key event is consumed; only the first press, not repeats or the release, jumps to
     * the homework list, and other keys follow normal dispatch.
     */
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) { 
    boolean ret = true;      
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {   
            	Funca.jump(this,HomeworkTAfterclassActivity.class);
            } 
            ret=true;
        }else{
            //如果不是back键正常响应
            ret=super.dispatchKeyEvent(event);
        } 
    return ret;
	}
    
    public void ppt(View v){
    	office(ppt);
    }
    public void word(View v){
    	office(word);
    }
    public void excel(View v){
    	office(excel);
    }
    
    /**
     * The suffix checks are independent, but a name ends with at most one of them, e.g. "a.pptx"
     * matches only "pptx"; any other ending does nothing.
     */
    public void office(String cs){
    	if (cs.endsWith("ppt")){
        	ppta(cs);
        }
        if (cs.endsWith("pptx")){
        	pptb(cs);
        }
        if (cs.endsWith("doc")){
        	worda(cs);
        }
        if (cs.endsWith("docx")){
        	wordb(cs);
        }
        if (cs.endsWith("xls")){
        	excela(cs);
        }
        if (cs.endsWith("xlsx")){
        	excelb(cs);
        }
        if (cs.endsWith("pdf")){
        	pdf(cs);
        }
    }
    
    /**
     * DownFile gets the address and type "ppt"; its callback opens <external storage>/ppt.ppt, so
     * the viewer shows whatever file sits at that fixed name when back() runs.
     */
    public void ppta(String cs){	
		DownFile downMusic = new DownFile(cs,"ppt");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "ppt.ppt");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/vnd.ms-powerpoint");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "pptx", the file pptx.pptx and the presentation MIME type.
     */
    public void pptb(String cs){	
		DownFile downMusic = new DownFile(cs,"pptx");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "pptx.pptx");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.presentationml.presentation");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "doc", the file doc.doc and the Word MIME type.
     */
    public void worda(String cs){	
		DownFile downMusic = new DownFile(cs,"doc");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "doc.doc");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/msword");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "docx", the file docx.docx and the Word document MIME type.
     */
    public void wordb(String cs){	
		DownFile downMusic = new DownFile(cs,"docx");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "docx.docx");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "xls", the file xls.xls and the Excel MIME type.
     */
    public void excela(String cs){	
		DownFile downMusic = new DownFile(cs,"xls");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "xls.xls");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/vnd.ms-excel");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "xlsx", the file xlsx.xlsx and the spreadsheet MIME type.
     */
    public void excelb(String cs){	
		DownFile downMusic = new DownFile(cs,"xlsx");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "xlsx.xlsx");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    			startActivity(intent);
			}
		});
    }
    
    /**
     * Same as ppta, with type "pdf", the file pdf.pdf and the PDF MIME type; no button in xianshi
     * leads here, only office() with a ".pdf" value.
     */
    public void pdf(String cs){	
		DownFile downMusic = new DownFile(cs,"pdf");
        downMusic.loadMusic(new MusicCallBack() {
			@Override
			public void back() {
                Intent intent = new Intent("android.intent.action.VIEW");
    			intent.addCategory("android.intent.category.DEFAULT");
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			File path = Environment.getExternalStorageDirectory();
    			File file = new File(path, "pdf.pdf");
    			Uri uri= Uri.fromFile(file);
    			intent.setDataAndType(uri,"application/pdf");
    			startActivity(intent);
			}
		});
    }
    
     /*主线程处理动作*/
    static class MHandler extends Handler {
    	/**
    	 * A weak reference lets the handler hold on to messages without keeping the activity
    	 * itself reachable.
    	 */
    	WeakReference<HomeworkTAfterclassContentActivity> mActivity;    
    	MHandler(HomeworkTAfterclassContentActivity activity){
    		mActivity = new WeakReference<HomeworkTAfterclassContentActivity>(activity);
    	}
    
        @Override
        public void handleMessage(Message msg) {
        	HomeworkTAfterclassContentActivity theActivity = mActivity.get();
            switch(msg.what){
            case 1000:
            	theActivity.noticeTopic.setText(theActivity.namex);
            	// Metadata reading from a network source is done off the main thread, as path is
            	// now set.
            	new Thread() { public void run() { theActivity.getVideoInfo(); } }.start();
            	theActivity.xianshi();
            break;
            case Cons.Ycjzt:
        	    Timestamp nowx1=MyTime.now();
                // Hides only when 2 s have passed since the latest tap and fullscreen is still on,
                // so earlier delayed messages leave the controls visible.
                if((nowx1.getTime()-theActivity.nowx.getTime())>=2000){
	        	    if(theActivity.isfullscreen){
	        	        theActivity.skbProgress.setVisibility(View.GONE);
	        	        theActivity.tohidden3.setVisibility(View.GONE);
	        	    }
                }
            break;
            }
        }
    }
}
