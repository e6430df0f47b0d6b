/*
 * Shows one teacher's details for the id in the launching Intent and lets the user call the
 * teacher or go on to payment. initview starts a thread that fills dataList through
 * getLocalDataList2 and then asks the server, whose reply reaches a main-thread Handler that calls
 * setData. setData fills the views from the first row and saves fields that buy later forwards to
 * PayDemoActivity. The two tab handlers switch tabflg between the award list and the introduction,
 * and each re-runs setData on the row already loaded.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexDetailActivity extends CommonActivity {
	private String id;
	//声明一个存储数据的集合
		List<Map<String,Object>> dataList=null;
		//声明参数
		private String url,name,goodat, price,teachertel,sign;
		//免费标记
		private String fristflg,userFristFlg;
		private IndexDetailActivity context=this;
		//登录用户ID
		private String loginunion=LoginSessionActivity.loginuniondi;
		private TextView price_detailTextview,ordercount_detail_textview,introTextView;
		private LinearLayout lightpointLayout,lightInflaterLayout,going_order_lineLayout,paied_order_lineLayout,buybtn_lineLayout;
		private LayoutInflater mInflater;
		/**
		 * "1" shows the award list and "2" shows the introduction text; any other value shows
		 * neither.
		 */
		private String tabflg="1";
		private Bundle bundle;
		private String isout;
		private String ordercount;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.index_detail_page);
			
			// The extras must contain "id", because the next lines read from them without a null
			// check.
			bundle = this.getIntent().getExtras(); 
			//判断是否是老师免登陆
			sign=readUsername("loginsign.txt");
			
			id = bundle.getString("id");
			mInflater=getLayoutInflater();
			going_order_lineLayout=(LinearLayout) findViewById(R.id.going_order_line);
			paied_order_lineLayout=(LinearLayout) findViewById(R.id.paied_order_line);
			buybtn_lineLayout=(LinearLayout) findViewById(R.id.buybtn);
			// A stored sign of "1" hides the buy button on this screen.
			if("1".equals(sign)){
				buybtn_lineLayout.setVisibility(View.GONE);
			}
			//加载数据
			initview();
		
		}

		private void setData(){
			// Does nothing until dataList has rows; only the first row is used.
			if(!isListEmpty(dataList)){
			//1、根据布局ID获取该布局对象
			Map<String,Object> map=dataList.get(0);
			// The phone number comes from the "tell" key and is later forwarded by buy.
			teachertel= (String) dataList.get(0).get("tell");
			userFristFlg=(String) map.get("userFristFlg");
			ImageView iv_pic = (ImageView) findViewById(R.id.img);
			//2、设置图片
			
			url="http://music-school.example/"+(String)map.get("image");
			showImage(url, iv_pic);
			//2、设置文本
			TextView tv_name = (TextView) findViewById(R.id.name);
			name=(String) map.get("name");
			tv_name.setText((String)map.get("name"));
			titleButtonManage(this, true,false,(String) map.get("name"),"");
			
			TextView tv_kechengtype = (TextView) findViewById(R.id.classtype_datail);
			tv_kechengtype.setText((String)map.get("goodat"));
			goodat=(String) map.get("goodat");
			
			// The "flg" value is stored as fristflg and forwarded to the payment screen.
			fristflg=(String) map.get("flg");
			
			price_detailTextview=(TextView) findViewById(R.id.price_detail);
			price=(String) map.get("price");
			price_detailTextview.setText("¥"+(String)map.get("price"));
			//获奖信息
			lightpointLayout=(LinearLayout) findViewById(R.id.lightpoint);
			lightpointLayout.setVisibility(View.GONE);
			ordercount_detail_textview=(TextView) findViewById(R.id.ordercount_detail);
			ordercount=(String) map.get("ordercount");
			ordercount_detail_textview.setText(ordercount);
			
			// Award rows are removed before being added again, so switching tabs does not
			// duplicate them.
			lightpointLayout.removeAllViews();
			introTextView = (TextView) findViewById(R.id.intro);
			introTextView.setVisibility(View.GONE);
			introTextView.setText("");
			//加载lay
			if("1".equals(tabflg)){
				lightpointLayout.setVisibility(View.VISIBLE);
				if(map.get("award")!=null){
					// Awards are joined with "!@!"; for example, "A!@!B" gives two rows, "A" and
					// "B".
					String[] arr=((String) map.get("award")).split("!@!");
					for(int i=0;i<arr.length;i++){
						 lightInflaterLayout = (LinearLayout)mInflater.inflate(R.layout.detail_light, null);
						 TextView lightcontent=(TextView) lightInflaterLayout.findViewById(R.id.lightcontent); 
						 lightcontent.setText(arr[i]);
						 lightpointLayout.addView(lightInflaterLayout);
					}
				}
			}else if("2".equals(tabflg)){
				introTextView.setVisibility(View.VISIBLE);
				introTextView.setText((String) map.get("introduction"));
			}
			// isout comes from the "piaonoisout" key and is forwarded by buy.
			isout=(String) map.get("piaonoisout");
			}
			
		}

		
		//初始化控件的参数以及弹出窗口的处理
		private void initview() {
			// Without a network connection, a dialog is shown and no data is requested.
			if (!isNetworkAvailable(context)) {
				showIsNotNetworkDialog(context);
			} else {
				final Handler msgHandle = new Handler() {
					public void handleMessage(Message msg) {
						// The server reply is used only when the local lookup in putDataList left
						// dataList null; otherwise setData redraws the existing rows.
						if (dataList == null) {// 判断是否已经存储了数据
							dataList = getMinaDataList(msg);// 通过转换json方法获得json数据
						}
						setData();
						super.handleMessage(msg);
					}
				};
				// 通过线程从服务器获取数据
				new Thread() {
					public void run() {
						putDataList(msgHandle);
					}
				}.start();
			}
		}

		/** 
		 * 显示对话框 
		 *  
		 * @param msg 
		 */  
		@Override
		protected void showOkDialog(String msg) {
			// A single OK button that only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getResources().getString(R.string.prompt));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} 
		
		
		//查询老师详情
		private void putDataList(Handler msgHandle) {
			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
			listparam.add(getParam("id", id));
			listparam.add(getParam("lat",LocalUtil.myLat));
			listparam.add(getParam("lng",LocalUtil.myLng));
			// The user id sent is loginunion as it was when this activity was created.
			listparam.add(getParam("userid", loginunion));
			// Local rows are fetched first on this background thread; the server reply then
			// reaches msgHandle.
			dataList=getLocalDataList2("Top","findDetailinfowithzan", listparam);
			conMinaServer("Top","findDetailinfowithzan", listparam, msgHandle);
		}


		
		/**
		 * 调用拨号方法
		 *
		 * @param mobile 电话号码
		 */
		public void calltel(String mobile){
			// ACTION_DIAL only opens the dialer with the number filled in; if starting it throws,
			// a toast is shown instead.
			try {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				
				intent.setData(Uri.parse("tel:"+ mobile));
				
				//启动电话dialer，需要用户点击拨打才会拨出
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "手机号码不合法!!", Toast.LENGTH_SHORT ).show();
			}
		}
		
		
		/**
		 * 老师电话
		 * @param view
		 */
		public void tel(View view){
			
			// Does nothing until the teacher's data has loaded.
			if(!isListEmpty(dataList)){
				calltel((String) dataList.get(0).get("tell"));
			}
		}
		
		//付款页面调取  确定按钮
		public void buy(View v){
			// The login is read again here, so a login made on another screen meanwhile counts.
			loginunion=LoginSessionActivity.loginuniondi;
			// A null or empty login id shows the not-logged-in dialog instead of opening payment.
			if(loginunion==null||loginunion.isEmpty()){
				showOkDialog(getResources().getString(R.string.nologin));
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// These fields are null if setData has not run yet.
				bundle.putString("id", id);
				bundle.putString("goodat", goodat);
				bundle.putString("name", name);
				bundle.putString("price", price);
				bundle.putString("url", url);
				bundle.putString("isout", isout);
				bundle.putString("fristflg", fristflg);
				bundle.putString("teachertel", teachertel);
				bundle.putString("obj", "PayDemoActivity");
				bundle.putString("userFristFlg", userFristFlg);
				bundle.putInt("tagIndx", 0);//标记
				intent.putExtras(bundle);
				intent.setClass(IndexDetailActivity.this, PayDemoActivity.class);
				startActivity(intent);
			}
			
		}
		

		/**
		 * 个人亮点事件
		 * @param v
		 */
		public void personlight(View v){
			// Marks the first tab as active and redraws the awards from the rows already loaded.
			tabflg="1";
			going_order_lineLayout.setVisibility(View.VISIBLE);
			paied_order_lineLayout.setVisibility(View.INVISIBLE);
			setData();
		}		
		
		/**
		 * 个人简介事件
		 * @param v
		 */
		public void intro(View v){
			// Marks the second tab as active and redraws the introduction.
			tabflg="2";
			going_order_lineLayout.setVisibility(View.INVISIBLE);
			paied_order_lineLayout.setVisibility(View.VISIBLE);
			setData();
		}		
			
	}
