/*
 * Shows either the grab-order section or the appointment section, chosen once in onCreate from the
 * stored login sign. Only the value "1" shows grabbing. The appointment button opens
 * AppointmentConfirm, and the grab button opens RobAppointment only when applyment.txt was
 * readable at creation.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 老师抢单
 */
public class TeacherRob extends CommonActivity {

	private LinearLayout roblinear,appointlinear;
	private String applyment;
	private TeacherRob context=this;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointdynamic);

		titleButtonManage(this, false, false, "动态", "");

		roblinear = (LinearLayout) findViewById(R.id.roblinear);
		appointlinear = (LinearLayout) findViewById(R.id.appointmentlayout);
		
		// 登录方式 是否为老师加载
		String sign = readUsername("loginsign.txt");
		// Read only here. robclick uses this cached value, so the file is not read again until the
		// activity is created again.
		applyment = readUsername("applyment.txt");
		// Any value other than "1", including a missing file, shows the appointment section.
		if (!"1".equals(sign)) {// 非老师：显示预约
			roblinear.setVisibility(View.GONE);
			appointlinear.setVisibility(View.VISIBLE);
		} else { // 老师：显示抢单
			roblinear.setVisibility(View.VISIBLE);
			appointlinear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 创建预约
	 * 
	 * @param v
	 */
	public void appointmentClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("obj", "Appointment");
		// AppointmentConfirm receives obj "Appointment" with tagIndx 2 as its display state flag.
		bundle.putInt("tagIndx", 2); // 显示状态标志
		intent.setClass(this, AppointmentConfirm.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	/**
	 * 抢单
	 * 
	 * @param v
	 */
	public void robclick(View v) {
		if (applyment != null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, RobAppointment.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			showOkDialog("无法获得老师信息，请重新登录。");
		}
	}
}
