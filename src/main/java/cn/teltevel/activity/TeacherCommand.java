/*
 * Lets a user rate and comment on an order whose details arrive in the intent extras, then offers
 * a share that earns a red packet. The rating and the comment are sent on a background thread, and
 * a successful reply opens the share panel. A completed share can be reported either by the share
 * listener or, when this screen resumes, by the WeChat entry activity. In both cases it starts
 * CommonAjaxActivity with the stored phone number, and onActivityResult closes the screen with
 * that request's outcome.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.activity.wxapi.WXEntryActivity;
import cn.teltevel.util.KeyValueBean;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单评论
 */
public class TeacherCommand extends CommonActivity {
	private LinearLayout activity_main;
	private EditText brieftext;
	private TeacherCommand context = this;
	private String orderid;
	private String teachername;
	private String classtypest;
	private String teacherimg;
	private String sumprice;
	private String datetime;
	private String teacherid;
	/**
	 * Holds the tag of the checked radio button. It stays "0" when none is chosen and is sent as
	 * levelCommand.
	 */
	private String radiovalue = "0";
	private ImageView img_order_view;
	private TextView price_order_view;// 价格
	private TextView type_oprder_view;// 类型
	private TextView name_order_view;// 老师名称
	private TextView ordertime_view;// 订单时间

