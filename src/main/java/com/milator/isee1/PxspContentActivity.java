/*
 * Plays a video from a network address with its own seek bar, a buffering indicator and a
 * landscape full-screen mode, and shows buttons that download and open attached documents.
 * onCreate starts two background threads. One reads the video's metadata. The other fetches a
 * marker-delimited page for the item and posts Cons.PxspContent to MHandler, which calls xianshi
 * on the main thread to reveal the video frame and the document buttons. Playback state lives in
 * initialized, pausebutton, pause and position, which mediaplay, play, PrepareListener and
 * SurfaceCallback move between; a one-second timer and handleProgress keep the seek bar in step
 * until onDestroy releases the player.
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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PxspContentActivity extends Activity implements  OnBufferingUpdateListener{
	private MediaPlayer mediaPlayer;
	private ImageView playbutton;
	private RelativeLayout sptop;
	private LinearLayout sptop1;
	private FrameLayout spframe;
	/**
	 * True while the button shows the pause image, meaning playback was requested; mediaplay
	 * branches on it.
	 */
	private boolean pausebutton=false;
	/**
	 * True only after mediaplay paused a running player, so the next tap resumes with start()
	 * instead of preparing again.
	 */
	private boolean pause=false;
	/**
	 * Playback offset in ms, saved by surfaceDestroyed and consumed (then reset to 0) by
	 * surfaceCreated.
	 */
	private int position;
	private TextView textView;
	private SurfaceView surfaceView;
	private int width = 0;
	private int height = 0;
	/**
	 * True once play has set the data source and called prepareAsync; false makes the next play
	 * reset and prepare the player again.
	 */
	private boolean initialized = false;
	private Timer mTimer = new Timer();
	private String path;
	private String idx;
	/**
	 * Time of the last tap handled by jzt; MHandler compares it with the current time to decide
	 * whether the top bar may be hidden.
	 */
	public Timestamp nowx;
	public boolean isfullscreen=false;
	private OrientationEventListener mOrientationListener;
	private int mVideoBarDefaultWidth;
	/**
	 * The surface height from before full screen, which toDefaultScreen restores.
	 */
	private int mVideoBarDefaultHeight;
	private SeekBar skbProgress;
	private String video;
	public MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	private String duration;
	private String namex,sj,pic,ppt,word,excel,ppt1,word1,excel1;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The player reports percent as 0-100, and it is drawn as the buffered part of the seek
		// bar.
		skbProgress.setSecondaryProgress(percent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pxspcontent_page);
		Funcs.checkLogin(this);
		textView=(TextView)findViewById(R.id.textView);
		skbProgress = (SeekBar) this.findViewById(R.id.skbBofang);
		this.textView.setBackgroundResource(R.drawable.frame);
		final AnimationDrawable drawable = (AnimationDrawable) textView.getBackground();
		MessageQueue mainQueue = Looper.myQueue();
		// The idle handler returns false, so it is removed after its first run and the loading
		// animation is started once, when the main queue first goes idle.
		mainQueue.addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				drawable.start();
				return false;
			}
		});

		Bundle bundle=this.getIntent().getExtras();
		// The "pic" extra is the media address: it is the player's data source, the metadata
		// source and the shared link.
		path=Func.nulltostring(bundle.getString("pic"));
		idx=Func.nulltostring(bundle.getString("idx"));
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnInfoListener(new OnInfoListener()

		{

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start shows the loading view and buffering end hides it; returning
				// false leaves other info events to default handling.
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
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener()

		{

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Every finished seek restarts playback and hides the loading view that
				// onStopTrackingTouch showed.
				mp.start();
				textView.setVisibility(View.GONE);
			}
		});
		playbutton=(ImageView)this.findViewById(R.id.playbutton);
		surfaceView=(SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		// The timer fires every 1000 ms on a timer thread starting now; it only posts to
		// handleProgress, which is the part that touches the views.
		mTimer.schedule(mTimerTask, 0, 1000);
		sptop=(RelativeLayout) this.findViewById(R.id.sp1top);
		sptop1=(LinearLayout)this.findViewById(R.id.sptop1);
		spframe=(FrameLayout) this.findViewById(R.id.spframe);	
		new Thread() { public void run() { getVideoInfo(); } }.start();
		// mHandler must be assigned before the fromHTML thread starts at the end of onCreate,
		// because fromHTML posts to it.
		mHandler=new MHandler(this);
		startListener();
		skbProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			float myprogress=0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "拖动停止");
				// A seek is made only while playing, and myprogress is treated as a percentage of
				// the duration: progress 40 on a 200000 ms video seeks to 40 * 200000 / 100 =
				// 80000 ms.
				if (initialized&&mediaPlayer.isPlaying()) { 
					textView.setVisibility(View.VISIBLE);
					Log.v("isee1", "拖动停止"+(int) (myprogress * mediaPlayer.getDuration() / 100)+"myprogress:"+myprogress+"mediaPlayer.getDuration():"+mediaPlayer.getDuration());
					mediaPlayer.seekTo((int) (myprogress * mediaPlayer.getDuration() / 100)); 
				} 
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v("isee1", "开始拖动");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { 
				Log.v("isee1", "当前进度："+ progress + "%"+",fromUser:"+fromUser);
				// Only user drags are kept, so the bar updates that handleProgress makes do not
				// change the seek target.
				if(fromUser)
					myprogress=progress;
			}  
		});
		new Thread()
		{
			public void run()
			{
				fromHTML();
			}
		}.start();
	}
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if(mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();

			int duration = mediaPlayer.getDuration();

			// A duration that is not positive is skipped, which avoids dividing by zero.
			if (duration > 0) {
				// Scales the position to the bar's range: with max 100, position 30000 ms and
				// duration 120000 ms this gives 100 * 30000 / 120000 = 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}

		};
	};
	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			if(mediaPlayer == null)
				return;
			// No update is posted while the user holds the bar, so the thumb does not jump under
			// the finger.
			if (initialized&&mediaPlayer.isPlaying() &&skbProgress.isPressed()== false) {
				handleProgress.sendEmptyMessage(0);
			}

		}
	};
	private void fromHTML()
	{
		String HTML="";
		try {
			HTML = Caiji.getHtml(Cons.domain+"pxspchakan.jsp?usernamex="+Funcs.getUsr(PxspContentActivity.this)[0]+"&idx_canshu="+idx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each field is the text between its begin and end markers; ppt, word and excel are the
		// addresses passed to office, and ppt1, word1 and excel1 are the matching button labels.
		namex=MyStr.getFromTo(HTML,"{namex-begin}","{namex-end}");
		sj=MyStr.getFromTo(HTML,"{sj-begin}","{sj-end}");
		pic=MyStr.getFromTo(HTML, "{pic-begin}", "{pic-end}");
		video=MyStr.getFromTo(HTML, "{video-begin}", "{video-end}");
		ppt=MyStr.getFromTo(HTML, "{ppt-begin}", "{ppt-end}");
		word=MyStr.getFromTo(HTML, "{word-begin}", "{word-end}");
		excel=MyStr.getFromTo(HTML, "{excel-begin}", "{excel-end}");
		ppt1=MyStr.getFromTo(HTML, "{ppt1-begin}", "{ppt1-end}");
		word1=MyStr.getFromTo(HTML, "{word1-begin}", "{word1-end}");
		excel1=MyStr.getFromTo(HTML, "{excel1-begin}", "{excel1-end}");
		// Views cannot be touched from this thread, so the result is handed to MHandler, which
		// calls xianshi on the main thread.
		Message msg = Message.obtain();
		msg.what = Cons.PxspContent;
		mHandler.sendMessage(msg);
	}
	public void xianshi()
	{
		// Each section stays hidden unless its field is non-null and non-empty; each document
		// button takes its text from the matching label field.
		if(video!=null && !video.equals(""))
		{
			findViewById(R.id.spframe).setVisibility(View.VISIBLE);	
		}
		if(ppt!=null && !ppt.equals(""))
		{
			findViewById(R.id.ppt1).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ppt1)).setText(ppt1);
		}
		if(word!=null && !word.equals(""))
		{
			findViewById(R.id.word1).setVisibility(View.VISIBLE);	
			((Button) findViewById(R.id.word1)).setText(word1);
		}
		if(excel!=null && !excel.equals(""))
		{
			findViewById(R.id.excel1).setVisibility(View.VISIBLE);	
			((Button) findViewById(R.id.excel1)).setText(excel1);
		}
	}
	public void mediaplay(View view)
	{
		// A tap while pausebutton is true pauses only if the player is actually playing; otherwise
		// nothing changes.
		if(pausebutton==true)
		{
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pause=true;
				playbutton.setImageResource(R.drawable.zynr_20);
				pausebutton=false;
			}
		}
		else
		{
			playbutton.setImageResource(R.drawable.zynr_20a);
			pausebutton=true;
			// A paused player resumes where it stopped; otherwise playback goes through play with
			// offset 0.
			if(pause==true)
			{
				pause=false;
				mediaPlayer.start();
			}
			else
			{
				this.play(0);
			}
		}
	}
	/**
	 * Carries the offset to seek to once asynchronous preparation finishes.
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
			// On completion the button and both flags go back to idle while initialized stays
			// true, so the next tap reaches the prepared branch of play, which starts the player
			// and seeks to 0.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playbutton.setImageResource(R.drawable.zynr_20);
					pausebutton=false;
					pause=false;		
				}
			});
			// Offset 0 is not sought, because playback already starts at the beginning.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A saved position means the surface was destroyed during playback. Clearing
			// initialized makes play reset and prepare the player again on the new surface and
			// resume at that offset through PrepareListener.
			if (position > 0) {
				initialized = false;
				play(position);
				position = 0;
			} else {
				// With nothing to resume, the new surface is only attached.
				mediaPlayer.setDisplay(holder);
			}
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The offset is saved only while playing, so a paused video is not resumed when the
			// surface comes back.
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}
	private void play(final int position)
	{
		// On the first call this resets, sets the source and the surface, then prepares
		// asynchronously, and PrepareListener starts playback. On failure the button goes back to
		// play and initialized stays false, so the next tap tries again.
		if (!initialized)
		{
			try
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setDisplay(surfaceView.getHolder());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				playbutton.setImageResource(R.drawable.zynr_20);
				pausebutton=false;
				return;
			}
			initialized = true;
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			// When already prepared, this starts the player if it is stopped, then seeks; the
			// seek-complete listener starts playback and hides the loading view.
			if (!mediaPlayer.isPlaying())
			{ 
				mediaPlayer.start();
			}
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.seekTo(position);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The timer is cancelled first so its task stops posting; both the task and handleProgress
		// return early once mediaPlayer is null.
		mTimer.cancel();
		mOrientationListener.disable();
		mediaPlayer.release();
		mediaPlayer = null;	                                             
		super.onDestroy();
	}
	/**
	 * The retriever is released in finally, so it serves only this one call. Exceptions are logged
	 * and leave width, height and duration unchanged.
	 */
	private void getVideoInfo() {
		try {
			if (path != null) {

				HashMap<String, String> headers = new HashMap<>();
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				// The headers go with the request when path is a network address.
				mmr.setDataSource(path, headers);
			}
			// Duration is kept as the retriever's millisecond string, while width and height are
			// converted to ints.
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			width=Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			height=Func.stringtoint(Func.nulltostring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			try {mmr.release();} catch (Exception releaseEx) {}
		}
	}
	public void fullscreen(View view)
	{
		if(isfullscreen==false)
		{
			 // Requests landscape and enlarges at once. onConfigurationChanged may call
			 // toFullScreen again, and the isfullscreen check there keeps the saved height.
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		     toFullScreen();
		}
	}
	/**
	 * Saves the surface height before switching to MATCH_PARENT so toDefaultScreen can restore it;
	 * only from the default layout, so a second call does not save the full-screen one.
	 */
	private void toFullScreen() {
			if (!isfullscreen) mVideoBarDefaultHeight = surfaceView.getHeight();
			sptop.setVisibility(View.GONE);
			sptop1.setVisibility(View.GONE);
				spframe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
						,ViewGroup.LayoutParams.MATCH_PARENT
						));
				surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				isfullscreen=true;
	}
	private void toDefaultScreen() {
			// Restores the height that toFullScreen saved; before any switch to full screen that
			// value is still 0.
			sptop.setVisibility(View.VISIBLE);
			sptop1.setVisibility(View.VISIBLE);
			spframe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
					,mVideoBarDefaultHeight
					));
			surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mVideoBarDefaultHeight));
			isfullscreen=false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape expands the video; any other orientation restores the default layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toFullScreen();
		} else {
			toDefaultScreen();
		}
	}
	static class MHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued.
		 */
		WeakReference<PxspContentActivity> mActivity;

		MHandler(PxspContentActivity activity) {
			mActivity = new WeakReference<PxspContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PxspContentActivity theActivity = mActivity.get();
			switch (msg.what) {
			case Cons.Ycjzt: {
				Timestamp nowx1=MyTime.now();
				// Hides the top bar only if at least 2000 ms have passed since the last tap and
				// the screen is still full. A newer tap moves nowx, so an older delayed message
				// finds too little time passed and does nothing.
				if (nowx1.getTime()-theActivity.nowx.getTime()>=2000 && theActivity.isfullscreen==true)
				{
					theActivity.sptop1.setVisibility(View.GONE);
				} 
				break; 
			}
			case Cons.PxspContent: {
					theActivity.xianshi();
				break;
			}
			}
		}
	}
	/**
	 * Static, so each new instance replaces it in onCreate.
	 */
	private static Handler mHandler = null;
	public void toastRet(String cs) {
		Toast.makeText(
				this,
				cs,
				Toast.LENGTH_SHORT).show();
	}
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Rotation is in degrees; a reading from 230 to 310 inclusive hands orientation
				// back to the sensor, releasing the landscape lock that fullscreen requested.
				if (rotation >= 230 && rotation <= 310) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			}
		};
		mOrientationListener.enable();
	}
	public void jzt(View view)
	{
		// Taps act only in full screen: they show the top bar and schedule a check 2000 ms later
		// that may hide it.
		if(isfullscreen==true)
		{
			nowx=MyTime.now();
			sptop1.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(Cons.Ycjzt, 2000);
		}
	}
	public void fx(View view)
	{
		showShare();
	}
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle("视频");
		// The media address fills every link and text field of the share dialog.
		oks.setTitleUrl(path);
		oks.setText(path);
		oks.setUrl(path);
		oks.setComment("我喜欢的照片");
		oks.setSite("Isee灰姑娘");
		oks.setSiteUrl(path);

		oks.show(this);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down of Back opens PxspActivity with type "1" and
			// FLAG_ACTIVITY_CLEAR_TOP; repeats and the key-up are consumed by the final return
			// true.
			if (event.getAction() == KeyEvent.ACTION_DOWN
			&& event.getRepeatCount() == 0) {
				Intent intent=new Intent(this, PxspActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("type","1");
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
					return true;
			}
		break;
		default:
			 return super.dispatchKeyEvent(event);
		}
		return true;
	}
	public void back(View view) {
		// Performs the same navigation as the Back key in dispatchKeyEvent.
		Intent intent=new Intent(this, PxspActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("type","1");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	public void set(View view) {
		Intent intent=new Intent(this, SetActivity.class);
		startActivity(intent);
		// This screen is finished after SetActivity is started.
		finish();
	}
	public void ppt(View view)
	{
		office(ppt);
	}
	public void word(View view)
	{
		office(word);
	}
	public void excel(View view)
	{
		office(excel);
	}
	public void office(String url)
	{
		// Chooses a handler by file suffix. "pptx" does not end in "ppt" and "docx" does not end
		// in "doc", so at most one branch runs, and an unmatched suffix does nothing.
		if(url.endsWith("ppt")==true)
		{
			ppta(url);
		}
		if(url.endsWith("pptx")==true)
		{
			pptb(url);
		}
		if(url.endsWith("doc")==true)
		{
			worda(url);
		}
		if(url.endsWith("docx")==true)
		{
			wordb(url);
		}
		if(url.endsWith("xls")==true)
		{
			excela(url);
		}
		if(url.endsWith("xlsx")==true)
		{
			excelb(url);
		}
		if(url.endsWith("pdf")==true)
		{
			pdf(url);
		}
	}
	public void ppta(String url)
	{
		// DownFile gets the address and a suffix. The callback opens a file named suffix.suffix at
		// the root of external storage, with the matching MIME type, through any activity handling
		// ACTION_VIEW; the handlers below follow the same pattern.
		DownFile downMusic = new DownFile(url,"ppt");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"ppt.ppt");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data, "application/vnd.ms-powerpoint");
				startActivity(intent);
			}
		});
	}
	public void pptb(String url)
	{
		// Same pattern as ppta, using pptx.pptx and the presentation MIME type.
		DownFile downMusic = new DownFile(url,"pptx");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"pptx.pptx");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
				startActivity(intent);
			}
		});
	}
	public void worda(String url)
	{
		DownFile downMusic = new DownFile(url,"doc");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"doc.doc");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data,"application/msword");
				startActivity(intent);
			}
		});
	}
	public void wordb(String url)
	{
		DownFile downMusic = new DownFile(url,"docx");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"docx.docx");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data,"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
				startActivity(intent);
			}
		});
	}
	public void excela(String url)
	{
		DownFile downMusic = new DownFile(url,"xls");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"xls.xls");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data, "application/vnd.ms-excel");
				startActivity(intent);
			}
		});
	}
	public void excelb(String url)
	{
		DownFile downMusic = new DownFile(url,"xlsx");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"xlsx.xlsx");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				startActivity(intent);
			}
		});
	}
	public void pdf(String url)
	{
		// Same pattern as ppta, using pdf.pdf and application/pdf.
		DownFile downMusic = new DownFile(url,"pdf");
		downMusic.loadMusic(new MusicCallBack() {

			@Override
			public void back() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory(),"pdf.pdf");
				Uri data = Uri.fromFile(file);
				intent.setDataAndType(data, "application/pdf");
				startActivity(intent);
			}
		});
	}
}
