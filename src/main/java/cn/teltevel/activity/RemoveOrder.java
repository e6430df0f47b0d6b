/*
 * Headless activity that asks the server to remove the order whose id arrives in the orderid
 * extra, then returns a result and closes. The server reply reaches handler, which passes the
 * first row's storeuserpasflag back as orderflg and finishes. A second thread, started right after
 * the request is sent, waits 5000 ms, sets orderflg to "0" and finishes, so the screen also closes
 * when no reply comes.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoveOrder extends CommonActivity {

	private String orderid;
	public List<Map<String, Object>> dataList = null;
	
	
	private RemoveOrder context = this;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		//接收页面值
		orderid = getIntent().getExtras().getString("orderid");

		thread();

	}

	/**
	 * 线程
	 */
	public void thread(){

		new Thread(){
	    	public void run(){
	    		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
	    		
	    		listparam.add(getParam("orderid", orderid));	

	    		conMinaServer2("Top", "orderremove", listparam, handler);

				new Thread(new Runnable() {
					@Override
					public void run() {
						//休眠
						try {
							// A 5000 ms wait gives the server reply time to arrive before this
							// fallback result is set.
							Thread.sleep(5000);
							//画面跳转
                    		Intent intent = new Intent();
            				Bundle bundle = new Bundle();
            				bundle.putString ("orderflg", "0");
            				intent.putExtras(bundle);
            				context.setResult(RESULT_OK, intent);
							finish();
						} catch (InterruptedException e) {
							//abort当thread发出中斷異常
							// 根據實際需求作例外處理或不處理

							Log.e("RemoveOrder Thread", e.getMessage());
						}
					}
				}).start();
	    	};
	    }.start();


	}


	/**
	 *  接口返回后的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// dataList is parsed only the first time, so any later message reuses the first reply.
			if(dataList==null){
				dataList = getMinaDataList(msg);
			}

			//判断orderflg是否为true
			if(dataList!=null && !dataList.isEmpty()){
				String orderflg = (String) dataList.get(0).get("storeuserpasflag");

				//画面跳转
        		Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString ("orderflg", orderflg); 
				intent.putExtras(bundle);
				context.setResult(RESULT_OK, intent);
			}
			
			super.handleMessage(msg);

			// finish runs even when the reply is empty. In that case the caller gets whatever
			// result, if any, was set earlier.
			finish();

		}
	};
	
}
