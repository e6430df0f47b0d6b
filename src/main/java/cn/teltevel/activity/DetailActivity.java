/*
 * Shows a restaurant's details and coupons and lets the user favourite it, comment, call, open a
 * map, view the large image and share. initview reads the extras, and selectDataList fetches the
 * detail on a worker thread. Its main-thread handler loads the restaurant and coupon lists and
 * calls setData, which fills the views, adds one clickable row per coupon and attaches the inner
 * listeners. setFavoriteCommentBtn then labels the favourite button and sets favaddOrCancel, which
 * the favourite listener reads to choose add or drop. onDestroy nulls fields that the handlers
 * test, so late replies are ignored.
 */
package cn.teltevel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked" })
public class DetailActivity extends CommonActivity {
	// Sent as pageno in the favourites request; nothing here changes it, so it stays 1.
	private int pageno = 1;// 页码
	// true means the next favourite click adds, false means it drops; set from the loaded userid
	// and flipped after each successful add or drop.
	private boolean favaddOrCancel = true;// 收藏本店或取消
	private boolean fromresult = false;// 是否从result
	private List<Map<String, Object>> detailDataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> couponDataList = new ArrayList<Map<String, Object>>();

	private CommonActivity context = this;
	private Button favoriteButton;
	private Button commentButton;
	private String idobject;// 对象id
	private String idobjtype;// 对象type
	private String isfavorite; // 是否收藏
	protected ProgressDialog progress_fav;// 进度条1
	protected ProgressDialog progress_attn;// 进度条2

	private String storeimg;// 写日志的图片url
	private String storename;// 写日志的名称
	private String storeaddr;// 写日志的地址
	private String storetel;// 写日志的电话
	private String storedttime;// 写日志的营业时间
	private String stdescformobile;// 写日志的简介

	// Refers to the live instance from onCreate until onDestroy clears it.
	public static DetailActivity currentActivity;
	// Request code used when the comment screen is started for a result.
	private static final int REQ_CODE = 3200;
	private static final int REQ_USERINFO_CODE = 4300;
	private static final int REQ_LIST_CODE = 3210;
	
	@Override  
	protected void onDestroy() {
		// These nulls are what the reply handlers check: a null detailDataList stops the detail
		// and label handlers, and a null progress_fav stops the add and drop handlers, so a reply
		// after close touches no view.
		progress_fav = null;
		progress_attn = null;
		favoriteButton = null;
		commentButton = null;
		detailDataList  = null;
		couponDataList = null;
		context = null;
		isfavorite = null;
		idobject = null;
		idobjtype = null; 
		currentActivity = null;
		storename = null;
		storeimg = null;
		storeaddr = null;
		storetel = null;
		storedttime = null;
		stdescformobile = null;
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		currentActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_page);
		titleButtonManage(this, true, false, "门店详细", "");

