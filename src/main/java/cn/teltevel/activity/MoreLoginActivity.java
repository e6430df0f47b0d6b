package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的: not logged in, the login form (also the login screen Fristlogin and FavoriteActivity open);
 * logged in, the account page.
 */
public class MoreLoginActivity extends CommonActivity {

	/**
	 * These are request codes for the screens this activity opens, and onActivityResult branches
	 * on them.
	 */
	private static int REQUEST_CODE_REGISTER = 4010;
	private static int REQUEST_CODE_REMAIN = 4020;
	private static int REQUEST_CODE_RECHARGE = 4030;
	private static int REQUEST_CODE_USERINFO = 4040;

	private MoreLoginActivity context = this;
	private String obj;
	private int index;
	private String frist;
	private String username;
	private String password;
	private EditText usernameEdit;
	private EditText passwordEdit;
	/** The user's row of viewUserByIDInfo, shown on the account page. */
	private Map<String, Object> userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			obj = bundle.getString("obj");
			index = bundle.getInt("tagIndx");
			frist = bundle.getString("frist");
		}
		// A password extra means the intent comes from a registration. The login form is built
		// first, then the same intent is replayed as a register result, so its username and
		// password fill the form and login starts at once.
		if (bundle != null && bundle.getString("password") != null) {
			// 注册后用注册的帐号登录
			loadLogin();
			// This must follow loadLogin, because the replayed result writes into the form's edit
			// fields.
			onActivityResult(REQUEST_CODE_REGISTER, RESULT_OK, getIntent());
		} else {
			loadLayout();
		}
	}

	// 加载页面
	public void loadLayout() {
		// This runs again after login and logout to swap between the two layouts.
		if (isLoggedin()) {
			loadAccount();
		} else {
			loadLogin();
		}
	}

	/*==================== 登录 ====================*/
	private void loadLogin() {
		setContentView(R.layout.more_login);
		titleButtonManage(this, getParent() == null, false, "\u767b\u5f55", "");
		usernameEdit = (EditText) findViewById(R.id.more_login_email_edit);
		passwordEdit = (EditText) findViewById(R.id.more_login_passwrod_edit);
		Button loginButton = (Button) findViewById(R.id.more_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		TextView registText = (TextView) findViewById(R.id.more_logintoregist);
		registText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("obj", "MoreLoginActivity");
				bundle.putInt("tagIndx", 4);
				Intent intent = new Intent(context, MoreRegisterActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
			}
		});
	}

	/**
	 * Only the username is trimmed, and an empty field of either kind stops here with a dialog.
	 * The request runs on a worker thread, and the reply comes back through loginHandler.
	 */
	private void login() {
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		if ("".equals(username)) {
			showOkDialog(getResources().getString(R.string.nullnickname));
		} else if ("".equals(password)) {
			showOkDialog(getResources().getString(R.string.nullpassword));
		} else if (!showIsNotNetworkDialog(this)) {
			showPD(this);
			new Thread() {
				@Override
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getParam("idusername", username));
					listparam.add(getParam("userpass", password));
					conMinaServer2("Login", "userLogin", listparam, loginHandler);
				}
			}.start();
		}
	}

	/**
	 * This handler is built on the main thread with the activity, so the worker's reply is handled
	 * on the UI thread. A loginflag of "1" is success and "0" is a rejected login; anything else,
	 * including no reply, shows the general alert.
	 */
	private final Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePD();
			String loginflag = getSingleValueFromResponse(msg, "loginflag");
			if ("1".equals(loginflag)) {
				String userid = getSingleValueFromResponse(msg, "userid");
				String unionid = getSingleValueFromResponse(msg, "unionid");
				String teacherid = getSingleValueFromResponse(msg, "teacherid");
				String sign = getSingleValueFromResponse(msg, "sign");
				String classtype = getSingleValueFromResponse(msg, "classtype");
				// 写登录记忆
				writeUserInfo(username);
				writePass(username, password);
				writeInfo(unionid, "loginuser.txt");
				writeInfo(userid, "loginuserid.txt");
				writeInfo(teacherid, "teacherid.txt");
				writeInfo(sign, "loginsign.txt");
				writeInfo(classtype, "applyment.txt");
				userId = userid;
				userEmail = username;
				String logins = "<login><userid>" + userId + "</userid><usernicename>" + qqNiceName + "</usernicename><useremail>" + userEmail
						+ "</useremail></login>";
				writeXmlFile(logins, "usercookie");

				// The session statics hold in memory the same values just written to the files.
				LoginSessionActivity.id = userid;
				LoginSessionActivity.loginuniondi = unionid;
				LoginSessionActivity.teacherid = teacherid;
				LoginSessionActivity.sign = sign;
				LoginSessionActivity.goodat = classtype;
				setSession(getSingleValueFromResponse(msg, "nickname"), getSingleValueFromResponse(msg, "tel"),
						getSingleValueFromResponse(msg, "sex"), getSingleValueFromResponse(msg, "headimgurl"),
						getSingleValueFromResponse(msg, "city"), getSingleValueFromResponse(msg, "introduction"),
						getSingleValueFromResponse(msg, "restmoney"));
				Toast.makeText(context, getResources().getString(R.string.toastLoginSuccess), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// When opened from FavoriteActivity, MainActivity is started with the original obj
				// and tagIndx. A fresh intent and bundle follow, so the result carries only
				// username and userid.
				if ("FavoriteActivity".equals(obj)) {
					bundle.putString("obj", obj);
					bundle.putInt("tagIndx", index);
					intent.putExtras(bundle);
					intent.setClass(context, MainActivity.class);
					startActivity(intent);
					intent = new Intent();
					bundle = new Bundle();
				}
				bundle.putString("username", username);
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				// When another screen opened this one, it finishes and returns the result. When it
				// was opened on its own, the account page replaces the form in place.
				if (frist != null || obj != null) {
					finish();
				} else {
					loadLayout();
				}
			} else if ("0".equals(loginflag)) {
				showOkDialog(getResources().getString(R.string.toastLoginFailure));
			} else {
				showOkDialog(getResources().getString(R.string.alertStr));
			}
			super.handleMessage(msg);
		}
	};

	private void setSession(String nickname, String tel, String sex, String headimgurl, String city, String introduction,
			String restmoney) {
		LoginSessionActivity.nickname = nickname;
		LoginSessionActivity.tel = tel;
		// A sex of "1" maps to 1 and "2" maps to 2; anything else, null included, maps to 0.
		LoginSessionActivity.sex = "1".equals(sex) ? 1 : "2".equals(sex) ? 2 : 0;
		LoginSessionActivity.headimgurl = headimgurl;
		LoginSessionActivity.city = city;
		LoginSessionActivity.introduction = introduction;
		LoginSessionActivity.restmoney = restmoney;
	}

	/*==================== 我的 ====================*/
	private void loadAccount() {
		setContentView(R.layout.main_page);
		titleButtonManage(this, getParent() == null, false, "\u6211\u7684", "");
		// 老师: 订单管理、老师信息管理; 学生: 申请老师
		boolean teacher = "1".equals(readUsername("loginsign.txt"));
		findViewById(R.id.teacherapply).setVisibility(teacher ? View.GONE : View.VISIBLE);
		findViewById(R.id.teacherorderlayout).setVisibility(teacher ? View.VISIBLE : View.GONE);
		findViewById(R.id.teacherinfo).setVisibility(teacher ? View.VISIBLE : View.GONE);
		// Cached session values show at once, and viewUserByIDInfo refreshes them when it replies.
		showUserinfo();
		new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("userid", userId));
				conMinaServer2("Login", "viewUserByIDInfo", listparam, userinfoHandler);
			}
		}.start();
	}

	private final Handler userinfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list = getMinaDataList(msg);
			// An empty reply keeps the current session values.
			if (!isListEmpty(list)) {
				userinfo = list.get(0);
				setSession(value("nickname"), value("tel"), value("sex"), value("headimgurl"), value("city"),
						value("introduction"), value("restmoney"));
				showUserinfo();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * This returns "" when no row is loaded or the key is absent. Values are cast to String.
	 */
	private String value(String key) {
		return userinfo == null || userinfo.get(key) == null ? "" : (String) userinfo.get(key);
	}

	private void showUserinfo() {
		TextView nicknameText = (TextView) findViewById(R.id.nickname);
		TextView remainText = (TextView) findViewById(R.id.remain);
		if (nicknameText == null || remainText == null) {
			return; // the login form shows now
		}
		nicknameText.setText(LoginSessionActivity.nickname);
		// A null balance shows nothing, rather than the currency sign followed by "null".
		remainText.setText(LoginSessionActivity.restmoney == null ? "" : "\u00a5" + LoginSessionActivity.restmoney);
	}

	// 个人资料
	public void userinfo(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("nickname", LoginSessionActivity.nickname);
		bundle.putString("id", userId);
		bundle.putString("telnum", LoginSessionActivity.tel);
		bundle.putString("headimgurl", LoginSessionActivity.headimgurl);
		bundle.putInt("sex", LoginSessionActivity.sex);
		bundle.putString("city", LoginSessionActivity.city);
		// The job field comes only from the server row, so it stays "" until viewUserByIDInfo has
		// replied.
		bundle.putString("job", value("job"));
		bundle.putString("sign", readUsername("loginsign.txt"));
		bundle.putString("introduction", LoginSessionActivity.introduction);
		bundle.putString("unionid", readUsername("loginuser.txt"));
		Intent intent = new Intent(context, MainTeacherLoginActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_USERINFO);
	}

	// 我的余额: 先查余额，再进充值
	public void remain(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("id", userId);
		Intent intent = new Intent(context, GetRemain.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_REMAIN);
	}

	// 我的红包
	public void hongbao(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("tel", LoginSessionActivity.tel);
		Intent intent = new Intent(context, HongBaoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 申请老师
	public void teacherapply(View v) {
		startActivity(new Intent(context, TeacherApplyActivity.class));
	}

	// 订单管理(老师)
	public void teacherorder(View v) {
		startActivity(new Intent(context, Teacherorder.class));
	}

	// 老师信息管理
	public void teacherinfo(View v) {
		startActivity(new Intent(context, TeacherInfoManager.class));
	}

	// 修改密码
	public void changepwd(View v) {
		startActivity(new Intent(context, MainChangePwdActivity.class));
	}

	// 退出登录
	public void exitlogin(View v) {
		// user.txt holds comma-separated names, and the file of the last one is deleted. For
		// example, "a,b" deletes b.txt.
		String users = readUsername("user.txt");
		if (users != null && !"".equals(users)) {
			String[] list = users.split(",");
			deleteFile(list[list.length - 1] + ".txt");
		}
		deleteFile("loginuser.txt");
		deleteFile("loginuserid.txt");
		deleteFile("teacherid.txt");
		deleteFile("loginsign.txt");
		deleteFile("applyment.txt");
		deleteFile("usercookie.xml");
		userId = "";
		userEmail = "";
		LoginSessionActivity.id = "";
		LoginSessionActivity.loginuniondi = "";
		LoginSessionActivity.teacherid = null;
		LoginSessionActivity.sign = null;
		// restmoney is set to null so that showUserinfo shows an empty balance.
		setSession("", "", "", "", "", "", null);
		userinfo = null;
		loadLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration success fills the form and logs in. This needs loadLogin to have run,
		// because it writes into usernameEdit and passwordEdit.
		if (requestCode == REQUEST_CODE_REGISTER) {
			// 注册成功后用注册的帐号登录
			if (data != null && data.getExtras() != null) {
				usernameEdit.setText(data.getExtras().getString("username"));
				passwordEdit.setText(data.getExtras().getString("password"));
				login();
			}
		} else if (requestCode == REQUEST_CODE_REMAIN) {
			if (data != null && data.getExtras() != null) {
				Bundle bundle = new Bundle();
				bundle.putString("restmoney", data.getExtras().getString("remain"));
				Intent intent = new Intent(context, Recharge.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_RECHARGE);
			}
		} else if (requestCode == REQUEST_CODE_RECHARGE || requestCode == REQUEST_CODE_USERINFO) {
			if (isLoggedin()) {
				loadAccount();
			}
		}
	}
}
