/*
 * Shows one coupon's title, end date and detail text for the couponid passed in the extras.
 * initView builds a handler on the main thread and then starts a worker thread. The worker fills
 * dataList through getLocalDataList2 and sends the same CouponDetail request to the server. When
 * the reply arrives, the handler calls setData, which fills the three text views from the first
 * row or shows the no-network dialog if there is no usable row.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponDetailActivity extends CommonActivity {
	List<Map<String, Object>> dataList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupondetail_page);
		titleButtonManage(this, true, false, "优惠券详细", "");
		initView();
	}

	public void initView() {
		// 取得页面传值
		Bundle bundle = this.getIntent().getExtras();
		final String couponid = bundle.getString("couponid");
		// The handler reads the server reply only while dataList is still null, so a non-null list
		// from getLocalDataList2 takes precedence over the reply.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// 切换列表数据
				if (dataList == null)
					dataList = getMinaDataList(msg);
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("id", couponid));
				dataList = getLocalDataList2("CouponDetail",
						"teacherSearchdetail", listparam);
				conMinaServer("CouponDetail", "teacherSearchdetail", listparam,
						msgHandle);
			}
		}.start();
	}

	public void setData() {
		if(dataList != null && !dataList.isEmpty() && dataList.get(0) != null){
			Map<String, Object> map = dataList.get(0);
			String coupontitle = (String) map.get("coupontitle");
			String enddate = (String) map.get("enddate");
			String coupondetail = (String)map.get("coupondetail");
			TextView coupontitleTv = (TextView) findViewById(R.id.title_id);
			coupontitleTv.setText(coupontitle);
			
			TextView enddateTv = (TextView) findViewById(R.id.date_id);
			// The end date is appended straight after the label, so a missing enddate prints as
			// the text null through string concatenation.
			enddateTv.setText("截止日期"+ enddate);
			
			TextView coupondetailTv = (TextView) findViewById(R.id.detail_id);
			coupondetailTv.setText(coupondetail);
		}else{
			showIsNotNetworkDialog(this);
		}
		
	}
}
