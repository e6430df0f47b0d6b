/*
 * Runs a one-shot check against the server and hands the result back to the screen that started
 * this one. onCreate starts a background thread that sends the request. The reply reaches handler,
 * which returns the first row's storeuserpasflag as the orderflg extra with RESULT_OK and then
 * closes the screen.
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

public class Consumensure extends CommonActivity{
	public List<Map<String,Object>> dataList = null;
	
	private Consumensure context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thread();
	}
	public void thread(){
		// With no network only the dialog appears: no request is sent, so the handler never runs
		// and the screen stays open.
		if (!isNetworkAvailable(context)) {
			showIsNotNetworkDialog(context);
		} else {
			new Thread() {
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					conMinaServer2("Top", "connectTest", listparam,
							handler);
				}
			}.start();
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 切换列表数据
			if (dataList == null)
				dataList = getMinaDataList(msg);
			if (dataList != null && !dataList.isEmpty()) {
				String orderflg=(String)dataList.get(0).get("storeuserpasflag");
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("orderflg", orderflg);
				intent.putExtras(bundle);
				context.setResult(RESULT_OK, intent);
			}
			super.handleMessage(msg);
			// finish runs even when the reply gave no rows, and in that case this code sets no
			// result.
			finish();
		}
	};

}
