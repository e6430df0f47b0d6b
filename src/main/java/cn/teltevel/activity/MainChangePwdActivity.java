/*
 * Lets the signed-in user change their password, with their email shown but locked. On submit, the
 * inputs pass through ordered checks, and only the first failure shows a toast. If all pass and a
 * network is available, a progress dialog opens and a worker thread sends the username and both
 * passwords through conMinaServer2 with a Handler. The Handler reads the "storeuserpasflag" value
 * from the reply, closes the dialog and either reports the error or closes the screen.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

public class MainChangePwdActivity extends CommonActivity {
    private EditText password;
    private EditText confirmPass;

    private AutoCompleteTextView email;
    private EditText oldpass;

    /**
     * Holds the activity itself so the anonymous listener can hand it to the network check and
     * dialog.
     */
    private MainChangePwdActivity context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_chgpwd);

        TextView t1 = (TextView) findViewById(R.id.t1);
        t1.setText(getResources().getString(R.string.titleChangePassword));

        titleButtonManage(this, true, false, "", "");


        Button submitButton = (Button) findViewById(R.id.mcp_register);
        email = (AutoCompleteTextView) findViewById(R.id.mcp_email_edit);
        // The field is filled from userEmail and disabled; the request below also sends userEmail,
        // not this field's text.
        email.setText(userEmail);
        email.setEnabled(false);
        oldpass = (EditText) findViewById(R.id.mcp_oldpass_edit);
        password = (EditText) findViewById(R.id.mcp_password_edit);
        confirmPass = (EditText) findViewById(R.id.mcp_password_confirm_edit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three values are read once per click into final locals, so edits made after
                // submitting do not change the request already sent.
                final String olduserpass = oldpass.getText().toString();
                final String newuserpass = password.getText().toString();
                final String confirm = confirmPass.getText().toString();
                // Order matters: old "a", new "a", confirm "b" gets the same-password toast, not
                // the mismatch one, because that check comes first.
                if (isEmpty(olduserpass)) {
                    Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.toastNoOldPass), Toast.LENGTH_SHORT).show();
                } else if (isEmpty(newuserpass)) {
                    Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.toastNoPass), Toast.LENGTH_SHORT).show();
                } else if (newuserpass.equals(olduserpass)) {
                    Toast.makeText(MainChangePwdActivity.this, "新旧密码不能一致", Toast.LENGTH_SHORT).show();
                } else if (!newuserpass.equals(confirm)) {
                    Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.toastNotSamePass), Toast.LENGTH_SHORT).show();
                } else {
                    // Returning here leaves no progress dialog open, since showPD has not run yet.
                    if (!isNetworkAvailable(context)) {
                        showIsNotNetworkDialog(context);
                        return;
                    }
                    showPD(MainChangePwdActivity.this);
                    // A no-argument Handler binds to the creating thread's looper, here the main
                    // thread, so handleMessage may show toasts and call finish.
                    final Handler msgHandle = new Handler() {
                        public void handleMessage(Message msg) {
                            // Only a flag of "1" is a success; "0", an empty reply or a failed
                            // request keeps the screen open.
                            String flg = getSingleValueFromResponse(msg, "storeuserpasflag");
                            // Dismissing before the branches closes the dialog on every outcome.
                            progress.dismiss();
                            // a flag of "0" means the server rejected the old password
                            if (!"".equals(flg) && "0".equals(flg)) {
                                Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.toastOldPassIsIncorrect), Toast.LENGTH_SHORT).show();

                            } else if (!"1".equals(flg)) {
                                Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.more_userChangeerr), Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(MainChangePwdActivity.this, getResources().getString(R.string.toastPassSuccess), Toast.LENGTH_SHORT).show();

                                // Only the success branch closes the screen; the other branches
                                // keep the typed values for another try.
                                MainChangePwdActivity.this.finish();
                            }

                            super.handleMessage(msg);
                        }
                    };

                    // The request runs off the main thread, where Android forbids network access.
                    new Thread() {
                        public void run() {
                            List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                            listparam.add(getParam("idusername", userEmail));
                            listparam.add(getParam("idolduserpass", olduserpass));
                            listparam.add(getParam("idnewuserpass", newuserpass));

                            conMinaServer2("UpdateUserPassword", "storeUserPas", listparam, msgHandle);
                        }

                    }.start();
                }
            }
        });
    }
}
