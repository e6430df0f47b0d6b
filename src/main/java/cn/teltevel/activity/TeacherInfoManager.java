/*
 * Menu screen for a teacher's profile. Each button handler opens one editing screen with a fade
 * transition, but only when teacherid.txt can be read; otherwise it asks the user to log in again.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 老师基本信息管理
 */
public class TeacherInfoManager extends CommonActivity {

	private TeacherInfoManager context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teachermanager);

		titleButtonManage(this, true, false, "老师信息管理", "");
	}

	/**
	 * 跳到个人简历
	 * 
	 * @param v
	 */
	public void personalint(View v) {

		// The id is only checked for presence. It is not passed on, because the bundle attached to
		// the intent is empty.
		String teacherid = readUsername("teacherid.txt");
		if (teacherid != null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, Personalbrief.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			showOkDialog("无法获得老师信息，请重新登录。");
		}
	}

	/**
	 * 课程亮点
	 * 
	 * @param v
	 */
	public void personallight(View v) {
		String teacherid = readUsername("teacherid.txt");
		if (teacherid != null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, Personallight.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			showOkDialog("无法获得老师信息，请重新登录。");
		}
	}

	/**
	 * 课程价格
	 * 
	 * @param v
	 */
	public void personprice(View v) {
		String teacherid = readUsername("teacherid.txt");
		if (teacherid != null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, Personalprice.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			showOkDialog("无法获得老师信息，请重新登录。");
		}
	}

}
