/*
 * Fetches one user's balance for a caller that started this activity for a result. onCreate reads
 * the "id" extra and starts a background thread that sends it to the server. mHandlerRemain then
 * reads the reply, returns the first row's "restmoney" as the "remain" extra with RESULT_OK, and
 * finishes. No layout is set, so the activity only waits for that one reply.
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

/**
 * 获取用户余额并通过setResult返回
 */
public class GetRemain extends CommonActivity {
	
	/**
	 * 余额
	 */
	public List<Map<String, Object>> selectdataList = new ArrayList<Map<String, Object>>();
	public GetRemain context = this;
    private String userid;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		userid = bundle.getString("id");
		thread();
	}
	
	/**
	 * 连接服务端
	 */
	public void thread() {
			// 需要在子线程中处理的逻辑
			new Thread() {
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();//参数存放
					listparam.add(getParam("userid", context.userid));
					conMinaServer2("Login", "viewUserByIDInfo", listparam,
							mHandlerRemain);

				}
			}.start();
	}
	
	/**
	 * 处理服务端返回的余额
	 */
	private Handler mHandlerRemain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String remain="";
			// The list starts empty, so the first reply fills it. If the reply has no rows, no
			// result is set, the activity still finishes, and the caller gets Android's default
			// RESULT_CANCELED.
			if (selectdataList == null || selectdataList.isEmpty()) {
				selectdataList = getMinaDataList(msg);
			}

			if(selectdataList.size() > 0){
				Map<String, Object> tmpMap2 = selectdataList.get(0);
				remain = (String) tmpMap2.get("restmoney");
				
				Intent intent = new Intent();  
                Bundle bundle =new Bundle();  
                bundle.putString("remain", remain);  
                intent.putExtras(bundle);  
                context.setResult(RESULT_OK, intent);  
			}
			super.handleMessage(msg);
			finish();
		}
	};

}
