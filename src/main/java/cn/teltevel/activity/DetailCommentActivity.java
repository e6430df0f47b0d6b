/*
 * Lets the user write a text comment and a star rating for the object whose id and name arrive in
 * the launching intent, then sends them to the server. onCreate builds the screen. initview reads
 * the extras and wires the rating bar, and setData hooks up the text watcher and the submit
 * button. A submit click checks the length, shows a progress dialog and sends the request on a new
 * thread. The reply comes back through a Handler on the main thread, which stores it in dataList
 * and calls setProgram to either return to MainActivity or report failure.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * This activity is add comment for any object
 * </p>
 */
public class DetailCommentActivity extends CommonActivity implements RatingBar.OnRatingBarChangeListener{
	
	/**
	 * Same view as comment_rb_id; onRatingChanged keeps it in line with the bar that reported the
	 * change.
	 */
	private RatingBar mIndicatorRatingBar;//添加评论的星星
	
	/**
	 * Upper bound in characters, checked both by the watcher hints and by the submit click: 100
	 * characters are sent, 101 are rejected.
	 */
	private int text_max = 100;//允许输入的评论最大字数
	
	private String idobject;//评论对象id
	
	private EditText editText;//评论输入框

	private TextView comment_hint2;
	
	/**
	 * Parsed server reply to the add-comment request; setProgram treats a non-empty list as
	 * success.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Shown while the request runs; onDestroy sets it to null, and the reply handler checks for
	 * that before using it.
	 */
	protected ProgressDialog progress_cmmt;
	
	/* (non-Javadoc)
	 * @see cn.teltevel.activity.CommonActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_comment_page);
		titleButtonManage(this, true, false, "撰写评论", "");
		
		initview();
	}

	/* (non-Javadoc)
	 * @see cn.teltevel.activity.CommonActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Replaces the layout and drops the view and data references; clearing progress_cmmt makes
		// a reply that arrives afterwards return without touching the finished screen.
		setContentView(R.layout.view_null);
		
		mIndicatorRatingBar = null;//添加评论的星星
		idobject = null;//评论对象id
		editText = null;
		comment_hint2 = null;
		progress_cmmt = null;
		dataList = null;
		super.onDestroy();
	}

	private void initview() {
		TextView t1=(TextView)findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_add_comment));

		// Expects the extras name, shown as the heading, and idobject, which is sent as
		// idrestaurantid and later passed back as restaurantid; getExtras gives null when the
		// intent carries no extras.
		Bundle bundle = this.getIntent().getExtras();
		TextView comment_name = (TextView) this.findViewById(R.id.comment_name_id);
		comment_name.setText(bundle.getString("name"));
		idobject = bundle.getString("idobject");
		mIndicatorRatingBar = (RatingBar) this.findViewById(R.id.comment_rb_id);

		((RatingBar) this.findViewById(R.id.comment_rb_id)).setOnRatingBarChangeListener(this);
		comment_hint2 = (TextView) findViewById(R.id.comment_hint2);

		setData();
	}
	
	/**
	 * Must run after initview has found comment_hint2, because both the watcher and the click
	 * listener write to it.
	 */
	public void setData(){
		Button btn = (Button) this.findViewById(R.id.comment_btn_id);
		editText = (EditText) this.findViewById(R.id.comment_content_id);
		editText.addTextChangedListener(new EditTextWatcher());
		btn.setOnClickListener(new AddClickListener());
	}
	
