package cn.teltevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买课程: 课时数、上课方式、咨询老师，余额或支付宝支付，支付后生成订单
 */
public class PayDemoActivity extends CommonActivity {

	/**
	 * Both codes open CommonAjaxActivity, and each reply carries its value under "orderflg".
	 */
	private static int REQUEST_CODE_FRISTFLG = 5010;
	private static int REQUEST_CODE_STOREREMAIN = 5020;

	private PayDemoActivity context = this;
	private String id;//老师id
	private String goodat;
	private String name;
	private String price;//每课时价格
	private String url;
	private String isout;//老师的上课方式
	private String fristflg;//老师首课免费
	private String teachertel;
	private String userFristFlg;//用户首次支付
	private String loginunion;
	/**
	 * The lesson count starts at 1 and minuscount keeps it from going below 1.
	 */
	private int classcount = 1;

	private TextView classcountText;
	private TextView remainpayText;
	private TextView hongbaoText;
	private RadioButton teaoutRadio;
	private RadioButton stuoutRadio;
	private CheckBox remainCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_main);
		titleButtonManage(this, true, true, "\u8d2d\u4e70\u8bfe\u7a0b", "");

		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		goodat = bundle.getString("goodat");
		name = bundle.getString("name");
		price = bundle.getString("price");
		url = bundle.getString("url");
		isout = bundle.getString("isout");
		fristflg = bundle.getString("fristflg");
		teachertel = bundle.getString("teachertel");
		userFristFlg = bundle.getString("userFristFlg");
		// An empty or missing loginuser.txt means no login; pay then refuses, and the first-pay
		// query is skipped.
		loginunion = readUsername("loginuser.txt");

		showImage(url, (ImageView) findViewById(R.id.pay_teapic));
		((TextView) findViewById(R.id.pay_teaname)).setText(name);
		((TextView) findViewById(R.id.pay_teaprice)).setText("\u00a5" + NulltoEmpty(price));
		((TextView) findViewById(R.id.course)).setText(goodat);
		classcountText = (TextView) findViewById(R.id.classcounttext);
		remainpayText = (TextView) findViewById(R.id.remainpaytext);
		hongbaoText = (TextView) findViewById(R.id.pay_hongbao);
		remainCheck = (CheckBox) findViewById(R.id.check);

		// 上课方式: 1 上门(老师来)、2 到店(学生去)，按老师的方式可选
		teaoutRadio = (RadioButton) findViewById(R.id.teaout);
		stuoutRadio = (RadioButton) findViewById(R.id.stuout);
		// isout may name both ways. For example, "12" shows both radios with the teacher-visit one
		// checked, and null shows neither.
		boolean teaout = isout != null && isout.contains("1");
		boolean stuout = isout != null && isout.contains("2");
		teaoutRadio.setVisibility(teaout ? View.VISIBLE : View.GONE);
		stuoutRadio.setVisibility(stuout ? View.VISIBLE : View.GONE);
		if (teaout) {
			teaoutRadio.setChecked(true);
		} else if (stuout) {
			stuoutRadio.setChecked(true);
		}

		showCount();
		showFrist();

		// 查询用户首次支付标志
		if (loginunion != null && !loginunion.isEmpty()) {
			Bundle b = new Bundle();
			b.putString("typeflg", "threadfristflg");
			b.putString("userunionid", loginunion);
			Intent intent = new Intent(context, CommonAjaxActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, REQUEST_CODE_FRISTFLG);
		}
	}

	/**
	 * An unparsable or null price counts as 0. For example, "45.5" with 3 lessons gives 136.5
	 * before getFormatNum formats it.
	 */
	private String sumprice() {
		double p;
		try {
			p = Double.parseDouble(price);
		} catch (Exception e) {
			p = 0;
		}
		return getFormatNum(p * classcount, 2);
	}

	private void showCount() {
		classcountText.setText(String.valueOf(classcount));
		remainpayText.setText("\u00a5" + sumprice());
	}

	// 老师首课免费且用户首次购买
	private void showFrist() {
		// The notice shows only when both flags are "1".
		hongbaoText.setVisibility("1".equals(fristflg) && "1".equals(userFristFlg) ? View.VISIBLE : View.GONE);
	}

	// 上课方式
	private String getIsout() {
		if (teaoutRadio.getVisibility() == View.VISIBLE && teaoutRadio.isChecked()) {
			return "1";
		} else if (stuoutRadio.getVisibility() == View.VISIBLE && stuoutRadio.isChecked()) {
			return "2";
		}
		return isout;
	}

	// 课时 +
	public void addcount(View v) {
		classcount++;
		showCount();
	}

	// 课时 -
	public void minuscount(View v) {
		if (classcount > 1) {
			classcount--;
			showCount();
		}
	}

	// 咨询老师
	public void consult(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NulltoEmpty(teachertel)));
		startActivity(intent);
	}

	// 支付
	public void pay(View v) {
		if (loginunion == null || loginunion.isEmpty()) {
			showOkDialog(getResources().getString(R.string.nologin));
			return;
		}
		// The balance path creates the order only when CommonAjaxActivity answers orderflg "1".
		if (remainCheck.isChecked()) {
			// 余额支付
			Bundle bundle = new Bundle();
			bundle.putString("typeflg", "storeremain");
			bundle.putString("userid", userId);
			bundle.putString("price", sumprice());
			Intent intent = new Intent(context, CommonAjaxActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_STOREREMAIN);
		} else {
			alipay();
		}
	}

	/**
	 * 支付宝支付
	 */
	private void alipay() {
		String orderInfo = getOrderInfo(NulltoEmpty(name), NulltoEmpty(goodat), sumprice());
		String sign = sign(orderInfo);
		try {
			// UTF-8 is always supported, so this catch is not reached in practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// PayTask.pay waits until the payment screen finishes, so it runs off the main thread, and
		// its result is posted to mHandler with what = 1.
		new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// "8000" only shows a notice and creates no order. Any other status, such as a cancel
			// or a failure, is ignored.
			if (msg.what == 1) {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 9000 支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					createOrder();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 支付成功后生成订单
	 */
	private void createOrder() {
		showPD(context);
		// The radios are read here on the main thread, before the worker starts.
		final String orderisout = getIsout();
		new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("userunionid", loginunion));
				listparam.add(getParam("teacherid", id));
				listparam.add(getParam("price", price));
				// The order carries the unit price and the lesson count, not the total.
				listparam.add(getParam("classcount", classcount));
				listparam.add(getParam("isout", orderisout));
				conMinaServer2("Top", "createOrder", listparam, orderHandler);
			}
		}.start();
	}

	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePD();
			List<Map<String, Object>> list = getMinaDataList(msg);
			// The purchase is confirmed only by storeuserpasflag "1". Otherwise, including for an
			// empty reply, a toast shows and the activity stays open.
			if (!isListEmpty(list) && "1".equals(list.get(0).get("storeuserpasflag"))) {
				Toast.makeText(context, "\u8d2d\u4e70\u6210\u529f", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "\u8ba2\u5355\u5f02\u5e38,\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes read orderflg, so a reply without extras is ignored.
		if (data == null || data.getExtras() == null) {
			return;
		}
		String orderflg = data.getExtras().getString("orderflg");
		if (requestCode == REQUEST_CODE_FRISTFLG) {
			userFristFlg = orderflg;
			showFrist();
		} else if (requestCode == REQUEST_CODE_STOREREMAIN) {
			if ("1".equals(orderflg)) {
				createOrder();
			} else {
				// 余额不足
				Toast.makeText(context, "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
