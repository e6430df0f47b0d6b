/*
 * Collects a teacher application, first loading the options for the spinner on a background thread
 * and then sending the validated form to the server. On submit, the four text fields are checked
 * and sent together with the chosen option's id and the stored session and location values.
 * Background threads hand their results to Handlers created on the main thread, so views are
 * touched only inside handleMessage. The spinner listener writes areaIndx, and the submit thread
 * reads it when it runs.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请老师
 */
public class TeacherApplyActivity extends CommonActivity {
	private ScrollView activity_main;
	// Thread
	private Thread t = null;
	private Handler handle;
	private String realname;
	private String ageapply;
	private String telapply;
	private String goodatapply;
	private String priceapply;
	/* Spinner elements */
	// 存放适应人群查询出的数据
	private List<Map<String, Object>> selectdataList = new ArrayList<Map<String, Object>>();
	// 存放申请入驻老师返回的数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private Map<String, String> selectMap = new HashMap<String, String>();
	private TextView realnameTextview;
	private TextView ageapplyTextview;
	private TextView telapplyTextview;
	private TextView priceapplyTextview;
	private String areaIndx;
	private int flag = 0;
	private TeacherApplyActivity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacherapply);

		realnameTextview = (TextView) findViewById(R.id.realname);
		ageapplyTextview = (TextView) findViewById(R.id.ageapply);
		telapplyTextview = (TextView) findViewById(R.id.telapply);
		priceapplyTextview = (TextView) findViewById(R.id.priceapply);

		titleButtonManage(this, true, true, "申请老师", "");

		// 输入法
		activity_main = (ScrollView) findViewById(R.id.activity_main);
		// getCurrentFocus() returns null when no view has focus; the keyboard is then left alone.
		activity_main.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) TeacherApplyActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(TeacherApplyActivity.this
						.getCurrentFocus().getWindowToken(), 0);
			}
		});
		// Runs after setContentView and the field lookups, because addSpinner later looks the
		// spinner up in this layout.
		getseldata();
	}

	/**
	 * 查询适应人群
	 */
	public void getseldata() {
		// When no network is available, only the dialog is shown and the spinner is never filled.
		if (!isNetworkAvailable(context))// 判断网络是否可用
		{
			showIsNotNetworkDialog(context);
		} else {
			Handler msgHandle2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The thread has already set selectdataList from the local lookup. The server
					// reply is parsed only when that lookup left the list null; otherwise the
					// locally loaded rows are shown.
					if (selectdataList == null) {
						selectdataList = getMinaDataList(msg);
					}
					addSpinner();
				}
			};

			t = new Thread() {
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					// The local lookup runs before the server call, and its result is what the
					// handler keeps whenever it is non-null.
					selectdataList = getLocalDataList2("Top",
							"findSelMajor", listparam);
					conMinaServer("Top", "findSelMajor", listparam,
							msgHandle2);
				};
			};
			t.start();
		}
	}

	/**
	 * 显示下拉选项
	 */
	public void addSpinner() {

		if (selectdataList != null) {
			// One label per row, taken from "areast". A spinner position equals the list index,
			// which lets the listener map a position back to that row's "id".
			String[] areaspinnerStr = new String[selectdataList.size()];
			for (int i = 0; i < selectdataList.size(); i++) {
				Map<String, Object> tmpMap = selectdataList.get(i);
				selectMap.put((String) tmpMap.get("orderst"),
						(String) tmpMap.get(i));
				areaspinnerStr[i] = (String) tmpMap.get("areast");
			}

			ArrayAdapter<String> adapter_spinner_area = new ArrayAdapter<String>(
					this, R.layout.spinner_item_self, areaspinnerStr);

			adapter_spinner_area
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			Spinner spinner_area = (Spinner) findViewById(R.id.classtypeapply);
			spinner_area.setVisibility(View.VISIBLE);
			spinner_area.setAdapter(adapter_spinner_area);
			spinner_area.setOnItemSelectedListener(new AreaItemSelectedListener());
			// The touch listener returns false, so touches still reach the spinner and open its
			// drop-down.
			spinner_area.setOnTouchListener(new SpinnerTouchListener());
		}
	}

	/**
	 * 申请老师资格
	 * 
	 * @param v
	 */
	public void applyteacher(View v) {
		// The fields are copied into instance strings on the main thread before the worker starts,
		// so the worker sends exactly the values that were validated.
		realname = realnameTextview.getText().toString();// 真实姓名
		ageapply = ageapplyTextview.getText().toString();// 年龄
		telapply = telapplyTextview.getText().toString();// 电话
		priceapply = priceapplyTextview.getText().toString();// 价格

		// The checks run in order and stop at the first failure, so only one prompt appears. Age
		// and price are only checked for being non-empty, while the phone number must also pass
		// isMobile.
		if ("".equals(realname)) {
			showOkDialog("请输入姓名");
		} else if ("".equals(ageapply)) {
			showOkDialog("请输入年龄");
		} else if ("".equals(telapply)) {
			showOkDialog("请输入联系电话");
		} else if (!isMobile(telapply)) {
			showOkDialog("请输入正确的手机号码");
		} else if ("".equals(priceapply)) {
			showOkDialog("请输入价格");
		} else {
			// 申请老师资格
			Handler msgHandle = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Each reply is parsed, so a second submission shows its own result.
					dataList = getMinaDataList(msg);

					if (dataList != null && !dataList.isEmpty()) {
						// Only the first row's "storeuserpasflag" is read. "1" means the
						// application was accepted and "2" means the user is already a teacher;
						// both close the screen. Any other value or an empty reply leaves the form
						// open with no message.
						String orderflg = (String) dataList.get(0).get(
								"storeuserpasflag");
						if ("1".equals(orderflg)) {
							Toast.makeText(TeacherApplyActivity.this,
									"申请成功，请等待审核", Toast.LENGTH_SHORT).show();
							finish();
						} else if ("2".equals(orderflg)) {
							Toast.makeText(TeacherApplyActivity.this,
									"您已经是老师，不能再申请。", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					}
				}
			};

			t = new Thread() {
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getParam("name", realname));
					listparam.add(getParam("tel", telapply));
					listparam.add(getParam("age", ageapply));
					listparam.add(getParam(
							"imagepic",
							LoginSessionActivity.headimgurl));
					listparam.add(getParam("sex",
							LoginSessionActivity.sex));
					listparam.add(getParam("teachage", ageapply));// 执教年龄
					listparam.add(getParam("price", priceapply));
					listparam.add(getParam("lon", LocalUtil.myLng));
					listparam.add(getParam("lat", LocalUtil.myLat));
					// areaIndx is whatever the spinner listener last stored.
					listparam.add(getParam("goodat", areaIndx));
					listparam.add(getParam("uuid", LoginSessionActivity.loginuniondi));
					// The reply is delivered to msgHandle, which runs on the main thread that
					// created it.
					conMinaServer2("UserInfo", "createTeacherWithUUID", listparam, msgHandle);
				};
			};
			t.start();

		}
	}

	@Override
	protected void showOkDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(getResources().getString(R.string.prompt));
		// The OK listener is empty, so the button only dismisses the dialog.
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/**
	 * Both branches store the selected row's "id" in areaIndx, which applyteacher sends as
	 * "goodat". flag only records that position 0 was reported once.
	 */
	public class AreaItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int idx,
				long id) {
			if (idx == 0 && flag == 0) {
				flag = 1;
				areaIndx = (String) selectdataList.get(idx).get("id");
			} else {
				areaIndx = (String) selectdataList.get(idx).get("id");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class SpinnerTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
}
