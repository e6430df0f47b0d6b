/*
 * Lists the signed-in user's course orders and handles the actions available on each one. onCreate
 * reads the stored sign flag. A value of "1" selects the teacher layout and a findOrderInfoTeacher
 * query keyed by teacher id; any other value selects the student layout and a findOrderInfo query
 * keyed by union id. Each query runs on a worker thread and answers through a Handler, which
 * replaces dataList and rebuilds one inflated row per order inside orderscroll. Row buttons store
 * their row index in the view tag and save the clicked view in field v, so later dialogs,
 * sub-activities, the Alipay payment and onActivityResult can find the order again, while tabs and
 * left or right swipes change status and reload.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Order_Gaga extends CommonActivity{
	
	/**
	 * These are request codes passed to startActivityForResult, and onActivityResult branches on
	 * them. Each must therefore differ from the others and from REQUEST_ORDER_LOGIN.
	 */
	private static int REQUEST_CODE_TEST = 4287;
    private static int REQUEST_CODE_ORDER = 4956;
    private static int REQUEST_CODE_ORDER_CONFIRM = 9787;
    private static int REQUEST_CODE_REMOVEORDER = 7869;
	/**
	 * Holds the last clicked row button, set by each row click listener before a dialog or
	 * sub-activity opens. setDialog, paymoney, pay and onActivityResult read it later to recover
	 * the row index from its tag.
	 */
	private View v;
	/**
	 * The row view fields are overwritten for every inflated row in showData and showDataTeacher,
	 * so after a rebuild they point at the last row's views.
	 */
	private TextView orderidTextView;
	private TextView removeorderidTextview;
	private TextView orderdatetimeTextview;
	private TextView count_orderTextview;
	private TextView count_order_sumTextview;
	private TextView nameTextView;
	private TextView type_oprderTextView;
	private TextView price_orderTextView;
	private TextView sumprice_oprderTextView;
	private TextView orderconsumenTextView;
	private TextView textcardTextView;
	private LinearLayout orderscrollLayout;
	private LinearLayout orderpartLayout;
	private LinearLayout going_order_lineLayout;
	private LinearLayout paied_order_lineLayout;
	private ImageView img_orderImageView;
	private TextView ordersumprice;
	private Thread t = null;
	/**
	 * Holds the orders from the last query, one map of string values per order. The query handlers
	 * reassign it, and row tags index into it, so a tag only has meaning for the list that drew
	 * it.
	 */
	private List<Map<String,Object>> dataList = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;//为inflater赋值;
	/**
	 * Starts from LoginSessionActivity's static values; onCreate and onResume then overwrite
	 * loginunion with the stored loginuser.txt value.
	 */
	public String loginunion = LoginSessionActivity.loginuniondi;//登陆用户union_id
	public String userid = LoginSessionActivity.id;//登陆用户id
	private Order_Gaga context = this;
	/**
	 * Sent as the status query parameter. The teacher view starts at "3", while onCreate switches
	 * the student view to "2".
	 */
	private String status = "3";//订单状态：全部为空，等待支付1，进行中2，已完成3
	private LinearLayout ordersumprice_lineLayout;
	private LinearLayout zongji_layout;
	private TextView waitpay_layout;
	/**
	 * Holds the stored login sign; "1" selects the teacher layouts, queries and swipe targets
	 * everywhere in this class.
	 */
	private String sign;
	private TextView havepay_layout;
	private DetectTouchGestureLayout gestureLayout;
	/**
	 * Each swipe counter counts consecutive swipes in one direction and resets the other counter,
	 * so only the first swipe of a run switches tabs.
	 */
	private int direcflgleft = 0;
	private int direcflgright = 0;
	private int REQUEST_ORDER_LOGIN = 7787;
	/**
	 * Holds the most recently created confirm dialog; each call of setDialog or setConfirmDialog
	 * replaces it.
	 */
	private Dialog dialog = null;
	private ImageView contectTaImageView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes ahead of the layout choice below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		sign = readUsername("loginsign.txt");
		if(sign != null && "1".equals(sign)){
			setContentView(R.layout.ordergagateacher);
			// Only the teacher layout has the total-price bar, and only goingpayteacher and
			// paiedteacher toggle it, so the student path never reads this field.
			ordersumprice_lineLayout = (LinearLayout) findViewById(R.id.orderlayout);
		}else{
			setContentView(R.layout.ordergaga);
		}
        titleButtonManage(this,false, true, "我的订单","");
		// Re-read after the layout is set. A null or empty value makes layout and layoutTeachar
		// show the not-logged-in dialog instead of querying.
		loginunion = readUsername("loginuser.txt");
		orderscrollLayout = (LinearLayout) findViewById(R.id.orderscroll);
		mInflater=getLayoutInflater();
    	going_order_lineLayout = (LinearLayout) findViewById(R.id.going_order_line);
    	paied_order_lineLayout = (LinearLayout) findViewById(R.id.paied_order_line);
   		gestureLayout = (DetectTouchGestureLayout)findViewById(R.id.gesture_layout);

		teacherid = readUsername("teacherid.txt");
		if(sign != null && "1".equals(sign)){
			layoutTeachar();
		}else{
			// The student view opens on the in-progress tab ("2") instead of the field default
			// "3".
			status = "2";
			layout();
		}
    }
    
    /*===================展示布局===================*/
    public void layoutTeachar(){
    	// Without a network only a dialog is shown, and the rows already on screen stay as they
    	// are.
    	if(!isNetworkAvailable(context)){
    		showIsNotNetworkDialog(context);
    	}else{
   			if(loginunion != null && !loginunion.isEmpty()){//判断用户是否已经登录
  				// Empties the list before the request; the handler below replaces it with the
  				// parsed result.
  				dataList.clear();
  				showPD(this);
  				
	        	// The handler is created on the calling UI thread, so handleMessage, and with it
	        	// all view building, runs there even though the request runs on t.
	        	handle = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The second argument names the same server method that the request below
						// uses.
						dataList = getMinaDataListMethod(msg,"findOrderInfoTeacher");
						setDataTeacher();
					}
				};
	    	
				//开启线程进行后台数据提取
				t=new Thread(){ 
				    public void run(){
				    	List<KeyValueBean> paramList = new ArrayList<KeyValueBean>();
			    		// The teacher query is keyed by teacher id and by the current status tab.
			    		paramList.add(getParam("teacherid", teacherid));
			    		paramList.add(getParam("status", status));
 				    	// The handler is handed over so the response can come back as a Message,
 				    	// which handleMessage above then parses.
 				    	conMinaServerAjax("Top","findOrderInfoTeacher",paramList,handle);
				    }
				};
				t.start();
			}else{
				showOkDialog(context.getResources().getString(R.string.nologin));
			}
    	}
    }
    
    private String teacherid;
    /*============订单展示=============*/
    public void layout(){
    	// Follows the same flow as layoutTeachar, but the query is keyed by union id, answered by
    	// findOrderInfo, and drawn by setData as student rows.
    	if(!isNetworkAvailable(context)){
    		showIsNotNetworkDialog(context);
    	}else{
   			if(loginunion != null && !loginunion.isEmpty()){//判断用户是否已经登录
  				dataList.clear();
  				showPD(this);
  				
	        	handle = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dataList = getMinaDataListMethod(msg,"findOrderInfo");
						setData();
					}
				};
	    	
				//开启线程进行后台数据提取
				t=new Thread(){ 
				    public void run(){
				    	List<KeyValueBean> paramList = new ArrayList<KeyValueBean>();
			    		paramList.add(getParam("unionid", loginunion));
			    		paramList.add(getParam("status", status));
 				    	conMinaServerAjax("Top","findOrderInfo",paramList,handle);
				    }
				};
				t.start();
			}else{
				showOkDialog(context.getResources().getString(R.string.nologin));
			}
    	}
    }
    
    /*============删除订单展示=============*/
    public void setDialog(){
    	// Reads the row index from field v, which the delete button's listener sets just before
    	// calling this. Confirming opens RemoveOrder with that order id and leaves the progress
    	// indicator up until onActivityResult hides it; cancel does nothing.
    	dialog = DialogTool.createConfirmDialog(this, "删除订单", "确定删除此订单",
				"确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						showPD(context);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						tagid = (Integer)v.getTag();
						Map<String,Object> map = dataList.get(tagid);
						orderid = (String)map.get("id");
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						intent.setClass(Order_Gaga.this, RemoveOrder.class);
						startActivityForResult(intent, REQUEST_CODE_REMOVEORDER);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}

				}, -1);
		dialog.show();
    }
    
    /*============确认订单展示=============*/
    public void setConfirmDialog(final View v){
    	// The parameter v shadows the field but holds the same view, because the only caller's
    	// listener stores it in the field first. Confirming sends the order to OrderPaidActivity
    	// with status "3" and the current price field.
    	dialog = DialogTool.createConfirmDialog(this, "确认订单", "确认已经完成课程？",
				"确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						showPD(context);//显示加载
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						tagid = (Integer)v.getTag();
						Map<String,Object> map = dataList.get(tagid);
						orderid = (String)map.get("id");
						bundle.putString("orderid", orderid);
						bundle.putString("price", price);
						bundle.putString("status", "3");
						intent.putExtras(bundle);
						intent.setClass(Order_Gaga.this, OrderPaidActivity.class);
						startActivityForResult(intent, REQUEST_CODE_ORDER_CONFIRM);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {//取消按钮处理事件
					}

				}, -1);	//创建对话框
		dialog.show();
    }
    
    /*============点评界面============*/
    public void Teachercommand(final View v){
    	// Copies the row's teacher, class, time, image and total fields into the extras for
    	// TeacherCommand. It shares REQUEST_CODE_ORDER_CONFIRM with the confirm dialog, so both
    	// flows land in the same onActivityResult branch.
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		tagid = (Integer)v.getTag();
		Map<String,Object> map = dataList.get(tagid);
		orderid = (String)map.get("id");
		bundle.putString("orderid", orderid);
		bundle.putString("teachername", (String)map.get("teachername"));
		bundle.putString("teacherid", (String)map.get("teacherid"));
		bundle.putString("classtypest", (String)map.get("classtypest"));
		bundle.putString("datetime", (String)map.get("datetime"));
		bundle.putString("teacherimg", (String)map.get("teacherimg"));
		bundle.putString("sumprice", (String)map.get("sumprice"));
		intent.putExtras(bundle);
		intent.setClass(Order_Gaga.this, TeacherCommand.class);
		startActivityForResult(intent, REQUEST_CODE_ORDER_CONFIRM);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every branch reads orderflg from the returned extras, and "1" is the success value in
    	// each. For the test and payment codes, a null data Intent is ignored.
    	if(requestCode == REQUEST_CODE_TEST){
    		if( data != null ){
    			String orderflg = data.getExtras().getString("orderflg");
        		if( "1".equals(orderflg) ){
        			// The Alipay payment starts only after ConnectTest reports "1", and it uses
        			// the row saved in v.
        			paymoney();
        		}else {
        			Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
        		}
    		}
        }else if(requestCode == REQUEST_CODE_ORDER ){
			if( data != null ){
				String orderflg = data.getExtras().getString("orderflg");
        		if( "1".equals(orderflg) ){
        			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        			// Reloads the student list so the paid order is shown in its new state.
        			layout();
        		}else {
        			Toast.makeText(this, "订单异常,请联系客服", Toast.LENGTH_SHORT).show();
        		}
			}
        }else if(requestCode == REQUEST_CODE_ORDER_CONFIRM ){
			if( data != null ){
				String orderflg = data.getExtras().getString("orderflg");
        		// Either flag counts as success: the clicked button is relabelled at once, then
        		// the list reloads.
        		if( "1".equals(orderflg) || "2".equals(orderflg) ){
        			((TextView) v).setText("已评价");
        			hidePD();
        			layout();
        		}else {
        			Toast.makeText(this, "订单异常,请联系客服", Toast.LENGTH_SHORT).show();
        			hidePD();
        		}
			}else{
				// hidePD runs on every path here because setConfirmDialog showed the progress
				// indicator before starting the activity.
				hidePD();
			}
        }else if(requestCode == REQUEST_CODE_REMOVEORDER){
        	// A missing result counts as a failed removal, just like a flag other than "1".
        	if(data != null){
        		String orderflg = data.getExtras().getString("orderflg");
        		if( "1".equals(orderflg)){
        			Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT).show();
        			hidePD();
        			layout();
        		}else{
        			Toast.makeText(this, "取消订单异常,请联系客服", Toast.LENGTH_SHORT).show();
        			hidePD();
        		}
        	}else{
    			Toast.makeText(this, "取消订单异常,请联系客服", Toast.LENGTH_SHORT).show();
    			hidePD();
    		}
        }else if(requestCode == REQUEST_ORDER_LOGIN){
        	// Returning from this request always reloads the student list, whatever the result.
        	layout();
        }
    }
    
    /*==============学生展示
     * =================*/
    private void setData(){
    	// Rows are drawn only when the first order has an id; otherwise the area is just emptied.
    	// Removing all views first keeps a reload from stacking new rows on top of the old ones.
    	if(dataList != null && !dataList.isEmpty() && dataList.get(0).get("id") != null){
    		//清空滚动框
			orderscrollLayout.removeAllViews();
    		showData();
    	}else{
    		//清空滚动框
			orderscrollLayout.removeAllViews();
    		hidePD();
    	}
    }
    
    /**
     * Running total of payteachercut over the settlement-tab rows, reset at the start of each
     * showDataTeacher call.
     */
    private double sumpriced = 0;
    /*==============老师展示=================*/
    private void setDataTeacher(){
    	if(dataList != null && !dataList.isEmpty() && dataList.get(0).get("id") != null){
    		//清空滚动框
			orderscrollLayout.removeAllViews();
    		showDataTeacher();
    	}else{
    		//清空滚动框
			orderscrollLayout.removeAllViews();
			// An empty teacher result still resets the total bar to ¥0.
			ordersumprice = (TextView) findViewById(R.id.ordersumprice);
			ordersumprice.setText("¥0");
    		hidePD();
    	}
    }
    
    /*============老师展示=============*/
    public void showDataTeacher(){
    	// Picks each row's layout from the current status tab rather than from each order's own
    	// status. Only the "3" tab adds to sumpriced, so on the "2" tab the total ends at ¥0.00.
    	ordersumprice = (TextView) findViewById(R.id.ordersumprice);
		ordersumprice.setText("¥0");
		sumpriced = 0;
    	for(int i = 0;i < dataList.size();i++){
    		Map<String,Object> map = dataList.get(i);
    		//根据status判断返回值用什么layout
    		if("2".equals(status)){
    				// Shows consumed over total lessons; for example, orderconsume "4" and
    				// classcount "10" read as 4/10.
    				orderpartLayout = (LinearLayout) mInflater.inflate(R.layout.ordergagateacher_part, null);//进行中布局
    				count_order_sumTextview = (TextView)orderpartLayout.findViewById(R.id.count_order_sum);//总数
    				orderconsumenTextView = (TextView)orderpartLayout.findViewById(R.id.orderconsume);//已消费
    				count_order_sumTextview.setText("/"+(String)map.get("classcount"));
    				orderconsumenTextView.setText((String)map.get("orderconsume"));
    				textcardTextView = (TextView)orderpartLayout.findViewById(R.id.textcard);
    				textcardTextView.setText("进行中");
	    	}else if("3".equals(status)){
	    		orderpartLayout = (LinearLayout) mInflater.inflate(R.layout.ordergagateacher_part_confirm, null);
				count_order_sumTextview = (TextView)orderpartLayout.findViewById(R.id.count_order_sum);//总数
				orderconsumenTextView = (TextView)orderpartLayout.findViewById(R.id.orderconsume);//已消费
				waitpay_layout = (TextView)orderpartLayout.findViewById(R.id.waitpay);//待支付
				havepay_layout = (TextView)orderpartLayout.findViewById(R.id.havepay);//已支付
				count_order_sumTextview.setText("/"+(String)map.get("classcount"));
				orderconsumenTextView.setText((String)map.get("orderconsume"));
				textcardTextView = (TextView)orderpartLayout.findViewById(R.id.textcard);
				textcardTextView.setText("结算中");
				// parseDouble throws on a missing or non-numeric payteachercut, so every
				// settlement row needs one.
				sumpriced = sumpriced + Double.parseDouble((String)map.get("payteachercut"));
				// Lessons awaiting payout are consumed lessons minus those already paid. For
				// example, orderconsume "5", ordercount "3" and classcount "10" give (2/10) :  ¥
				// followed by payteachercut.
				int waitpayclass = Integer.parseInt((String)map.get("orderconsume")) - Integer.parseInt((String)map.get("ordercount"));
				waitpay_layout.setText("("+waitpayclass+"/"+(String)map.get("classcount")+") :  ¥"+(String)map.get("payteachercut"));
				havepay_layout.setText("("+(String)map.get("ordercount")+"/"+(String)map.get("classcount")+") :  ¥"+(String)map.get("havepaytoteacher"));
	        	zongji_layout = (LinearLayout) orderpartLayout.findViewById(R.id.zongji);
	        	// Settlement rows hide their per-row total block, since the tab total is shown in
	        	// the bar instead.
	        	zongji_layout.setVisibility(View.GONE);
	    	}
	    	contectTaImageView = (ImageView)orderpartLayout.findViewById(R.id.contectTa);
	    	// The contact icon carries the student's phone number in its tag for the dial
	    	// listener; rows without a number hide the icon.
	    	if((String)map.get("studenttel") != null){
	    		contectTaImageView.setTag((String)map.get("studenttel"));
		    	contectTaImageView.setOnClickListener(getBackButtonAction(context));
	    	}else{
	    		contectTaImageView.setVisibility(View.GONE);
	    	}
	    	orderdatetimeTextview = (TextView)orderpartLayout.findViewById(R.id.orderdatetime);
	    	count_orderTextview = (TextView)orderpartLayout.findViewById(R.id.count_order);
	    	nameTextView = (TextView)orderpartLayout.findViewById(R.id.name_order);
	    	img_orderImageView = (ImageView)orderpartLayout.findViewById(R.id.img_order);
	    	type_oprderTextView = (TextView)orderpartLayout.findViewById(R.id.type_oprder);
	    	price_orderTextView = (TextView)orderpartLayout.findViewById(R.id.price_order);
	    	sumprice_oprderTextView = (TextView)orderpartLayout.findViewById(R.id.sumprice_oprder);
	    	//下面都是给页面控件赋值
	    	nameTextView.setText((String)map.get("studentnick"));
	    	this.showImage("http://appserver.example/uploads/"+(String)map.get("studentimg"), img_orderImageView);
	    	type_oprderTextView.setText((String)map.get("classtypest"));
	    	String price_orderStr = "¥"+(String)map.get("priceteacher")+" X"+(String)map.get("classcount");
	    	// The row total is the teacher unit price times the lesson count; for example, "80"
	    	// and "10" give 800.0, shown as ¥800.00. The pattern keeps at least one integer digit
	    	// and exactly two decimals, so 0.5 shows as 0.50.
	    	double priceteacher = Double.parseDouble((String)map.get("priceteacher"));
	    	double count = Double.parseDouble((String)map.get("classcount"));
	    	double pricetemp = priceteacher * count;
	    	price_orderTextView.setText(price_orderStr);
	    	DecimalFormat df = new DecimalFormat("######0.00");
	    	String pricetempText = df.format(pricetemp);
	    	sumprice_oprderTextView.setText("¥"+pricetempText);
	    	orderdatetimeTextview.setText((String)map.get("datetime"));
	    	// The order id becomes the row's view id, so it must parse as an int or the loop
	    	// throws.
	    	orderpartLayout.setId(Integer.parseInt((String)map.get("id")));
	    	if("1".equals(status)){//等待支付
	    		//设置tag值（订单号），点击事件
		    	orderidTextView.setTag(i);
		    	orderidTextView.setClickable(true);
		    	orderidTextView.setFocusable(true);
		    	orderidTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.v = v;
						Intent intent = new Intent();
						intent.setClass(Order_Gaga.this,ConnectTest.class);
						startActivityForResult(intent,REQUEST_CODE_TEST);
					}
				});
		    	//设置删除订单id点击事件
		    	removeorderidTextview.setTag(i);
	    		removeorderidTextview.setClickable(true);
	    		removeorderidTextview.setFocusable(true);
	    		removeorderidTextview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.v = v;
						setDialog();
					}
				});
	    	}
	    	// Each row is added in dataList order, so screen position matches the index kept in
	    	// the tags.
	    	orderscrollLayout.addView(orderpartLayout);//添加到滚动layout中
    	}
		// The tab total is written once, after the loop; for example, payteachercut values 120.5
		// and 79.5 give ¥200.00.
		DecimalFormat df = new DecimalFormat("######0.00");
		String pricetemp = df.format(sumpriced);
		ordersumprice.setText("¥"+pricetemp);
    	hidePD();
	}
    
    @Override
    protected View.OnClickListener getBackButtonAction(final Context context) {
		// Reused as a dial action: the clicked view's tag is taken as the number. ACTION_DIAL only
		// opens the dialer with it filled in and does not place the call.
		return new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag().toString()));
				startActivity(intent);
			}
		};
	} 
    
    /*============学生端展示=============*/
    public void showData(){
    	// Unlike the teacher rows, each student row chooses its layout from the order's own
    	// status, so the all-orders tab can mix waiting, in-progress and finished rows.
    	for(int i = 0;i < dataList.size();i++){
    		Map<String,Object> map = dataList.get(i);
    		String orderstatus = (String)map.get("status");
    		//根据订单自身的status判断用什么layout
    		if("1".equals(orderstatus)){//等待支付
	    		// Only this layout has a remove button; removeorderidTextview is found here and
	    		// wired in the waiting-payment block further down.
	    		orderpartLayout = (LinearLayout) mInflater.inflate(R.layout.ordergaga_part, null);
	    		orderidTextView = (TextView)orderpartLayout.findViewById(R.id.orderid);
	    		removeorderidTextview = (TextView) orderpartLayout.findViewById(R.id.removeorderid);
	    	} else if ("2".equals(orderstatus)) {//进行中
	    			orderpartLayout = (LinearLayout) mInflater.inflate(R.layout.ordergaga_paied, null);
					orderidTextView = (TextView) orderpartLayout.findViewById(R.id.orderid);
					orderidTextView.setClickable(true);
					orderidTextView.setFocusable(true);
					// The tag is the row index in dataList, which the confirm dialog uses to find
					// the order id.
					orderidTextView.setTag(i);//设置tag，方便操作
					orderidTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {//确认订单
							context.v = v;
							confirmCount(v);
						}
					});
					count_order_sumTextview = (TextView) orderpartLayout.findViewById(R.id.count_order_sum);//总数
					orderconsumenTextView = (TextView) orderpartLayout.findViewById(R.id.orderconsume);//已消费
					count_order_sumTextview.setText("/"
							+ (String) map.get("classcount"));
					orderconsumenTextView.setText((String) map
							.get("orderconsume"));
	    	} else if ("3".equals(orderstatus) || "4".equals(orderstatus)) {//已完成
	    		orderpartLayout = (LinearLayout) mInflater.inflate(R.layout.ordergaga_command, null);
	    		orderidTextView = (TextView)orderpartLayout.findViewById(R.id.orderid);
	    		if("4".equals(orderstatus)){
	    			orderidTextView.setText("已评价");
	    		}else{
	    			orderidTextView.setClickable(true);
		    		orderidTextView.setFocusable(true);
		    		orderidTextView.setTag(i);
		    		orderidTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {//评价订单
							context.v = v;
							confirmPrice(v);
						}
					});
	    		}
				count_order_sumTextview = (TextView) orderpartLayout.findViewById(R.id.count_order_sum);//总数
				orderconsumenTextView = (TextView) orderpartLayout.findViewById(R.id.orderconsume);//已消费
				count_order_sumTextview.setText("/"+(String)map.get("classcount"));
				orderconsumenTextView.setText((String) map.get("orderconsume"));
			}
	    	
	    	orderdatetimeTextview = (TextView)orderpartLayout.findViewById(R.id.orderdatetime);
	    	count_orderTextview = (TextView)orderpartLayout.findViewById(R.id.count_order);
	    	nameTextView = (TextView)orderpartLayout.findViewById(R.id.name_order);
	    	img_orderImageView = (ImageView)orderpartLayout.findViewById(R.id.img_order);
	    	type_oprderTextView = (TextView)orderpartLayout.findViewById(R.id.type_oprder);
	    	price_orderTextView = (TextView)orderpartLayout.findViewById(R.id.price_order);
	    	sumprice_oprderTextView = (TextView)orderpartLayout.findViewById(R.id.sumprice_oprder);
	    	//下面都是给页面控件赋值
	    	nameTextView.setText((String)map.get("teachername"));//教师姓名
	    	showImage("http://appserver.example/"+(String)map.get("teacherimg"), img_orderImageView);//图片显示
	    	type_oprderTextView.setText((String)map.get("classtypest"));//上课方式
	    	// Unit price, lesson count and total come straight from the server strings; unlike the
	    	// teacher rows, nothing is computed here.
	    	String price_orderStr = "¥"+(String)map.get("price")+" X"+(String)map.get("classcount");//课时单价*总课时
	    	price_orderTextView.setText(price_orderStr);
		 	sumprice_oprderTextView.setText("¥"+(String)map.get("sumprice"));//总计
			orderdatetimeTextview.setText((String)map.get("datetime"));
	    	orderpartLayout.setId(Integer.parseInt((String)map.get("id")));//订单id
	    		
    		// The pay button first opens ConnectTest, and its result under REQUEST_CODE_TEST
    		// decides whether paymoney runs.
    		if("1".equals(orderstatus)){//等待支付
	    		//设置tag值（订单号），点击事件
		    	orderidTextView.setTag(i);
		    	orderidTextView.setClickable(true);
		    	orderidTextView.setFocusable(true);
		    	orderidTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.v = v;
						Intent intent = new Intent();
						intent.setClass(Order_Gaga.this,ConnectTest.class);
						startActivityForResult(intent,REQUEST_CODE_TEST);
					}
				});
		    	//设置删除订单id点击事件
		    	removeorderidTextview.setTag(i);
	    		removeorderidTextview.setClickable(true);
	    		removeorderidTextview.setFocusable(true);
	    		// The remove button opens the delete confirmation for the same row index.
	    		removeorderidTextview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.v = v;
						setDialog();
					}
				});
	    	}
    		orderscrollLayout.addView(orderpartLayout);//添加到滚动layout中
    	}
    	// The progress indicator is hidden only after every row has been added.
    	hidePD();
	}
    
    @Override
    protected void showOkDialog(String str){
		// Shows a dialog with a single OK button that only dismisses it; it is used for the
		// not-logged-in message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();//对话框
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login made on another screen. The list itself reloads only through a tab, a
        // swipe or an activity result, not here.
        loginunion = readUsername("loginuser.txt");
    }

    /*=========切换状态============*/
    public void goingpay(View v){
    	// In the student tabs, goingpay shows finished orders ("3"), paied shows in-progress
    	// orders ("2") and allpaied shows every order (empty status). Each one moves the underline
    	// indicators and reloads.
    	status="3";
    	going_order_lineLayout.setVisibility(View.VISIBLE);
    	paied_order_lineLayout.setVisibility(View.INVISIBLE);
    	layout();
    }
    /**
     * In the teacher tabs, in-progress ("2") hides the total bar and settlement ("3") shows it.
     * Both need the teacher layout, because ordersumprice_lineLayout is only found there.
     */
    public void goingpayteacher(View v){
    	status="2";
    	going_order_lineLayout.setVisibility(View.VISIBLE);
    	paied_order_lineLayout.setVisibility(View.INVISIBLE);
    	ordersumprice_lineLayout.setVisibility(View.GONE);
    	layoutTeachar();
    }
    
    public void paied(View v){
    	status="2";
    	going_order_lineLayout.setVisibility(View.INVISIBLE);
    	paied_order_lineLayout.setVisibility(View.VISIBLE);
    	layout();
    }
    
    public void allpaied(View v){
    	status="";//全部订单
    	going_order_lineLayout.setVisibility(View.INVISIBLE);
    	paied_order_lineLayout.setVisibility(View.INVISIBLE);
    	layout();
    }
    
    public void paiedteacher(View v){
    	status="3";
    	going_order_lineLayout.setVisibility(View.INVISIBLE);
    	paied_order_lineLayout.setVisibility(View.VISIBLE);
    	ordersumprice_lineLayout.setVisibility(View.VISIBLE);
    	layoutTeachar();
    }
    
    /*=========咨询客服===========*/
    public void payback(View v){
    	// Opens the dialer with the service number taken from resources.
    	Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + getResources().getString(R.string.servicetel)));
		startActivity(intent);
    }
    /*=============联系老师============*/
    public void contectTa(View v){
    	
    }
	/**
	 * State shared by the order flows: price is set in paymoney and forwarded by pay and
	 * setConfirmDialog, while orderid and tagid hold the order last acted on.
	 */
	private String price;
	private Handler handle;
	private String orderid;
	private int tagid;
    /*===============老师确认=======*/
    public void confirmCount(View v){
    	setConfirmDialog(v);
    }
    
    public void confirmPrice(View v){
    	Teachercommand(v);
    }
    /*====================支付方式=======================*/
    public void paymoney(){
    	// Looks up the row saved in v, then takes teachername as the payment subject and price as
    	// the amount before checking the login.
    	tagid = (Integer)this.v.getTag();
		Map<String,Object> map = dataList.get(tagid);
		String subject = (String)map.get("teachername");
		price = (String)map.get("price");
    	if(loginunion != null && !loginunion.isEmpty()){//判断用户是否已经登录
    		// The order string is signed, and the signature is URL-encoded and appended in quotes
    		// after &sign= together with the sign type. That combined string is what PayTask.pay
    		// receives. UTF-8 is always supported, so the catch branch is not reached.
    		String orderInfo = getOrderInfo(subject,"音乐课程",price);

    		/*******************签名*********************/
    		String sign = sign(orderInfo);
    		try {
    			sign = URLEncoder.encode(sign,"UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&" +getSignType();
    		// The payment call runs on its own thread, and its result string returns to the UI
    		// thread through mHandler with what set to 1.
    		Runnable payRunnable = new Runnable() {
            	@Override
            	public void run() {
            		// 构造PayTask 对象
            		PayTask alipay = new PayTask(Order_Gaga.this);
            		// 调用支付接口，获取支付结果
            		String result = alipay.pay(payInfo);

            		Message msg = new Message();
            		msg.what = 1;
            		msg.obj = result;
            		mHandler.sendMessage(msg);
            	}
            };
            
            Thread payThread = new Thread(payRunnable);
            payThread.start();
		}else{
			showOkDialog(context.getResources().getString(R.string.nologin));
		}
    }
    
    /*====================已支付===================*/
    public void pay(){
    	// Runs only after a successful payment result. It records the payment through
    	// OrderPaidActivity with status "2" and the price saved by paymoney, and the answer comes
    	// back under REQUEST_CODE_ORDER.
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		tagid = (Integer)this.v.getTag();
		Map<String,Object> map = dataList.get(tagid);
		orderid = (String)map.get("id");
		bundle.putString("orderid", orderid);
		bundle.putString("price", price);
		bundle.putString("status", "2");
		intent.putExtras(bundle);
		intent.setClass(Order_Gaga.this, OrderPaidActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ORDER);
    }
    
    /**
     * This handler is built together with the activity on the main thread, so the pay() call below
     * runs there. Result statuses other than "9000" and "8000" are dropped without any message.
     */
    private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://支付结果
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();
				String returnresultStatus = payResult.getResultStatus();
				
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(returnresultStatus, "9000")) {
					pay();
				} else {
					// “8000”代表支付结果确认中
					if(TextUtils.equals(returnresultStatus, "8000")){
						Toast.makeText(Order_Gaga.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case 2://检查结果
				Toast.makeText(Order_Gaga.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
    
    @Override
    protected void onStart() {
    	super.onStart();
        // A fresh GestureListener is attached on each start; the swipe counters are activity
        // fields, so they keep their values across this.
        gestureLayout.setSwipeGestureListener(new GestureListener());
    }
    
    //滑动事件监听
    private class GestureListener implements DetectTouchGestureLayout.onSwipeGestureListener{
        
        public GestureListener(){
            super();
        }
        @Override
        public void onRightSwipe() {
        	// Only the first of consecutive right swipes switches to the second tab. For example,
        	// the counter reaches 1 and switches, then reaches 2 and does nothing until a left
        	// swipe resets it. The new View only fills the tab methods' parameter, which they do
        	// not read.
        	direcflgright = direcflgright + 1;
        	direcflgleft = 0;
        	if(direcflgright == 1){
        		if(sign != null && "1".equals(sign)){
        			paiedteacher(new View(context));
        		}else{
        			paied(new View(context));
        		}
        	}
        }
        @Override
        public void onLeftSwipe() {
        	// Mirrors the right swipe: the first of consecutive left swipes returns to the first
        	// tab, and it resets the right counter.
        	direcflgright = 0;
        	direcflgleft = direcflgleft + 1;
        	if(direcflgleft == 1){
        		if(sign != null && "1".equals(sign)){
        			goingpayteacher(new View(context));
        		}else{
        			goingpay(new View(context));
        		}
        	}
        }
    }
}
