/*
 * Registers a new account from a phone number, a verification code and a password entered twice.
 * sendCode makes a random four-digit code, starts a 45-second countdown that locks the send
 * button, and passes the number and code to RandomCode. The register button checks every field
 * against that stored code, then calls register. register posts the form on a worker thread
 * through adduserFlag, and a Handler reads the server's flag through isRegistSure. On flag "3" the
 * Handler stores login data, routes on the caller-supplied obj value, returns the username and
 * password as the result and finishes.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreRegisterActivity extends CommonActivity {
    
    /**
     * Extras copied from the launching intent in onCreate; they are read again only when routing
     * after a successful registration.
     */
    private int index;
    private String obj;
    private String idobject;
    private String idobjtype;
    private String[] dataArray;
    private ScrollView activity_main;
    /**
     * Rows parsed from the latest registration reply; the handler fills this list and isRegistSure
     * reads it.
     */
    private List<Map<String, Object>> dataList = null;
    /**
     * Last flag read from a reply. It is null until a reply with rows arrives, and it keeps its
     * old value when a later reply has no rows.
     */
    private String isRegistOK;
    private TextView buttonCode;
    private EditText usernameEdit;
    private String tel;
    /**
     * Request code passed with the RandomCode launch in sendCode.
     */
    private static int REQUEST_TEL_CODE = 2874;
    private DownCount countDown;
    /**
     * Code last issued by sendCode, in the range 1000 to 9999. Each new send overwrites it, so
     * only the newest code is accepted.
     */
    private int sentCode;
    /**
     * True while a new code may be sent. sendCode clears it and DownCount.onFinish sets it again,
     * so at most one code is issued per 45-second window.
     */
    private boolean codeflg = true;
    private EditText codeEdit;
    private EditText userpass;
    private EditText userpass2;
    private MoreRegisterActivity context = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_register);
        // The launching intent must carry extras; with a null bundle the getString calls below
        // would throw.
        Bundle bundle = this.getIntent().getExtras();
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        obj = bundle.getString("obj");
        index = bundle.getInt("tagIndx");
        idobject = bundle.getString("idobject");
        idobjtype = bundle.getString("idobjtype");
        dataArray = bundle.getStringArray("dataArray");
        
        TextView t1 = (TextView) findViewById(R.id.t1);
        t1.setText(getResources().getString(R.string.more_regist_register1));
        titleButtonManage(this, true, false, "\u7528\u6237\u6ce8\u518c", "");
        final TextView registerButton = (TextView) findViewById(R.id.more_regist_register);

        // 发送验证码
        buttonCode = (TextView) findViewById(R.id.codeButton);
        buttonCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        
        codeEdit = (EditText) findViewById(R.id.more_regist_email_edit);
        usernameEdit = (EditText) findViewById(R.id.more_regist_nick_edit);
        userpass = (EditText) findViewById(R.id.more_regist_passwrod_edit);
        userpass2 = (EditText) findViewById(R.id.more_regist_passwrod_edit2);
        activity_main = (ScrollView) findViewById(R.id.activity_main);
        // Touching the scroll area hides the keyboard. The event is consumed only when a view has
        // focus and the keyboard was actually hidden; otherwise false lets the scroll go ahead.
        activity_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = codeEdit.getText().toString();
                // The checks run in a fixed order and stop at the first failure: empty phone,
                // phone format, empty code, code match, empty password, length, then confirmation
                // match. For example, a valid number with code 4821 typed while sentCode is still
                // 0 stops at the code check.
                if ("".equals(usernameEdit.getText().toString())) {
                    showOkDialog(getResources().getString(R.string.nullnickname));
                } else {
                    if(!isMobile(usernameEdit.getText().toString())){
                        showOkDialog("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    }
                    else if ("".equals(code)) {
                        showOkDialog("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    } else if (sentCode == 0 || !String.valueOf(sentCode).equals(code)) { // 0: no code was requested
                        showOkDialog("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e!");
                    } else if ("".equals(userpass.getText().toString())) {
                        showOkDialog(getResources().getString(R.string.nullpassword));
                    } else if ((userpass.getText().toString().length() > 10) || (userpass2.getText().toString().length() > 10)) {
                        showOkDialog("\u5bc6\u7801\u6700\u5927\u957f\u5ea610\u4e2a\u5b57\u7b26");
                    } else if (!userpass.getText().toString().equals(userpass2.getText().toString())) {
                        showOkDialog("\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u4e00\u81f4!");
                    } else if ("".equals(code)) {
                        showOkDialog(getResources().getString(R.string.nullusername));
                    } else {
                        // register is called only when showIsNotNetworkDialog returns false, and
                        // register then repeats its own availability check.
                        if (!showIsNotNetworkDialog(MoreRegisterActivity.this)) {// 是否有网络
                            register();
                        }
                    }
                }
            }
        });
    }

    /**
     * 邮箱名校验
     * 
     * @param emailName
     * @return
     */
    private boolean isMailName(String emailName) {
        boolean isExist = false;
        Pattern p = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");
        Matcher m = p.matcher(emailName);
        boolean matches = m.matches();
        if (matches) {
            isExist = true;
        }
        return isExist;
    }
    
   private void register() {
        // Without a network the dialog is shown and no request is made, so the progress dialog is
        // never opened.
        if (!isNetworkAvailable(context)) {
            showIsNotNetworkDialog(context);
        } else {
            showPD(this);
            final MoreRegisterActivity activity=this;
            // The Handler is created here on the UI thread, so handleMessage runs there even
            // though the request is sent from the worker thread below.
            Handler msgHandle = new Handler() {
                @SuppressWarnings("unchecked")
                public void handleMessage(Message msg) {
                    final EditText useremailText = (EditText) findViewById(R.id.more_regist_email_edit);
                    final String useremail = useremailText.getText().toString();
                    final EditText usernameText = (EditText) findViewById(R.id.more_regist_nick_edit);
                    final String username = usernameText.getText().toString();
                    final EditText userpassText = (EditText) findViewById(R.id.more_regist_passwrod_edit);
                    final String userpassStr = userpassText.getText().toString();
                    // The reply must be parsed into dataList first, because isRegistSure reads
                    // that field and takes no parameter.
                    dataList = getMinaDataList(msg);
                    isRegistOK = isRegistSure();
                    // Only flag 3 stores credentials and leaves the screen. Flags 1, 2 and 4 show
                    // a toast and keep the form open. A null flag from an empty reply matches no
                    // branch, so only the progress dialog is closed.
                    if (!"".equals(isRegistOK) && "3".equals(isRegistOK)) {
                        // The phone number from the nick field becomes the inherited userEmail,
                        // which both writePass and the cookie XML below use.
                        userEmail = username;
                        // 写cookie
                        writeUserInfo(username);
                        writePass(userEmail, userpassStr);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Routing depends on obj. FavoriteActivity returns to MainActivity with
                        // the original tab index. MoreActivity returns to MainActivity at tab 4.
                        // DetailActivity reopens DetailActivity with the saved object extras. Any
                        // other value starts nothing and only sets the result.
                        if ("FavoriteActivity".equals(obj)) {
                            intent.setClass(MoreRegisterActivity.this, MainActivity.class);
                            bundle.putString("obj", obj);
                            bundle.putInt("tagIndx", index);
                            intent.putExtras(bundle);
                            startActivity(intent, MoreRegisterActivity.this);
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        } else if ("MoreActivity".equals(obj)) {
                            intent.setClass(MoreRegisterActivity.this, MainActivity.class);
                            bundle.putString("obj", "MoreActivity");
                            bundle.putInt("tagIndx", 4);
                            intent.putExtras(bundle);
                            startActivity(intent, MoreRegisterActivity.this);
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        } else if ("DetailActivity".equals(obj)) {
                            bundle.putString("idobject", idobject);
                            bundle.putString("idobjtype", idobjtype);
                            bundle.putStringArray("dataArray", dataArray);
                            intent.setClass(MoreRegisterActivity.this, DetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent, MoreRegisterActivity.this);
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        }
                        // userId here is the value isRegistSure read from the reply's userid
                        // column.
                        String logins = "<login><userid>" + userId + "</userid><usernicename>" + qqNiceName + "</usernicename><useremail>" + userEmail
                                + "</useremail></login>";
                        writeXmlFile(logins, "usercookie");
                        // putExtras copies the bundle, so the bundle is applied again to carry
                        // username and password in the result intent, together with any routing
                        // extras.
                        bundle.putString("username", username);
                        bundle.putString("password", userpass.getText().toString()); // 用户密码
                        intent.putExtras(bundle);
                        // 这里需要使用activity的setResult
                        activity.setResult(RESULT_OK, intent);
                        finish();
                    } else if (!"".equals(isRegistOK) && "1".equals(isRegistOK)) {
                        // 该邮箱已经存在
                        Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_emailexist), Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(isRegistOK) && "2".equals(isRegistOK)) {
                        // 该昵称已经存在
                        Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_nickexist), Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(isRegistOK) && "4".equals(isRegistOK)) {
                        // 注册失败
                        Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_userisfail), Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(isRegistOK) && "3".equals(isRegistOK)) {
                        // 注册成功
                        Toast.makeText(MoreRegisterActivity.this, "\u7528\u6237\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }
                    // Reached on every reply whatever the flag, so the progress dialog opened in
                    // register is closed.
                    progress.dismiss();
                    super.handleMessage(msg);
                }
            };
            // The network call runs off the UI thread, and its result comes back only through
            // msgHandle.
            new Thread() {
                @Override
                public void run() {
                    final EditText useremail = (EditText) findViewById(R.id.more_regist_email_edit);
                    final EditText usernicename = (EditText) findViewById(R.id.more_regist_nick_edit);
                    final EditText userpass = (EditText) findViewById(R.id.more_regist_passwrod_edit);
                    // The text of the view also bound to codeEdit is sent as useremail, and the
                    // nick field's phone number is sent as the user name.
                    adduserFlag(useremail.getText().toString(), userpass.getText().toString(), usernicename.getText().toString(),
                            getResources().getString(R.string.systemType), msgHandle);
                }
            }.start();
        }
    }
    
    /**
     * Builds the addUser request for UserRegist from three key/value parameters; conMinaServer2
     * delivers the reply to msgHandle.
     */
    private void adduserFlag(String useremail, String userpass, String usernicename, String idsource, final Handler msgHandle) {
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        listparam.add(getParam("idusername", usernicename));
        listparam.add(getParam("userpass", userpass));
        listparam.add(getParam("useremail", useremail));
        conMinaServer2("UserRegist", "addUser", listparam, msgHandle);
    }
    
    /**
     * Reads the first adduserflag value and the first userid value from dataList, and stores the
     * id in the inherited userId. With an empty list nothing changes and the previous flag is
     * returned.
     */
    private String isRegistSure() {
        if (!CommonActivity.isListEmpty(dataList)) {
            if (dataList.size() > 0) {
                List<String> keyList = getKeyList(dataList, "adduserflag");
                isRegistOK = keyList.get(0);
                List<String> sessionid = getKeyList(dataList, "userid");
                userId = sessionid.get(0);
            }
        }
        return isRegistOK;
    }
    
     // 发送验证码
        public void sendCode(View v) {
            // The number is read from the same field the register button validates, and kept in
            // tel for the RandomCode launch.
            tel = usernameEdit.getText().toString();
            if ("".equals(tel)) {
                showOkDialog(getResources().getString(R.string.nullnickname));
            }
            else if (!isMobile(tel)) {
                // 手机号码有效性校验
                showOkDialog("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
            } else {
                // While the countdown runs, codeflg is false and further presses do nothing, with
                // no message shown.
                if (codeflg) {
                    codeflg = false;
                    // nextInt(9000) gives 0 to 8999, so the code is 1000 to 9999: always four
                    // digits and never 0.
                    sentCode = new SecureRandom().nextInt(9000) + 1000;
                    // Counts 45000 ms in 1000 ms steps, so the button shows a falling count of
                    // seconds for 45 seconds before sending is allowed again.
                    countDown = new DownCount(45000, 1000);
                    countDown.start();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("tel", tel);
                    bundle.putInt("code", sentCode);
                    intent.putExtras(bundle);
                    intent.setClass(MoreRegisterActivity.this, RandomCode.class);
                    MoreRegisterActivity.this.startActivityForResult(intent, REQUEST_TEL_CODE);
                }
            }
        }
    
    // 倒计时器
    class DownCount extends CountDownTimer {
        /**
         * Passes the total duration and the tick interval straight to CountDownTimer; sendCode
         * uses 45000 and 1000.
         */
        public DownCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
            // Re-enables sendCode. The previous sentCode stays valid until the next send replaces
            // it.
            codeflg = true;
            buttonCode.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 44999 ms left shows as 44 seconds.
            buttonCode.setText("\u5269\u4f59 " + millisUntilFinished / 1000 + " \u79d2");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback writes to buttonCode after the activity
        // is destroyed.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
