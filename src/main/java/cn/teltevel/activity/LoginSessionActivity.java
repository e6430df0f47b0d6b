/*
 * Holds the logged-in user's session in static fields shared by activities; the home screen's
 * GoLogin fills loginuniondi, id, teacherid and tel from stored files, and the detail screen reads
 * loginuniondi.
 */
package cn.teltevel.activity;

public class LoginSessionActivity extends CommonActivity{
	//	用户编号
	public static String teacherid;
	public static int minuteticket;
	public static boolean ticketflg=false;
	public static String location;
	//登录用户id
	public  static String loginuniondi="";
	public  static String nickname="";
	public  static String tel="";
	public  static String acc="";
	public  static String pwd="";
	public  static String flg="";
	//个人中心查询deatilcode
	public  static String id="";
	public  static String restmoney;
	public  static String goodat;
	public static String headimgurl="";
	public static String city="";
	public static int sex;
	public static String telnum="";
	public static String cid;
	public static String introduction="";
	public static String sign;
}
