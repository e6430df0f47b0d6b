/*
 * Shows a teacher application profile filled from the launching intent's extras and lets the user
 * edit one field at a time. Each edit method calls changeinfo, which starts MainChangeActivity for
 * a result with every current value, and records in colume which field is being edited.
 * onActivityResult later uses colume to write the returned resstr into both the matching view and
 * the matching field. Login and register results re-run resetLayoutLoggedin when isLoggedin holds,
 * and when the screen was opened with a backto extra any returning result closes it. The handlers
 * take server replies: one stores the user id and writes a login cookie, another confirms an
 * avatar upload.
 */
package cn.teltevel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainTeacherLoginActivity extends CommonActivity {
	private static final String TAG = "upload";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares requestCode
	 * against them to tell which screen has returned.
	 */
	private static int REQUEST_CODE_LOGIN = 4000;
	private static int REQUEST_CODE_REGISTER = 4010;
	private static int REQUEST_CODE_CHANGE_USERINFO = 4278;
	private static int REQUEST_CODE_CHANGE_TEACHER = 4580;
	private static String path = "/sdcard/myHead/";

	private Bitmap head;// 头像Bitmap
	private String fileName;

	protected ProgressDialog progress_cmmt;
	private boolean fromBack = false;
	private TextView loginstatus;
	private Button msnlogin;
	private Button qqlogin;
	private ImageView headimagetv;
	private ImageView sextv;
	private TextView nicktv;
	private TextView sexstrtv;
	private TextView jobtv;
	private TextView introductiontv;
	private TextView teltv;
	private TextView citytv;
	private TextView provincetv;
	private LinearLayout login;
	private LinearLayout registerorpwd;
	private CommonActivity context = this;
	private String loginemail;
	private String loginname;

	private String backto;
	private MainTeacherLoginActivity contextthis = this;

	private String openidwei = "";
	private String nickname = "";
	private String telnum = "";
	private String id = "";
	private String headimgurl = "";
	private String sex;
	private String province = "";
	private String city = "";
	private String country = "";
	private String unionid = "";
	private String openid = "";
	/**
	 * Names the field whose edit is pending; onActivityResult matches it against nickname, telnum,
	 * job, city, introduction or sex, and any other value leaves the returned text unused.
	 */
	private String colume = "";
	private String introduction = "";
	private String job = "";
	private String sign = "";

	private String[] items = new String[] { "从手机相册选择", "拍照", "取消" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView in loadLayout, since Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = this.getIntent().getExtras();
		// Without extras loadLayout never runs, so no layout is set and every view field stays
		// null.
		if (b != null) {
			String loginfrom = b.getString("backto");
			// Bundle.getString returns null for a missing key, which replaces the empty-string
			// defaults the fields start with.
			contextthis.nickname = b.getString("nickname");
			contextthis.id = b.getString("id");
			contextthis.telnum = b.getString("telnum");
			contextthis.headimgurl = b.getString("headimgurl");
			// The sex extra arrives as an int and is kept as text, e.g. 1 becomes "1"; a missing
			// key gives 0, so "0", which matches neither branch in loadLayout.
			contextthis.sex = String.valueOf(b.getInt("sex"));
			contextthis.province = b.getString("province");
			contextthis.city = b.getString("city");
			contextthis.country = b.getString("country");
			contextthis.job = b.getString("job");
			contextthis.sign = b.getString("sign");
			contextthis.introduction = b.getString("introduction");
			contextthis.unionid = b.getString("unionid");

			// Any non-empty backto sets fromBack, which later makes a returned result or a login
			// reply close this screen.
			if (!isEmpty(loginfrom)) {
				fromBack = true;
				backto = loginfrom;
			}

			loginname = b.getString("name");
			loadLayout();
		}
	}

	// 加载页面
	public void loadLayout() {
		setContentView(R.layout.main_login);
		titleButtonManage(this, false, false, "老师申请", "");

		loginstatus = (TextView) findViewById(R.id.mlloginstatus);
		nicktv = (TextView) findViewById(R.id.nickname);
		nicktv.setText(contextthis.nickname);
		sextv = (ImageView) findViewById(R.id.loginsextv);
		sexstrtv = (TextView) findViewById(R.id.sexname);
		// Code "1" shows the gong icon and 男, "2" the mu icon and 女; any other value leaves the
		// layout's defaults in place.
		if ("1".equals(contextthis.sex)) {
			sextv.setImageDrawable(getResources().getDrawable(R.drawable.gong));
			sexstrtv.setHint("");
			sexstrtv.setText("男");
		} else if ("2".equals(contextthis.sex)) {
			sextv.setImageDrawable(getResources().getDrawable(R.drawable.mu));
			sexstrtv.setHint("");
			sexstrtv.setText("女");
		}
		citytv = (TextView) findViewById(R.id.logincity);
		citytv.setText(contextthis.city);
		teltv = (TextView) findViewById(R.id.telnum);
		teltv.setText(contextthis.telnum);
		jobtv = (TextView) findViewById(R.id.job);
		jobtv.setText(contextthis.job);
		introductiontv = (TextView) findViewById(R.id.introduction);
		introductiontv.setText(contextthis.introduction);
		headimagetv = (ImageView) findViewById(R.id.loginheadimg);

		login = (LinearLayout) findViewById(R.id.mllogin);
		registerorpwd = (LinearLayout) findViewById(R.id.mlregisterorchangepassword);
		resetLayoutLoggedin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_REGISTER) {
			if (isLoggedin()) {

				resetLayoutLoggedin();

			}
		}
		// data is null when the edit screen returned without an intent, and then no field is
		// updated.
		if (requestCode == REQUEST_CODE_CHANGE_USERINFO && data != null) {
			String value = data.getExtras().getString("resstr");
			// The branch is chosen by colume, not by the name sent to changeinfo: telchange sends
			// "tell" but records "telnum", so its result lands in teltv.
			if ("nickname".equals(contextthis.colume)) {
				nicktv.setText(value);
				contextthis.nickname = value;
			} else if ("telnum".equals(contextthis.colume)) {
				teltv.setText(value);
				contextthis.telnum = value;
			} else if ("job".equals(contextthis.colume)) {
				jobtv.setText(value);
				contextthis.job = value;
			} else if ("city".equals(contextthis.colume)) {
				citytv.setText(value);
				contextthis.city = value;
			} else if ("introduction".equals(contextthis.colume)) {
				introductiontv.setText(value);
				contextthis.introduction = value;
			} else if ("sex".equals(contextthis.colume)) {
				// Same codes as in loadLayout; the raw value is stored even when it is neither "1"
				// nor "2", and the icon then stays as it was.
				if ("1".equals(value)) {
					sextv.setImageDrawable(getResources().getDrawable(R.drawable.gong));
					sexstrtv.setHint("");
					sexstrtv.setText("男");
				} else if ("2".equals(value)) {
					sextv.setImageDrawable(getResources().getDrawable(R.drawable.mu));
					sexstrtv.setHint("");
					sexstrtv.setText("女");
				}
				contextthis.sex = value;
			}
		}
		// Runs for every request code, so with a backto extra even a finished field edit closes
		// this screen.
		if (fromBack) {
			finish();
		}
	}

	private void resetLayoutNotLoggedin() {
		String notloggedin = getResources().getString(R.string.textLoginAccount) + getResources().getString(R.string.textLoginNotLoggedin);
		loginstatus.setText(notloggedin);
		LinearLayout userinfoLayout = (LinearLayout) findViewById(R.id.userinfolay);

		userinfoLayout.setVisibility(View.GONE);
		qqlogin.setText(R.string.buttonLoginWithQQ);

		// Login starts without a request code, while register below uses REQUEST_CODE_REGISTER so
		// onActivityResult can refresh the layout when it returns; both forward backto when
		// fromBack is set so the return target is kept.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				if (fromBack) {
					b.putString("backto", backto);
				}
				b.putString("obj", "MoreLoginActivity");
				b.putInt("tagIndx", 2);

				Intent in = new Intent();
				in.putExtras(b);
				in.setClass(context, MainActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		registerorpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("obj", "MoreRegisterActivity");
				b.putInt("tagIndx", 2);
				if (fromBack) {
					b.putString("backto", backto);
				}
				Intent in = new Intent(MainTeacherLoginActivity.this, MainActivity.class);
				in.putExtras(b);
				MainTeacherLoginActivity.this.startActivityForResult(in, REQUEST_CODE_REGISTER);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}

	private void resetLayoutLoggedin() {
		String loggedin = getResources().getString(R.string.textLoginAccount);

	}

	// 修改呢称
	public void nickchange(View v) {
		// colume is set after the call but still in time, because the result reaches
		// onActivityResult only after this method has returned.
		changeinfo("nickname");
		contextthis.colume = "nickname";
	}

	// 修改电话
	public void telchange(View v) {
		changeinfo("tell");
		contextthis.colume = "telnum";
	}

	// 修改工作
	public void jobchange(View v) {
		changeinfo("job");
		contextthis.colume = "job";
	}

	// 修改城市
	public void citychange(View v) {
		changeinfo("city");
		contextthis.colume = "city";
	}

	// 修改个人介绍
	public void userinfoedit(View v) {
		changeinfo("introduction");
		contextthis.colume = "introduction";
	}

	// 修改性别
	public void sexchange(View v) {
		changeinfo("sex");
		contextthis.colume = "sex";
	}

	// 修改个人信息
	public void changeinfo(String colume) {
		// Sends the current values so the edit screen can show them; sex goes as its string code,
		// while sign and country are not sent.
		Bundle bundle = new Bundle();
		bundle.putString("obj", "MainChangeActivity");
		bundle.putString("colume", colume);
		bundle.putString("nickname", contextthis.nickname);
		bundle.putString("headimgurl", contextthis.headimgurl);
		bundle.putString("sex", contextthis.sex);
		bundle.putString("province", contextthis.province);
		bundle.putString("id", contextthis.id);
		bundle.putString("city", contextthis.city);
		bundle.putString("telnum", contextthis.telnum);
		bundle.putString("introduction", contextthis.introduction);
		bundle.putString("unionid", contextthis.unionid);
		bundle.putString("job", contextthis.job);
		bundle.putInt("tagIndx", 2);

		Intent intent = new Intent(context, MainChangeActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CHANGE_USERINFO);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views; it takes
	 * the login reply, stores userid in the inherited userId, refreshes the layout, dismisses
	 * progress_cmmt and shows a toast.
	 */
	private final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			String id = context.getSingleValueFromResponse(msg, "userid");
			userId = id;

			resetLayoutLoggedin();

			progress_cmmt.dismiss();

			Toast.makeText(MainTeacherLoginActivity.this, R.string.toastLoginSuccess, Toast.LENGTH_SHORT).show();
			// finish only schedules the close, so the code below still runs and the cookie is
			// still written.
			if (fromBack) {
				finish();
			}

			// Built from the inherited userId, qqNiceName, userEmail and openId, then saved under
			// the name usercookie.
			String logins = "<login>" + "<userid>" + userId + "</userid>" + "<usernicename>" + qqNiceName
					+ "</usernicename>" + "<useremail>" + userEmail + "</useremail>" + "<openid>" + openId + "</openid>"
					+ "</login>";
			context.writeXmlFile(logins, "usercookie");

			super.handleMessage(msg);

		}
	};

	private final Handler locationupdat = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		}
	};

	private final Handler headimghandler = new Handler() {
		public void handleMessage(Message msg) {

			// Only a storeuserpasflag of "1" shows the upload success toast; any other value
			// passes silently.
			String flg = context.getSingleValueFromResponse(msg, "storeuserpasflag");

			if ("1".equals(flg)) {
				Toast.makeText(MainTeacherLoginActivity.this,
						MainTeacherLoginActivity.this.getResources().getString(R.string.suc_uploadpic), Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

}
