/*
 * Static string and number helpers shared across the app: null-safe conversions, HTML-style text
 * escaping, byte-length truncation, page counts and random IDs. The methods keep no state, so each
 * call stands alone.
 */
package com.milator.isee1;

public class Func 
{
	public Func()
	{
	}
	
	/**
	 * Left-pads with one zero when below 10. For example, 7 gives "07" and 12 gives "12".
	 */
	public static String str0(int cs)//int小于10变成两位数
	{
		String fanhui=new Integer (cs).toString();
		if(cs<10)fanhui="0"+fanhui;
		return fanhui;
	}
	
	/**
	 * Both Java null and the literal text "null" become "". Any other value is returned as is.
	 */
	public static String nulltostring(String cs)//String判null
	{
		String fanhui=cs;
		
		if(fanhui==null) fanhui="";
		if(fanhui.equals("null")) fanhui="";
		
		return fanhui;
	}
	
	/**
	 * Text that cannot be parsed, including null, yields 0 instead of throwing.
	 */
	public static int stringtoint(String cs)//String转换int
	{
		int i=0;
		try
		{i=Integer.parseInt(cs);}
		catch (NumberFormatException e)
		{}
		return i;
	}
	
	/**
	 * Unparsable text yields 0.0.
	 */
	public static double stringtodouble(String cs)//String转换double
	{
		double i=0.0;
		try
		{i=Double.parseDouble(cs);}
		catch(NumberFormatException e)
		{}
		return i;
	}
	
	/**
	 * Null or empty input returns "". Otherwise each space becomes &nbsp;, each newline becomes
	 * <br>, and each single quote is doubled.
	 */
	public static String textarea(String s)//让textarea在table显示正常
	{
		String fanhui="";
		if(s!=null&&!s.equals(""))
	    {
	      s=s.replace(" ","&nbsp;");
	      s=s.replace("\n","<br>");
	      s=s.replace("'","''");
	      fanhui=s;
	    }
	    return fanhui;
	}
	
	/**
	 * Reverses the &nbsp; and <br> replacements of textarea. Doubled quotes are left as they are.
	 */
	public static String textarea1(String s)//让textarea返回正常
	{
	    s=s.replace("&nbsp;"," ");
	    s=s.replace("<br>","\n");
		return s;
	}
	
	/**
	 * Counts bytes per character in the platform default charset and keeps characters up to and
	 * including the one that makes the total reach or pass len. For example, "abcd" with len 3
	 * gives "abc". A null or empty string, or a len of 0 or less, gives "".
	 */
	public static String jq(String str,int len)//按字节长度截取String
	{
		String fanhui=str;
		
		if(fanhui==null||fanhui.equals("")||len<=0) return "";
		int nowlen=0;int to=0;boolean all=true;
		for(int i=0;i<str.length();i++)
		{
			String one=str.substring(i,i+1);nowlen+=one.getBytes().length;
			if(nowlen>=len){to=i;all=false;break;}
		}
		if(all==false) 
		{fanhui=str.substring(0,to+1);}
		
		return fanhui;
	}
	
	/**
	 * Same cut as jq, but adds "..." whenever the loop stopped early. For example, "abcd" with len
	 * 2 gives "ab...".
	 */
	public static String jq1(String str,int len)//按字节长度截取String,截断时加"..."
	{
		String fanhui=str;
		
		if(fanhui==null||fanhui.equals("")||len<=0) return "";
		int nowlen=0;int to=0;boolean all=true;
		for(int i=0;i<str.length();i++)
		{
			String one=str.substring(i,i+1);nowlen+=one.getBytes().length;
			if(nowlen>=len){to=i;all=false;break;}
		}
		if(all==false) 
		{fanhui=str.substring(0,to+1)+"...";}
		
		return fanhui;
	}
	
	/**
	 * Total byte length in the platform default charset, summed one character at a time.
	 */
	public static int getLength(String str)
	{
		int nowlen=0;
		for(int i=0;i<str.length();i++)
		{
			String one=str.substring(i,i+1);nowlen+=one.getBytes().length;
		}
		return nowlen;
	}
	
	/**
	 * Ceiling division, for example a number of rows: 10 items at 3 per row gives 3 with a
	 * remainder, so 4. An everyhang of 0 throws ArithmeticException.
	 */
	public static int getHang(int total,int everyhang)
	{
		int fanhui=total/everyhang;
		if(total%everyhang!=0) fanhui++;
		return fanhui;
	}
	
	 public static String getID() { return java.util.UUID.randomUUID().toString(); }
	 /**
	  * nextInt(89999) returns 0..89998, so the result is a five-digit string from 10000 to 99998.
	  */
	 public static String getID1()
	 {
		 java.util.Random r=new java.util.Random();
		 int n=10000+r.nextInt(89999);
		 return new Integer(n).toString();
	 }
	 /**
	  * Current epoch milliseconds followed by a random four-digit number from 1000 to 9998.
	  */
	 public static String getID2() 
	 { 
		 java.util.Random r=new java.util.Random();
		 
		 Long mLong=new Long(new java.util.Date().getTime());
		 int n=1000+r.nextInt(8999);
		 return mLong.toString()+new Integer(n).toString();
	 }
	 
	 /**
	  * & is replaced first so that the &lt;, &gt; and &quot; added afterwards are not escaped
	  * again. Only runs of three spaces become &nbsp;. Null passes through unchanged.
	  */
	 public static String toHtmlText(String s)
	 {
		 if(s!=null)
		 {
			 s=s.replace("&","&amp;");
		     s=s.replace("<","&lt;");
		     s=s.replace(">","&gt;");
		     s=s.replace("\"","&quot;");
		     s=s.replace("   ","&nbsp;");
		 }
		 return s;
	 }
	 
	 /**
	  * Concatenates cs cs1 times. A count of 0 or less gives "".
	  */
	 public static String repeat(String cs,int cs1)
	 {
		 String fanhui="";
		 for(int i=0;i<cs1;i++)
		 {fanhui+=cs;}
		 return fanhui;
	 }
	 
    public static void main(String args[])
    {
    }
}
