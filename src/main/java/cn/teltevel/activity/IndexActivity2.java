/*
 * Builds the home screen: a banner fragment sized from the screen width, a list of teacher cards
 * fetched from the server, and instrument buttons that open the search screen with a category
 * already chosen. onCreate reads the stored login files and may start the first-login screen for a
 * result. It always starts a version-check activity for a result, and onActivityResult routes each
 * request code back to secondcreate or to the update dialog. The card list is requested on a
 * background thread that passes a main-thread Handler to conMinaServerAjax, and that Handler
 * rebuilds the cards. The clickflg and clickflgdetail flags block repeat taps until onResume
 * resets them.
 */
package cn.teltevel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevel.util.FilterUtil;
import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexActivity2 extends CommonActivity{
	private List<Map<String,Object>> dataList=null;
	private FrameLayout fl;
	private FragmentActivity fa;
	/**
	 * Cleared when a search screen is launched so further taps do nothing; onResume sets it back
	 * to true when this screen is shown again.
	 */
	public boolean clickflg=true;
	/**
	 * Same guard as clickflg, but for taps on teacher cards that open the detail screen.
	 */
	public boolean clickflgdetail=true;
	private LinearLayout cardLayout,main_card_Contain;
	private ImageView img_up_view,pianoIV, violinIV,jita,luteIV,
	fluteIV,guzheng,searchIV,vocalmusicIV;
	private TextView daytimeview,classtypeview,teacherpriceview,ordercountview,teacherDetailview;
	private LayoutInflater mInflater;
	/**
	 * Request code for the first-login screen; onActivityResult matches it and runs secondcreate.
	 */
	private int REQUEST_CODE_FRIST=3878;
	private String updateflg="false";
	private Dialog dialog=null;
	/**
	 * Request code for the version-check activity; onActivityResult reads its orderflg extra.
	 */
	private int REQUEST_CODE_ANDROIDFLG=4563;
	private Thread t=null;
	private IndexActivity2 context=this;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fa=new FragmentActivity();
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_page);
		
		//添加标题
		titleButtonManage(this, false, true,"首页","");
		//获取xml中的fragment
		fl=(FrameLayout) findViewById(R.id.frameLayout);
		//设置轮播图框动态高度
		 ViewGroup.LayoutParams params=fl.getLayoutParams();
		 // Banner height is 0.425 of the width entry from getTelWH; for example, a width of 1080
		 // gives (int)(1080*0.425) = 459.
		 int width=(Integer) getTelWH().get("width");
		 int height=(int) (width*0.425);
		 params.height=height;
		 fl.setLayoutParams(params);
		//调用轮播图fragment
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		// The banner fragment is placed inside frameLayout, whose height was just fixed above.
		ft.add(R.id.frameLayout, new BannerFragment(context));
		ft.commit();
		//判断是否登录
		if(isLogin()){
			//登录之后
			secondcreate();
		}
		//查询版本更新
		putDataList();
		//处理动态加载课程card
		Inflater();
		//设置tag
		 pianoIV= (ImageView) findViewById(R.id.piano);
		 // Each tag holds a category string; the matching click handler passes it to commonTurn,
		 // which stores it in FilterUtil.selItem.
		 pianoIV.setTag(getResources().getString(R.string.mainpiano));
		 jita= (ImageView) findViewById(R.id.jita);
		 jita.setTag(getResources().getString(R.string.mainjita));
		 vocalmusicIV= (ImageView) findViewById(R.id.vocalmusic);
		 vocalmusicIV.setTag(getResources().getString(R.string.mainvocalmusic));
		 guzheng= (ImageView) findViewById(R.id.guzheng);
		 guzheng.setTag(getResources().getString(R.string.mainguzheng));
		 searchIV= (ImageView) findViewById(R.id.search);
		 // Search uses "0" as its category, the same value searchclick writes to
		 // FilterUtil.selItem.
		 searchIV.setTag("0");
		 main_card_Contain=(LinearLayout) findViewById(R.id.main_card_layout);
		 
		 // Runs last because its Handler uses mInflater and main_card_Contain, both set above.
		 Init();
	}
	public void Inflater(){
		mInflater=getLayoutInflater();
	}
	public void Init(){
		// Created on the main thread, so handleMessage runs there and may touch views even though
		// the request runs on thread t.
		Handler msgHandle2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// getMinaDataList turns the reply message into rows of key/value maps.
				dataList=getMinaDataList(msg);
				// Old cards are cleared first so that a new reply replaces the list instead of
				// adding to it.
				main_card_Contain.removeAllViews();
				// Cards are built only when the first row has a toppic; a null, empty or
				// toppic-less reply leaves the container empty.
				if(dataList!=null&&!dataList.isEmpty()&&dataList.get(0)!=null&&dataList.get(0).get("toppic")!=null){
					for(int i=0;i<dataList.size();i++){
						Map<String,Object>tmpMap=dataList.get(i);
						// The card fields are overwritten for each row, so after the loop they
						// refer to the last card only; each card keeps its own views.
						cardLayout = (LinearLayout)mInflater.inflate(R.layout.main_card, null);
						img_up_view=(ImageView) cardLayout.findViewById(R.id.img_up);
						daytimeview=(TextView) cardLayout.findViewById(R.id.daytimeview);
						classtypeview=(TextView) cardLayout.findViewById(R.id.classtype);
						teacherpriceview=(TextView) cardLayout.findViewById(R.id.teacherprice);
						ordercountview=(TextView) cardLayout.findViewById(R.id.ordercount);
						teacherDetailview=(TextView) cardLayout.findViewById(R.id.teacherDetail);
						String id=(String) tmpMap.get("id");
						String toppic=(String) tmpMap.get("toppic");
						String teachername=(String) tmpMap.get("name");
						String goodat=(String) tmpMap.get("goodat");
						String price=(String) tmpMap.get("price");
						String ordercount=(String) tmpMap.get("ordercount");
						String introduction=(String) tmpMap.get("introduction");
						
						// The image path is a fixed base address with the row's toppic appended.
						showImage("http://music-school.example/"+toppic, img_up_view);
						daytimeview.setText(teachername);
						classtypeview.setText(goodat);
						// For example, price "120" shows as "¥120" and ordercount "5" shows as
						// "5单".
						teacherpriceview.setText("¥"+price);
						ordercountview.setText(ordercount+"单");
						teacherDetailview.setText(introduction);
						cardLayout.setClickable(true);
						// The teacher id is kept as the view tag, and the click listener reads it
						// back from v.
						cardLayout.setTag(id);
						cardLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only the first tap opens the detail screen; later taps do
								// nothing until onResume sets the flag again.
								if(clickflgdetail){
									clickflgdetail=false;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("id", v.getTag().toString());
									intent.putExtras(bundle);
									intent.setClass(IndexActivity2.this,IndexDetailActivity.class);
									startActivity(intent);
									// 淡入淡出效果
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								
							}
						});
						main_card_Contain.addView(cardLayout);
					}
				}
				
			};
		};
		t=new Thread(){
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("name", ""));
				listparam.add(getParam("zonghepaixu", "0"));
				// Category filter taken from FilterUtil.selItem, which commonTurn, searchclick and
				// gotoMansearch overwrite.
				listparam.add(getParam("type", FilterUtil.selItem));
				// Price and age ranges are sent as "min,max" strings that cover 0 to 9999.
				listparam.add(getParam("price", "0,9999"));
				listparam.add(getParam("isout", ""));
				listparam.add(getParam("age", "0,9999"));
				// Asks for the first page of ten teachers.
				listparam.add(getParam("pagesize", "10"));
				listparam.add(getParam("pageno", "1"));
				listparam.add(getParam("flag", ""));//专属
				listparam.add(getParam("lat",LocalUtil.myLat));
				listparam.add(getParam("lng",LocalUtil.myLng));
				conMinaServerAjax("Top","findTeacherListFrist", listparam, msgHandle2);
			};
		};
		t.start();
		
	}


	/**
	 * Called from onCreate when the login files show a user, and from onActivityResult when the
	 * first-login screen returns, whatever its result code.
	 */
	public void secondcreate(){
		GoLogin();
		initview();
	}

	/**
	 * Reads user.txt as a comma list and takes the last entry as the name of a second file; for
	 * "a,b" it reads "b.txt". Returns true only when that file is non-empty; on every other path
	 * it starts Fristlogin for a result and returns false.
	 */
	public boolean isLogin(){
		String userFilename="user.txt";
		String res=readUsername(userFilename);
		boolean isLogIn=false;
		if(res!=null&&!res.equals("")){
			// This check matters: a string made only of commas, such as ",,", splits to an empty
			// array, because trailing empty strings are dropped.
			if(res.split(",").length>0){
				String[] strings=res.split(",");
				String str=strings[strings.length-1];
				if(str!=null&&!"".equals(str)){
					String strlogin=readUsername(str+".txt");
					if(strlogin!=null&&!"".equals(strlogin)){
						isLogIn=true;
					}else{
						//判断登陆
						Intent intent = new Intent();
						intent.setClass(IndexActivity2.this, Fristlogin.class);
						startActivityForResult(intent, REQUEST_CODE_FRIST);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				}else{
					//判断登陆
					Intent intent = new Intent();
					intent.setClass(IndexActivity2.this, Fristlogin.class);
					startActivityForResult(intent, REQUEST_CODE_FRIST);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}else{
				//判断登陆
				Intent intent = new Intent();
				intent.setClass(IndexActivity2.this, Fristlogin.class);
				startActivityForResult(intent, REQUEST_CODE_FRIST);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		}else{
			//判断登陆
			Intent intent = new Intent();
			intent.setClass(IndexActivity2.this, Fristlogin.class);
			startActivityForResult(intent, REQUEST_CODE_FRIST);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		return isLogIn;
	}
	/**
	 * Copies the session into LoginSessionActivity's static fields from loginuser.txt,
	 * loginuserid.txt and teacherid.txt. The phone number is the last entry of user.txt; nothing
	 * is set if that list is empty.
	 */
	public void GoLogin(){
		String userFilename="user.txt";
		String res=readUsername(userFilename);
		if(res!=null&&!res.equals("")){
			if(res.split(",").length>0){
				String[] strings=res.split(",");
				String str=strings[strings.length-1];
				if(str!=null&&!"".equals(str)){
					String strunion="loginuser.txt";
					String unionid=readUsername(strunion);
					LoginSessionActivity.loginuniondi=unionid;
					String strid="loginuserid.txt";
					String id=readUsername(strid);
					LoginSessionActivity.id=id;
					String strtid="teacherid.txt";
					String teacherid=readUsername(strtid);
					LoginSessionActivity.teacherid=teacherid;
					LoginSessionActivity.tel=str;
				}
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void loadLayout(){
	}

	private void setData(){
	}

/**
 * 钢琴
 * @param v
 */
	public void pianoclick(View v){
		// Starts the search with this button's tag as the category.
		commonTurn(pianoIV.getTag().toString());
	}
	/**
	 * 小提琴
	 * @param v
	 */
	public void violinclick(View v){
		commonTurn(violinIV.getTag().toString());
	}
	/**
	 * 吉他
	 * @param v
	 */
	public void jitaclick(View v){
		commonTurn(jita.getTag().toString());
	}
	/**
	 * 鲁特
	 * @param v
	 */
	public void luteclick(View v){
		commonTurn(luteIV.getTag().toString());
	}
	/**
	 * 长笛
	 * @param v
	 */
	public void  fluteclick(View v){
		commonTurn(fluteIV.getTag().toString());
	}
	/**
	 * 古筝
	 * @param v
	 */
	public void guzhengclick(View v){
		commonTurn(guzheng.getTag().toString());
	}
	/**
	 * 筛选
	 * @param v
	 */
	public void searchclick(View v){
		FilterUtil.selItem="0";
		commonTurn(searchIV.getTag().toString());
	}
	/**
	 * 声乐
	 * @param v
	 */
	public void vocalmusicclick(View v){
		commonTurn(vocalmusicIV.getTag().toString());
	}
	/**
	 * 老师搜索
	 */
	public void commonTurn(String key){
		// Stores key in FilterUtil.selItem, the static that Init also reads for its type
		// parameter, then opens the search screen.
		if(clickflg){
			clickflg=false;
			Intent intent = new Intent();
			Bundle bundle=new Bundle(); 
			FilterUtil.selItem=key;
			bundle.putString("obj","MainSearchActivity");
			bundle.putString("index", "index");
			// tagIndx 1 is passed with "obj" and "index" extras to the search screen.
			bundle.putInt("tagIndx", 1);
			intent.putExtras(bundle);
			intent.setClass(this, MainSearchActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 老师详情
	 */
	public void gotodetail(View v){
		// Unlike a card tap, this path does not check clickflgdetail, and it also passes "obj" and
		// "tagIndx" extras.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", (String)v.getTag());
		bundle.putString("obj","IndexDetailActivity");
		bundle.putInt("tagIndx", 0);
		intent.putExtras(bundle);
		intent.setClass(this,IndexDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 标题栏填充
	 */
	private void initview(){
		// Sets the title text of the home screen.
		TextView t1 = (TextView) findViewById(R.id.t1);//首页第一个textview
		t1.setText("首页");
	}
	 /*
	  * 查询版本号是否需更新
	  */
	private void putDataList(){
		// Asks CommonAjaxActivity to check the version using the typeflg and version extras; its
		// answer comes back in onActivityResult under REQUEST_CODE_ANDROIDFLG.
		Intent intent = new Intent();
		Bundle bundle=new Bundle(); 
		bundle.putString("typeflg", "androidflg");
		bundle.putString("version", "android2.1");
		intent.putExtras(bundle);
		intent.setClass(IndexActivity2.this, CommonAjaxActivity.class);
		startActivityForResult(intent,REQUEST_CODE_ANDROIDFLG);
	}
	
	@Override
	protected void onResume() {
       // Both tap guards are reset here, so a screen started by this one releases them when it
       // returns.
       clickflg=true;
       clickflgdetail=true;
		super.onResume();
	};
	/**
	 * 返回调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The first-login result is used regardless of resultCode; secondcreate reloads the
			// session from the files.
			if(requestCode==REQUEST_CODE_FRIST){
				secondcreate();
			}else if(requestCode==REQUEST_CODE_ANDROIDFLG){
				// data is null when the version check finished without a result Intent; only an
				// orderflg of exactly "true" shows the update dialog.
				if(data!=null){
					String orderflg=data.getExtras().getString("orderflg");
					if("true".equals(orderflg)){
						setDialog();
					}
				}
			}
		
	};
	
	public void gotoMansearch(View v){
		if(clickflg){
			clickflg=false;
			Intent intent = new Intent();
			Bundle bundle=new Bundle(); 
			FilterUtil.selItem="0";
			bundle.putString("obj","MainSearchActivity");
			bundle.putString("index", "index");
			bundle.putInt("tagIndx", 1);
			intent.putExtras(bundle);
			intent.setClass(this, MainSearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}
	/**
	 *  版本更新提示
	 */
	public void setDialog() {

		// The confirm button opens a fixed web address with ACTION_VIEW; the cancel button only
		// closes the dialog.
		dialog = DialogTool.createConfirmDialog(this, "版本更新", "嘎嘎学琴有更新啦~~", "更新", "残忍拒绝",
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=cn.teltevel.activity");  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it); 
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, -1);
		dialog.show();
	}
	
}
