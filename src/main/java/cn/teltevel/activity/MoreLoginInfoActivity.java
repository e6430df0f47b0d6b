/*
 * Sets the more_login_info layout with the title bar hidden; it has no other behavior, and
 * loadLayout has an empty body.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.view.Window;

//登陆之后显示自己登陆信息的页面

public class MoreLoginInfoActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.more_login_info);

	}
	
	
	public void loadLayout(){
		
		
	}

}
