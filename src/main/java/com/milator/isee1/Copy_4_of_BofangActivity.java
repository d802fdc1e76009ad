/*
 * Plays one remote video on a SurfaceView and, when the stored user type is teacher, lets the user
 * grade it on six 1-to-5 scales plus a yes/no flag; other users get ding, cang and share buttons
 * instead. onCreate reads the path, item id and saved scores from the intent extras, wires the
 * views, starts a once-a-second timer that drives the progress bar, and fires a background cai
 * request. Play/pause, surface loss and orientation changes share the pausebutton, pause,
 * initialized and position fields, so playback can resume after the surface is recreated. Network
 * calls run on worker threads and report only through the static mHandler, which must be assigned
 * before any of them start.
 */
package com.milator.isee1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.milator.utils.NewsService;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Copy_4_of_BofangActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener{

	/**
	 * Created in onCreate and set to null in onDestroy; the timer task and progress handler check
	 * for null because they may run after release.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Runs mTimerTask every second from onCreate until onDestroy cancels it.
	 */
	private Timer mTimer = new Timer();
	private String path;	// path of the video to be played
	/**
	 * Item id sent as idx_canshu with ding/cai/cang requests and as idx with the score post.
	 */
	private String idx;
	/**
	 * Flag text sent with the score post; the youxiu checkbox starts checked when it equals 是 and,
	 * for teachers, rewrites it to 是 or 否 on every toggle.
	 */
	private String youxiu1;

	private SurfaceView surfaceView;
	private ProgressBar skbProgress;
	private ImageButton playbutton;
	private TextView lspy; 
	private TextView textView;

	private LinearLayout lspyEdit;
	private CheckBox youxiu;

	private RadioGroup score1Group;
	private RadioGroup score2Group;
	private RadioGroup score3Group;
	private RadioGroup score4Group;
	private RadioGroup score5Group;
	private RadioGroup score6Group;
	/**
	 * Each score comes from Func.stringtoint on the matching extra and is set to 1 to 5 once a
	 * radio button is picked; a value outside 1 to 5 leaves its group with nothing checked.
	 */
	private int score1;
	private int score2;
	private int score3;
	private int score4;
	private int score5;
	private int score6;
	
	private boolean pausebutton = false;	//just to judge if the player is playing
	private boolean pause = false;			//just to judge if the player has paused
	private boolean initialized = false;	//if the video path has set
	/**
	 * Set on the first play button press so toDefaultScreen reopens the teacher edit panel only
	 * once playback has been requested.
	 */
	private boolean canLspyEdit = false;
	private LinearLayout sptop;
	private LinearLayout sptop1;
	private LinearLayout sptop2;
	private FrameLayout spframe;

	/**
	 * Used once by getVideoInfo and released in its finally block, so it cannot be queried again
	 * afterwards.
	 */
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	
	/**
	 * Filled by getVideoInfo on a worker thread; the progress bar reads duration from mediaPlayer
	 * instead.
	 */
	private String duration;
	private int width=0;  
	private int height=0; 

	/**
	 * True between toFullScreen and toDefaultScreen; jzt and the Ycjzt message only act while it
	 * is set.
	 */
	public boolean isfullscreen = false;
	/**
	 * Playback position in ms saved when the surface is destroyed while playing; surfaceCreated
	 * replays from it and then clears it to 0.
	 */
	private int position = 0;
	/**
	 * Each of these becomes true on the first tap, so ding or cang sends at most one request per
	 * activity instance.
	 */
	public boolean dingClicked = false;
	public boolean cangClicked = false;
	/**
	 * Request type read by fromHTML1 when it builds the URL: 1 from ding, 2 from cai, 3 from cang.
	 */
	public int fortype = 2;

	private OrientationEventListener mOrientationListener;// 屏幕方向改变监听器
	/**
	 * Set by toFullScreen to 480 by 325 and applied by toDefaultScreen as the restored size of the
	 * frame and surface.
	 */
	private int mVideoBarDefaultWidth;
	private int mVideoBarDefaultHeight;

	/**
	 * Static so worker threads can reach it; onCreate replaces it with a new MHandler that holds
	 * only a weak reference to the activity.
	 */
	private static Handler mHandler = null;
	
	/**
	 * Time of the last jzt tap, compared by the Ycjzt message to decide whether to hide sptop1.
	 */
	public Timestamp nowx;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page);
		Funcs.checkLogin(this);
		
		textView = (TextView)findViewById(R.id.textView);
		skbProgress = (ProgressBar)findViewById(R.id.skbBofang);
		textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable)textView.getBackground();
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				// 当界面绘制结束，通知动画开始
				drawable.start();
				// Returning false unregisters the idle handler, so the animation is started only
				// once.
				return false;
			}
		});

		//get the parameters from other activity
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; each value passes through Func.nulltostring before use.
		path = Func.nulltostring(bundle.getString("pic"));
		idx = Func.nulltostring(bundle.getString("idx"));
		score1 = Func.stringtoint(Func.nulltostring(bundle.getString("a1")));
		score2 = Func.stringtoint(Func.nulltostring(bundle.getString("a2")));
		score3 = Func.stringtoint(Func.nulltostring(bundle.getString("a3")));
		score4 = Func.stringtoint(Func.nulltostring(bundle.getString("a4")));
		score5 = Func.stringtoint(Func.nulltostring(bundle.getString("a5")));
		score6 = Func.stringtoint(Func.nulltostring(bundle.getString("a6")));
		youxiu1 = Func.nulltostring(bundle.getString("youxiu1"));
		lspy = (TextView)findViewById(R.id.lspy);
		lspyEdit = (LinearLayout)findViewById(R.id.lspyEdit);
		String lspyStr = Func.nulltostring(bundle.getString("lspy"));
		if (!lspyStr.equals("")){
			lspy.setText("老师评语："+ lspyStr);
		}
		youxiu = (CheckBox)findViewById(R.id.youxiu);
		if (youxiu1.equals("是")){
			youxiu.setChecked(true);
		}
		SharedPreferences sp = getSharedPreferences("etown", 0);
		String type = sp.getString("type", "");
		// Listeners are attached before the saved scores are checked, so each restore call below
		// fires its listener and writes back the same value.
		if (type.equals("teacher")){
			youxiu.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						youxiu1 = "是";
					}else{
						youxiu1 = "否";
					}
				}
			});
			((ImageView)findViewById(R.id.ding2)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.cang2)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.fx2)).setVisibility(View.GONE);
			lspy.setVisibility(View.GONE);
			score1Group = (RadioGroup)findViewById(R.id.a1);
			score2Group = (RadioGroup)findViewById(R.id.a2);
			score3Group = (RadioGroup)findViewById(R.id.a3);
			score4Group = (RadioGroup)findViewById(R.id.a4);
			score5Group = (RadioGroup)findViewById(R.id.a5);
			score6Group = (RadioGroup)findViewById(R.id.a6);
			score1Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					// Maps button ids a1_1..a1_5 to 1..5; the other five groups follow the same
					// pattern for score2..score6. Any other id, such as -1 when a group is
					// cleared, leaves the score unchanged.
					switch (checkedId){
					case R.id.a1_1:
						score1 = 1;
						break;
					case R.id.a1_2:
						score1 = 2;
						break;
					case R.id.a1_3:
						score1 = 3;
						break;
					case R.id.a1_4:
						score1 = 4;
						break;
					case R.id.a1_5:
						score1 = 5;
						break;
					}
				}
			});
			score2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					switch (checkedId){
					case R.id.a2_1:
						score2 = 1;
						break;
					case R.id.a2_2:
						score2 = 2;
						break;
					case R.id.a2_3:
						score2 = 3;
						break;
					case R.id.a2_4:
						score2 = 4;
						break;
					case R.id.a2_5:
						score2 = 5;
						break;
					}
				}
			});
			score3Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					switch (checkedId){
					case R.id.a3_1:
						score3 = 1;
						break;
					case R.id.a3_2:
						score3 = 2;
						break;
					case R.id.a3_3:
						score3 = 3;
						break;
					case R.id.a3_4:
						score3 = 4;
						break;
					case R.id.a3_5:
						score3 = 5;
						break;
					}
				}
			});
			score4Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					switch (checkedId){
					case R.id.a4_1:
						score4 = 1;
						break;
					case R.id.a4_2:
						score4 = 2;
						break;
					case R.id.a4_3:
						score4 = 3;
						break;
					case R.id.a4_4:
						score4 = 4;
						break;
					case R.id.a4_5:
						score4 = 5;
						break;
					}
				}
			});
			score5Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					switch (checkedId){
					case R.id.a5_1:
						score5 = 1;
						break;
					case R.id.a5_2:
						score5 = 2;
						break;
					case R.id.a5_3:
						score5 = 3;
						break;
					case R.id.a5_4:
						score5 = 4;
						break;
					case R.id.a5_5:
						score5 = 5;
						break;
					}
				}
			});
			score6Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					switch (checkedId){
					case R.id.a6_1:
						score6 = 1;
						break;
					case R.id.a6_2:
						score6 = 2;
						break;
					case R.id.a6_3:
						score6 = 3;
						break;
					case R.id.a6_4:
						score6 = 4;
						break;
					case R.id.a6_5:
						score6 = 5;
						break;
					}
				}
			});
			// Restores saved scores into the radio groups; score1 of 3, for example, checks a1_3,
			// while 0 checks nothing.
			switch (score1){
			case 1:
				((RadioButton)findViewById(R.id.a1_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a1_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a1_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a1_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a1_5)).setChecked(true);
				break;
			}
			switch (score2){
			case 1:
				((RadioButton)findViewById(R.id.a2_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a2_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a2_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a2_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a2_5)).setChecked(true);
				break;
			}
			switch (score3){
			case 1:
				((RadioButton)findViewById(R.id.a3_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a3_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a3_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a3_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a3_5)).setChecked(true);
				break;
			}
			switch (score4){
			case 1:
				((RadioButton)findViewById(R.id.a4_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a4_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a4_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a4_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a4_5)).setChecked(true);
				break;
			}
			switch (score5){
			case 1:
				((RadioButton)findViewById(R.id.a5_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a5_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a5_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a5_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a5_5)).setChecked(true);
				break;
			}
			switch (score6){
			case 1:
				((RadioButton)findViewById(R.id.a6_1)).setChecked(true);
				break;
			case 2:
				((RadioButton)findViewById(R.id.a6_2)).setChecked(true);
				break;
			case 3:
				((RadioButton)findViewById(R.id.a6_3)).setChecked(true);
				break;
			case 4:
				((RadioButton)findViewById(R.id.a6_4)).setChecked(true);
				break;
			case 5:
				((RadioButton)findViewById(R.id.a6_5)).setChecked(true);
				break;
			}
		}else{
			// Non-teachers get no edit panel, checkbox or submit button, while their ding, cang
			// and share images stay visible.
			lspyEdit.setVisibility(View.GONE);
			youxiu.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.tijiaoImageView2)).setVisibility(View.GONE);
		}
		// get surfaceView & playbutton & MediaPlayer
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			//show the loading animation while buffering, and hide it when buffering ends
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what)
				{ 
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					textView.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					textView.setVisibility(View.GONE);
					break;
				}
				// Returning false reports the info event as not handled.
				return false;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(this);
		playbutton = (ImageButton)findViewById(R.id.playbutton);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView);

		// Push-buffer type was required on older platforms for MediaPlayer output; it is
		// deprecated and ignored on newer ones.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// handle the surfaceview status through a callback
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		// The first tick fires immediately, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
		
		sptop = (LinearLayout)findViewById(R.id.sptop);
		sptop1 = (LinearLayout)findViewById(R.id.sptop1);
		sptop2 = (LinearLayout)findViewById(R.id.sptop2);
		spframe = (FrameLayout)findViewById(R.id.spframe);
		new Thread() { public void run() { getVideoInfo(); } }.start();
        // Must be assigned before cai() starts, because cai's worker thread posts its result to
        // mHandler.
        mHandler = new MHandler(this);
        
        cai();

        // Enables orientation tracking; onDestroy disables it.
        startListener();
	}

	/**
	 * Reads duration, width and height from the remote file with a custom User-Agent header; any
	 * failure is printed and leaves the fields at their previous values, so width and height stay
	 * 0.
	 */
	private void getVideoInfo(){
		try {
			if(path != null) {
				//通过user-agent告诉服务器，移动客户端直接播放的请求
				HashMap<String, String> headers=new HashMap<String, String>();
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				mmr.setDataSource(path, headers);
			}
			//get the duration
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			//get the width
			width = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			//get the height
			height = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Release errors are swallowed so they cannot escape the worker thread.
			try {mmr.release();} catch (Exception releaseEx) {}
		}
	}

	/**
	 * Toggles playback. First press sets pausebutton and calls play(0); second pauses and sets
	 * pause; third sees pause and resumes with start(). After completion both flags are false, so
	 * the next press calls play(0), which rewinds to 0 because initialized stays true.
	 */
	public void mediaplay(View v) {
		canLspyEdit = true;
		// The role here comes from Funcs.getUsr, while onCreate and the screen methods read the
		// type key from SharedPreferences.
		if (Funcs.getUsr(this)[1].equals("teacher"))
		{
			lspyEdit.setVisibility(View.VISIBLE);
		}
		if(pausebutton){
			// If the player is not actually playing, for example still preparing, the press is
			// ignored and the flags stay as they are.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pause = true;
				playbutton.setImageResource(R.drawable.play);
				pausebutton = false;
			}
		}else{
			playbutton.setImageResource(R.drawable.pause);
			pausebutton = true;
			if (pause == true) {
				pause = false;
				mediaPlayer.start();
			}else{
				play(0);
			}
		}															
	}

	/**
	 * The first call, or one after surfaceCreated clears initialized, builds and prepares the
	 * player asynchronously; later calls only start and seek.
	 */
	private void play(int position) {
		if (!initialized) {
			try {
				// reset returns the player to idle so setDataSource is legal even after stop() in
				// surfaceDestroyed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
				// On failure initialized stays false, so the next press retries the whole setup.
				return;
			}
			initialized = true;
			// prepareAsync returns at once; PrepareListener starts playback, seeks and hides the
			// loading view shown below once preparation completes.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);

		}else{
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			// Seeks only after start succeeded; with position 0 this rewinds to the beginning.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(position);
			}
		}
	}

	/**
	 * Holds the resume position until the player is prepared; seeking is skipped for 0 because
	 * playback already begins there.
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
			// Completion resets the button image and both flags so the next press goes through
			// play(0).
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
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
	 * Runs on the Timer thread, so it only checks state and posts; the bar is updated by
	 * handleProgress. Skipping while skbProgress is pressed keeps the bar from moving under the
	 * user's finger.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Scales the position to the bar's range: max 100, position 30000 ms and duration
				// 120000 ms give 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// MediaPlayer reports buffering as a percentage from 0 to 100, shown as the secondary
		// progress.
		skbProgress.setSecondaryProgress(bufferingProgress);

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before release so no later tick sees a released player; nulling
		// the field makes a tick already running return early.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Returns to HomeworkAfterclassActivity with type 1, clearing the activities above it if it is
	 * already in the stack.
	 */
	public void back(View view){
		Intent intent = new Intent(this,HomeworkAfterclassActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	
	public void set(View view){
		Intent intent = new Intent(this,SetActivity.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * Every back-key event is consumed and returns true, so the default back handling never
	 * finishes this activity; only the first ACTION_DOWN with repeat count 0 navigates, the same
	 * way back() does.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {   
		boolean flag = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){   
			if ((event.getAction() == KeyEvent.ACTION_DOWN)    
					&& (event.getRepeatCount() == 0)){  
				Intent intent = new Intent(this,HomeworkAfterclassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}   
		}else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}   

	/**
	 * Only enters full screen; leaving it happens in onConfigurationChanged when the orientation
	 * returns to portrait.
	 */
	public void fullscreen(View v) {
		if (!isfullscreen){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			toFullScreen();
		}
	}

	/**
	 * Ties playback to the surface: losing it saves the position and stops, and recreating it
	 * rebuilds the player from that position.
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The display is reattached every time because the previous surface is gone.
			mediaPlayer.setDisplay(holder);
			if (position > 0) {
				// Clearing initialized makes play rebuild the player, since after stop() it cannot
				// start again without preparing.
				initialized = false;
				play(position);
				position = 0;
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// If playback is paused, no position is saved and the next surfaceCreated does not
			// rebuild playback.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * Hides the header rows and the role-specific panels, then stretches the frame and surface to
	 * fill the parent.
	 */
	private void toFullScreen() {
		mVideoBarDefaultWidth = 480;
		mVideoBarDefaultHeight = 325;
		sptop.setVisibility(View.GONE);
		sptop1.setVisibility(View.GONE);
		sptop2.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("etown", 0);
		String type = sp.getString("type", "");
		if (type.equals("teacher")){
			lspyEdit.setVisibility(View.GONE);
			youxiu.setVisibility(View.GONE);
		}else{
			lspy.setVisibility(View.GONE);
		}
		spframe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isfullscreen = true;
	}
	
	/**
	 * Reverses toFullScreen; the teacher edit panel returns only if canLspyEdit was set by a play
	 * press, and the sizes come from the values toFullScreen stored.
	 */
	private void toDefaultScreen() {
		sptop.setVisibility(View.VISIBLE);
		sptop1.setVisibility(View.VISIBLE);
		sptop2.setVisibility(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences("etown", 0);
		String type = sp.getString("type", "");
		if (type.equals("teacher")){
			if (canLspyEdit)
			{
				lspyEdit.setVisibility(View.VISIBLE);
			}
			youxiu.setVisibility(View.VISIBLE);
		}else{
			lspy.setVisibility(View.VISIBLE);
		}
		spframe.setLayoutParams(new LinearLayout.LayoutParams(mVideoBarDefaultWidth, mVideoBarDefaultHeight));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mVideoBarDefaultWidth, mVideoBarDefaultHeight));
		isfullscreen = false;
	}

	/**
	 * Any landscape configuration enters full screen; every other orientation restores the default
	 * layout.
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

	/**
	 * Sends at most one ding request (fortype 1) per activity instance; the reply arrives as a
	 * toast through mHandler.
	 */
	@SuppressWarnings("deprecation")
	public void ding(View view) {
		if (dingClicked == false){
			dingClicked = true;
			fortype = 1;
			new Thread(){       
				@Override
				public void run() {   
					fromHTML1();  				                               
				}     
			}.start();  
		}
	}

	/**
	 * Called from onCreate with fortype 2; MHandler has no case labelled Cai_success, so that
	 * reply shows no toast, while the fail and already-done replies do.
	 */
	public void cai() {
		fortype = 2;
		new Thread(){       
			@Override
			public void run() {   
				fromHTML1();  				                               
			}     
		}.start();  
	}

	/**
	 * Sends at most one cang request (fortype 3) per activity instance, reported the same way as
	 * ding.
	 */
	@SuppressWarnings("deprecation")
	public void cang(View view) {
		if (cangClicked == false){
			cangClicked = true;
			fortype = 3;
			new Thread(){       
				@Override
				public void run() {   
					fromHTML1();              
				}     
			}.start();  
		}
	}

	/**
	 * Blocking request that must run off the main thread. Reply markers are checked in a fixed
	 * order and the first one found wins; a thrown exception leaves html empty, which falls
	 * through to DingCaiCang_fail.
	 */
	public void fromHTML1(){  
		String html="";

		try {
			SharedPreferences sp = getSharedPreferences("etown", 0);
			// fortype is read here, when the worker thread runs, not when the thread was started.
			html = Caiji.getHtml(Cons.domain+"dcc.jsp?usernamex="+sp.getString("usernamex", "")+"&idx_canshu="+idx+"&fortype="+fortype);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (html.indexOf("Ding_success")!=-1){
			Message msg = Message.obtain();
			msg.what = Cons.Ding_success;
			mHandler.sendMessage(msg);
		}else if(html.indexOf("Cai_success")!=-1){
			Message msg = Message.obtain();
			msg.what = Cons.Cai_success;
			mHandler.sendMessage(msg);
		}else if(html.indexOf("Cang_success")!=-1){
			Message msg = Message.obtain();
			msg.what = Cons.Cang_success;
			mHandler.sendMessage(msg);
		}else if(html.indexOf("DingCai_has")!=-1){
			Message msg = Message.obtain();
			msg.what = Cons.DingCai_has;
			mHandler.sendMessage(msg);
		}else if(html.indexOf("Cang_has")!=-1){
			Message msg = Message.obtain();
			msg.what = Cons.Cang_has;
			mHandler.sendMessage(msg);
		}else{
			Message msg = Message.obtain();
			msg.what = Cons.DingCaiCang_fail;
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	public void toastRet(String cs){
		Toast.makeText(this, cs, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive.
	 */
	static class MHandler extends Handler {
		WeakReference<Copy_4_of_BofangActivity> mActivity;

		MHandler(Copy_4_of_BofangActivity activity) {
			mActivity = new WeakReference<Copy_4_of_BofangActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Copy_4_of_BofangActivity theActivity = mActivity.get();
			switch (msg.what) {  
			case Cons.Ding_success:                                //点赞成功
				theActivity.toastRet("点赞成功！"); 
				break;
			case Cons.Cang_success:                                //收藏成功
				theActivity.toastRet("收藏成功！"); 
				break;
			case Cons.DingCai_has:                                //点过赞
				theActivity.toastRet("您已经点过赞了！"); 
				break;
			case Cons.Cang_has:                                //收藏过
				theActivity.toastRet("您已经收藏过了！"); 
				break;
			case Cons.DingCaiCang_fail:                                //操作失败
				theActivity.toastRet("操作失败！"); 
				break;
			case Cons.Pl_Success:                                //老师提交成功
				theActivity.toastRet("老师打分提交成功！");
				break;
			case Cons.Ycjzt:
    			// Hides sptop1 only if at least 2000 ms have passed since the latest jzt tap and
    			// the screen is still full. With taps at 0 and 1500 ms, the first message arrives
    			// 500 ms after the second tap and is ignored; the second one hides the bar.
    			Timestamp nowx1 = MyTime.now();
    			if (nowx1.getTime() - theActivity.nowx.getTime() >= 2000 && theActivity.isfullscreen) {
    				theActivity.sptop1.setVisibility(View.GONE);
    			}
				break;
			}

		}
	}

	/**
	 * Posts the six scores, idx and youxiu1 to pl.jsp; msg.what becomes Pl_Success only when
	 * sendPOSTRequest returns true, otherwise the message goes out with what still 0, as
	 * Message.obtain gives it.
	 */
	private void fromHTML2(){  

		Message msg=Message.obtain();
		Map<String, String> params=new HashMap<String, String>();
		params.put("idx", idx);
		params.put("a1", score1 + "");
		params.put("a2", score2 + "");
		params.put("a3", score3 + "");
		params.put("a4", score4 + "");
		params.put("a5", score5 + "");
		params.put("a6", score6 + "");
		params.put("youxiu1", youxiu1);
		try {
			if (NewsService.sendPOSTRequest(Cons.domain+"pl.jsp", params, "utf-8")){
				msg.what=Cons.Pl_Success;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Scores are read from the fields when the worker thread runs, after the radio listeners have
	 * updated them.
	 */
	public void tijiao(View view) {
		/** 1、启动子线程，进行异步操作，避免执行同步耗时操作，阻塞主线程的操作 */
		new Thread(){       
			@Override
			public void run() {   
				fromHTML2();
			}     
		}.start();  
	}

	/**
	 * Unlocks sensor rotation once the device is tilted between 230 and 310 degrees inclusive: 270
	 * unlocks, while 200, 320 or an unknown orientation returns early. This lets the sensor take
	 * over again after fullscreen() fixed landscape.
	 */
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {  
				if (rotation < 230 || rotation > 310) {
					return;
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		};
		mOrientationListener.enable();
	}

	/**
	 * In full screen, shows sptop1 and schedules a check 2000 ms later; each tap refreshes nowx,
	 * so only the last tap's check can hide it.
	 */
	public void jzt(View view){
		if (isfullscreen){
			nowx = MyTime.now();
			sptop1.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);
		}
	}
	
	public void fx(View view){
		showShare();
	}
	
	   /**
	    * Shares the video path as the title URL, text, link and site URL through the OnekeyShare
	    * dialog; the SDK is initialized on every call.
	    */
	   private void showShare() {
			ShareSDK.initSDK(this);
		   OnekeyShare oks = new OnekeyShare();
		   //关闭sso授权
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
	
}
