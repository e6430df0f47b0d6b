/*
 * Sends the unionid, data and tag extras to the server as a TokenRegist request, then closes and
 * returns an orderflg result to its caller. The handler takes orderflg from the first row of the
 * reply. A separate timer thread returns orderflg "0" and closes the screen after five seconds,
 * whether or not a reply has arrived.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GagaPush extends CommonActivity{
	public List<Map<String, Object>> dataList = null;
	private String unionid;
	private String data;
	private String tag;
	/**
	 * Lets the anonymous Handler and threads reach this activity.
	 */
	private GagaPush context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=this.getIntent().getExtras();
		// No layout is set; this screen only passes the request on and returns a result.
		unionid = bundle.getString("unionid");
		data = bundle.getString("data");
		tag = bundle.getString("tag");
		
		thread();
	}
	
	//从服务端获得数据后返回结果并关闭
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A row is read only while dataList is still null; an empty or missing reply sets no
			// result, and the screen still finishes.
			if(dataList == null) {
				dataList = getMinaDataList(msg);
			}
			
			if(dataList != null && !dataList.isEmpty()) {
				String orderflg = (String)dataList.get(0).get("storeuserpasflag");
				// 返回orderflg给调用方
				Intent intent= new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("orderflg", orderflg);
				intent.putExtras(bundle);
				context.setResult(Activity.RESULT_OK, intent);
			}
			super.handleMessage(msg);
			context.finish();
		}
		
	};
	
	public void thread() {
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("unionid", unionid));
				listparam.add(getParam("data", data));
				listparam.add(getParam("tag", tag));
				
				conMinaServer2("Top", "TokenRegist", listparam, handler);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The timer starts right after the request is sent, so it races the
							// reply; both paths call finish.
							Thread.sleep(5000);
							// 超时后返回orderflg为0给调用方
							Intent intent= new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("orderflg", "0");
							intent.putExtras(bundle);
							context.setResult(Activity.RESULT_OK, intent);
							context.finish();
						} catch (InterruptedException e) {
							Log.e("RemoveOrder Thread", e.getMessage());
						}
					}
				}).start();
			}
		}.start();
	}
	
}
