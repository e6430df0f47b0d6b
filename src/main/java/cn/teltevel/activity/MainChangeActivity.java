/*
 * Edits one profile field chosen by the caller's extras and saves it to the server. onCreate picks
 * a layout by the colume extra: radio buttons for sex, a separate layout for introduction, and a
 * shared text layout for every other field, which is prefilled and given a title and hint.
 * saveinfo checks the network, reads the new value on a worker thread and sends it through
 * adduserflag. On success the reply handler returns resstr with RESULT_OK, and it closes the
 * screen either way. Without extras no layout is set.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

public class MainChangeActivity extends CommonActivity {
	/**
	 * Alias of this, used where an inner class needs the activity.
	 */
	private MainChangeActivity context  = this;
	private AutoCompleteTextView autoCompleteTextView;
	private AutoCompleteTextView generallayout;
	//简介区域
	private AutoCompleteTextView introductionlayout;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	protected ProgressDialog progress_cmmt;
	private String openidwei  = "";
	private String nickname  = "";
	private String telnum = "";
	private String headimgurl = "";
	private String sex;
	private String province = "";
	private String city = "";
	private String country = "";
	private String job = "";
	private String introduction = "";
	private String unionid = "";
	private String id = "";
	private String column = "";
	/**
	 * Value sent to the server and handed back to the caller: for sex it is the checked radio
	 * button's tag, otherwise the edited text.
	 */
	private String resstr = "";
	//个人信息
	private TextView userinfotv;

	private static int REQUEST_CODE_CHANGE_USERINFO = 4278;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = this.getIntent().getExtras();
		String titlestr = "";
		// All setup depends on the extras; the field name is read from the key colume.
		if(null!=b){
			context.nickname = b.getString("nickname");
			context.headimgurl = b.getString("headimgurl");			
			context.sex = b.getString("sex");
			context.province = b.getString("province");
			context.city = b.getString("city");
			context.telnum =b.getString("telnum");
			context.unionid = b.getString("unionid");
			context.id = b.getString("id");
			context.job = b.getString("job");
			
			context.introduction = b.getString("introduction");			
			context.column = b.getString("colume");
			if("sex".equals(column)){
				setContentView(R.layout.main_sexchange);
				rbMale = (RadioButton) findViewById(R.id.radioMale);  
				rbFemale = (RadioButton) findViewById(R.id.radioFemale);  
				//获得RadioGroup的实例  
				RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup);  
				//增加事件监听器，对应的参数是内部类
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {  
						//返回的是RadioButton的ID  
						int radioButtonId = radioGroup.getCheckedRadioButtonId();  
						//获得RadioButton的实例，并取其tag作为结果
						RadioButton rb = (RadioButton)findViewById(radioButtonId);  
						// Each selection stores the button's tag, so the value sent is whatever
						// tags the layout gives the buttons.
						context.resstr = rb.getTag().toString();
					}  
				});
			}else if("introduction".equals(column)){
				setContentView(R.layout.main_intration);
				//获取下拉列表关联的对象
				autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.user_info_edit);
				//添加监听器
				autoCompleteTextView.addTextChangedListener(new EditTextWatcher());
				// This is the same view as autoCompleteTextView, looked up again as a TextView for
				// the prefill.
				userinfotv = (TextView) findViewById(R.id.user_info_edit);
			}else{
				setContentView(R.layout.main_nickname);
				//获取下拉列表关联的对象
				autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.user_info_edit);
				//添加监听器
				autoCompleteTextView.addTextChangedListener(new EditTextWatcher());
				userinfotv = (TextView) findViewById(R.id.user_info_edit);
			}
			
			if("nickname".equals(column)){
				//显示昵称
				userinfotv.setText(context.nickname);
				titlestr = "更改昵称";
				autoCompleteTextView.setHint("请输入您的昵称");
			}else if("tell".equals(column)){
				//显示联系方式
				userinfotv.setText(context.telnum);
				titlestr = "更改电话号码";
				autoCompleteTextView.setHint("请输入您的电话号码");
			}else if("job".equals(column)){
				//显示职业
				userinfotv.setText(context.job);
				titlestr = "更改职业";
				autoCompleteTextView.setHint("请输入您的职业");
			}else if("city".equals(column)){
				//显示所在地
				userinfotv.setText(context.city);
				titlestr = "更改所在地";
				autoCompleteTextView.setHint("请输入您的所在地");
			}else if("introduction".equals(column)){
				//个人简介
				userinfotv.setText(context.introduction);
				titlestr = "更改简介";
				autoCompleteTextView.setHint("请输入您的简介");
			}else if("sex".equals(column)){
				titlestr = "更改性别";
				// Sex "1" checks male and "2" checks female; any other value leaves both buttons
				// unchecked.
				if("1".equals(context.sex)){
					rbMale.setChecked(true);
				}else if("2".equals(context.sex)){
					rbFemale.setChecked(true);
				}	
			}
			//设置标题栏的信息
			titleButtonManage(this,true,false,titlestr,"");
			loadLayout();
		}
	}
	
	public void loadLayout() {
	}
	
	/**
	 * Click handler; with no network it only shows the offline dialog and sends nothing.
	 */
	public void saveinfo(View v){
		//判断网络是否断开
		if(!isNetworkAvailable(context)){
			showIsNotNetworkDialog(context);
		}else{
			if(!"sex".equals(column)){
				autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.user_info_edit);
			}
			// Created on the calling thread, so the reply is handled there; a flag of "1" means
			// the value was saved, and the screen closes after either toast.
			Handler msgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					//添加用户是否成功
					String flg = context.getSingleValueFromResponse(msg, "storeuserpasflag");
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if("1".equals(flg)){
						bundle.putString("resstr", resstr);
						intent.putExtras(bundle);
						context.setResult(RESULT_OK, intent);
						//提示保存成功，并退出该页面
						Toast.makeText(MainChangeActivity.this, R.string.more_userChangesuc, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(MainChangeActivity.this, R.string.more_userChangeerr, Toast.LENGTH_SHORT).show();
						finish();
					}
					super.handleMessage(msg);
				}
			};
			Thread t = new Thread(){
				public void run(){
					if(!"sex".equals(column)){
						resstr = autoCompleteTextView.getText().toString();
					}else{
						// If no sex was picked, "1" is sent, the same value that prefills male.
						if(resstr==null || resstr.isEmpty()){
							resstr = "1";
						}
					}
					
					adduserflag(context.id,context.column,context.resstr,msgHandle);
				}
			};
			t.start();
		}
	}
	
	@Override
	protected void showOkDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str); 
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
						finish();
					}
		});
		builder.create().show();
	}
	
	/**
	 * Sends the user id, the column name and the new value to UserInfo/storeUser; the reply
	 * reaches msgHandle.
	 */
	private void adduserflag(String iduserid,String column,String value,Handler msgHandle) {
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("iduserid", iduserid));
		listparam.add(getParam("column", column));
		listparam.add(getParam("value", value));
		//保存用户信息
		conMinaServer2("UserInfo", "storeUser", listparam, msgHandle); 
	}
	
	/**
	 * EditText监听器
	 */
	private class EditTextWatcher implements TextWatcher {
		/**
		 * Holds the latest text seen before and after each change; onTextChanged does nothing.
		 */
		private CharSequence temp;
		@Override
		public void afterTextChanged(Editable s) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {	
		}
	}
	
	
	  
}
