package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人简介(老师)
 */
public class Personalbrief extends CommonActivity {

	private EditText brieftextEdit;
	private LinearLayout activity_main;
	private Button my_btnButton;
	private String userid;
	private Personalbrief context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalbrief);
		titleButtonManageText(this, true, true, "个人简介", "");

		my_btnButton = (Button) findViewById(R.id.my_btn);
		my_btnButton.setText("提交");
		// loginuserid.txt is written at login, and this id is sent as iduserid.
		userid=readUsername("loginuserid.txt");
		brieftextEdit = (EditText) findViewById(R.id.brieftext);
		activity_main=(LinearLayout) findViewById(R.id.activity_main);
		// Touching the background hides the keyboard. The touch is consumed only when the keyboard
		// was actually hidden.
		activity_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		init();
	}

	public void init(){
		// The edit starts from the session's introduction.
		brieftextEdit.setText(LoginSessionActivity.introduction);
		my_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// This is created in submit on the main thread, so the server reply is handled on the UI
		// thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String orderflg=context.getSingleValueFromResponse(msg, "storeuserpasflag");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if("1".equals(orderflg)){
					bundle.putString("orderflg", orderflg);
					intent.putExtras(bundle);
					context.setResult(RESULT_OK, intent);
					// The session copy changes only after the server answers "1", so a failed save
					// leaves it as it was.
					LoginSessionActivity.introduction = brieftextEdit.getText().toString();
					Toast.makeText(Personalbrief.this, "修改成功", Toast.LENGTH_SHORT).show();
					Personalbrief.this.finish();
				}else{
					Toast.makeText(Personalbrief.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("iduserid", userid));
				// Only the introduction column is updated, with the field's text as the value.
				listparam.add(getParam("column", "introduction"));
				listparam.add(getParam("value", brieftextEdit.getText().toString()));
				conMinaServerAjax("UserInfo", "storeUser", listparam,handler);
			};
		};
		thread.start();
	}
}
