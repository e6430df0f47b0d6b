/*
 * Lets the user pick filter values and passes them to other screens through the static fields of
 * FilterUtil. The options come from getLocalDataList2 and conMinaServer, and setdata lays them out
 * in rows of four tappable keys. Tapping a key toggles its id in the comma-separated strings
 * selItem or studyType. save checks the price and age ranges and writes the values into
 * FilterUtil. The title-bar back button, back, clear and the Back key all empty those fields and
 * close the screen.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.FilterUtil;
import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterActivity extends CommonActivity {
	/**
	 * Comma-separated ids of the chosen keys, built by selKey; an empty string means none are
	 * chosen.
	 */
	String selItem = "";
	String price = "";
	/**
	 * Comma-separated ids chosen through studyKey, with the same format as selItem.
	 */
	String studyType = "";
	String age = "";
	/**
	 * Option rows; they may already be filled from local data before the server replies.
	 */
	private List<Map<String, Object>> dataList = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_a);
        titleButtonManage(this, true, false, "筛选", "");
        
		// The title-bar back button discards the filter by emptying every FilterUtil field before
		// closing.
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FilterUtil.selItem = "";
				FilterUtil.price = "";
				FilterUtil.studyType = "";
				FilterUtil.age = "";
				finish();
			}
		});
		initview();
		
    }
	/**
	 * Does the same reset as the title-bar back button; clear and onKeyDown repeat it.
	 */
	public void back(View v) {
		FilterUtil.selItem = "";
		FilterUtil.price = "";
		FilterUtil.studyType = "";
		FilterUtil.age = "";
		finish();
	}
	private void initview() {
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Server rows are used only while dataList is still null, so local rows that
				// putDataList has already set take precedence over the reply.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				setdata();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {

				putDataList(msgHandle);
			}
		}.start();

	}
	
	private void putDataList(Handler msgHandle) {
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		// Local rows are loaded first, on this background thread, and then the same request goes
		// to the server.
		dataList = getLocalDataList2("Top", "findSelMajor", listparam);
		conMinaServer("Top", "findSelMajor", listparam, msgHandle);
	}
	public void setdata() {
		// Each inflated filter_search_key row holds four slots, key1 to key4. Item i goes into
		// slot i % 4 with its "areast" text, and its "id" becomes the tag that selKey reads later.
		LinearLayout layout_key = (LinearLayout) findViewById(R.id.type_layout);
		LayoutInflater mInflater = this.getLayoutInflater(); 
		LinearLayout item = (LinearLayout)mInflater.inflate(R.layout.filter_search_key, null); 
		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			TextView tv_key = null;
			Map<String, Object> map = dataList.get(i);
			if(i % 4 == 0) {
				item = (LinearLayout)this.getLayoutInflater().inflate(R.layout.filter_search_key, null);
			}
			if (i % 4 == 0) {
				tv_key = (TextView)item.findViewById(R.id.key1);
				tv_key.setText((String)map.get("areast"));
				tv_key.setTag(map.get("id"));
				tv_key.setVisibility(View.VISIBLE);
			} else if (i % 4 == 1) {
				tv_key = (TextView)item.findViewById(R.id.key2);
				tv_key.setText((String)map.get("areast"));
				tv_key.setTag(map.get("id"));
				tv_key.setVisibility(View.VISIBLE);
			} else if (i % 4 == 2) {
				tv_key = (TextView)item.findViewById(R.id.key3);
				tv_key.setText((String)map.get("areast"));
				tv_key.setTag(map.get("id"));
				tv_key.setVisibility(View.VISIBLE);
			} else if (i % 4 == 3) {
				tv_key = (TextView)item.findViewById(R.id.key4);
				tv_key.setText((String)map.get("areast"));
				tv_key.setTag(map.get("id"));
				tv_key.setVisibility(View.VISIBLE);
			}
			
			// A row is attached when its fourth slot is filled or the list ends. Example: 6 items
			// give a full row at i = 3 and a two-slot row at i = 5, whose key3 and key4 keep their
			// inflated visibility.
			if(i % 4 == 3 || i == len -1) {
				layout_key.addView(item);  
			}
			
		}
		
	}
	
	public void selKey(View v) {
		String tag = v.getTag().toString();
		// selItem is a comma-separated id list. Remove the tag along with its comma: ",tag" when
		// it is not first, "tag," when first, bare tag when it is the only entry; only whole ids
		// match, so "1" never touches "12". Otherwise select it and append it.
		if((selItem + ",").indexOf("," + tag + ",") > -1) {  //不在开头
			// Example: with selItem "3,12,7" and tag "12", "3,12,7," becomes "3,7," and the
			// trailing comma is cut, which gives "3,7".
			selItem = (selItem + ",").replace("," + tag + ",", ",").replaceAll(",$", "");
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else if(selItem.startsWith(tag + ",")) {  //在开头
			// Example: "3,12,7" with tag "3" gives "12,7".
			selItem = selItem.substring(tag.length() + 1);
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else if(selItem.equals(tag)) {  //唯一一项
			selItem = "";
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else {  // 没有
			// The selected background marks the key as chosen; the removing branches restore the
			// plain background.
			v.setBackgroundResource(R.layout.style_commonstrokeitem_sel_one);
			if(selItem.equals("")) {
				selItem = tag;
			} else {
				selItem = selItem  + "," + tag;
			}
		}
		
		Log.d("devlog", "devlog_selItem_____" + selItem);
	}
	
	public void studyKey(View v) {
		// Uses the same toggle rules as selKey, applied to studyType.
		String tag = v.getTag().toString();
		if((studyType + ",").indexOf("," + tag + ",") > -1) {  //不在开头
			studyType = (studyType + ",").replace("," + tag + ",", ",").replaceAll(",$", "");
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else if(studyType.startsWith(tag + ",")) {  //在开头
			studyType = studyType.substring(tag.length() + 1);
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else if(studyType.equals(tag)) {  //唯一一项
			studyType = "";
			v.setBackgroundResource(R.layout.style_commonstrokeitem_one);
		} else {  // 没有
			v.setBackgroundResource(R.layout.style_commonstrokeitem_sel_one);
			if(studyType.equals("")) {
				studyType = tag;
			} else {
				studyType = studyType  + "," + tag;
			}
		}
	}

	/**
	 * Works like back: the screen closes with every filter field empty.
	 */
	public void clear(View v) {
		FilterUtil.selItem = "";
		FilterUtil.price = "";
		FilterUtil.studyType = "";
		FilterUtil.age = "";
		finish();
	}
	public void save(View v) {
		// selItem is stored before any check, so it is kept even when a range check below fails
		// and the screen stays open.
		FilterUtil.selItem = selItem;
		
		EditText et_price_min = (EditText) findViewById(R.id.price_min);
		EditText et_price_max = (EditText) findViewById(R.id.price_max);
		
		 String st_price_min = et_price_min.getText().toString();
		 String st_price_max = et_price_max.getText().toString();
		 // Blank fields default to 0 and 9999. Example: a blank min and a max of "200" give the
		 // price "0,200", while min "300" and max "200" show the toast and write no price.
		 int int_price_min = 0;
		 int int_price_max = 9999;
		 
		 if(st_price_min != null && !"".equals(st_price_min)) {
			 int_price_min = Integer.parseInt(st_price_min);
		 }
		 
		 if(st_price_max != null && !"".equals(st_price_max)) {
			 int_price_max = Integer.parseInt(st_price_max);
		 }
		 
		 if(int_price_min > int_price_max) {
			 Toast.makeText(this, "后面的价格应该大于前面的价格", Toast.LENGTH_SHORT).show();
		 } else {
			 FilterUtil.price = int_price_min + "," + int_price_max;
			 // studyType is written together with the price, so it is also kept if the age check
			 // then fails.
			 FilterUtil.studyType = studyType;
			 
			 EditText et_age_min = (EditText) findViewById(R.id.age_min);
			 EditText et_age_max = (EditText) findViewById(R.id.age_max);
			
			 String st_age_min = et_age_min.getText().toString();
			 String st_age_max = et_age_max.getText().toString();
			 // Age uses the same defaults and check; finish runs only when both ranges pass.
			 int int_age_min = 0;
			 int int_age_max = 9999;
			 
			 if(st_age_min != null && !"".equals(st_age_min)) {
				 int_age_min = Integer.parseInt(st_age_min);
			 }
			 
			 if(st_age_max != null && !"".equals(st_age_max)) {
				 int_age_max = Integer.parseInt(st_age_max);
			 }
			 
			 if(int_age_min > int_age_max) {
				 Toast.makeText(this, "后面的年龄应该大于前面的年龄", Toast.LENGTH_SHORT).show();
			 } else {
				 FilterUtil.age = int_age_min + "," + int_age_max;
				 finish();
			 }
		 }
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts; it clears the filter and is consumed, while repeated
		// Back events and other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FilterUtil.selItem = "";
			FilterUtil.price = "";
			FilterUtil.studyType = "";
			FilterUtil.age = "";
			finish();
			return true;
		}
		return false;
	}
	
}
