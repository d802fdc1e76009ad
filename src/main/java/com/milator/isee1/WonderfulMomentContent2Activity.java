/*
 * Shows one photo from a remote album and the actions on it. onCreate reads idx, idx1 and namex
 * from the intent, then a worker thread fetches a page whose tagged sections supply two image URLs
 * and the user's email, and posts a message to MHandler, which loads both images into their views.
 * Button handlers save the thumbnail to external storage, send a like, ask the server to email the
 * original after the user confirms the address, or share through OnekeyShare. wmClick opens a
 * full-screen view where MulitPointTouchListener pans and pinch-zooms the large image. Network
 * work runs on plain threads, and results reach the UI thread only as mHandler messages.
 */
package com.milator.isee1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class WonderfulMomentContent2Activity extends ActionBarActivity 
{
	/**
	 * pic, pic1, picsy and usrEmail are assigned by fromHTML on the worker thread and stay null
	 * until then; idx, idx1 and namex come from the intent extras in onCreate.
	 */
	public String  pic,pic1,idx1,idx,usrEmail,picsy,namex;
	public ImageView wonderful2Pic;
	public ImageView wmimg;
	public LinearLayout wmll2;
	public ImageView email2;
	public ImageView baocun2;
	/**
	 * Set on the first like, so later taps on this screen neither toast nor send another request.
	 */
	private boolean dinghas = false;
	private boolean hasLongClick;
	/**
	 * One per instance, so worker threads post to the handler of the screen that started them.
	 */
	private Handler mHandler = null;
	/**
	 * The flag is set and the toast shown before the request thread starts; the server's reply is
	 * discarded and an encoding error is only printed.
	 */
	public void dingClick(View sender){
		if(!dinghas){
			dinghas = true;
			Funca.toast(mContext, "点赞成功！");
			new Thread(){
			    public void run()
			    {
			    		try {
							Caiji.getHtml(Cons.domain+"dingjcsj.jsp?idx_canshu=" + idx+"&" +"usernamex="+Funcs.getUsr(mContext)[0]);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			    }
			}.start();
		}
		
	}
	public void notice_back(View sender){
		this.finish();
	}
	/**
	 * Runs on the thread started in onCreate, so the blocking request stays off the UI thread; it
	 * relies on mHandler being assigned first, which onCreate does before starting that thread.
	 */
	private void fromHTML() {

		String html = "";
		try {
			html = Caiji
					.getHtml(Cons.domain
							+"woderfulmomentchakan.jsp?idx_canshu=" + idx + "&" +"usernamex="+Funcs.getUsr(mContext)[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		pic = MyStr.getFromTo(html, "{pic-begin}", "{pic-end}");
		pic1 = MyStr.getFromTo(html, "{pic1-begin}", "{pic1-end}");
		picsy = MyStr.getFromTo(html, "{picsy-begin}", "{picsy-end}");
		usrEmail = MyStr.getFromTo(html, "{email-begin}", "{email-end}");
		// Posted only after all four fields are assigned, because the handler reads pic and pic1
		// as soon as it sees Cons.Message_WonderfulMomentContent2Activity.
		Message msg = Message.obtain();
		msg.what = Cons.Message_WonderfulMomentContent2Activity;
		mHandler.sendMessage(msg);
	}

	/**
	 * Evaluated once when the class loads: the external storage root if it is mounted, otherwise a
	 * fixed fallback path.
	 */
	private static final String SAVE_PIC_PATH = Environment
			.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED) ? Environment
			.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	/**
	 * saveFile appends its path argument here; with "" as baocun passes, files go straight into
	 * this folder.
	 */
	private static final String SAVE_REAL_PATH = SAVE_PIC_PATH
			+ "/good/savePic/";
	private Context mContext;

	public void Email_Success2() {
		Toast.makeText(this, "原图会在24小时内发到您邮箱，不能实时到达\n如长时间未收到，请联系前台索取",
				Toast.LENGTH_SHORT).show();
	}

	public void Email_Fail2() {
		email2.setEnabled(true);
		Toast.makeText(this, "照片发送失败，请联系我们客服", Toast.LENGTH_SHORT)
				.show();
	}
	public void jumptoeditinfo() {
		Funca.jump(this, EditInfoActivity.class);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wonderfulmomentcontent2_page);
		Funcs.checkLogin(this);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		idx = bundle.getString("idx");
		idx1 = bundle.getString("idx1");
		namex = bundle.getString("namex");
		TextView wonderful2topic = (TextView) findViewById(R.id.wonderful2topic);
		wonderful2topic.setText(namex);
		wonderful2Pic = (ImageView) findViewById(R.id.wonderful2Pic);
		wmimg = (ImageView) findViewById(R.id.wmimg);
		wmll2 = (LinearLayout) findViewById(R.id.wmll2);
		email2 = (ImageView) findViewById(R.id.email2);
		baocun2 = (ImageView) findViewById(R.id.baocun2);
		wmimg.setOnTouchListener(new MulitPointTouchListener(wmimg));
		mHandler = new MHandler(this);
		new Thread() {
			public void run() {
				fromHTML();
			}
		}.start();
	}

	/**
	 * Creates missing folders, reuses an existing file of the same name so its contents are
	 * replaced, and writes the bitmap as JPEG at quality 80.
	 */
	public static void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		String subForder = SAVE_REAL_PATH + path;
		File foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * The file name keeps the leading slash from lastIndexOf, e.g. a URL ending in "/a/b.jpg"
	 * gives "/b.jpg", which File still treats as a child of the folder. The button is re-enabled
	 * only on failure, so a successful save happens once per screen; the scanner broadcast lets
	 * the gallery list the new file.
	 */
	public void baocun(View sender) throws IOException {
		// Nothing to save until the image is loaded; the cast only holds for a BitmapDrawable.
		if (wonderful2Pic.getDrawable() == null) return;
		baocun2.setEnabled(false);
		Bitmap image = ((BitmapDrawable) wonderful2Pic.getDrawable()).getBitmap();
		try {
			saveFile(image, pic.substring(pic.lastIndexOf("/")), "");
		} catch (IOException e) {
			baocun2.setEnabled(true);
			Funca.toast(this, "保存失败，请检查手机存储");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(SAVE_REAL_PATH
				+ pic.substring(pic.lastIndexOf("/"))));
		intent.setData(uri);
		sendBroadcast(intent);
		Funca.toast(this, "缩略图已保存到您的手机相册中了");
	}

	/**
	 * Disables the button until a reply; only Email_Fail2 enables it again. An empty address sends
	 * the user to EditInfoActivity, otherwise the dialog asks for confirmation and "对" starts
	 * fromHTML1 on a new thread.
	 */
	public void email(View sender) {		
		// usrEmail stays null until the page has loaded; a tap before that does nothing.
		if (usrEmail == null) return;
		email2.setEnabled(false);
		if (usrEmail.equals("")) {
			Funca.toast(this, "您还没有设置收件邮箱，请先设置邮箱");	
			jumptoeditinfo();
			return;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您的收件邮箱是否为：“"+usrEmail+"”");
			builder.setPositiveButton("对", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					new Thread() {
						public void run() {
							fromHTML1();
						}
					}.start();		
				}
			});
			builder.setNegativeButton("不对", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					jumptoeditinfo();
				}
			});
			Dialog tipDialog = builder.create();
			tipDialog.show();
			return;
		}	
	}

	/**
	 * Reads the user name from the "etown" preferences and sends it with idx and idx1; the reply
	 * is turned into a message for mHandler rather than touching views from this thread.
	 */
	private void fromHTML1() {

		SharedPreferences sp = getSharedPreferences("etown", 0);
		String html = "";
		TelephonyManager telephonyManager = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.getDeviceId();
		try {
			html = Caiji
					.getHtml(Cons.domain
							+"email.jsp?" + "usernamex="
							+ sp.getString("usernamex", "") + "&" + "idx1="
							+ idx1 + "&" + "idx=" + idx);

		} catch (Exception e) {

			e.printStackTrace();
		}

		Message msg = Message.obtain();
		// Any response containing "ok" counts as success. A failed request leaves html empty,
		// which gives Cons.Email_Fail2.
		if (html.indexOf("ok") != -1) {
			msg.what = Cons.Email_Success2;
		} else {
			msg.what = Cons.Email_Fail2;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The back key is always consumed: the first ACTION_DOWN opens HomeActivity and finishes this
	 * screen, while repeats and the key-up are swallowed without effect.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		default:
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	/**
	 * Returns to the album screen, passing idx1 as that screen's idx; CLEAR_TOP reuses an existing
	 * instance in the task instead of stacking a new one.
	 */
	public void back(View sender) {
		Intent intent = new Intent(this, WonderfulMomentContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idx", idx1);
		bundle.putString("namex", namex);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	public void set(View sender) {
		Intent intent = new Intent(this, SetActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	public void fengxiang(View sender) {
		showShare();
	}
	/**
	 * Full-sensor orientation lets the device rotate to landscape while the zoomable image
	 * replaces the normal layout.
	 */
	public void wmClick(View sender) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		wmimg.setVisibility(View.VISIBLE); 
		wmll2.setVisibility(View.GONE);
	}
	/**
	 * Undoes wmClick: locks portrait and restores the normal layout; the touch listener does the
	 * same when a drag ends.
	 */
	public void wmClicka(View sender) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		wmimg.setVisibility(View.GONE); 
		wmll2.setVisibility(View.VISIBLE);	     
	}
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		oks.disableSSOWhenAuthorize();
		oks.setTitle(namex); 
	
		oks.setTitleUrl("http://203.0.113.10/studio/appneed/woderfulmomentchakan1.jsp?idx_canshu="+idx);
		oks.setText(namex);  
		oks.setUrl("http://203.0.113.10/studio/appneed/woderfulmomentchakan1.jsp?idx_canshu="+idx);
		oks.setComment("我喜欢的照片"); 
		oks.setSite("示例影楼"); 
		oks.setSiteUrl("http://203.0.113.10/studio/appneed/woderfulmomentchakan1.jsp?idx_canshu="+idx);

		oks.show(this);
	}
	/**
	 * Rotating to landscape forces the full-screen image view; rotating back to portrait leaves
	 * the visibility unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wmimg.setVisibility(View.VISIBLE); 
			wmll2.setVisibility(View.GONE);
		}		
	}
	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class MHandler extends Handler{
		WeakReference<WonderfulMomentContent2Activity> mActivity;
		MHandler(WonderfulMomentContent2Activity activity){
			mActivity = new WeakReference<WonderfulMomentContent2Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final WonderfulMomentContent2Activity theActivity = mActivity.get();
			if (theActivity == null) return;
			switch (msg.what) {
			// Both downloads start together, and each callback sets its own view, so the thumbnail
			// and the large image may appear in either order.
			case Cons.Message_WonderfulMomentContent2Activity:			

				// 异步加载图片
				DownImage downImage = new DownImage(theActivity.pic);
				downImage.loadImage(new ImageCallBack() {

					@Override
					public void getDrawable(Drawable drawable) {
						theActivity.wonderful2Pic.setImageDrawable(drawable);
					}
				});		
				// 异步加载图片
				DownImage downImage1 = new DownImage(theActivity.pic1);
				downImage1.loadImage(new ImageCallBack() {
					@Override
					public void getDrawable(Drawable drawable) {
						theActivity.wmimg.setImageDrawable(drawable);
					}
				});
				break;

			case Cons.Email_Success2:// 发送成功
				theActivity.Email_Success2();
				break;
			case Cons.Email_Fail2:// 发送失败
				theActivity.Email_Fail2();
				break;
			}
		}
	}
	/**
	 * Keeps gesture state between events: matrix is what is shown, savedMatrix the matrix when the
	 * gesture began, start the first touch point, mid and oldDist the pinch centre and initial
	 * finger distance.
	 */
	public class MulitPointTouchListener implements View.OnTouchListener 
	{

	    public ImageView image;

	    Matrix matrix = new Matrix();
	    Matrix savedMatrix = new Matrix();

	    // We can be in one of these 3 states
	    static final int NONE = 0;
	    static final int DRAG = 1;
	    static final int ZOOM = 2;
	    int mode = NONE;

	    // Remember some things for zooming
	    PointF start = new PointF();
	    PointF mid = new PointF();
	    float oldDist = 1f;

	    public MulitPointTouchListener(ImageView view) {
	        image = view;

	    }

	    @Override
	    public boolean onTouch(View view, MotionEvent event) {

	        // Switching to MATRIX scale type on every touch is what lets setImageMatrix take
	        // effect, so the first touch ends any default fit-and-centre scaling.
	        image.setScaleType(ImageView.ScaleType.MATRIX);
	        ImageView view1 = (ImageView) view;

	        switch (event.getAction() & MotionEvent.ACTION_MASK) 
	        {
	        case MotionEvent.ACTION_DOWN:

	            Log.w("FLAG","ACTION_DOWN");
	         
	            // Starts from the matrix currently shown, so a new drag continues from where the
	            // last gesture left the image.
	            matrix.set(view1.getImageMatrix());
	            savedMatrix.set(matrix); 
	            start.set(event.getX(), event.getY());
	            mode = DRAG;
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	 matrix.set(view1.getImageMatrix());
		            savedMatrix.set(matrix); 
		            start.set(event.getX(), event.getY());
	            Log.w("FLAG","ACTION_POINTER_DOWN");	
	            // Zoom starts only when fingers are over 10 pixels apart, which keeps the scale
	            // ratio from blowing up on a tiny denominator.
	            oldDist = spacing(event);	            
	            if (oldDist > 10f) 
	            {
	            	savedMatrix.set(matrix);
	            	midPoint(mid, event);
	            	mode = ZOOM;
	            }
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            Log.w("FLAG","ACTION_POINTER_UP");
	            mode = NONE;
	            break;
	        // A gesture still in DRAG mode never became a pinch, so lifting the finger leaves
	        // full-screen view and relocks portrait. After a pinch, ACTION_POINTER_UP has already
	        // set NONE, so lifting the last finger keeps the zoomed view.
	        case MotionEvent.ACTION_UP:
	        	 Log.w("FLAG","ACTION_UP");
	        	 if(mode==ZOOM||mode==NONE){
	        		 mode = NONE;
	        	 }else{
	        		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      			wmimg.setVisibility(View.GONE); 
	      			wmll2.setVisibility(View.VISIBLE);	     
	        	 }
	          break;
	        case MotionEvent.ACTION_MOVE:
	             Log.w("FLAG","ACTION_MOVE");
	            if (mode == DRAG) 
	            {


	                // Each move rebuilds from savedMatrix, so the offset is total distance from
	                // the down point, not a sum of per-event steps.
	                matrix.set(savedMatrix);     
	                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	            } else if (mode == ZOOM) { 
	                float newDist = spacing(event);

	                if (newDist > 10f) 
	                {
	                matrix.set(savedMatrix);
	                
	                // Ratio of the current to the initial finger distance, e.g. 150 / 100 gives
	                // 1.5, applied around the midpoint taken at ACTION_POINTER_DOWN.
	                float scale = (newDist / oldDist); 
	                
	                matrix.postScale(scale, scale, mid.x, mid.y); 
	                }
	                // Also pans by how far the first finger moved since ACTION_POINTER_DOWN reset
	                // start, so a pinch can zoom and move at once.
	                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	                
	             }

	            break;
	        }
	        // Applied after every event, including down and up, which is harmless since matrix
	        // then equals the shown matrix or the last move.
	        view1.setImageMatrix(matrix);

	        return true;
	    }

	    /** Determine the space between the first two fingers */
	    private float spacing(MotionEvent event) 
	    {

	        // Euclidean distance of the first two pointers, e.g. (0,0) and (30,40) give 50; it
	        // needs at least two pointers in the event.
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return FloatMath.sqrt(x * x + y * y);
	    }

	    /** Calculate the mid point of the first two fingers */
	    private void midPoint(PointF point, MotionEvent event) 
	    {
	        // Average of the first two pointers, e.g. (0,0) and (30,40) give (15,20).
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);
	        point.set(x / 2, y / 2);
	    }

	}
	}
