/*
 * Plays one video from the URL passed in the launching intent, with a seek bar, a buffering
 * animation, fullscreen switching and a share action. A teacher can score the video on six items
 * from 1 to 5, mark it as excellent and submit. Anyone else sees the existing scores, a star
 * rating and the teacher's comment instead. onCreate reads the extras, wires the widgets and
 * creates the MediaPlayer. mediaplay and play drive preparation and playback, and PrepareListener
 * starts the player once it is ready. Network calls run on plain threads and report back through
 * the static mHandler, which shows toasts on the UI thread.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
public class BofangActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener {
	private SurfaceView surfaceView;//播放视区
	private MediaPlayer mediaPlayer;//媒体播放器
	private SeekBar skbProgress;//播放进度条
	private ImageView playbutton;//播放按钮
	/**
	 * True while the button shows the playing state. It is set when the button starts playback and
	 * cleared on pause or when playback completes.
	 */
	private boolean pausebutton=false;
	/**
	 * Set only by a button pause, so the next press resumes with start() instead of reloading
	 * through play(0).
	 */
	private boolean pause=false;
	/**
	 * Becomes true as soon as prepareAsync is issued, not when preparation finishes.
	 * surfaceCreated clears it to force a full reload.
	 */
	private boolean initialized = false;//播放器是否已设置数据源
	private String path;//流媒体视频文件路径
	private String idx;//帖子ID
	/**
	 * Holds "是" or "否". fromHTML2 sends it as-is.
	 */
	private String youxiu1;
	private RadioGroup a1rg,a2rg,a3rg,a4rg,a5rg,a6rg;
	private CheckBox youxiu;
	private LinearLayout lspyEdit;
	/**
	 * Becomes true on the first play press. After that, toDefaultScreen may show the scoring panel
	 * again.
	 */
	private boolean canLspyEdit=false;
	/**
	 * Scores from 1 to 5. Zero means not scored, and both the star display and tijiao require all
	 * six to be nonzero.
	 */
	private int a1,a2,a3,a4,a5,a6;
	private TextView lspy,lspyxj;
	private Timer mTimer = new Timer();
	
	//seekBar的时间进度条，每1秒更新一次
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (initialized && mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Created during field initialisation with no Looper argument, so it is bound to the main
	 * thread that constructs the activity.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();

			// Skips the update while the duration is still unknown or zero, which avoids a
			// division by zero.
			if (duration > 0) {
				// Scales milliseconds to the bar's range. For example, max 100, position 30000 and
				// duration 120000 give 100*30000/120000 = 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};
	
	/**
	 * Shared by SurfaceCallback: surfaceDestroyed saves the playback position here and
	 * surfaceCreated consumes it. PrepareListener has its own field with the same name.
	 */
	private int position		= 0; 	// 视频列表详情中单击-视频：用来记录位置
	private int width 			= 0;	//视频的宽
	private int height 			= 0; 	//视频的高
	private String duration;			//视频的时长

	/**
	 * Used once by getVideoInfo, which releases it afterwards.
	 */
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();  //视频的属性
	public boolean isfullscreen =false; //视屏是否全屏
	private LinearLayout sptop2;
	/**
	 * Stays 0 until toFullScreen has run once. toDefaultScreen restores the player to this height.
	 */
	private int mVideoBarDefaultHeight; //默认的播放器高度
	private int mVideoBarDefaultWidth;
	private TextView textView;
	/**
	 * Time of the last tap on the fullscreen video. MHandler compares it with the current time
	 * before hiding the controls.
	 */
	public Timestamp nowx;
	/**
	 * Together with cangClicked, lets ding and cang send at most one request per activity
	 * instance, whatever the server answers.
	 */
	public boolean dingClicked=false;
	public boolean cangClicked=false;
	/**
	 * Action code read by fromHTML1 on a background thread: 1 for ding, 2 for cai, 3 for cang. The
	 * value present when the thread reads it is the one sent.
	 */
	public int fortype=2;
	private RelativeLayout sptop;
	private LinearLayout sptop1;
	private OrientationEventListener mOrientationListener;
	private FrameLayout spframe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang_page);
		
		//检查是否已登录
		Funcs.checkLogin(this);
		
		textView=(TextView)findViewById(R.id.textView);
		skbProgress=(SeekBar)findViewById(R.id.skbBofang);
		textView.setBackgroundResource(R.drawable.frame);
		// The animated background is started from an idle handler so it runs after the window is
		// set up. Returning false removes the handler after its single run.
		final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				drawable.start();
				return false;
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		path=Func.nulltostring(bundle.getString("pic"));
		idx=Func.nulltostring(bundle.getString("idx"));
		a1=Func.stringtoint(Func.nulltostring(bundle.getString("a1")));
		a2=Func.stringtoint(Func.nulltostring(bundle.getString("a2")));
		a3=Func.stringtoint(Func.nulltostring(bundle.getString("a3")));
		a4=Func.stringtoint(Func.nulltostring(bundle.getString("a4")));
		a5=Func.stringtoint(Func.nulltostring(bundle.getString("a5")));
		a6=Func.stringtoint(Func.nulltostring(bundle.getString("a6")));
		youxiu1=Func.nulltostring(bundle.getString("youxiu1"));
		lspy=(TextView)findViewById(R.id.lspy);
		lspyxj=(TextView)findViewById(R.id.lspyxj);
		// The star rating is shown only when all six scores are present.
		if(a1!=0&&a2!=0&&a3!=0&&a4!=0&&a5!=0&&a6!=0){
			int xinji=(a1+a2+a3+a4+a5+a6);
			// Rounds the average up to whole half-stars, which is ceil(sum/3). For scores
			// 5,4,4,3,5,4 the sum is 25, 50/6 = 8 with remainder 2, so the result is 9 half-stars.
			xinji=xinji*2/6+(xinji*2%6==0?0:1);
			// Nine half-stars become 9/2 = 4 whole stars plus "半" because 9 is odd, giving "4星半".
			// With scores of 1 to 5 the range is 1 to 5 stars.
			String xinjistr= xinji/2+"星"+(xinji%2==0?"":"半");
			String lspyxjStr="完成度："+a1+"\n";
			lspyxjStr+="规范性："+a2+"\n";
			lspyxjStr+="自信心："+a3+"\n";
			lspyxjStr+="乐 感："+a4+"\n";
			lspyxjStr+="协调性："+a5+"\n";
			lspyxjStr+="柔韧性："+a6+"\n";
			lspyxjStr+="星 级："+xinjistr;
			lspyxj.setText(lspyxjStr);
		}
		lspyEdit=(LinearLayout)findViewById(R.id.lspyEdit);
		String lspyStr=Func.nulltostring(bundle.getString("lspy"));
		// The comment line stays hidden in effect when no comment was passed.
		if(!lspyStr.equals("")){
			lspy.setText("老师评语："+lspyStr);
		}
		youxiu=(CheckBox)findViewById(R.id.youxiu);
		if(youxiu1.equals("是")){
			youxiu.setChecked(true);
		}
		
		// The role comes from the "type" entry in the "etown" preferences. Teachers get the
		// editable controls, and the student-facing rating views are hidden.
		if(getSharedPreferences("etown", 0).getString("type", "").equals("teacher")){
			// Keeps youxiu1 in step with the checkbox so fromHTML2 submits the current choice.
			youxiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						youxiu1="是";
					}else{
						youxiu1="否";
					}
				}
			});
			((ImageView)findViewById(R.id.ding2)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.cang2)).setVisibility(View.GONE);
			lspy.setVisibility(View.GONE);
			lspyxj.setVisibility(View.GONE);
			
			a1rg=(RadioGroup)findViewById(R.id.a1);
			a2rg=(RadioGroup)findViewById(R.id.a2);
			a3rg=(RadioGroup)findViewById(R.id.a3);
			a4rg=(RadioGroup)findViewById(R.id.a4);
			a5rg=(RadioGroup)findViewById(R.id.a5);
			a6rg=(RadioGroup)findViewById(R.id.a6);
			// Each of the six groups maps its five button ids to the scores 1 to 5. Any other id
			// leaves the score unchanged.
			a1rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a1_1:
						a1=1;
						break;
					case R.id.a1_2:
						a1=2;
						break;
					case R.id.a1_3:
						a1=3;
						break;
					case R.id.a1_4:
						a1=4;
						break;
					case R.id.a1_5:
						a1=5;
						break;
					}
				}
			});
			a2rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a2_1:
						a2=1;
						break;
					case R.id.a2_2:
						a2=2;
						break;
					case R.id.a2_3:
						a2=3;
						break;
					case R.id.a2_4:
						a2=4;
						break;
					case R.id.a2_5:
						a2=5;
						break;
					}
				}
			});
			a3rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a3_1:
						a3=1;
						break;
					case R.id.a3_2:
						a3=2;
						break;
					case R.id.a3_3:
						a3=3;
						break;
					case R.id.a3_4:
						a3=4;
						break;
					case R.id.a3_5:
						a3=5;
						break;
					}
				}
			});
			a4rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a4_1:
						a4=1;
						break;
					case R.id.a4_2:
						a4=2;
						break;
					case R.id.a4_3:
						a4=3;
						break;
					case R.id.a4_4:
						a4=4;
						break;
					case R.id.a4_5:
						a4=5;
						break;
					}
				}
			});
			a5rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a5_1:
						a5=1;
						break;
					case R.id.a5_2:
						a5=2;
						break;
					case R.id.a5_3:
						a5=3;
						break;
					case R.id.a5_4:
						a5=4;
						break;
					case R.id.a5_5:
						a5=5;
						break;
					}
				}
			});
			a6rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switch(arg1){
					case R.id.a6_1:
						a6=1;
						break;
					case R.id.a6_2:
						a6=2;
						break;
					case R.id.a6_3:
						a6=3;
						break;
					case R.id.a6_4:
						a6=4;
						break;
					case R.id.a6_5:
						a6=5;
						break;
					}
				}
			});
			// The buttons are pre-checked from the passed scores after the listeners are attached,
			// so each setChecked fires the group listener, which writes the same value back. A
			// score of 0 or above 5 leaves its group unchecked.
			switch(a1){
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
			switch(a2){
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
			switch(a3){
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
			switch(a4){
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
			switch(a5){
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
			switch(a6){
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
			// Non-teachers get no scoring panel, excellent checkbox or submit button.
			lspyEdit.setVisibility(View.GONE);
			youxiu.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.tijiaoImageView2)).setVisibility(View.GONE);
		}
		
		// The player lives for the whole activity and is released in onDestroy.
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start and end show and hide the loading animation. Returning false
				// leaves the info unhandled.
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
		// Every completed seek, whether from the seek bar or PrepareListener, restarts playback
		// and hides the loading animation.
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mp.start();
				textView.setVisibility(View.GONE);
			}
		});
		playbutton=(ImageView)findViewById(R.id.playbutton);
		surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		// The first tick runs at once, and later ticks follow every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
		
		sptop=(RelativeLayout)findViewById(R.id.sp1top);//视频播放，上面一部的组件
		sptop1=(LinearLayout)findViewById(R.id.sptop1);//视频播放，上面一部的组件
		sptop2=(LinearLayout)findViewById(R.id.sptop2);//视频结束，上面一部的组件
		spframe=(FrameLayout)findViewById(R.id.spframe);//视频控件大小
		// Reading metadata from a URL does network I/O, so it runs off the main thread.
		new Thread() { public void run() { getVideoInfo(); } }.start();  //视频的高和大小，在子线程里读取
		// Must be assigned before cai() below, because its thread posts its result to mHandler.
		// Each new activity replaces the static handler.
		mHandler = new MHandler(BofangActivity.this);

		// Every opening of the page sends a cai request (fortype 2) on its own.
		cai();
		
		//播放屏幕旋转
		startListener();

		
		//拖动播放条
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
		
			// Holds the last progress value the user dragged to, on the bar's 0 to 100 scale.
			float myprogress=0;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v("isee1","拖动停止");
				// A drag is acted on only while prepared and playing. Otherwise the bar just
				// moves.
				if(initialized&&mediaPlayer.isPlaying()){
					textView.setVisibility(View.VISIBLE);
					Log.v("isee1","拖动停止"+(int)(myprogress*mediaPlayer.getDuration()/100)+"myprogress:"+myprogress+"mediaPlayer.getDuration():"+mediaPlayer.getDuration());
					// Converts the percentage to milliseconds in float. For example, 25 with a
					// duration of 120000 gives 30000.
					mediaPlayer.seekTo((int)(myprogress*mediaPlayer.getDuration()/100));
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v("isee1","开始拖动");
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				Log.v("isee1", "当前进度："+progress+"%,fromUser:"+fromUser);
				if(fromUser)myprogress=progress;
			}
		});
	}

	/**
	 * 播放
	 * 点击播放/暂停按钮后执行的操作
	 */
	public void mediaplay(View v) {
		// Only from this point does toDefaultScreen show the scoring panel again. The panel is
		// shown when the second entry from Funcs.getUsr is "teacher".
		canLspyEdit=true;
		if(Funcs.getUsr(this)[1].equals("teacher"))lspyEdit.setVisibility(View.VISIBLE);
		
		// If the state says playing but the player is not yet playing, for instance while still
		// preparing, the press does nothing.
		if(pausebutton){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				pause=true;
				playbutton.setImageResource(R.drawable.zynr_20);
				pausebutton=false;
			}
		}else{
			playbutton.setImageResource(R.drawable.zynr_20a);
			pausebutton=true;
			if(pause){
				pause=false;
				mediaPlayer.start();
			}else{
				// Starts from the beginning: loads the source on first use, otherwise restarts and
				// seeks to 0.
				play(0);
			}
		}
	}
	
	/**
	 * 播放视频
	 * @param position:播放视频的相应位置
	 */
	private void play(int position) {
		
		// On first use the player is reset, given the source and surface, and prepared
		// asynchronously. PrepareListener starts it and applies the offset.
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
			mediaPlayer.prepareAsync();	//准备播放
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);//显示缓冲动画
		}else{
			// Already initialised: start if needed, then seek. The seek completion listener calls
			// start again.
			if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(position);
			}
		}
	}
	
	/**
	 * Ties playback to the surface's lifetime. Leaving the screen stops the player, and returning
	 * reloads the video from the saved position.
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
		public void surfaceCreated(SurfaceHolder holder) {
			// A new surface must be bound again, otherwise playback after returning has no
			// picture.
			mediaPlayer.setDisplay(holder);//新的surface重新绑定播放器，暂停后返回再播放时有画面
			//界面重新加载，播放
			if (position > 0) {
				// A saved position means the player was stopped, so the flag is cleared to make
				// play() reload from scratch. The position is then reset so a later surface
				// creation does not seek again.
				initialized = false;
				play(position);
				position = 0;
			}
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
			//当前屏幕不在显示，停止；用位置来控制停止和重新播放
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * Carries the start offset chosen when play() was called into the asynchronous prepared
	 * callback.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;
		public PrepareListener(int position) {
			this.position = position;
		}
		public void onPrepared(MediaPlayer mp) {
			mp.start();//开启播放器
			textView.setVisibility(View.GONE);//隐藏缓冲动画
			//监听到视屏播放完成后
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					//恢复播放按钮和状态标记
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
					pause=false;
				}
			});
			
			// A positive offset seeks after starting, and onSeekComplete then starts the player
			// again.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}
	
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {   //缓冲进度
		// The player reports buffering as a percentage, which matches the seek bar's 0 to 100
		// scale used elsewhere.
		skbProgress.setSecondaryProgress(bufferingProgress);
	 }

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no tick fires while the player is released. The field is
		// nulled so the timer task and handleProgress return early.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release();
		mediaPlayer=null;
		super.onDestroy();
	}
	
	/**
	 * 获取视频的属性
	 */
	private void getVideoInfo() {
		try {
			if (path != null) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				// Sends the request with a browser User-Agent header.
				mmr.setDataSource(path, headers);
			}
			// The duration is kept as the raw millisecond string. Width and height are converted
			// to int through the Func helpers.
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			//视频的宽
			width = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			//视频的高
			height = Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Released in every case. Errors on release are ignored.
			try {mmr.release();} catch (Exception releaseEx) {}
		}
	}
	
	//点击全屏按钮
	public void fullscreen(View v){
		// The button only enters fullscreen. Leaving it depends on a rotation back to portrait
		// reaching onConfigurationChanged.
		if(isfullscreen==false){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			toFullScreen();
		}
	}
	
	/***
	 * 进入全屏的操作
	 */
	private void toFullScreen() {
		// In fullscreen the height is match_parent, so recording it again would overwrite the
		// portrait height needed to restore.
		if (!isfullscreen) mVideoBarDefaultHeight = surfaceView.getHeight();//记录原始高度（已全屏时不再记录），退出全屏时恢复
		sptop.setVisibility(View.GONE);//隐藏顶部的控件,播放视频，上面一部的组件
		sptop1.setVisibility(View.GONE);//视频的播放按钮
		sptop2.setVisibility(View.GONE);//视频结束，上面一部的组件
		// Hides whichever role-specific panels onCreate left visible.
		if(getSharedPreferences("etown", 0).getString("type", "").equals("teacher")){
			lspyEdit.setVisibility(View.GONE);
			youxiu.setVisibility(View.GONE);
		}else{
			lspy.setVisibility(View.GONE);
			lspyxj.setVisibility(View.GONE);
		}
		spframe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		isfullscreen=true;
	}
	
	 /**
     * 回到原来窗口播放视频的状态
     */
    private void toDefaultScreen() {
        sptop.setVisibility(View.VISIBLE);
        sptop1.setVisibility(View.VISIBLE);
        sptop2.setVisibility(View.VISIBLE);
        if(getSharedPreferences("etown", 0).getString("type", "").equals("teacher")){
			// The scoring panel returns only after playback has been started once.
			if(canLspyEdit)lspyEdit.setVisibility(View.VISIBLE);
			youxiu.setVisibility(View.VISIBLE);
		}else{
			lspy.setVisibility(View.VISIBLE);
			lspyxj.setVisibility(View.VISIBLE);
		}
        // Restores the frame and surface to the height saved before fullscreen.
        spframe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mVideoBarDefaultHeight));
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mVideoBarDefaultHeight));
		isfullscreen=false;
    }
    
    /**
     * 在onConfigurationChanged()方法中处理视频横竖屏切换时的布局问题
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always gives fullscreen. Any other orientation restores the normal layout.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
        	toFullScreen();
        }else{
        	toDefaultScreen();
        }
    }
    
    /**
     * 点赞
     * @param view
     */
    public void ding(View view) {
    	// Later taps are ignored, even if the first request failed.
    	if(!dingClicked){
    		dingClicked=true;
        	fortype=1;
    		new Thread(){
    			public void run() {
    				fromHTML1();
    			};
    		}.start();
    	}
	}
    
    /**
     * 踩
     */
    public void cai() {
    		// Unlike ding and cang this has no guard, and onCreate calls it every time.
    		fortype=2;
    		new Thread(){
    			public void run() {
    				fromHTML1();
    			};
    		}.start();
	}
    
    /**
     * 收藏
     * @param view
     */
    public void cang(View view) {
    	if(!cangClicked){
    		cangClicked=true;
    		fortype=3;
    		new Thread(){
    			public void run() {
    				fromHTML1();
    			};
    		}.start();
    	}
	}
    
    
    /**
     * 点赞、踩、收藏
     */
    public void fromHTML1(){
    	// Stays empty if the request throws, which falls through to the failure message.
    	String html="";
    	try{
    		SharedPreferences share=getSharedPreferences("etown", Activity.MODE_PRIVATE);
    		// The request carries the stored user name, the post id and the current fortype.
    		html=Caiji.getHtml(Cons.domain+"dcc.jsp?usernamex="+share.getString("usernamex", "")+"&idx_canshu="+idx+"&fortype="+fortype);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	// Markers are checked in order and the first match decides the message. MHandler has no
    	// case for Cai_success, so a successful cai shows no toast.
    	if(html.indexOf("Ding_success")!=-1){
    		Message msg=Message.obtain();
			msg.what=Cons.Ding_success;
			mHandler.sendMessage(msg);
    	}else if(html.indexOf("Cai_success")!=-1){
    		Message msg=Message.obtain();
			msg.what=Cons.Cai_success;
			mHandler.sendMessage(msg);
    	}else if(html.indexOf("Cang_success")!=-1){
    		Message msg=Message.obtain();
			msg.what=Cons.Cang_success;
			mHandler.sendMessage(msg);
    	}else if(html.indexOf("DingCai_has")!=-1){
    		Message msg=Message.obtain();
			msg.what=Cons.DingCai_has;
			mHandler.sendMessage(msg);
    	}else if(html.indexOf("Cang_has")!=-1){
    		Message msg=Message.obtain();
			msg.what=Cons.Cang_has;
			mHandler.sendMessage(msg);
    	}else{
    		Message msg=Message.obtain();
			msg.what=Cons.DingCaiCang_fail;
			mHandler.sendMessage(msg);
    	}
	}
    
    /**
     * Toasts must be shown from the UI thread; MHandler calls this there.
     */
    public void toastRet(String cs) {
		Toast.makeText(this, cs, Toast.LENGTH_SHORT).show();
	}
    
    public void tijiao(View view) {
		// Submission starts only when every item has a score from 1 to 5.
		if(a1!=0&&a2!=0&&a3!=0&&a4!=0&&a5!=0&&a6!=0){
			new Thread(){
		    	public void run(){
		    		fromHTML2();
		    	}
		    }.start();
		}else{
			Funca.toast(this, "请先给每项打分再提交！");
		}
	}
    
    private void fromHTML2() {
		// what keeps its default of 0 unless the POST returns true.
		Message msg=Message.obtain();
		boolean ret=false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idx", idx);
		params.put("a1", a1+"");
		params.put("a2", a2+"");
		params.put("a3", a3+"");
		params.put("a4", a4+"");
		params.put("a5", a5+"");
		params.put("a6", a6+"");
		params.put("youxiu1", youxiu1);
		try {
			ret = NewsService.sendPOSTRequest(Cons.domain+"pl.jsp", params, "utf-8");
			if(ret)msg.what=Cons.Pl_Success;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		mHandler.sendMessage(msg);
	}
    
    private final void startListener() {
		mOrientationListener = new OrientationEventListener(BofangActivity.this) {
			
			@Override
			public void onOrientationChanged(int rotation) {
				// Rotation is in degrees, and this range is 270 plus or minus 40. Switching to
				// FULL_SENSOR lifts the fixed landscape request made by fullscreen(), so the
				// sensor can turn the screen back.
				if ((rotation >= 230) && (rotation <= 310)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			}
		};
		// Disabled again in onDestroy.
		mOrientationListener.enable();
	}
	
	/**
	 * Static, and replaced by each onCreate. MHandler holds the activity only weakly, so pending
	 * messages do not keep a finished activity alive.
	 */
	private static Handler mHandler = null;
	static class MHandler extends Handler {
        WeakReference<BofangActivity> mActivity;

        MHandler(BofangActivity activity) {
            mActivity = new WeakReference<BofangActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	BofangActivity theActivity = mActivity.get();
        	// The activity may already have been collected when a delayed message arrives, in
        	// which case the message is dropped.
        	if (theActivity == null) {
        		return;
        	}
            switch (msg.what) {
            case Cons.Ding_success:
            	theActivity.toastRet("点赞成功！");
            	break;
            case Cons.Cang_success:
            	theActivity.toastRet("收藏成功！");
            	break;
            case Cons.DingCai_has:
            	theActivity.toastRet("您已经点过赞了！");
            	break;
            case Cons.Cang_has:
            	theActivity.toastRet("您已经收藏过了！");
            	break;
            case Cons.DingCaiCang_fail:
            	theActivity.toastRet("操作失败！");
            	break;
            case Cons.Pl_Success:
            	theActivity.toastRet("老师打分提交成功！");
            	break;
            case Cons.Ycjzt:
            	Timestamp nowx1=MyTime.now();
            	// Each tap posts its own delayed message, and only one that finds 2 s since the
            	// latest tap hides the bar. Tapping at 0 s and 1.5 s: the message at 2 s sees 0.5
            	// s and skips, and the one at 3.5 s sees 2 s and hides the bar.
            	if ((nowx1.getTime() - theActivity.nowx.getTime()) >= 2000&&theActivity.isfullscreen==true) {//2秒后隐藏
            		theActivity.sptop1.setVisibility(View.GONE);
            	}
            	break;
            }
        }
    }
	
	
	
	//点击携带图片的屏幕
	public void jzt(View view){
		// Taps are ignored outside fullscreen.
		if(isfullscreen==true){
			nowx = MyTime.now();
			sptop1.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);//2秒后隐藏
		}
	}
	
	public void fx(View view){
		showShare();
	}
	
	/**
	 * The video URL serves as the title link, the text, the share URL and the site URL.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 

        // title标题
        oks.setTitle("视频");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(path);
        // text是分享文本
        oks.setText(path);
        // url是分享的链接
        oks.setUrl(path);
        // comment是我对这条分享的评论
        oks.setComment("我喜欢的照片");
        // site是分享此内容的网站名称
        oks.setSite("示例站点");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(path);

		// 启动分享GUI
        oks.show(this);
	}
	
	/**
     * 重写back按键，返回主页
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back press launches the home screen with type "1". Returning true for both
		// down and up means the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent mainIntent = new Intent(this,HomeTActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type","1");
				mainIntent.putExtras(bundle);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除其它activities如果指向的activities已经存在当前活动的顶部.那么不会再创建个新的activity   
				startActivityForResult(mainIntent, 1);
				
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	//------------------按钮功能区------------------
		//返回
		public void back(View view){
			// Same navigation as the back key in dispatchKeyEvent.
			Intent mainIntent = new Intent(this,HomeTActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type","1");
			mainIntent.putExtras(bundle);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除其它activities如果指向的activities已经存在当前活动的顶部.那么不会再创建个新的activity   
			startActivityForResult(mainIntent, 1);
		}
		//设置
		public void set(View view){
			// Opens settings and finishes this activity, which releases the player through
			// onDestroy.
			Intent mainIntent = new Intent(this,SetActivity.class);
			startActivity(mainIntent);
			finish();
		}
}
