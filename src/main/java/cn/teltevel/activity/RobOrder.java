/*
 * Sends one grab request for an appointment and reports the server's answer back to the screen
 * that launched it. onCreate reads appointid and starts a thread that sends createRobOrder with
 * the session teacher id. The main-thread Handler returns the first reply row's storeuserpasflag
 * as orderflg and then finishes.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RobOrder extends CommonActivity {
	
	public List<Map<String,Object>> dataList = null;
	private RobOrder context = this;
	/**
	 * Copied once when the activity object is built, so later changes to the session field are not
	 * seen.
	 */
	private String teacherid = LoginSessionActivity.teacherid;
	private String appointid;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(dataList ==null){
				dataList = getMinaDataList(msg);
			}
			if (dataList != null&&!dataList.isEmpty()) {
				String orderflg = (String) dataList.get(0).get("storeuserpasflag");
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("orderflg", orderflg);
				intent.putExtras(b);
				context.setResult(RESULT_OK, intent);
			}
			super.handleMessage(msg);
			// Finishes on every reply; after an empty reply no result is set, so the caller
			// receives null data.
			finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
	   super.onCreate(savedInstanceState);
	Bundle extras = getIntent().getExtras();
	appointid = extras.getString("appointid");
	thread();
	}
	
	public void thread() {

		new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("teacherid", teacherid));
				listparam.add(getParam("appointmentid", appointid));
				conMinaServer2("Top", "createRobOrder", listparam, handler);
			}
		}.start();

	}
}
