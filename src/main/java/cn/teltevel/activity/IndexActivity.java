/*
 * Home screen that lists top entries for the chosen city. onResume sends the user to
 * CityListActivity when no "cityid" is stored. Otherwise initview shows the city name and starts a
 * thread that loads cached rows into dataList, then asks the server for fresh ones. The handler
 * keeps whichever set has rows and calls setData, which rebuilds the mainline container with one
 * row per entry. Back exits the app.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends CommonActivity {
	private GridView gridview;
	private SimpleAdapter adapter;
	private ImageView imageviewright;
	
	private List<Map<String, Object>> dataList = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置显示界面
		this.setContentView(R.layout.index_page);
	}

	public void loadLayout() {
		
	}
	
	/**
	 * 点击
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 界面激活
	 */
	public void onResume() {
		super.onResume();

		// 获取城市ID
		String cityid = readXmlFile("cityid");
		// A null city id means none has been chosen yet, so the list is not loaded on this resume.
		// Coming back from CityListActivity runs onResume again and checks once more.
		if (cityid == null) {
			// 何も入っていない場合
			Intent intent = new Intent();
			intent.setClass(this, CityListActivity.class);
			startActivity(intent);
		} else {
			initview();
		}
		
		// The title's right button is set on every resume, whichever branch ran, and always
		// reopens the city list.
		titleButtonManage(this, false, true, R.string.titleButtonReply,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(IndexActivity.this, CityListActivity.class);
						startActivity(intent);
					}
				});
	}
	
	
	private void initview(){
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(getCityname());

		// Created in initview, which onResume calls on the UI thread, so handleMessage and setData
		// run there.
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The server's rows replace those read from the cache, which stays when the reply has none.
				if (dataList == null || !isListEmpty(getMinaDataList(msg))) {
					dataList = getMinaDataList(msg);
				}
				setData();

				super.handleMessage(msg);

			}

		};

		new Thread() {

			@Override
			public void run() {
				
				// putDataList assigns the cached rows to dataList on this thread before the server
				// request whose reply the handler weighs against them.
				putDataList(msgHandle);
				
			}

		}.start();

	}
	
	/**
	 * Does nothing when dataList is null. Otherwise it clears mainline and adds one horizontal row
	 * per entry, made of two 160dp squares. The left square holds a hand icon with the "zan"
	 * count; the right one holds the picture named by "image", loaded by showImage.
	 */
	private void setData(){
		LinearLayout lin =  (LinearLayout)findViewById(R.id.mainline);
		
		if(dataList != null){
			
		lin.removeAllViews();
		for(int i=0;i<dataList.size();i++){
			String id = (String) dataList.get(i).get("id");
			String name = (String) dataList.get(i).get("name");
			String lv = (String) dataList.get(i).get("lv");
			String sex = (String) dataList.get(i).get("sex");
			String age = (String) dataList.get(i).get("age");
			String area = (String) dataList.get(i).get("area");
			String introduction = (String) dataList.get(i).get("introduction");
			String image = (String) dataList.get(i).get("image");
			String price = (String) dataList.get(i).get("price");
			String tell = (String) dataList.get(i).get("tell");
			String zan = (String) dataList.get(i).get("zan");
			String isout = (String) dataList.get(i).get("isout");
			String toppic = (String) dataList.get(i).get("toppic");
			String sampleint = (String) dataList.get(i).get("sampleint");
			
			LinearLayout linearlayoutmain = new LinearLayout(this);
			
				LinearLayout linearlayoutleft = new LinearLayout(this);
				
			
				LinearLayout linearlayoutright = new LinearLayout(this);
				
			
			//主LI
			linearlayoutmain.setOrientation(LinearLayout.HORIZONTAL);
			linearlayoutmain.setLayoutParams(getparams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			linearlayoutmain.setPadding(0, 5, 0, 0);
			
				//左LI
				linearlayoutleft.setOrientation(LinearLayout.HORIZONTAL);
				int width = dip2px(this, 160);
				int height = dip2px(this, 160);
				linearlayoutleft.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				linearlayoutleft.setBackgroundDrawable(this.getResources().getDrawable(R.color.colorsquare1));
					//左LI内图片
					ImageView imageviewhand = new ImageView(this);
					 width = dip2px(this, 50);
					 height = dip2px(this, 35);
					imageviewhand.setLayoutParams(getparams(width, height));
					imageviewhand.setImageDrawable(getResources().getDrawable(R.drawable.hand));
					linearlayoutleft.addView(imageviewhand);
					
					//左LI内数字
					TextView textview = new TextView(this);
					height = dip2px(this, 35);
					textview.setLayoutParams(getparams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
					textview.setText(zan);
					linearlayoutleft.addView(textview);
				linearlayoutmain.addView(linearlayoutleft);
				
				//右LI
				linearlayoutright.setLayoutParams(getparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearlayoutright.setOrientation(LinearLayout.HORIZONTAL);
					//右LI内图片
					imageviewright = new ImageView(this);
					height = dip2px(this, 160);
					width = dip2px(this, 160);
					imageviewright.setLayoutParams(new LinearLayout.LayoutParams(width, height));
					// The row's "image" value is appended to the host's base path as it is, with
					// no encoding.
					String url =  "http://media-host.example/" + image;
					
					
					showImage(url, imageviewright);
					linearlayoutright.addView(imageviewright);
				linearlayoutmain.addView(linearlayoutright);
			
			lin.addView(linearlayoutmain);
		}
		}
	}
	
	/**
	 * 设置列表数据
	 * 
	 * @param msgHandle
	 */
	private void putDataList(Handler msgHandle) {
		// The same argument list from getToplistlimit is used for the cache lookup and the server
		// call, so both are made with the same service, method and arguments.
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getToplistlimit());
		
		//先读取本地数据
		dataList = getLocalDataList2("Top","viewTopList",listparam);
		
		
		conMinaServer("Top", "viewTopList", listparam, msgHandle);
	}

	/**
	 * 返回键退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first press is handled, since getRepeatCount is 0 for it and higher for repeats
		// while the key is held. The event is consumed so the default back action does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出应用程序
			exitApp();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 类别点击
	 * 
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) parent
					.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if(position == 0){
				bundle.putString("obj", "NoticeActivity");
			} else if(position == 1){
				bundle.putString("obj", "RestaurantActivity");
			} else {
				bundle.putString("obj", "MenuListActivity");
				bundle.putString("idmenugradeid", item.get("menugradeid"));
			}
			bundle.putInt("tagIndx", 0);
			intent.putExtras(bundle);
			intent.setClass(IndexActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
