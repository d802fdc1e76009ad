/*
 * Login-state helpers built on the shared etown preferences, the same store the activities read
 * usernamex and xgmm from. getFirstLogin and getFirstVisit return true only once, because they
 * write a marker on that first call. getUsr and setUsr read and write the username and type.
 * checkLogin sends the user to LoginActivity when no username is stored, then asks
 * chkloginwhenpagebegin.jsp on a worker thread whether the login still holds, and posts any
 * failure code to a PubHandle.
 */
package com.milator.isee1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Funcs 
{

	/**
	 * The first call finds no marker, writes firstlogin=false and returns true. Every later call
	 * returns false.
	 */
	public static boolean getFirstLogin(Context context)
	{
		boolean fanhui=false;

		SharedPreferences settings=context.getSharedPreferences("etown", 0);
		String f=Func.nulltostring(settings.getString("firstlogin", ""));
		if(f.equals(""))
		{
			fanhui=true;
			SharedPreferences settings1=context.getSharedPreferences("etown", 0);
			SharedPreferences.Editor editor = settings1.edit();
			editor.putString("firstlogin", "false");   
			editor.commit();
		}
		else {fanhui=false;}
				
		return fanhui;
	}
	
	/**
	 * Same one-time pattern as getFirstLogin, using the firstvisit key.
	 */
	public static boolean getFirstVisit(Context context)
	{
		boolean fanhui=false;

		SharedPreferences settings=context.getSharedPreferences("etown", 0);
		String f=Func.nulltostring(settings.getString("firstvisit", ""));
		if(f.equals(""))
		{
			fanhui=true;
			SharedPreferences settings1=context.getSharedPreferences("etown", 0);
			SharedPreferences.Editor editor = settings1.edit();
			editor.putString("firstvisit", "false");   
			editor.commit();
		}
		else {fanhui=false;}
				
		return fanhui;
	}
	
	/**
	 * Index 0 is the username and index 1 is the type. Each is "" rather than null when missing,
	 * thanks to nulltostring.
	 */
	public static String[] getUsr(Context context)
	{
		String[] usr=new String[2];
		
		SharedPreferences settings=context.getSharedPreferences("etown", 0);
		usr[0]=Func.nulltostring(settings.getString("usernamex", ""));
		usr[1]=Func.nulltostring(settings.getString("type", ""));

		return usr;
	}
	
	public static void setUsr(Context context,String usernamex)
	{
		SharedPreferences settings1=context.getSharedPreferences("etown", 0);
		SharedPreferences.Editor editor = settings1.edit();
		editor.putString("usernamex", usernamex);  
		editor.commit();
	}
	
	public static void setUsr(Context context,String usernamex,String type)
	{
		SharedPreferences settings1=context.getSharedPreferences("etown", 0);
		SharedPreferences.Editor editor = settings1.edit();
		editor.putString("usernamex", usernamex);  
		editor.putString("type", type);
		editor.commit();
	}
	
	public static void setUsrType(Context context,String type)
	{
		SharedPreferences settings1=context.getSharedPreferences("etown", 0);
		SharedPreferences.Editor editor = settings1.edit();
		editor.putString("type", type);
		editor.commit();
	}
	
	/**
	 * The context must be an Activity, since both jump and the check thread cast it. The server
	 * check starts whether or not a username was found.
	 */
	public static void checkLogin(final Context context)
	{
		if(getUsr(context)[0].equals(""))
		{Funca.toast(context, "登陆信息出错,请重新登陆！");Funca.jump(context, LoginActivity.class);}
		
        new Thread() 
        {public void run() 
        {
        	PubHandle pubHandle=new PubHandle((Activity)context);
            fromHTMLCheckLogin(context,pubHandle);
        }}.start();
	}
	
	protected static void fromHTMLCheckLogin(Context context,PubHandle pubHandle) 
	{
		String noticeHtml = "";
		
		TelephonyManager tm1 = (TelephonyManager)((Activity)context).getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// If the telephony device id is null, the ANDROID_ID setting is used instead.
		String deviceId =tm1.getDeviceId();if(deviceId==null){deviceId=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);}
		
		String usernamex=getUsr(context)[0];

	    try {noticeHtml=Caiji.getHtml(Cons.domain+"chkloginwhenpagebegin.jsp?deviceId="+deviceId+"&usernamex="+usernamex);} 
	    catch (Exception e) {e.printStackTrace();}
		
		Message msg = Message.obtain();
		// The two markers are tested independently. A page containing neither marker, such as the
		// empty page left by a failed request, sends no message.
		if(noticeHtml.indexOf("CheckLogin_Fail_Other")!=-1)
		{msg.what=Cons.CheckLogin_Fail_Other;pubHandle.sendMessage(msg);}
		if(noticeHtml.indexOf("CheckLogin_Fail_Wrong")!=-1)
		{msg.what=Cons.CheckLogin_Fail_Wrong;pubHandle.sendMessage(msg);}
	}
}