		initview();
	}

	private void initview() {
		// 取得页面传值
		Bundle bundle = this.getIntent().getExtras();
		idobject = bundle.getString("restaurantid");
		idobjtype = bundle.getString("idobjtype");
		isfavorite = bundle.getString("isfavorite");

		// initview is also called from onRestart, so the whole page is fetched again each time the
		// screen comes back.
		selectDataList();
	}

	// 显示餐厅的详细信息
	private void selectDataList() {
		// Shown only if hidden, so a repeat load from onRestart does not show it a second time.
		if (!progress.isShowing()) {
			progress.show();
		}
		// Built on the main thread before the worker starts, so handleMessage runs there and may
		// update views.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (detailDataList == null) return; // the screen was closed (onDestroy)
				// 切换列表数据
				detailDataList = getMinaDataList("restaurant");
				// Both lists are read by name rather than from msg and replace the previous ones,
				// so each reload shows fresh data.
				couponDataList = getMinaDataList("coupon");
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				// The request carries the city id from getIdcity, the restaurant id from the
				// extras and the current userId.
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				//区县id
				listparam.add(getIdcity());
				//餐厅id
				listparam.add(getParam("restaurantid", idobject));
				//用户id
				listparam.add(getParam("iduserid", userId));
				conMinaServer2("RestaurantDetail", "viewRestaurantDetail", listparam,
						msgHandle);
			}
		}.start();
	}

	// 初始化餐厅的详细信息
	public void setData() {
		// hidePD runs before the emptiness check, so it runs whether or not a restaurant row came
		// back.
		hidePD();
		// When the reply produced no restaurant row, the else branch shows the no-network dialog;
		// the share button below is wired either way.
		if (!isListEmpty(detailDataList) && detailDataList.size() > 0) {
			Map<String, Object> data = detailDataList.get(0);
			
			// 餐厅图片
			ImageView detail_img = (ImageView) findViewById(R.id.img);
			
			//餐厅名称
			TextView detail_name = (TextView) findViewById(R.id.detail_name);
			
			//最近车站名称和距离
			TextView detail_nearstation = (TextView) findViewById(R.id.detail_nearstation);
			
			//传真
			TextView detail_fax = (TextView) findViewById(R.id.detail_fax);
			
			//住所
			TextView detail_address = (TextView) findViewById(R.id.detail_address);
			
			// 电话
			TextView detail_tel = (TextView) findViewById(R.id.detail_tel);
			
			// 营业时间
			TextView detail_shoptimes = (TextView) findViewById(R.id.detail_shoptimes);
			
			// 座位数
			TextView detail_noofseats = (TextView) findViewById(R.id.detail_noofseats);
			// 禁烟
			TextView detail_smokingflag = (TextView) findViewById(R.id.detail_smokingflag);
			// 信用卡
			TextView detail_creditcard = (TextView) findViewById(R.id.detail_creditcard);
			
			//优惠券 
			LinearLayout link_coupon = (LinearLayout) findViewById(R.id.link_coupon);
			
			// 取图片
			String detailImg = (String) data.get("imgpath");
			String baseurl = getResources().getString(R.string.imgUrl);
			// Loading is skipped when the path is empty or, trimmed, equals the base image URL
			// string; otherwise _si. is replaced by ., e.g. a_si.jpg loads as a.jpg.
			if (!isEmpty(detailImg) && !baseurl.equals(detailImg.trim())) {
				showImage(detailImg.replace("_si.", "."), detail_img);
			}
			detail_name.setText((String) data.get("restaurantname"));

			detail_nearstation.setText((String) data.get("nearstation"));
			detail_fax.setText((String) data.get("fax"));
			
			
			stdescformobile = filterNull((String) data.get("stdescformobile"));
			// 取住所
			detail_address.setText((String) data.get("address"));
			// The store* fields come from separate st* keys, not from the values shown on screen.
			storeaddr = (String) data.get("staddress");
			// 取电话
			detail_tel.setText((String) data.get("tel"));
			storetel = (String) data.get("sttelephone");
			// 营业时间
			detail_shoptimes.setText((String) data.get("bushours"));
			// 座位数
			detail_noofseats.setText((String) data.get("noofseats"));
			// 是否禁烟
			detail_smokingflag.setText(getSmoking((String)data.get("smokingflag")));
			// 信用卡
			detail_creditcard.setText((String)data.get("creditcard"));
			
			
			LinearLayout coupon_list = (LinearLayout)findViewById(R.id.coupon_list);
			// The old rows are removed first so that a reload from onRestart does not append a
			// second copy of each coupon.
			if(!isListEmpty(couponDataList) && couponDataList.size() > 0){
				//先删除掉之前的全部优惠券明细
				coupon_list.removeAllViews();
				for(Map<String, Object> map : couponDataList){
					// Each coupon becomes a full-width row with a 10 pixel bottom margin, holding
					// one red title at least 50 pixels tall; clicking the row opens that couponid.
					LinearLayout ll = new LinearLayout(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 0, 10);
					ll.setLayoutParams(params);
					ll.setOnClickListener(new CouponClickListener((String)map.get("couponid")));
					TextView tvcoupon = new TextView(this);
					tvcoupon.setTextColor(Color.RED);
					tvcoupon.setText((String)map.get("coupontitle"));
					tvcoupon.setMinHeight(50);
					tvcoupon.setPadding(0, 10, 10, 10);
					ll.addView(tvcoupon);
					coupon_list.addView(ll);
				}
				// The coupon header is visible only when at least one coupon came back.
				link_coupon.setVisibility(View.VISIBLE);
			}else{
				link_coupon.setVisibility(View.GONE);
			}

			storedttime = (String) data.get("servicedate");

			// 设置收藏的按钮
			setFavoriteCommentBtn();
			
			// This listener gets the raw imgpath, not the _si.-replaced path used for the
			// thumbnail.
			detail_img.setOnClickListener(new DetailImgClickListener((String)data.get("imgpath")));
			
			favoriteButton = (Button) findViewById(R.id.favorite_btn);
			favoriteButton.setOnClickListener(new FavoriteButtonClickListener(
					(String) data.get("restaurantid")));

			commentButton = (Button) findViewById(R.id.comment_btn);
			// String.valueOf turns a missing name into the text null, while the cast leaves a
			// missing id as null.
			commentButton.setOnClickListener(new CommentButtonClickListener(String.valueOf(data.get("restaurantname")),
					(String) data.get("restaurantid")));

			// 地址下面的按钮
			LinearLayout addressLink = (LinearLayout) findViewById(R.id.link_address);
			// All three values go through String.valueOf, so a missing googleaddress arrives as
			// the text null rather than a null that the constructor's replace calls would fail on.
			addressLink.setOnClickListener(new AddressLinkClickListener(String
					.valueOf(data.get("address")), String.valueOf(data
					.get("googleaddress")), String.valueOf(data.get("restaurantname"))));

			Button commentLink = (Button) findViewById(R.id.link_comment);
			commentLink
					.setOnClickListener(new CommentLinkClickListener((String) data.get("restaurantid")));

			// 电话下面的按钮
			LinearLayout telLink = (LinearLayout) findViewById(R.id.link_tel);
			telLink.setOnClickListener(new TelLinkClickListener((String) data.get("tel")));
			
		}else{
			showIsNotNetworkDialog(this);
		}
		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		if (fromresult) {
			fromresult = false;
			hidePD();
		}
	}

	// 设置收藏的按钮
	private void setFavoriteCommentBtn() {
		// The reply itself is not read: the label comes from the userid of the detail row already
		// loaded, where null or empty means not yet a favourite.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (detailDataList == null) return; // the screen was closed (onDestroy)
				// 切换列表数据
				String favUserId = (String) detailDataList.get(0).get("userid");
				if (favUserId == null || "".equals(favUserId)) {
					favoriteButton.setText("收　　藏");
					favaddOrCancel = true;
				} else {
					favoriteButton.setText("取消收藏");
					favaddOrCancel = false;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				// Requests page pageno of the user's favourites for the current city, with the
				// pagesize taken from resources.
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				listparam.add(getParam("pagesize", getResources().getString(
						R.string.pagesize)));
				listparam.add(getIdcity());
				listparam.add(getParam("iduser", userId));
				conMinaServer2("FavouritesList", "viewFavouritesList", listparam,
						msgHandle);
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		// initview runs before super.onRestart and fetches the detail, the coupons and the
		// favourite state again.
		initview();
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	private String getSmoking(String smoking){
		// Only the exact text 0 means smoking is not allowed; any other value, null included,
		// shows allowed.
		return "0".equals(smoking) ? "不可" : "允许";
	}

	// 地图的图标click事件
	private class AddressLinkClickListener implements OnClickListener {
		private String address;// 餐厅地址
		private String stgooglecoordinate;// 谷歌的经纬度
		private String strestname;

		AddressLinkClickListener(String address, String stgooglecoordinate,
				String strestname) {
			this.address = address;
			// The brackets are stripped, so a coordinate such as (31.2,121.4) becomes 31.2,121.4
			// for the map query.
			this.stgooglecoordinate = stgooglecoordinate.replace("(", "")
					.replace(")", "");
			this.strestname = strestname;
		}

		public void onClick(View v) {
			// 点击调用googlemap地图
			try {
				// First tries the Google Maps app by explicit class name. If starting it throws,
				// for example because the app is not installed, the catch opens MapViewActivity
				// with the address, the coordinates, the user's position and the restaurant name.
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri
								.parse("http://maps.google.com/maps?hl=zh&mrt=loc&q="
										+ stgooglecoordinate));
				i.addFlags(0);
				i.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(i);
			} catch (Exception ex) {
				// 调用內建地图
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("addr", address);
				bundle.putString("latlng", stgooglecoordinate);
				bundle.putString("lat", String.valueOf(myLat));
				bundle.putString("lng", String.valueOf(myLng));
				bundle.putString("strestname", strestname);
				i.putExtras(bundle);
				i.setClass(DetailActivity.this, MapViewActivity.class);
				DetailActivity.this.startActivity(i);
			}
		}
	}

	// 评论按钮click事件
	private class CommentButtonClickListener implements OnClickListener {
		private String idobject;
		private String name;

		CommentButtonClickListener(String name, String idobject) {
			this.name = name;
			this.idobject = idobject;
		}

		/**
		 * Network is checked before login, and only a logged-in user with a network reaches the
		 * comment screen.
		 */
		public void onClick(View v) {
			if (!isNetworkAvailable(DetailActivity.this)) {
				showIsNotNetworkDialog(DetailActivity.this);
			} else if (!isLoggedin()) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.login),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("idobject", idobject);
				// Target screens open through MainActivity, which receives the screen name in obj
				// and the tab index in tagIndx.
				bundle.putString("obj", "DetailCommentActivity");
				bundle.putInt("tagIndx", MainActivity.currentTab);
				intent.putExtras(bundle);
				intent.setClass(DetailActivity.this, MainActivity.class);
				DetailActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
				// Started for a result under REQ_CODE, with the fade transition requested just
				// before.
				DetailActivity.this.startActivityForResult(intent, REQ_CODE);
			}
		}
	}

	// 添加或取消收藏的按钮
	private class FavoriteButtonClickListener implements OnClickListener {
		private String idobject;

		FavoriteButtonClickListener(String idobject) {
			this.idobject = idobject;
		}

		public void onClick(View v) {
			// 收藏本店
			if (!isNetworkAvailable(DetailActivity.this)) {
				showIsNotNetworkDialog(DetailActivity.this);
			} else if (!isLoggedin()) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.login),
						Toast.LENGTH_SHORT).show();
			} else {
				// progress_fav is created anew on each click, and being non-null is what lets the
				// reply handler run.
				favoriteButton = (Button) findViewById(R.id.favorite_btn);
				progress_fav = new ProgressDialog(DetailActivity.this);
				// favaddOrCancel picks add or drop; both requests send the same iduser and
				// idrestaurantid parameters.
				if (favaddOrCancel) {
					// 收藏本店
					progress_fav.setMessage(getResources().getString(
							R.string.loading_add_fav));
					progress_fav.show();
					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (progress_fav == null) return; // the screen was closed (onDestroy)
							String dataStr = getMinaDataStr(msg,
									"addfavouritesflag");
							progress_fav.dismiss();
							// 切换列表数据
							if ("1".equals(dataStr)) {
								favaddOrCancel = false;
								Toast.makeText(DetailActivity.this,
										R.string.addFavourites_01,
										Toast.LENGTH_SHORT).show();
								favoriteButton.setText("取消收藏");
							} else if ("3".equals(dataStr)) {
								Toast.makeText(DetailActivity.this,
										R.string.addFavourites_03,
										Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
					new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("iduser", userId));
							listparam.add(getParam("idrestaurantid", idobject));
							conMinaServer2("Favourites", "addFavourites", listparam,
									msgHandle);
						}
					}.start();
				} else {
					// 取消收藏
					progress_fav.setMessage(getResources().getString(
							R.string.loading_cancel_fav));
					progress_fav.show();
					Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							if (progress_fav == null) return; // the screen was closed (onDestroy)
							progress_fav.dismiss();
							String dataStr = getMinaDataStr(msg,
									"dropfavouritesflag");
							// 切换列表数据
							if ("1".equals(dataStr)) {
								favaddOrCancel = true;
								Toast.makeText(DetailActivity.this,
										R.string.dropFavourites_01,
										Toast.LENGTH_SHORT).show();
								favoriteButton.setText("收　　藏");
							} else {
								Toast.makeText(DetailActivity.this,
										R.string.dropFavourites_03,
										Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
					new Thread() {
						public void run() {
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("iduser", userId));
							listparam.add(getParam("idrestaurantid", idobject));
							conMinaServer2("Favourites", "dropFavourites", listparam,
									msgHandle);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * 历史评论的click事件
	 */
	private class CommentLinkClickListener implements OnClickListener {
		private String restaurantid;

		CommentLinkClickListener(String restaurantid) {
			this.restaurantid = restaurantid;
		}

		/**
		 * Unlike the comment button, this opens the comment history without a network or login
		 * check, on the current tab.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("restaurantid", restaurantid);
			bundle.putString("obj", "CommentListActivity");
			bundle.putInt("tagIndx", MainActivity.currentTab);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, MainActivity.class);
			DetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

	}
	/**
	 * 优惠券的click事件
	 */
	private class CouponClickListener implements OnClickListener{
		private String couponid;
		public CouponClickListener(String couponid){
			this.couponid = couponid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("couponid", couponid);
			bundle.putString("obj", "CouponDetailActivity");
			// Always opens on tab 1, not on the current tab that the comment links use.
			bundle.putInt("tagIndx", 1);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, MainActivity.class);
			DetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
		}
		
	}

	/**
	 * 电话按钮 click事件
	 */
	private class TelLinkClickListener implements OnClickListener{
		private String tel;
		TelLinkClickListener(String tel){this.tel = tel;}
		@Override
		public void onClick(View v) {
			String numberStr = this.tel;
			// A null number or one shorter than three characters shows the error toast, so 12 is
			// rejected while 110 goes to showTelDialog with the object type and id.
			if(null != numberStr && numberStr.length() >= 3){
				showTelDialog(numberStr,  idobjtype, idobject);
			} else {
				Toast.makeText(DetailActivity.this, 
						DetailActivity.this.getResources().getString(R.string.error_tel),
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 餐厅大图的click事件
	 */
	private class DetailImgClickListener implements OnClickListener{
		private String imgpath;
		DetailImgClickListener(String imgpath){
			this.imgpath = imgpath;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("imgpath", imgpath);
			// The image viewer is told this is image 1 of 1 and is opened on tab 0.
			bundle.putString("menutitle", "1/1");
			bundle.putString("obj", "MenuDetailActivity");
			bundle.putInt("tagIndx", 0);
			intent.putExtras(bundle);
			intent.setClass(DetailActivity.this, MainActivity.class);
			DetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
		}
		
	}
}
