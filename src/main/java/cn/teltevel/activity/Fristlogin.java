/*
 * Offers a first-login choice between logging in and registering, and closes only once the login
 * screen returns data.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * 
 * 首次登陆界面
 *
 */

public class Fristlogin extends CommonActivity {


	/**
	 * The request codes tell onActivityResult which screen answered.
	 */
	private int REQUEST_CODE_FRIST = 3878;  //登录界面
	private int REQUEST_CODE_SECOND = 4780;  //注册界面
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fristlogin);
        
       
	}
  
	//登陆
	public void login(View v){
		
		Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    bundle.putString("frist", "frist");
	    intent.putExtras(bundle);
		intent.setClass(this, MoreLoginActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE_FRIST);
	}
	//注册
	public void regist(View v){
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
	    bundle.putString("frist", "frist");
	    intent.putExtras(bundle);
		intent.setClass(this, MoreRegisterActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE_SECOND);
	}
	
	//登录或注册界面带数据返回时关闭本界面
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_FRIST) {  // 登录界面返回回来
			// A null data, such as a cancelled login, leaves this screen open.
			if(data != null) {
				finish();
			}
		} else if (requestCode == REQUEST_CODE_SECOND) {
			if(data !=null) {  // 注册成功: 用注册的帐号登录, 登录界面返回时关闭本界面
				// The registration result intent is reused to start login, so its extras reach the
				// login screen, and that reply is handled again under REQUEST_CODE_FRIST.
				data.setClass(this, MoreLoginActivity.class);
				data.putExtra("frist", "frist");
				startActivityForResult(data, REQUEST_CODE_FRIST);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so this screen can only be left through a login; other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
