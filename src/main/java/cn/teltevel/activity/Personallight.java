/*
 * Lets the user edit a list of personal highlight texts. On start a background thread fetches the
 * stored entries, and the handler fills the fixed text field and inflates one extra row for each
 * further entry. addlight appends blank rows, and savelight joins every text through getInfo and
 * sends the result back. The count field both numbers each inflated row's view id and bounds the
 * loop in getInfo, so rows must be added only through init's handler or addlight for getInfo to
 * find them. A successful save returns RESULT_OK with the reply flag and finishes the activity.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Personallight extends CommonActivity {

	private EditText brieftextEdit;
	private LinearLayout activity_main;
	private LinearLayout personlightsum;
	private int REQUEST_CODE_BRIEF;
	private Button my_btnButton;
	
	private LinearLayout personallightLayout;
	private LayoutInflater mInflater;
	private EditText lightEdit;
	/**
	 * Reference to this activity for use inside the anonymous Handler classes, where "this" would
	 * mean the handler.
	 */
	private Personallight context=this;
	/**
	 * Number of rows inflated so far. Each new row takes the incremented value as its view id, so
	 * ids run from 1 to count. For example, after loading three entries count is 2, and the rows
	 * have ids 1 and 2.
	 */
	int count=0;
	private String userid;
	private LinearLayout lightRow;
	List<Map<String, Object>> dataList = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personallight);
		titleButtonManage(this, true, false, "个人亮点 ", "");
		userid=readUsername("loginuserid.txt");

		
		brieftextEdit = (EditText) findViewById(R.id.brieftext1);
		activity_main=(LinearLayout) findViewById(R.id.activity_main);
		// Touching the root layout hides the soft keyboard when some view has focus. The event
		// counts as consumed only if the keyboard was actually hidden.
		activity_main.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
			}
		}); 
		mInflater=getLayoutInflater();
		personlightsum=(LinearLayout)findViewById(R.id.personlightsum);
		init();
	}
public void init(){
	// Created here on the UI thread, so handleMessage runs there and may update views with the
	// server reply.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
		dataList = getMinaDataList(msg);

		
			
			// Nothing is shown when the reply is null or empty, or when its first entry has no
			// awardsdesc. Later entries are not checked this way.
			if (dataList == null || dataList.isEmpty() || dataList.get(0).get("awardsdesc")==null) {
				return;
			}
			
			// the first entry goes into the fixed field, every further one gets its own inflated row
			for(int i=0;i<dataList.size();i++){
				String awardsdesc = (String) dataList.get(i).get("awardsdesc");
				if(i==0){
					brieftextEdit.setText(awardsdesc);
					
				}else{
					
					// Inflated without a parent, so the row gets default layout params from
					// addView.
					personallightLayout=(LinearLayout)mInflater.inflate(R.layout.personallight_part, null);
					count+=1;
					// This id is what getInfo later looks up with findViewById(i).
					personallightLayout.setId(count);
					lightEdit=(EditText)personallightLayout.findViewById(R.id.brieftext);
					lightEdit.setText(awardsdesc);	
					personlightsum.addView(personallightLayout);	
				}
			}

		
			
		}


	};
	
	Thread thread = new Thread() {
		@Override
		public void run() {
			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
			
			// The request is keyed by the teacher id stored in teacherid.txt, not by the login
			// user id.
			listparam.add(getParam("id",
					readUsername("teacherid.txt")));
			
			conMinaServerAjax("Top", "findAwardsinfo", listparam,
					handler);

		};
	};
	thread.start();
	
}

	/**
	 * Appends an empty row with the next id so that getInfo picks up whatever is typed into it.
	 */
	public void addlight(View v){
		personallightLayout=(LinearLayout)mInflater.inflate(R.layout.personallight_part, null);
		count+=1;
		personallightLayout.setId(count);
		
		personlightsum.addView(personallightLayout);
	}

	public void savelight(View v){
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			// The save counts as successful only when storeuserpasflag equals "1". Any other
			// value, including a missing one, shows the failure toast and keeps the activity open.
			String orderflg=context.getSingleValueFromResponse(msg, "storeuserpasflag");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if("1".equals(orderflg)){

				bundle.putString("orderflg", orderflg);
				intent.putExtras(bundle);
				context.setResult(RESULT_OK, intent);
				Toast.makeText(Personallight.this, "修改成功", Toast.LENGTH_SHORT).show();
				Personallight.this.finish();
			}else{
				Toast.makeText(Personallight.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
				super.handleMessage(msg);
			}

		};
		// The network call runs off the UI thread. getInfo reads the EditText contents on this
		// thread while the params are built.
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
											
				listparam.add(getParam("teacherid", readUsername("teacherid.txt")));
				listparam.add(getParam("reward", getInfo()));
				conMinaServerAjax("Top", "storereward", listparam,handler);

			};
		};
		thread.start();
	}
	
	// joins the fixed field and all non-empty added rows with "@_@"
	public String getInfo(){
		StringBuffer info = new StringBuffer();
		// Index 0 is the fixed field and 1..count are the inflated rows. Example: count 2, fixed
		// "A", rows "B" and "" gives "A@_@B". The fixed field is appended even when it is empty.
		for(int i=0;i<=count;i++){
			if(i==0){
				info.append(brieftextEdit.getText().toString());
				}else{
				lightRow=(LinearLayout)personlightsum.findViewById(i);
				lightEdit=(EditText)lightRow.findViewById(R.id.brieftext);
				String infostr=lightEdit.getText().toString();
				
				if(infostr != null && !"".equals(infostr)){
					info.append("@_@" + infostr);
				}
				
			}
			
		}
		return info.toString();
	}
	

}
