/*
 * Lists homework entries for a class in one of three modes set by the "sf" extra. The empty mode
 * fetches uphomework.jsp, "是" fetches uphomework-g2.jsp and "否" fetches uphomework-g1.jsp, the
 * last two with the banjiidx extra. onCreate shows the matching switch bar, wires the list and
 * starts a worker thread running updateNoticeList, which parses marker-delimited records into
 * 16-field String[] rows and posts them as message 1000. MHandler appends the rows to noticeList,
 * refreshes MyListAdapter and resizes the list. The adapter loads each row's image asynchronously
 * and turns six scores into a star image, and tapping a row hands its fields to BofangActivity.
 */
package com.milator.isee1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class GHomeworkExcellentActivity extends ActionBarActivity {
	//表格
	private ListView mylistView;
	//定义我的消息Adapter
	private MyListAdapter  mylistadapter = null;
    //本页的Handler
    private Handler   mHandler  = null;
    //定义消息列表数组
    public List<String[]>  noticeList = new ArrayList<String[]>();
    private  Context mContext = GHomeworkExcellentActivity.this;
    //参数
    private String sf = "";
    /**
     * Class key from the launching Intent; it is sent with the g1 and g2 queries and is not used
     * in the empty mode.
     */
    private String banjiidx = "";
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.ghomeworkexcellent_page);
        
        Funcs.checkLogin(this);
        // 获取Bundle对象
    	Bundle bundle = this.getIntent().getExtras();
    	// 获取各个组件
    	if (bundle != null) {
    		sf=Func.nulltostring(bundle.getString("sf"));
    		banjiidx=Func.nulltostring(bundle.getString("banjiidx"));
    	}
    	// Each known mode hides two of the three switch bars. The empty mode keeps qiehuan3, "是"
    	// keeps qiehuan2 and "否" keeps qiehuan1, while any other value hides none.
    	if(sf.equals("")){
    		findViewById(R.id.qiehuan1).setVisibility(View.GONE); 
    		findViewById(R.id.qiehuan2).setVisibility(View.GONE); 
    	}
    	if(sf.equals("是")){
    		findViewById(R.id.qiehuan1).setVisibility(View.GONE); 
    		findViewById(R.id.qiehuan3).setVisibility(View.GONE); 
    	}
    	if(sf.equals("否")){
    		findViewById(R.id.qiehuan2).setVisibility(View.GONE); 
    		findViewById(R.id.qiehuan3).setVisibility(View.GONE); 
    	}
        
        
        
        //声明表格
        mylistView= (ListView)GHomeworkExcellentActivity.this.findViewById( R.id.homeworkafterclass_listView);
        //设置表格点击
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent=new Intent(GHomeworkExcellentActivity.this,BofangActivity.class);    
				// 实例化Bundle对象
                Bundle bundle = new Bundle();
                // Forwards the picture, lspy, idx, the six scores and youxiu1 by their row
                // indices; the title, the counts and the index 4 image are not passed on.
                bundle.putString("pic", noticeList.get(arg2)[1]);
                bundle.putString("lspy", noticeList.get(arg2)[5]);
                bundle.putString("idx", noticeList.get(arg2)[3]);
                bundle.putString("a1", noticeList.get(arg2)[9]);
                bundle.putString("a2", noticeList.get(arg2)[10]);
                bundle.putString("a3", noticeList.get(arg2)[11]);
                bundle.putString("a4", noticeList.get(arg2)[12]);
                bundle.putString("a5", noticeList.get(arg2)[13]);
                bundle.putString("a6", noticeList.get(arg2)[14]);
                bundle.putString("youxiu1", noticeList.get(arg2)[15]);
                // 把Bundle对象绑定到Intent对象中
                intent.putExtras(bundle); 
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 调用另一个Activit
                startActivityForResult(intent, 1);  
			}
        });
        //初始化弹出Adapter
        mylistadapter = new MyListAdapter(this);
        //将Adapter赋予表格
        mylistView.setAdapter(mylistadapter);
        
        // The handler has to exist before the thread starts, because updateNoticeList posts to
        // mHandler when it ends.
        mHandler = new MHandler(this);
        //启动通知处理线程
        new Thread() {  
            @Override  
            public void run() {
            	updateNoticeList();  
            }  
        }.start();  
        
        
    }
    
  
    //更新消息列表的回调函数（线程中直接修改UI布局是不行的，只能发消息更新）
    public void updateNoticeList() {
    	// If sf matches none of the three modes, or the fetch throws, s stays empty and the parse
    	// of that empty text is still posted.
    	String s="";
     	try {
     		if(sf.equals("")){
        		s = Caiji.getHtml(Cons.domain+"uphomework.jsp");
        	}
     		if(sf.equals("是")){
        		s = Caiji.getHtml(Cons.domain+"uphomework-g2.jsp?banjiidx="+banjiidx);
        	}
     		if(sf.equals("否")){
        		s = Caiji.getHtml(Cons.domain+"uphomework-g1.jsp?banjiidx="+banjiidx);
        	}
     				} catch (Exception e1) {
     					e1.printStackTrace();
     				}
			// Only the text between {begin} and {end} is parsed; records are then taken one block
			// at a time until getFromTo returns an empty string.
			s = MyStr.getFromTo(s,"{begin}","{end}");
			//设置值
			List<String[]> rows = new ArrayList<String[]>();
			String line = MyStr.getFromTo(s,"{record-begin}","{record-end}");
			while(!line.equals("")){
				rows.add(new String[]{
						     MyStr.getFromTo(line,"{namex-begin}","{namex-end}"),
						     MyStr.getFromTo(line,"{pic-begin}","{pic-end}"),
						     MyStr.getFromTo(line,"{sj-begin}","{sj-end}"),
						     MyStr.getFromTo(line,"{idx-begin}","{idx-end}"),
						     MyStr.getFromTo(line,"{jietu-begin}","{jietu-end}"),
						     MyStr.getFromTo(line,"{lspy-begin}","{lspy-end}"),
						     MyStr.getFromTo(line,"{truename-begin}","{truename-end}"),
						     MyStr.getFromTo(line,"{ding-begin}","{ding-end}"),
						     MyStr.getFromTo(line,"{cai-begin}","{cai-end}"),
						     MyStr.getFromTo(line,"{a1-begin}","{a1-end}"),
						     MyStr.getFromTo(line,"{a2-begin}","{a2-end}"),
						     MyStr.getFromTo(line,"{a3-begin}","{a3-end}"),
						     MyStr.getFromTo(line,"{a4-begin}","{a4-end}"),
						     MyStr.getFromTo(line,"{a5-begin}","{a5-end}"),
						     MyStr.getFromTo(line,"{a6-begin}","{a6-end}"),
						     MyStr.getFromTo(line,"{youxiu1-begin}","{youxiu1-end}"),
					  });  
				// Cuts s from 10 characters past the first {record-end}, so the next search starts
				// at the following record; when no marker is left, s is emptied.
				if(s.indexOf("{record-end}")!=-1){
					s=s.substring(s.indexOf("{record-end}")+10);
				}else{
					s="";
				}
				line = MyStr.getFromTo(s,"{record-begin}","{record-end}");
			}

    	// Code 1000 is the only message MHandler acts on.
    	Message msg = Message.obtain();  
        msg.what = 1000;  
        msg.obj = rows;
        mHandler.sendMessage(msg);  
    } 
    
    // 内部类：定义弹出Adapter适配器
  	public class MyListAdapter extends BaseAdapter {
  		// 定义局部容器变量
  		private LayoutInflater mInflater;
  		public MyListAdapter(Context context) {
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
  			return null;
  		}

  		@Override
  		public long getItemId(int position) {
  			return 0;
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ContentViewHolder holder;
  			if (convertView == null) {
  				holder = new ContentViewHolder();
  				convertView = mInflater.inflate(R.layout.ghomeworkexcellent_page___listviewitem, null);
  				
  				holder.listimg1 = (ImageView) convertView
  						.findViewById(R.id.listimg1);
  				
  				holder.listtext1 = (TextView) convertView
  						.findViewById(R.id.listtext1);
  				holder.listtext2 = (TextView) convertView
  						.findViewById(R.id.listtext2);
  				
  				holder.listtext3 = (TextView) convertView
  						.findViewById(R.id.listtext3);
  				holder.listtext4 = (TextView) convertView
  						.findViewById(R.id.listtext4);
  				
  				holder.xingji = (ImageView) convertView
  						.findViewById(R.id.xingji);

  				convertView.setTag(holder);
  			} else {
  				holder = (ContentViewHolder) convertView.getTag();
  			}

  			// Index 4 (jietu) is the thumbnail, and a new DownImage is made on every bind,
  			// recycled rows included.
  			final DownImage downImage = new DownImage(noticeList.get(position)[4]);  
			final  ContentViewHolder imageHolder = holder;
			//重用的行先清掉旧图，迟到的图只放回仍显示这条记录的行
			holder.listimg1.setImageDrawable(null);
			holder.listimg1.setTag(downImage.imageUrl);
  			
  	        downImage.loadImage(new ImageCallBack() {  
  	            @Override
  	            public void getDrawable(Drawable drawable) {  
  	            	if (downImage.imageUrl.equals(imageHolder.listimg1.getTag())) imageHolder.listimg1.setImageDrawable(drawable); 
  	            }  
  	        }); 
  	        
  	      // Title comes from index 0 and the name from index 6; the cai count (index 8) goes to
  	      // listtext3 and the ding count (index 7) to listtext4, each followed by 次.
  	      holder.listtext1.setText(noticeList.get(position)[0]);
  	      holder.listtext2.setText("姓名："+noticeList.get(position)[6]);
  	      holder.listtext3.setText(noticeList.get(position)[8]+"次");
  	      holder.listtext4.setText(noticeList.get(position)[7]+"次");
  	      
  	      //处理星数
  	      int xj=Func.stringtoint(noticeList.get(position)[9])
  	    		  +Func.stringtoint(noticeList.get(position)[10])
  	    		  +Func.stringtoint(noticeList.get(position)[11])
  	    		  +Func.stringtoint(noticeList.get(position)[12])
  	    		  +Func.stringtoint(noticeList.get(position)[13])
  	    		  +Func.stringtoint(noticeList.get(position)[14]);
  	      //当大于0的时候处理星星（重用的行先清掉旧星）
  	      holder.xingji.setImageDrawable(null);
  	      // The six scores a1–a6 are summed and turned into half-stars as the sum divided by 3,
  	      // rounded up. A sum of 7 gives 14/6 = 2 with remainder 2, so 3 half-stars, "1星半" and
  	      // xinz3. A sum of 1 gives "0星半" (xinz1) and 30 gives "5星" (xinz10). Any sum above 30
  	      // matches no branch and leaves the image cleared.
  	      if(xj>0){
  	      //替换为半星
  	      xj=xj*2/6+(xj*2%6==0?0:1);
  	      //显示星级字符串
  	      String xinjistr=(xj/2)+"星"+(xj%2==0?"":"半");
  	      
  	      // A count of n half-stars maps to drawable xinz followed by n, for n from 1 to 10.
  	      if(xinjistr.equals("0星半")){
  	    	holder.xingji.setImageResource(R.drawable.xinz1);
  	      }
  	      if(xinjistr.equals("1星")){
  	    	holder.xingji.setImageResource(R.drawable.xinz2);
  	      }
  	      if(xinjistr.equals("1星半")){
  		    	holder.xingji.setImageResource(R.drawable.xinz3);
  		  }
  	      if(xinjistr.equals("2星")){
  		    	holder.xingji.setImageResource(R.drawable.xinz4);
  		  }
  	      if(xinjistr.equals("2星半")){
  		    	holder.xingji.setImageResource(R.drawable.xinz5);
  		  }
  	      if(xinjistr.equals("3星")){
  		    	holder.xingji.setImageResource(R.drawable.xinz6);
  		  }
  	      if(xinjistr.equals("3星半")){
  		    	holder.xingji.setImageResource(R.drawable.xinz7);
  		  }
  	      if(xinjistr.equals("4星")){
  		    	holder.xingji.setImageResource(R.drawable.xinz8);
  		  }
  	      if(xinjistr.equals("4星半")){
  		    	holder.xingji.setImageResource(R.drawable.xinz9);
  		  }
  	      if(xinjistr.equals("5星")){
  		    	holder.xingji.setImageResource(R.drawable.xinz10);
  		  }
  	      }
  	      return convertView;
  		}
  	}
  	
  	// 视图组件
  	public final class ContentViewHolder {
  		public ImageView listimg1;//图标
  		public TextView listtext1;//标题
  		public TextView listtext2;//姓名
  		public TextView listtext3;//踩
  		public TextView listtext4;//顶
  		public ImageView xingji;//星级
  	}
  	//更新表格高度
  	public void updateListviewHeight(int n, int myheight){
		// The cast requires LinearLayout layout params; the height is rows times myheight pixels,
		// so 3 rows at 322 give 966.
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) mylistView.getLayoutParams();
		
		linearParams.height = n*myheight;
		mylistView.setLayoutParams(linearParams);
	}
  	
	//定义静态handler
    static class MHandler extends Handler {  
        /**
         * The weak reference lets a finished activity be collected while a message is queued;
         * handleMessage then drops the message.
         */
        WeakReference<GHomeworkExcellentActivity> mActivity;  
  
        MHandler(GHomeworkExcellentActivity activity) {  
            mActivity = new WeakReference<GHomeworkExcellentActivity>(activity);  
        }  
  
        @Override  
        public void handleMessage(Message msg) {  
             GHomeworkExcellentActivity theActivity = mActivity.get();  
             if (theActivity == null) return;
            switch (msg.what) {  
            case 1000:  
            	 // Rows are appended to any already present, and then the adapter and the list
            	 // height follow the new size.
            	 theActivity.noticeList.addAll((List<String[]>) msg.obj);
            	 theActivity.mylistadapter.notifyDataSetChanged();
            	 theActivity.updateListviewHeight(theActivity.noticeList.size(), 322);
                break;  
            default:  
            }  
  
        }  
    }

    //****************************系统菜单*******************************
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Inflate the menu; this adds items to the action bar if it is present.  
        getMenuInflater().inflate(R.menu.main, menu);  
        // Inflates the main menu; returning true shows it.
        return true;  
    }  
  
    @Override  
    public boolean onOptionsItemSelected( MenuItem item) {  
        // Handle action bar item clicks here. The action bar will  
        // automatically handle clicks on the Home/Up button, so long  
        // as you specify a parent activity in AndroidManifest.xml.  
        int id = item.getItemId();          //noinspection SimplifiableIfStatement  
        // The settings item is consumed with no action, and other items go to the default
        // handling.
        if (id == R.id.action_settings) {  
            return  true ;  
        }  
        return  super .onOptionsItemSelected(item);  
    }
    
    //回退  ---------------------
 	@Override
 	public boolean dispatchKeyEvent(KeyEvent event) {
 		// Back is consumed on both down and up, but HomeworkAfterclassActivity is started only on
 		// the first down event.
 		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
 			if (event.getAction() == KeyEvent.ACTION_DOWN
 					&& event.getRepeatCount() == 0) {
 				Intent i = new Intent(this, HomeworkAfterclassActivity.class);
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
			// The bottom back button goes to the same screen as the back key.
			Intent i = new Intent(this, HomeworkAfterclassActivity.class);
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
			// Opens GAppoin12 with no extras, which is its empty mode, and finishes this screen.
			Intent i = new Intent(this, GAppoin12.class);
			startActivity(i);
			finish();
		}
		public void past(View v){
			// Opens GAppoin12 in "是" mode without finishing this screen.
			Intent i = new Intent(this, GAppoin12.class);
			Bundle bundle = new Bundle();
			bundle.putString("sf", "是");
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 1);
		}
		public void excellent(View v){
			// Relaunches this screen with no extras, so it opens in the empty mode that fetches
			// uphomework.jsp and hides qiehuan1 and qiehuan2.
			Intent i = new Intent(this, GHomeworkExcellentActivity.class);
			startActivity(i);
			finish();
		}
		
}
