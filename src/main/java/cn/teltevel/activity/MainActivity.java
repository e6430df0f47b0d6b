/*
 * Hosts the app's five bottom tabs and drives the appointment countdown shown on the appointment
 * tab. onCreate reads optional extras to pick the starting tab and, on a reload, the activity
 * class for it. It then builds each tab's Intent and indicator from the icon arrays filled by
 * setImgInfo, and installs a listener that restyles the tabs and refreshes the screen being shown.
 * DownCount ticks once a second, writes the remaining m:ss into the Appointment screen, and shares
 * the remaining seconds and the running flag through LoginSessionActivity's static fields. diff
 * runs once, on the first visit to the appointment tab, to resume a countdown from a saved time
 * before the timer is handed to that screen.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.teltevel.util.KeyValueBean;

import com.igexin.sdk.PushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends TabActivity { 
	public TabHost tHost;
	private TabWidget tWidget;
	/**
	 * Icon ids per tab index 0 to 4, unselected ones in imgArr and selected ones in imgSelArr;
	 * setImgInfo fills both and must run before any indicator is built.
	 */
	private int[] imgArr = new int[5];
	private int[] imgSelArr = new int[5];
	private String[] tabArr = null;
	public static int currentTab = 0;  //当前选项卡的索引
	private static List<MainActivity> saveMainActivities = new ArrayList<MainActivity>();
	public static List<MainActivity> mainActivities = new ArrayList<MainActivity>();
	/**
	 * Index of the tab shown first; it stays 0 unless the extras carry a reload request.
	 */
	int tagIndx = 0;
	Intent intent;
	private String sign;
	private String className;
	/**
	 * Screen density, used to turn the 55 dp tab height into pixels.
	 */
	float scale = 0;
	CommonActivity ca;
	private Appointment appointment;
	
	private TextView systemcancle;
	private DownCount timer;
	//秒
	private int mainsecond;
	//分
	private int minuteticket;
	//秒
	private int secondtiket;
	//倒计时显示文本
	private String daojishi;
	
	private Thread t = null;
	
	/**
	 * Cleared on the first switch to the appointment tab, so diff restores a saved countdown only
	 * once per instance.
	 */
	private boolean onceflg = true;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) { 
		Log.d("MINASOCKET", "maincreate");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		scale = getResources().getDisplayMetrics().density;
		//初始化个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		//5分钟
		LoginSessionActivity.minuteticket = 5 * 60;
		
		tHost = getTabHost();       
		tWidget = getTabWidget(); 
		tabArr = getResources().getStringArray(R.array.typeArr);
		
		// Default five-minute countdown with one-second ticks; diff may replace it before it is
		// handed to the appointment screen.
		timer = new DownCount(5 * 60 * 1000, 1000);
		
		Bundle bundle = getIntent().getExtras();
		String obj = null; 
		if(null!=bundle){
			sign = bundle.getString("sign");		
			String main = bundle.getString("main");
			
			// A main value of "0" drops the extras, so every tab gets its default screen and
			// tagIndx stays 0; otherwise tagIndx and obj name the tab to reload and its activity.
			if("0".equals(main)){
				bundle = null;
			}else{
				tagIndx = bundle.getInt("tagIndx");
				obj = bundle.getString("obj");
			}
		}
 
		tHost.clearAllTabs();
		// The icons depend on sign, so sign has to be read from the extras first.
		setImgInfo();

		for(int i=0;i< tabArr.length;i ++){
			intent = new Intent();    
			// Tabs whose content is an Intent need setup with the local activity manager before
			// addTab.
			tHost.setup(this.getLocalActivityManager());

			// The reloaded tab gets the incoming extras plus fromreload=true, and its class is
			// resolved by name from obj instead of through the fixed mapping below.
			if(null!=bundle && i == tagIndx){
				bundle.putString("fromreload", "true");
				intent.putExtras(bundle); 
				setIntent(intent,obj);
			} else {
				if (i == 0) {
					intent.setClass(this, IndexActivity2.class);
				} else if (i == 1) {
					intent.setClass(this, Dynamic.class);
				} else if (i == 2) {
					// With sign "1" the third tab opens TeacherRob, otherwise Appointment;
					// setImgInfo picks the matching icons.
					if (null != sign && "1".equals(sign)) {
						if (null != sign && "1".equals(sign)) {
							intent.setClass(this,TeacherRob.class);
						}
					} else {
						intent.setClass(this, Appointment.class);
					}
				} else if (i == 3) {
					intent.setClass(this, Order_Gaga.class);
				} else if (i == 4) {
					intent.setClass(this, MoreLoginActivity.class);
				}
			}                
			String tabStr = getResources().getStringArray(R.array.typeArr)[i];
			if (i == 2) {
				tHost.addTab(tHost.newTabSpec(tabStr)      
						 .setIndicator(composeLayout(i,i==tagIndx))       
						 .setContent(intent));  
				// 55 dp rounded to pixels: at density 2.0 this is (int)(110 + 0.5) = 110.
				tWidget.getChildAt(i).getLayoutParams().height =(int) (55 * scale + 0.5f);
			} else {
				tHost.addTab(tHost.newTabSpec(tabStr)      
						 .setIndicator(composeLayout(i,i==tagIndx))       
						 .setContent(intent));  
				tWidget.getChildAt(i).getLayoutParams().height =(int) (55 * scale + 0.5f);
				tWidget.getChildAt(i).setBackgroundColor(R.color.blue);
			}
			setStyle(i, i==tagIndx);   
		} 
		// currentTab copies the start index into a public static field.
		tHost.setCurrentTab(tagIndx);
		currentTab = tagIndx;
	
		tHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override   
			public void onTabChanged(String tab) {
				// className is kept in a field because DownCount's callbacks test it to decide
				// whether the appointment screen is on top.
				className = getCurrentActivity().getClass().getName(); 
				Context ctx = getWindow().getContext();
				// Every tab is restyled on each change: the current one as selected, all the
				// others as unselected.
				for(int i =0;i<tWidget.getChildCount();i++) {			
					if(tHost.getCurrentTab() == i) {
						setStyle(i, true);
						if(i==0){
							//返回首页
							if (className.endsWith("IndexActivity2")) {
								IndexActivity2 indexactivity = (IndexActivity2) getCurrentActivity();
								indexactivity.loadLayout();
							}
						} else if (i == 1) {
							if (className.endsWith("Dynamic")) {
								Dynamic dynactivity = (Dynamic) getCurrentActivity();
							}
						} else if (i == 2) {
							if (className.endsWith("Appointment")) {
								Appointment appointactivity = (Appointment) getCurrentActivity();
								
								//首次进入时恢复未结束的预约倒计时
								if(onceflg){
									onceflg = false;
									// diff must run before loadLayout, because it may replace
									// timer with a resumed countdown that loadLayout then
									// receives.
									diff();
								}
								
								appointactivity.loadLayout(timer);
							}
						}  else if (i == 3) {
							if (className.endsWith("Order_Gaga")) {
								Order_Gaga orderactivity = (Order_Gaga) getCurrentActivity();
							}
						} else if (i == 4) {
							if (className.endsWith("MoreLoginActivity")) {
								MoreLoginActivity moreactivity = (MoreLoginActivity) getCurrentActivity();
								moreactivity.loadLayout();
							}
						} 
					} else {
						setStyle(i, false);
					}
				}
			} 
		});	
		
		// Each created instance is appended to the public static list.
		mainActivities.add(MainActivity.this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The countdown (the restored one too) goes with this screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Resolves obj as a class inside the app's package, so obj "Dynamic" gives getPackageName() +
	 * ".Dynamic"; if no such class exists, the stack trace is printed and the intent is left with
	 * no target class.
	 */
	private void setIntent(Intent intent, String obj) {
		String className = null;
		try {
			className = getPackageName() + "." + obj;
			Class<?> clz = Class.forName(className);
			
	        intent.setClass(this, clz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace(); 
		}
	}

	/**
	 * Fills the icon arrays by tab index; slot 2 switches between the qiang icons and the
	 * appointment icons on sign "1".
	 */
	private void setImgInfo() {
		imgArr[0] = R.drawable.home;
		imgArr[1] = R.drawable.dongtai;
		if(null!=sign && "1".equals(sign)){
			imgArr[2] = R.drawable.qiang_on;
		}else{
			imgArr[2] = R.drawable.appointment;
		}
        imgArr[3] = R.drawable.dingdan;
        imgArr[4] = R.drawable.me;
        
        imgSelArr[0] = R.drawable.home_on;
        imgSelArr[1] = R.drawable.dongtai_on;
		if(null!=sign && "1".equals(sign)){
			imgSelArr[2] = R.drawable.qiang_on2;
		}else{
			imgSelArr[2] = R.drawable.appointment_on;
		}
        imgSelArr[3] = R.drawable.dingdan_on;
        imgSelArr[4] = R.drawable.me_on;
	}

	/**
	 * Builds one tab indicator: tab 2 uses its own layout and background, the other tabs share
	 * tab_item_view, and selFlg picks the selected icon.
	 */
	private View composeLayout(int i,boolean selFlg) {  
		View v = null;  
		if(i == 2) {
			v = LayoutInflater.from(this).inflate(R.layout.tab_item_appoint_view, null); 
			ImageView imageView = (ImageView)v.findViewById(R.id.imageview);  
			imageView.setImageResource(selFlg?imgSelArr[i]:imgArr[i]);  
			TextView textView = (TextView) v.findViewById(R.id.textview);  
			textView.setTextSize(13);
			textView.setText(tabArr[i]);  
			v.setBackgroundColor(R.color.aqua);
		} else {
			v = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null); 
			ImageView imageView = (ImageView)v.findViewById(R.id.imageview);  
			imageView.setImageResource(selFlg?imgSelArr[i]:imgArr[i]);  
			TextView textView = (TextView) v.findViewById(R.id.textview);  
			textView.setTextSize(13);
			textView.setText(tabArr[i]);  
		}
		return v;  
	}
	
	 @SuppressWarnings("deprecation")
	 private void setStyle(int i,boolean selFlg){  
		View v = tWidget.getChildAt(i); 
		ImageView imageView = (ImageView)v.findViewById(R.id.imageview);  
		TextView textView = (TextView) v.findViewById(R.id.textview);  
		if(selFlg) { 
			v.setBackgroundResource(R.drawable.tab_bar);
			imageView.setImageResource(imgSelArr[i]);  
			textView.setTextColor(this.getResources().getColor(R.color.bottomtabnew));  
		} else { 
			v.setBackgroundResource(R.drawable.tab_bar);
			imageView.setImageResource(imgArr[i]);  
			textView.setTextColor(this.getResources().getColor(R.color.tab_gray));  
		}
	 }
	 
	 /**
	  * True when an active network is connected, roaming or not; false when there is no active
	  * network or it is not connected.
	  */
	 public static boolean isNetworkAvailable(Context context) {   
			ConnectivityManager connectivity = (ConnectivityManager) context   
					.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo info = connectivity.getActiveNetworkInfo();   
			if (info != null && info.isConnected()) {   
				if(info.isRoaming()){
					return true;
				}
				return true;   
			}   
			return false;   
	 	}
	 
	 //根据记录的预约开始时间恢复倒计时
	 public void diff(){
		 // Reads the saved time through the current tab's CommonActivity; a read exception or a
		 // null value leaves the default timer untouched.
		 ca = (CommonActivity)this.getCurrentActivity();//获取当前Activity  
		 String recoudtime = "";
		//读取预约开始时间
		 try {
			recoudtime = ca.readUsername("appointstarttime.txt");
		} catch (Exception e2) {
			return;
		}
		 
		Calendar c = Calendar.getInstance(); 
		int yearb = c.get(Calendar.YEAR);
		int monthb = c.get(Calendar.MONTH) + 1;
		int dayb = c.get(Calendar.DAY_OF_MONTH);
		int hourb = c.get(Calendar.HOUR_OF_DAY);
		int minuteb = c.get(Calendar.MINUTE);
		int secondb = c.get(Calendar.SECOND);
		// Builds the current time as text without zero padding, so month 3 appears as "3"; parsing
		// numeric fields ignores the pattern's letter count, so this text and the saved one are
		// read the same way.
		String nowb = "" + yearb + "-" + monthb + "-" + dayb + " " + hourb + ":" + minuteb + ":" + secondb;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  
		Date d1;
		Date d2;
		try {
			d1 = df.parse(nowb);
			if(null == recoudtime){
				 return;
			 }
			d2 = df.parse(recoudtime);
		} catch (ParseException e) {
			return;
		}
		
		// Seconds from now until the saved time: a saved time 150 s ahead gives 150, so a 150000
		// ms countdown starts; a time already passed gives zero or less, and nothing is resumed.
		long diffSecond= (d2.getTime() - d1.getTime()) / 1000;//获取相差秒数
		if(diffSecond > 0){
			LoginSessionActivity.minuteticket = (int)diffSecond;
    		timer = new DownCount(LoginSessionActivity.minuteticket*1000, 1000);
    		timer.start();
    		// A resumed countdown switches the appointment screen to its waiting view, sets
    		// ticketflg so that onTick updates the label, and restarts the search for a teacher.
    		appointment = (Appointment)this.getCurrentActivity();//获取当前Activity
    		appointment.appointmentpage.setVisibility(View.GONE);
			appointment.studentinfo.setVisibility(View.VISIBLE);
			LoginSessionActivity.ticketflg = true;
			appointment.Appointmenting(); // 继续查询抢单老师
		}
	
	}
	
	/**
	 * Countdown whose callbacks update the Appointment screen; onTick and onFinish read className,
	 * so they act on that screen only after a tab change has recorded it.
	 */
	class DownCount extends CountDownTimer
	{
		public DownCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		public void onFinish() 
		{
			// Resets the appointment screen and the shared counters only if that screen is on top,
			// then always tells the server the appointment is over.
			ca = (CommonActivity)MainActivity.this.getCurrentActivity();//获取当前Activity  
			if(className.endsWith("Appointment")){
				appointment = (Appointment)MainActivity.this.getCurrentActivity();//获取当前Activity
				appointment.appointmentpage.setVisibility(View.VISIBLE);
				appointment.studentinfo.setVisibility(View.GONE);
				LoginSessionActivity.minuteticket = 5 * 60;
				LoginSessionActivity.ticketflg = false;
			}
			// Built inside onFinish, which runs on the thread that created the timer, so the reply
			// is handled there; it wipes the stored appointment id only once the server answers.
			Handler clearIdHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage( msg);  
					//清除id
					ca.writeInfo("", "appointmentid.txt");
				}
			};
			
			// The network call runs off the main thread; its reply comes back through clearIdHandle.
			t = new Thread() {
				@Override
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					String appointmentid = ca.readUsername("appointmentid.txt");
					listparam.add(ca.getParam("appointmentid", appointmentid));
					ca.conMinaServer2("Top", "updateAppointoverflg",listparam, clearIdHandle); 
				}
			};
			t.start();
		}
			
		
		public void onTick(long millisUntilFinished) 
		{
			// The decrement only feeds the >0 test below; the displayed value is recomputed from
			// millisUntilFinished.
			LoginSessionActivity.minuteticket --;
			if(LoginSessionActivity.ticketflg){
				if(className.endsWith("Appointment")){
					appointment = (Appointment)MainActivity.this.getCurrentActivity();//获取当前Activity
					if(LoginSessionActivity.minuteticket>0){
						// Formats m:ss: 125000 ms left gives 125 s, which is 2 minutes and 5
						// seconds, shown as "2:05" after the seconds are zero-padded.
						LoginSessionActivity.minuteticket = (int) (millisUntilFinished / 1000);
						mainsecond = LoginSessionActivity.minuteticket;
						minuteticket = mainsecond/60;
						secondtiket = mainsecond%60;
						String secondtiketstr = String.valueOf(secondtiket);
						if(secondtiketstr.length()==1){
							secondtiketstr = "0"+secondtiketstr;
						}
						daojishi = minuteticket+":"+secondtiketstr;
						appointment.systemcancle = (TextView) appointment.findViewById(R.id.systemcancle);
						try{
							appointment.systemcancle.setText(daojishi);
						}catch(Exception e1){
							e1.printStackTrace();
						}
						
					}else{
						// Once the shared counter reaches zero, the screen returns to the form,
						// the counter is reset to 300 s and ticketflg is cleared, so later ticks
						// do nothing.
						appointment.appointmentpage.setVisibility(View.VISIBLE);
						appointment.studentinfo.setVisibility(View.GONE);
						LoginSessionActivity.minuteticket = 5 * 60;
						LoginSessionActivity.ticketflg = false;
					}
				}
			}
			
		}	
	
	}
	
	/**
	 * Shows the alert title and message from resources with an OK button that only closes the
	 * dialog.
	 */
	private void showDialog(){
		AlertDialog.Builder my_ADialog = new AlertDialog.Builder(this);
		my_ADialog.setTitle(this.getResources().getString(R.string.alertTitle));
		my_ADialog.setMessage(this.getResources().getString(R.string.alertStr));
		my_ADialog.setPositiveButton(this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {} }).create();
		my_ADialog.show();
	}
	
}
