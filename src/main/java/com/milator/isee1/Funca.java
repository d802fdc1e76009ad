/*
 * Small UI helpers used by the activities: switching to another screen while finishing the current
 * one, showing a long toast, and loading a remote image into an ImageView through DownImage's
 * callback.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

public class Funca
{
	public Funca()
	{
	}
	
	/**
	 * The context must be an Activity, because it is cast in order to finish the current screen
	 * after the new one starts.
	 */
	public static void jump(Context context,Class newpage)
	{
		Intent intent=new Intent(context,newpage);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	
	public static void toast(Context context,String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
    
    /**
     * The drawable arrives through ImageCallBack, and the view is updated inside that callback.
     */
    public static void setPic(final ImageView imgView,String picUrl)
    { 
    	    DownImage downImage = new DownImage(picUrl);  
    	    downImage.loadImage(new ImageCallBack()
    	    {@Override
            public void getDrawable(Drawable drawable) 
            {//回调,根据从网络获取的drawable更新ImageView 
    				imgView.setImageDrawable(drawable);  
            }});  
    } 
}