	/**
	 * Runs on the main thread from the reply handler after dataList is set. A non-empty reply
	 * shows the success toast and starts MainActivity with the object's id, the target name
	 * CommentListActivity and the tab index read from MainActivity.currentTab, then finishes this
	 * screen. Otherwise it shows the failure toast and the no-network dialog and leaves the screen
	 * open.
	 */
	public void setProgram() {
		
		if(!CommonActivity.isListEmpty(dataList)){
			Toast.makeText(DetailCommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
			
			//需要传递给Home对象的数据封装
			Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        bundle.putString("restaurantid", idobject);
	        bundle.putString("obj", "CommentListActivity");
	        bundle.putInt("tagIndx", MainActivity.currentTab);
	        intent.putExtras(bundle);
	        intent.setClass(DetailCommentActivity.this, MainActivity.class);
			//启动首页
			DetailCommentActivity.this.startActivity(intent,DetailCommentActivity.this);
	        
			DetailCommentActivity.this.finish();
		}else{
			Toast.makeText(DetailCommentActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
			
			this.showIsNotNetworkDialog(DetailCommentActivity.this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes with RESULT_CANCELED. Back keys,
		// repeats included, are consumed; other keys go on as usual.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.setResult(Activity.RESULT_CANCELED);
			
			this.finish();
	    }	
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.RatingBar.OnRatingBarChangeListener#onRatingChanged(android.widget.RatingBar, float, boolean)
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Copies the star count, rating and step size from the reporting bar, each only when it
		// differs, so a value already in place is not set again.
		int numStars = ratingBar.getNumStars();
		if (mIndicatorRatingBar.getNumStars() != numStars) {
			mIndicatorRatingBar.setNumStars(numStars);
        }
		if (mIndicatorRatingBar.getRating() != rating) {
			mIndicatorRatingBar.setRating(rating);
        }
		float stepSize = ratingBar.getStepSize();
        if (mIndicatorRatingBar.getStepSize() != stepSize) {
        	mIndicatorRatingBar.setStepSize(stepSize);
        }
	}
	
	
	/**
	 * 提交评论
	 */
	private class AddClickListener implements View.OnClickListener{

		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Length is counted in characters: with text_max 100, a 101-character comment shows
			// the over-limit hint and a toast and sends nothing.
			if(!"".equals(editText.getText().toString()) && editText.getText().toString().length()>text_max){
				comment_hint2.setText(
						getResources().getString(R.string.comment_hint5));
				
				//noticed input limit
				Toast.makeText(DetailCommentActivity.this, 
						R.string.comment_hint7, Toast.LENGTH_SHORT).show();
			}else if("".equals(editText.getText().toString())){
				// Empty text is not sent; only the hint changes.
				comment_hint2.setText(getResources().getString(R.string.comment_hint6));
				
			}else{
				progress_cmmt = new ProgressDialog(DetailCommentActivity.this);
				progress_cmmt.setMessage(getResources().getString(R.string.addcommentprogress));
				progress_cmmt.show();
				
				// Created here on the main thread, so handleMessage and the UI work in setProgram
				// run on the main thread even though the request is sent from a background thread.
				final Handler msgHandle = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if (progress_cmmt == null) return; // the screen was closed (onDestroy)
						dataList = getMinaDataList(msg);
						/*
						 * 调用方法
						 */
						setProgram();
						progress_cmmt.dismiss();
						super.handleMessage(msg);
					}
				};

				// The request runs off the main thread; conMinaServer2 is given msgHandle to
				// deliver the reply.
				new Thread(){
					public void run() {
						
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						listparam.add(getParam("iduser", userId));
						listparam.add(getParam("idrestaurantid", idobject));
						// The text is read again from the input view at send time and passed
						// through filterString.
						listparam.add(getParam("stcomment", filterString(((TextView) DetailCommentActivity.this.findViewById(R.id.comment_content_id)).getText().toString())));
						// The float rating is rounded to a whole star count, so 3.5 becomes 4 and
						// 2.4 becomes 2.
						listparam.add(getParam("commentstars", Math.round(((RatingBar) DetailCommentActivity.this.findViewById(R.id.comment_rb_id)).getRating())));
						conMinaServer2("AddComment", "addComment", listparam, msgHandle);
					}
				}.start();
			}
		}
		
	}
	
	/**
	 * 限制評論字数
	 */
	private class EditTextWatcher implements TextWatcher{
		/**
		 * Set in beforeTextChanged and read in afterTextChanged.
		 */
		private CharSequence text;//监听前的文本   

        
		/*
		 * (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//监听文本框内容变化时,记录输入框中变化前的内容
            text=s;
		}

		/*
		 * (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		/* (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// text is the text captured in beforeTextChanged, so these hints use the length from
			// before the edit. With text_max 100 and 30 characters, the hint shows 70 remaining.
			if(text.length() > 0 && text.length()<= text_max){
				comment_hint2.setText(getResources().getString(R.string.comment_hint2) 
						+ (text_max - text.length()) 
						+ getResources().getString(R.string.comment_hint4));
			}
			// Above text_max, the over-limit hint is shown instead of a remaining count.
			if(text.length() > text_max){
				comment_hint2.setText(getResources().getString(R.string.comment_hint5));
			}
			// Empty text shows the empty-input hint.
			if(text.length() == 0){
				comment_hint2.setText(getResources().getString(R.string.comment_hint3));
			}
		}

		
	}
}