	// 分享代码
	private static int REQUEST_CODE_SHAREREDPACKAGE = 3846;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ordercommand);
		titleButtonManage(this, true, false, "订单评价", "");
		// The login keeps the phone as the last entry of user.txt; the red-packet step needs it.
		String users = readUsername("user.txt");
		// Keeps the text after the last comma, so "a,b,c" gives "c". With no comma, lastIndexOf
		// returns -1 and the whole string is kept; a missing file gives "".
		LoginSessionActivity.tel = users == null ? "" : users.substring(users.lastIndexOf(",") + 1);
		// 获取传过来的订单信息
		Bundle bundle = getIntent().getExtras();
		// getExtras() must be non-null, so the caller has to start this screen with these extras.
		orderid = bundle.getString("orderid");
		teachername = bundle.getString("teachername");
		classtypest = bundle.getString("classtypest");
		teacherimg = bundle.getString("teacherimg");// 头像
		sumprice = bundle.getString("sumprice");// 总价格
		datetime = bundle.getString("datetime");// 订单时间
		teacherid = bundle.getString("teacherid");// 老师id
		// 配置平台
		configPlatforms();
		// Share content is set from the teacher id and image before any share can start.
		setShareContent(teacherid, teacherimg);
		// 最外层
		ViewInit();
		// 单选评价
		RadioButtonInit();
	}

	/**
	 * 初始化视图
	 */
	public void ViewInit() {
		activity_main = (LinearLayout) findViewById(R.id.activity_main);
		activity_main.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// getCurrentFocus() returns null when no view has focus; the keyboard is then
				// left alone.
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
		brieftext = (EditText) findViewById(R.id.brieftext);

		// 老师头像
		img_order_view = (ImageView) findViewById(R.id.img_order);
		// 价格
		price_order_view = (TextView) findViewById(R.id.price_order);
		// 类型
		type_oprder_view = (TextView) findViewById(R.id.type_oprder);
		// 名称
		name_order_view = (TextView) findViewById(R.id.name_order);
		// 订单时间
		ordertime_view = (TextView) findViewById(R.id.ordertime);

		// 加载图片
		showImage(
				"http://images.example/" + teacherimg,
				img_order_view);
		price_order_view.setText("\u00a5"+sumprice);
		type_oprder_view.setText(classtypest);
		name_order_view.setText(teachername);
		ordertime_view.setText(datetime);

	}

	/**
	 * 单选评价
	 */
	public void RadioButtonInit() {
		RadioGroup group = (RadioGroup) this
				.findViewById(R.id.radioGroupOrder);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked button's tag becomes the rating sent with the comment.
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) TeacherCommand.this
						.findViewById(radioButtonId);
				radiovalue = (String) rb.getTag();
			}
		});
	}

	/**
	 * 确认评论按钮
	 * 
	 * @param v
	 */
	public void confirmCommand(View v) {
		// 评论订单
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only "1" counts as success. It returns RESULT_OK with the flag to the caller and
				// opens the share panel without finishing. Any other value shows a failure toast
				// and finishes.
				String orderflg = context.getSingleValueFromResponse(msg,
						"storeuserpasflag");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if ("1".equals(orderflg)) {
					bundle.putString("orderflg", orderflg);
					intent.putExtras(bundle);
					context.setResult(Activity.RESULT_OK, intent);// 返回值
					Toast.makeText(TeacherCommand.this, "评论成功,分享既得5元红包",
							Toast.LENGTH_SHORT).show();
					Share();
				}else{
					Toast.makeText(TeacherCommand.this, "评论失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				super.handleMessage(msg);
			}
		};

		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("orderid", orderid));
				// The comment text is read when the worker runs, not when the button is pressed.
				listparam.add(getParam("command", brieftext.getText()
						.toString()));
				listparam.add(getParam("levelCommand", radiovalue));
				conMinaServerAjax("Top", "createOrderCommand", listparam,
						handler);
			};
		}.start();
	}

	/**
	 * 分享
	 */
	public void Share() {

		// 加载分享监听 (非微信分享成功操作)
		mController.getConfig().cleanListeners(); // 一次分享只领一个红包
		// Only code 200 moves on to the red packet request. If the phone number is empty, a prompt
		// is shown instead of starting it.
		mController.registerListener(new SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("typeflg", "HongBaoActivity");
					if ("".equals(LoginSessionActivity.tel)) {
						showOkDialog("请先填写电话号码。");
					} else {
						bundle.putString("tel", LoginSessionActivity.tel);
						intent.putExtras(bundle);
						intent.setClass(TeacherCommand.this, CommonAjaxActivity.class);
						// This request code lets onActivityResult tell the red packet result apart
						// from the SSO callbacks it also receives.
						startActivityForResult(intent,
								REQUEST_CODE_SHAREREDPACKAGE);
					}
				}
			}
		});
		// The share panel offers WeChat chat, WeChat moments and Sina Weibo.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);

		mController.openShare(context, false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener registered by Share so it does not outlive this activity.
		mController.getConfig().cleanListeners();
	}

	/**
	 * Shares straight to mPlatform and reports the outcome in a toast, adding the code when it is
	 * not 200.
	 */
	private void directShare() {
		mController.directShare(context, mPlatform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = "分享成功";
				if (eCode != 200) {
					showText = "分享失败 [" + eCode + "]";
				}
				Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 回接结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO callbacks from the share library are forwarded first, whatever the request code.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// A null data is ignored and the screen stays open. Otherwise the screen finishes whether
		// the red packet flag is "1" or not.
		if (requestCode == REQUEST_CODE_SHAREREDPACKAGE && null != data) {
			String orderflg = data.getExtras().getString("orderflg");
			if ("1".equals(orderflg)) {
				Toast.makeText(this, "分享成功，已获得5元红包。", Toast.LENGTH_SHORT)
						.show();
				this.finish();
			} else {
				Toast.makeText(this, "服务器异常。 T_T ", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// WXEntryActivity.resp is static and set outside this class. Only type 2 responses are
		// handled, and they are cleared afterwards so the same response cannot start a second red
		// packet request on the next resume; other types stay set.
		if (WXEntryActivity.resp != null) {
			// 微信分享回调
			if (WXEntryActivity.resp.getType() == 2) {
				switch (WXEntryActivity.resp.errCode) {

				// A denied response is only logged, and any other error code matches no case and
				// does nothing.
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					Log.i("WeichatCallbacck", "refuse");
					break;
				case BaseResp.ErrCode.ERR_OK:
					Log.i("WeichatCallbacck", "ok");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					bundle.putString("typeflg", "HongBaoActivity");
					if ("".equals(LoginSessionActivity.tel)) {
						showOkDialog("请先填写电话号码。");
					} else {
						bundle.putString("tel", LoginSessionActivity.tel);
						intent.putExtras(bundle);
						intent.setClass(this, CommonAjaxActivity.class);
						startActivityForResult(intent,
								REQUEST_CODE_SHAREREDPACKAGE);
					}
					
					break;
				}
				WXEntryActivity.resp = null;
			}
		}
	}
}
