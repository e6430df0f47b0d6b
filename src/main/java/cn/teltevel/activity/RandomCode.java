/*
 * Sends a verification SMS. The phone number and numeric code come from intent extras, and the
 * message text embeds the code. A background thread posts both to the server, and the activity
 * finishes once the handler receives any reply, whatever its content. No layout is set.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

public class RandomCode extends CommonActivity {
	private String tel;
	private int code;
	private String text;
	/**
	 * Built with the activity on the main thread, so finish runs there whether or not the send
	 * succeeded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		tel = bundle.getString("tel");
		// getInt returns 0 if the code extra is missing, and that 0 would then appear in the text.
		code = bundle.getInt("code");
		text = "您的验证码是" + code + " 【晨曦音乐】";

		thread();

	}

	public void thread() {
		Thread thread = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("mobile", tel));
				listparam.add(getParam("text", text));
				conMinaServer2("Top", "smsmessage", listparam, mHandler);
			};
		};
		thread.start();
	}

}
