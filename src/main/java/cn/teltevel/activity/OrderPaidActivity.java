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
 * 订单状态更新(已支付"2"、学生确认课程"3")，结果以orderflg返回
 */
public class OrderPaidActivity extends CommonActivity {

	private String orderid;
	private String price;
	private String status;
	public List<Map<String, Object>> dataList = null;

	private OrderPaidActivity context = this;

	/**
	 * The extras must carry orderid, price and status. No layout is set, and the activity finishes
	 * once the server replies.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//接收页面值
		Bundle bundle = getIntent().getExtras();
		orderid = bundle.getString("orderid");
		price = bundle.getString("price");
		status = bundle.getString("status");

		thread();
	}

	/**
	 * 线程
	 */
	public void thread() {
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("orderid", orderid));
				listparam.add(getParam("price", price));
				listparam.add(getParam("status", status));
				conMinaServer2("Top", "orderpaid", listparam, handler);
			};
		}.start();
	}

	/**
	 *  接口返回后的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dataList == null) {
				dataList = getMinaDataList(msg);
			}
			// RESULT_OK with orderflg is set only when the reply has a row; otherwise the caller
			// gets the default cancelled result. orderflg is read from storeuserpasflag.
			if (dataList != null && !dataList.isEmpty()) {
				String orderflg = (String) dataList.get(0).get("storeuserpasflag");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("orderflg", orderflg);
				intent.putExtras(bundle);
				context.setResult(RESULT_OK, intent);
			}
			super.handleMessage(msg);
			// This finishes in every case, with or without a reply row.
			finish();
		}
	};
}
