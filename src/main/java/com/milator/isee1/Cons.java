/*
 * Holds Message.what codes shared by activities' handlers, such as Ycjzt used by
 * BofangYulanActivity to hide its top bar, and the server base addresses. The codes run
 * consecutively from 1000 to 1040 with no duplicates, so a handler can tell them apart in one
 * switch.
 */
package com.milator.isee1;

public class Cons {
	/**
	 * New codes should continue after 1040 so that no two handlers' messages collide.
	 */
	public static final int Message_MainActivity_notice = 1000;
	public static final int Login_Success = 1001;
	public static final int Login_Fail = 1002;
	public static final int Login_Logined = 1003;
	public static final int Login_Havelogin = 1004;
	public static final int Login_NotHavelogin = 1005;
	public static final int Message_WonderfulMomentContent2Activity = 1006;
	public static final int Loginout_Success = 1007;
	public static final int Email_Success2 = 1008;
	public static final int Email_Fail2 = 1009;
	public static final int Getusr_Success = 1010;
	public static final int Editpwd_Success = 1011;
	public static final int Upload_Success = 1012;
	/**
	 * Protected rather than public, so only this package and subclasses can read it.
	 */
	protected static final int Upload_Response = 1013;
	public static final int Baoming_success = 1014;
	public static final int Baoming_fail = 1015;
	public static final int Baoming_has = 1016;
	public static final int Fengxiang_success = 1017;
	public static final int Fengxiang_has = 1018;
	public static final int Fengxiang_fail = 1019;
	public static final int Editinfo_Success = 1020;
	public static final int Ding_success = 1021;
	public static final int Cai_success = 1022;
	public static final int Cang_success = 1023;
	public static final int DingCai_has = 1024;
	public static final int Cang_has = 1025;
	public static final int DingCaiCang_fail = 1026;
	public static final int Pl_Success = 1027;
	public static final int CheckLogin_Fail_Other = 1028;
	public static final int CheckLogin_Fail_Wrong = 1029;
	public static final int Get_Flash = 1030;
	public static final int Upload_Next = 1031;
	public static final int Ycjzt = 1032;
	public static final int Fazuoye_Ruku = 1033;
	public static final int PxspContent = 1034;
	public static final int Homet=1035;
	public static final int Home=1036;
	public static final int Wjmm_Fail = 1037;
	public static final int Wjmm_Suc = 1038;
	public static final int Uppic_Success = 1039;
	public static final int Uppic_Fail = 1040;
	/**
	 * Read once when the class loads: the system property "isee.domain" wins, otherwise the
	 * default is used; the trailing slash lets callers append a path directly.
	 */
	public static String domain = System.getProperty("isee.domain",
			"http://203.0.113.1/isee/appneed/");

	/**
	 * Unlike domain, not taken from a system property.
	 */
	public static String domain1 = "http://203.0.113.2/isee/appneed/";
}
