/*
 * Shows a list of class entries fetched from the server in one of two modes set by the "sf" extra:
 * "是" requests gappoin12-2.jsp, and any other value requests gappoin12-1.jsp, each with the stored
 * usernamex. onCreate starts a worker thread that runs updateNoticeList. That method parses the
 * marker-delimited response into String[] rows, adds up the unread counts in weigai and posts the
 * rows as message 1000. MHandler, on the UI thread, appends the rows to noticeList, refreshes
 * TongzhiAdapter and calls updateListviewHeight, which sizes the list and badges the total.
 * Tapping a row opens GHomeworkExcellentActivity with that row's idx and a "是" or "否" mode.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GAppoin12 extends Activity {
	//表格
	private ListView tongzhi_listView;
	//定义我的消息Adapter
	private TongzhiAdapter  tongzhiadapter = null;
    //本页的Handler
    private Handler   mHandler  = null;
    //定义消息列表数组
    public List<String[]>  noticeList = new ArrayList<String[]>();
    private  Context mContext = GAppoin12.this;
    //标识
    private String sf = "";
    //未读数量
    private int weigai=0;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.gappoin12);

        Funcs.checkLogin(this);
        
        // 获取Bundle对象
    	Bundle bundle = this.getIntent().getExtras();
    	// 获取各个组件
    	if (bundle != null) {
    		sf=Func.nulltostring(bundle.getString("sf"));
    	}

    	// A non-empty mode hides qiehuan1 and an empty mode hides qiehuan2, so one of the two
    	// switch bars stays visible.
    	if(sf!=null&&!sf.equals("")){
    		findViewById(R.id.qiehuan1).setVisibility(View.GONE); 
    	}else{
    		findViewById(R.id.qiehuan2).setVisibility(View.GONE); 
    	}
      //定义表格
        tongzhi_listView= (ListView)GAppoin12.this.findViewById( R.id.tongzhi_listView_);
        tongzhi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Both branches open the same screen with the row's idx (index 2) as banjiidx and
				// differ only in the mode they forward, so any mode other than "是" is passed on as
				// "否".
				if(sf.equals("是")){
					Intent intent=new Intent(mContext,GHomeworkExcellentActivity.class);    
	                // 实例化Bundle对象
	                Bundle bundle = new Bundle();   
	                bundle.putString("banjiidx", noticeList.get(position)[2]);
	                bundle.putString("sf", "是");
	                // 把Bundle对象绑定到Intent对象中
	                intent.putExtras(bundle);   
	                // If GHomeworkExcellentActivity is already in the task, CLEAR_TOP finishes the
	                // activities above it instead of stacking a new one.
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                // 调用另一个Activit
	                startActivityForResult(intent, 1);  
				}else{
					Intent intent=new Intent(mContext,GHomeworkExcellentActivity.class);    
	                // 实例化Bundle对象
	                Bundle bundle = new Bundle();   
	                bundle.putString("banjiidx", noticeList.get(position)[2]);
	                bundle.putString("sf", "否");
	                // 把Bundle对象绑定到Intent对象中
	                intent.putExtras(bundle);   
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                // 调用另一个Activit
	                startActivityForResult(intent, 1);  
				}

			}
        });
        //初始化弹出Adapter
        tongzhiadapter = new TongzhiAdapter(this);
        //将Adapter赋予表格
        tongzhi_listView.setAdapter(tongzhiadapter);
        
        // The handler has to exist before the thread starts, because updateNoticeList posts to
        // mHandler when it ends.
        mHandler = new MHandler(this);
        //启动通知处理线程 
        new Thread() {  
            @Override  
            public void run() {  
            	// The fetch and the parse run off the UI thread, and their result reaches the
            	// views only through mHandler.
            	updateNoticeList();  
            }  
        }.start();  
        
    }
    
	//返回按钮
	public void notice_back(View v){
		finish();
	}
  
    //更新消息列表的回调函数（线程中直接修改UI布局是不行的，只能发消息更新）
    public void updateNoticeList() {
    	// A failed fetch is only logged: html stays empty and a message is still posted, so the
    	// list gets whatever that empty text parses to.
    	String html="";
     	try {
        	// The login name is read from the "etown" preferences, and a missing key sends an
        	// empty usernamex.
        	SharedPreferences settings = getSharedPreferences("etown", 0);
        	if(sf.equals("是")){
        		html = Caiji.getHtml(Cons.domain+"gappoin12-2.jsp?sf=1&usernamex="+settings.getString("usernamex", ""));
        	}else{
        		html = Caiji.getHtml(Cons.domain+"gappoin12-1.jsp?sf=0&usernamex="+settings.getString("usernamex", ""));
        	}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Only the text between {begin} and {end} is parsed; records are then taken one
			// {record-begin}…{record-end} block at a time until getFromTo returns an empty string.
			html = MyStr.getFromTo(html,"{begin}","{end}");
			//设置值
			List<String[]> rows = new ArrayList<String[]>();
			String line = MyStr.getFromTo(html,"{record-begin}","{record-end}");
			while(!line.equals("")){
				rows.add(new String[]{
						     MyStr.getFromTo(line,"{namex-begin}","{namex-end}"),
						     MyStr.getFromTo(line,"{sj-begin}","{sj-end}"),
						     MyStr.getFromTo(line,"{idx-begin}","{idx-end}"),
						     MyStr.getFromTo(line,"{riqi-begin}","{riqi-end}"),
						     MyStr.getFromTo(line,"{xingqi-begin}","{xingqi-end}"),
						     MyStr.getFromTo(line,"{shijian-begin}","{shijian-end}"),
						     MyStr.getFromTo(line,"{jiaoshi-begin}","{jiaoshi-end}"),
						     MyStr.getFromTo(line,"{jiaobiao-begin}","{jiaobiao-end}"),
					  });  
				// The jiaobiao field is read a second time here to add it to the unread total; for
				// example, records with 2, 0 and 3 leave weigai at 5.
				weigai=weigai+Func.stringtoint(MyStr.getFromTo(line,"{jiaobiao-begin}","{jiaobiao-end}"));
				// Cuts html from 10 characters past the first {record-end}, so the next search
				// starts at the following record; when no marker is left, html is emptied.
				if(html.indexOf("{record-end}")!=-1){
					html=html.substring(html.indexOf("{record-end}")+10);
				}else{
					html="";
				}
				line = MyStr.getFromTo(html,"{record-begin}","{record-end}");
			}

    	Message msg = Message.obtain();  
        msg.what = 1000;  
        msg.obj = rows;
        mHandler.sendMessage(msg);  
    } 
    
    // 内部类：定义弹出Adapter适配器
  	public class TongzhiAdapter extends BaseAdapter {
  		// 定义局部容器变量
  		private LayoutInflater mInflater;
  		public TongzhiAdapter(Context context) {
  			mInflater = LayoutInflater.from(context);
  		}

  		@Override
  		public int getCount() {
  			// The row count comes straight from noticeList, so notifyDataSetChanged must follow
  			// every change to that list.
  			return noticeList.size();
  		}

  		@Override
  		public Object getItem(int position) {
  			// No item object or id is supplied, so the click listener indexes noticeList by
  			// position instead.
  			return null;
  		}

  		@Override
  		public long getItemId(int position) {
  			return 0;
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			TongzhiViewHolder holder;
  			// A fresh row is inflated and its views are looked up once; recycled rows get the same
  			// holder back from their tag.
  			if (convertView == null) {
  				holder = new TongzhiViewHolder();
  				convertView = mInflater.inflate(R.layout.gappoin12_page___listviewitem, null);
  				holder.noticetopic = (TextView) convertView
  						.findViewById(R.id.noticetopicShouye);
  				
  				holder.noticebtn = (TextView) convertView
  						.findViewById(R.id.noticebtn);

  				convertView.setTag(holder);
  			} else {
  				holder = (TongzhiViewHolder) convertView.getTag();
  			}

  			holder.noticetopic.setText(noticeList.get(position)[0]);
  	        
  	        // Rows in "是" mode never get a per-row badge.
  	        if(!sf.equals("是")){
  	        //新角标代替重用行上的旧角标，未读为0时不显示
  	        BadgeView badge = new BadgeView(mContext,holder.noticebtn);
  	        if(Func.stringtoint(noticeList.get(position)[7])>0){
	        badge.setText(noticeList.get(position)[7]);  
	        badge.show();
  	        }}
  	      
  	      
  			return convertView;
  		}
  	}
  	// 表格视图组件
  	public final class TongzhiViewHolder {
		public TextView noticetopic;//标题
		public ImageView noticepic;//图片
		public TextView noticetime;//时间
		/**
		 * Anchor view that the per-row unread BadgeView attaches to.
		 */
		public TextView noticebtn;
	}
  	//更新表格高度
  	public void updateListviewHeight(int n, int myheight){
		// The cast requires LinearLayout layout params; the list gets a fixed height of n times
		// myheight pixels, so 5 rows at 116 give 580.
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) tongzhi_listView.getLayoutParams();
		linearParams.height = n*myheight;
		tongzhi_listView.setLayoutParams(linearParams);
		
        // The total badge on qh1_1 appears only when the unread sum is positive, and each call
        // creates a new BadgeView.
        if(weigai>0){
		  BadgeView badge = new BadgeView(mContext,findViewById(R.id.qh1_1));
		  badge.setText(weigai+"");  
		  badge.show();
        }
	}
  	
	//定义静态handler
    static class MHandler extends Handler {  
        /**
         * The weak reference lets a finished activity be collected while a message is still
         * queued; handleMessage then drops the message.
         */
        WeakReference<GAppoin12> mActivity;  
  
        MHandler(GAppoin12 activity) {  
            mActivity = new WeakReference<GAppoin12>(activity);  
        }  
  
        @Override  
        public void handleMessage(Message msg) {  
             GAppoin12 theActivity = mActivity.get();  
             if (theActivity == null) return;
            switch (msg.what) {  
            case 1000:  
            	 // Rows are appended to any already present, and then the adapter and the list
            	 // height are refreshed from the new size.
            	 theActivity.noticeList.addAll((List<String[]>) msg.obj);
            	 theActivity.tongzhiadapter.notifyDataSetChanged();
            	 
            	 theActivity.updateListviewHeight(theActivity.noticeList.size(),  116);
                break;  
            default:  
            }  
  
        }  
    }
    
    
    
    //回退
  	@Override
  	public boolean dispatchKeyEvent(KeyEvent event) {
  		// Back is consumed on both down and up, but HomeTActivity is started only on the first
  		// down event, so holding the key launches it once.
  		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
  			if (event.getAction() == KeyEvent.ACTION_DOWN
  					&& event.getRepeatCount() == 0) {
  						Intent i = new Intent(this, HomeTActivity.class);
  						startActivity(i);
  						finish();
  			}
  			return true;
  		}
  		return super.dispatchKeyEvent(event);
  	}
  	
  	//--------------底部菜单----------------
  			//返回
  			public void back(View v){
  				Intent i = new Intent(this, HomeTActivity.class);
  				startActivity(i);
  				finish();
  			}
  			public void set(View v){
  				Intent i = new Intent(this, SetActivity.class);
  				startActivity(i);
  				finish();
  			}
  			
  			//--------------切换----------------
  			public void homework(View v){
  				// Relaunches this screen with no extras, which means the empty mode, and finishes
  				// the current instance.
  				Intent i = new Intent(this, GAppoin12.class);
  				startActivity(i);
  				finish();
  			}
  			public void past(View v){
  				// Opens this screen in "是" mode without finishing the current one.
  				Intent i = new Intent(this, GAppoin12.class);
  			    Bundle bundle = new Bundle();
  				bundle.putString("sf", "是");
  				i.putExtras(bundle);
  				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  				startActivityForResult(i, 1);
  			}
  			public void excellent(View v){
  				Intent i = new Intent(this, GHomeworkExcellentActivity.class);
  				startActivity(i);
  				finish();
  			}
  			
}
