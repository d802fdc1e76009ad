/*
 * Records a video with sound while a backing track plays, and posts the finished file to the
 * server. luzhi starts the MediaRecorder and then playMusic. stopLuzhi releases the recorder and
 * the player; it is reached by a second tap, by the timed STOP_LUZHI message or by shangchuan.
 * shangchuan uploads on a worker thread, and MHandler brings a success back to the main thread,
 * where the page returns to the list that matches the user's role.
 */
package com.milator.isee1;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Records the performance to the homework (extra idx) with the camera and microphone while the
 * accompaniment plays, and uploads it. A teacher's upload becomes the homework's demo video.
 */
public class HomeworkAfterclassRecordActivity extends Activity {
	/**
	 * Delayed message that ends a recording after chang seconds.
	 */
	private static final int STOP_LUZHI = 1;

	private String idx;
	private String music;
	private String chang;
	private boolean transferDownMusic;
	/**
	 * Each recording writes this one file, which upload later sends.
	 */
	private File file = new File(Environment.getExternalStorageDirectory(), "luzhi.mp4");

	private SurfaceView surfaceView;
	private Button luzhiBtn;
	private MediaRecorder recorder;
	private MediaPlayer player;

	private Handler mHandler = null;

	static class MHandler extends Handler {
		WeakReference<HomeworkAfterclassRecordActivity> mActivity;

		MHandler(HomeworkAfterclassRecordActivity activity) {
			mActivity = new WeakReference<HomeworkAfterclassRecordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeworkAfterclassRecordActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case STOP_LUZHI:
				theActivity.stopLuzhi();
				break;
			case Cons.Upload_Success:
				Funca.toast(theActivity, "作业上传成功");
				theActivity.back(null);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkafterclassrecord_page);
		Funcs.checkLogin(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idx = Func.nulltostring(bundle.getString("idx"));
			music = Func.nulltostring(bundle.getString("music"));
			chang = Func.nulltostring(bundle.getString("chang"));
			// Only the exact string "true" selects the file downloaded by DownMusic; any other or
			// missing value uses music.
			transferDownMusic = "true".equals(bundle.getString("transferDownMusic"));
		}
		surfaceView = (SurfaceView) findViewById(R.id.recordSurface);
		luzhiBtn = (Button) findViewById(R.id.luzhi);
		mHandler = new MHandler(this);
	}

	public void luzhi(View v) {
		// A tap while recording stops it, so one button both starts and stops.
		if (recorder != null) {
			stopLuzhi();
			return;
		}
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: sources first, then the output format, then the
			// encoders, output file and preview, then prepare before start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(file.getPath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On a failure the recorder is released and cleared so the next tap can try again.
			recorder.release();
			recorder = null;
			Funca.toast(this, "无法打开摄像头");
			return;
		}
		luzhiBtn.setText("停止录制");
		playMusic();
		// chang: 录制的秒数
		int seconds = Func.stringtoint(chang);
		// A value of zero or less records until stopped by hand; e.g. "30" stops after 30000 ms.
		if (seconds > 0) {
			mHandler.sendEmptyMessageDelayed(STOP_LUZHI, seconds * 1000);
		}
	}

	private void playMusic() {
		String source = transferDownMusic ? DownMusic.file().getPath() : music;
		// With no source, recording goes on without music.
		if (source == null || source.equals("")) {
			return;
		}
		// Playback starts only when the asynchronous prepare finishes; a setup error is printed,
		// and the recording goes on without music.
		try {
			player = new MediaPlayer();
			player.setDataSource(source);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopLuzhi() {
		// Removing a pending STOP_LUZHI keeps a manual stop from being followed by a second, timed
		// one.
		mHandler.removeMessages(STOP_LUZHI);
		if (recorder != null) {
			try {
				// stop() can throw, for example when called right after starting; the recorder is
				// released either way.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		luzhiBtn.setText("开始录制");
	}

	public void shangchuan(View v) {
		// Stopping first finishes the file before its size is checked and sent.
		if (recorder != null) {
			stopLuzhi();
		}
		if (idx == null || idx.equals("")) {
			Funca.toast(this, "请从作业页面进入录制");
		} else if (!file.exists() || file.length() == 0) {
			Funca.toast(this, "请先录制视频");
		} else {
			new Thread() {
				public void run() {
					// Only an answer containing "success" is reported; a failed upload returns ""
					// and shows nothing.
					if (upload().indexOf("success") != -1) {
						mHandler.sendEmptyMessage(Cons.Upload_Success);
					}
				}
			}.start();
		}
	}

	/** 把录好的视频POST到upload.jsp，返回服务器的回答 */
	private String upload() {
		// Sends the file as the raw request body in 8 KB chunks, with the homework id as zyidx in
		// the query, then joins the response lines without separators; any exception leaves the
		// answer empty.
		String answer = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Cons.domain + "upload.jsp?usernamex=" + Funcs.getUsr(this)[0] + "&zyidx=" + idx)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "video/mp4");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] bs = new byte[8192];
			int len;
			while ((len = in.read(bs)) != -1) {
				out.write(bs, 0, len);
			}
			in.close();
			out.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				answer = answer + line;
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return answer;
	}

	public void back(View v) {
		if (Funcs.getUsr(this)[1].equals("teacher")) {
			Funca.jump(this, HomeworkTAfterclassActivity.class);
		} else {
			Funca.jump(this, HomeworkAfterclassActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases whatever is still open if the page closes during a recording.
		if (recorder != null) {
			recorder.release();
		}
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
