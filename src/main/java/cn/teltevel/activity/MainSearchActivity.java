/*
 * Shows a paged, filterable list of teachers, with an optional three-picture header and a sort
 * spinner. onResume calls loadLayout, which resets paging and the lists, builds a new adapter over
 * dataList2 and calls getData. getData runs a worker thread that sends the search, filter, paging
 * and location parameters, and a main-looper handler takes the reply. That handler calls
 * setDataList, which sorts the rows into header pictures, spinner options and display maps
 * appended to dataList2, then sets pull-to-load from the total count. The spinner, the nearby
 * button, the search box and the pull gestures change state fields and reload through loadLayout
 * or getData.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.teltevel.async.MySimpleAdapter;
import cn.teltevel.listview.XListView;
import cn.teltevel.util.FilterUtil;
import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;
import cn.teltevel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSearchActivity extends CommonActivity implements XListView.IXListViewListener {
	
	/**
	 * onItemClick passes this to startActivityForResult, and onActivityResult matches on it to set
	 * detailflg.
	 */
	private static int REQUEST_CODE_ZAN = 4287;
	
	private Bundle bundle;
	private String id;
	private MainSearchActivity context =MainSearchActivity.this;
	private XListView mListView;
	private Handler mHandler;
	
	private MySimpleAdapter mAdapter;
	
	@SuppressWarnings("unused")
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	
	@SuppressWarnings("unused")
	private List<Map<String,Object>> dataList2 = new ArrayList<Map<String,Object>>();
	
	@SuppressWarnings("unused")
	private  List<Map<String,Object>> selectdataList = new ArrayList<Map<String,Object>>();
	
	@SuppressWarnings("unused")
	private List<Map<String,Object>> picDataList = new ArrayList<Map<String,Object>>();
	
	@SuppressWarnings("rawtypes")
	Map map = new HashMap();
	Map<String,String> selectMap = new HashMap<String,String>();

	LinearLayout headll;
	/**
	 * Handler for the newest list request. It is volatile because the worker thread in getData
	 * compares its own handler with it to tell whether a later load has replaced it.
	 */
	private volatile Handler listHandle;
	private Thread t = null;

	private LinearLayout imageright;
	private LinearLayout imagesum;
	/**
	 * One-based page sent as "pageno". loadLayout and onRefresh reset it to 1, and onLoadMore adds
	 * 1.
	 */
	private int pageno = 1;
	private int pagesize = 0;
	Button nearbybtn;
	public int spinnerIndx = 0;
	public String areaIndx="0";
	public String typeIndx="0";
	
	String st_searchname="";
	
	/**
	 * Set false on the first item tap so that repeated taps open only one detail screen; onResume
	 * sets it true again.
	 */
	public boolean clickflg=true;
	
	/**
	 * Used by AreaItemSelectedListener to ignore the first position-0 selection once.
	 */
	int flag = 0;
	int flg = 0;
	private String zan;
	/**
	 * "1" means nearby mode. It is sent as the "flag" parameter and keeps pull-to-load off;
	 * choosing a spinner item sets it back to "0".
	 */
	String nearflag ="0";
	private int mobeilwidth;
	private TextView ordercountTextView;
	/**
	 * While this is "true", setDataList collects sort options and getData's handler builds the
	 * spinner. addSpinner sets it to "false", so the options are gathered only once.
	 */
	private String selFlg="true";
	private Handler zanHandle;
	
	/**
	 * Only sets up the window, title, page size and screen width; the first list load comes from
	 * onResume, which the platform calls after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mainsearch);
		titleButtonManage(context, true, false, "老师列表","");
		
		//每一页面数目
		pagesize = Integer.parseInt(ResUtil.getStr(context, R.string.pagesize));
		
		nearbybtn = (Button)findViewById(R.id.nearbybtn);

		// nearflag is still "0" here, so the nearby button always starts black.
		if("1".equals(nearflag)){
			nearbybtn.setTextColor(this.getResources().getColor(R.color.blue_main_color));
		}else{
			nearbybtn.setTextColor(this.getResources().getColor(R.color.black));
		}
		mobeilwidth = (Integer) getTelWH().get("width");
		picDataList = new ArrayList<Map<String,Object>>();
		
		selectdataList.clear();
		selFlg="true";
		
	}
	
	/**
	 * The worker thread first stores the cached options in selectdataList and then queries the
	 * server. The handler parses the reply only when the cache gave null, then builds the spinner
	 * and starts a list load only if no filter value is set.
	 */
	public void getseldata(){
		if(!isNetworkAvailable(context)){
			showIsNotNetworkDialog(context);
		}else{
			Handler selHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(selectdataList==null){
						selectdataList = getMinaDataList(msg);
					}
					
					addSpinner();
					
					if("".equals(FilterUtil.selItem)&&"".equals(FilterUtil.price)&&"".equals(FilterUtil.studyType)&&"".equals(FilterUtil.age)){
						loadLayout();
					}
					
				}
			};
			
			t = new Thread() {
				@Override
				public void run() {
					
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					
					selectdataList = getLocalDataList2("Top","findSelectInfo",listparam);
					
					conMinaServer("Top","findSelectInfo",listparam,selHandle);
				}
			};
			t.start();
		}
	}
	/**
	 * Starts a fresh load from page 1. dataList2 is replaced before initAdapter, so the new
	 * adapter is built over an empty list. mHandler, which onRefresh and onLoadMore post to, is
	 * created here, so those callbacks depend on loadLayout having run first.
	 */
	public void loadLayout(){
		pageno=1;
		
		dataList= new ArrayList<Map<String,Object>>();
		dataList.clear();
		dataList2 = new ArrayList<Map<String,Object>>();
		dataList2.clear();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		
		mListView.setDivider(getResources().getDrawable(R.color.searchback));
		mListView.setDividerHeight(2);
		initAdapter();
		
		getData();
	}
	
	/**
	 * Uses the same cache-then-server pattern as getseldata, but for the header pictures, and ends
	 * in addPic on the main looper.
	 */
	public  void getpicdata(){
		
		Handler picHandle = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(picDataList==null){
					picDataList = getMinaDataListMethod(msg,"findThreePicInfo");
				}
				addPic();
			}
		};
		
		t = new Thread() {
			@Override
			public void run() {
				
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				
				picDataList = getLocalDataList2("Top","findThreePicInfo",listparam);
				
				conMinaServer("Top","findThreePicInfo",listparam,picHandle);
			}
		};
		t.start();
	}
	
	/**
	 * The text stays in st_searchname and is sent as "name" by every later load until the next
	 * search.
	 */
	public void searchName(View v){
		EditText et_searchname = (EditText)findViewById(R.id.searchname);
		st_searchname = et_searchname.getText().toString();
		//收起键盘
		hintKbTwo();
		dataList2.clear();
		loadLayout();
	}

	public void getData(){
		if(!isNetworkAvailable(context)){
			showIsNotNetworkDialog(context);
		}else{
			showPD(MainSearchActivity.this);
			// Assigning listHandle marks this request as the newest one; both the handler and the
			// worker thread test against it.
			final Handler reqHandle = listHandle= new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A reply to a load that a later one has replaced is dropped.
					if(this != listHandle) return;
					if(dataList==null){
						dataList = getMinaDataListMethod(msg,"findTeacherAndPicList");
					}
					setDataList();
					
					if("true".equals(selFlg)){
						addSpinner();
					}

					mAdapter.notifyDataSetChanged();
					progress.dismiss();
				}
			};
			
			t = new Thread() {
				@Override
				public void run() {
					List<KeyValueBean> paramList = new ArrayList<KeyValueBean>();
					paramList.add(getParam("name",st_searchname));
					paramList.add(getParam("zonghepaixu",areaIndx));
					
					//type
					paramList.add(getParam("type",FilterUtil.selItem));
					//price
					if("".equals(FilterUtil.price)){
						// An unset price is sent as the range "0,9999". Age below is handled the
						// same way.
						paramList.add(getParam("price", "0,9999"));
					}else{
						paramList.add(getParam("price", FilterUtil.price));
					}
					//isout
					paramList.add(getParam("isout", FilterUtil.studyType));
					//age
					if("".equals(FilterUtil.age)){
						paramList.add(getParam("age", "0,9999"));
					}else{
						paramList.add(getParam("age", FilterUtil.age));
					}
					// With a page size of 10, page 3 asks the server for rows 21 to 30.
					paramList.add(getParam("pagesize",pagesize));
					paramList.add(getParam("pageno",pageno));
					
					paramList.add(getParam("flag",nearflag));
					
					// Coordinates from LocalUtil are always sent; the server receives them
					// together with the "flag" mode.
					paramList.add(getParam("lat", LocalUtil.myLat));
					paramList.add(getParam("lng", LocalUtil.myLng));

					// The locally cached result is assigned first, and the handler only takes the
					// server result when this is still null. A cached page therefore wins over the
					// server reply. A load that a later one has replaced leaves dataList alone.
					List<Map<String,Object>> cached = getLocalDataList2("Top", "findTeacherAndPicList",paramList);
					if(reqHandle == listHandle) dataList = cached;
					
					conMinaServer("Top", "findTeacherAndPicList",paramList,reqHandle);
				}
			};
			
			t.start();
		}
	}
	
	/**
	 * Turns one reply page into display rows and updates the list's pull state. Rows are appended
	 * to dataList2, so pages loaded through onLoadMore build up until loadLayout or onRefresh
	 * clears the list.
	 */
	@SuppressWarnings("unchecked")
	private void setDataList(){
		
		// Only a page whose first row has an id and a "nullflg" of exactly "false" is used. Any
		// other reply turns pull-to-load off and leaves dataList2 as it was.
		if(dataList == null || dataList.isEmpty() || dataList.get(0) == null || dataList.get(0).get("id")==null || !"false".equals(dataList.get(0).get("nullflg"))){
			mListView.setPullLoadEnable(false);
			return;
		}
		if("1".equals(nearflag)){
			mListView.setPullLoadEnable(false);
		}
		// Once a real page has arrived, pull-to-refresh is turned off.
		mListView.setPullRefreshEnable(false);
		
		// The picture candidates are rebuilt from each page, not accumulated.
		picDataList.clear();
		for(int i=0;i < dataList.size();i++){
			Map<String,Object> tmp = dataList.get(i);
			map = new HashMap();
			// The total row count comes from the first row only. When it is missing or empty, 9999
			// stands for an unknown total.
			if(i==0){
				if((String) tmp.get("countlist")!=null&&!"".equals((String) tmp.get("countlist"))){
					String str = (String) tmp.get("countlist");
					countlist = Integer.parseInt(str);
				}else{
					countlist = 9999;
				}
			}
			// Each row goes to exactly one place: header pictures (toppicflg "1", and only with
			// searchtop 1, 2 or 3), sort options (syntheticalflg "1"), or the visible list.
			if("1".equals((String) tmp.get("toppicflg"))){
				if("1".equals((String) tmp.get("searchtop"))||"2".equals((String) tmp.get("searchtop"))||"3".equals((String) tmp.get("searchtop"))){
					picDataList.add(dataList.get(i));
				}
			}else if("1".equals((String) tmp.get("syntheticalflg"))){
				if("true".equals(selFlg)){ // kept once, from the load that builds the spinner
					selectdataList.add(dataList.get(i));
					CommonThread.commonSelList.add(dataList.get(i));
				}
			}else{
				map.put("name",NulltoEmpty((String) tmp.get("name")));
				map.put("goodat",NulltoEmpty((String) tmp.get("goodat")));
				map.put("nerong","钢琴培训,家教");
				map.put("zan",NulltoEmpty((String) tmp.get("zan")));
				map.put("zanflg", tmp.get("zanflg"));
				zan =  (String) tmp.get("zan");
				String price = "";
				if(tmp.get("price") == null){
					map.put("price","");
				}else{
					price = "¥" + tmp.get("price");
					map.put("price", price );
				}
				String url = "http://media-host.example/" + tmp.get("image");
				map.put("img", url);
				map.put("date", tmp.get("introduction"));
				map.put("id", tmp.get("id"));
				map.put("ordercount","接单数：" + tmp.get("ordercount"));
				
				String sex = "";
				if(tmp.get("sex") != null){
					sex = tmp.get("sex").toString();
				}
				int imgpath = 0;
				if("1".equals(sex)){
					imgpath = R.drawable.gong;
				}else if("2".equals(sex)){
					imgpath = R.drawable.mu;
				}
				map.put("sex", imgpath);
				if(tmp.get("age") == null){
					map.put("age","");
				}else{
					map.put("age",tmp.get("age")+"岁");
				}
				
				if(tmp.get("teacherage") == null){
					map.put("teacherage",NulltoEmpty((String) tmp.get("teacherage")));
				}else{
					map.put("teacherage",NulltoEmpty((String) tmp.get("teacherage"))+"年");
				}
				
				map.put("area",tmp.get("area"));
				
				// Distance is given in km. For example, "2.35" is passed to getFormatNum with 1
				// and given a "km" suffix, while "0.42" becomes 420 and is passed with 0 and given
				// an "m" suffix.
				if(tmp.get("distance") != null && !"".equals(tmp.get("distance"))){
					String distance = (String)tmp.get("distance");
					double d = Double.parseDouble(distance);
					String res = "";
					if(d>=1){
						res = getFormatNum(d,1)+"km";
					}else{
						d = d *1000;
						res = getFormatNum(d,0)+"m";
					}
					map.put("distance",res);
				}else{
					map.put("distance","");
				}
				dataList2.add(map);
			}
		}
		// For example, with countlist 25 and 10 rows per page, the third page brings dataList2 to
		// 25, which turns loading off. An unknown total (9999) keeps it on, except in nearby mode.
		if(countlist == 9999){
			if(!"1".equals(nearflag)){
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setPullLoadEnable(false);
			}
		} else if(dataList2.size() >= countlist){
			mListView.setPullLoadEnable(false);
		}else{
			if(!"1".equals(nearflag)){
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setPullLoadEnable(false);
			}
		}
	}
	
	/**
	 * Total result count read from the first row of a page; setDataList compares it with
	 * dataList2's size.
	 */
	private int countlist = 0;
	
	/**
	 * Builds the picture header only once, while headll is null. On a 1080-pixel-wide screen each
	 * column is 540 wide and 810 high, and the two right images are 540 by 405.
	 */
	public void addPic(){
		
		if(headll == null){
			@SuppressWarnings("rawtypes")
			Map maptmp=new HashMap();
			headll = (LinearLayout) getLayoutInflater().inflate(R.layout.head_pic_three, null);
			mListView.addHeaderView(headll);
			
			ImageView iv1 = (ImageView) headll.findViewById(R.id.image1);
			int telwidth = (Integer)getTelWH().get("width");
			int width = telwidth / 2;
			imagesum = (LinearLayout)headll.findViewById(R.id.imagesum);
			int height = (int)(width * 1.5);
			imagesum.setLayoutParams(new LinearLayout.LayoutParams(width , height));
			imageright = (LinearLayout)headll.findViewById(R.id.imageright);
			imageright.setLayoutParams(new LinearLayout.LayoutParams(width , height));
			
			ImageView iv2 = (ImageView) headll.findViewById(R.id.image2);
			iv2.setLayoutParams(new LinearLayout.LayoutParams(width , height/2));
			ImageView iv3 = (ImageView) headll.findViewById(R.id.image3);
			iv3.setLayoutParams(new LinearLayout.LayoutParams(width , height/2));
			
			// With fewer than three candidates, both picture columns are hidden rather than partly
			// filled.
			if(picDataList.size() < 3) {
				imagesum.setVisibility(View.GONE);
				imageright.setVisibility(View.GONE);
			}else{
				imagesum.setVisibility(View.VISIBLE);
				imageright.setVisibility(View.VISIBLE);
				maptmp = picDataList.get(0);
				// Each image's tag holds the teacher id that clickimg reads to open the detail
				// screen.
				iv1.setTag((String)maptmp.get("id"));
				showImage("http://media-host.example/" + (String)maptmp.get("searchpicpath"), iv1);
				
				Map<String,Object> maptmp1 = picDataList.get(1);
				iv2.setTag((String)maptmp1.get("id"));
				showImage("http://media-host.example/" + (String)maptmp1.get("searchpicpath"), iv2);
				
				Map<String,Object> maptmp2 = picDataList.get(2);
				iv3.setTag((String)maptmp2.get("id"));
				showImage("http://media-host.example/" + (String)maptmp2.get("searchpicpath"), iv3);
			}
		}
	}
	
	/**
	 * Spinner labels follow the order of selectdataList, so a selected position is also an index
	 * into that list. selectMap maps each label text to its id.
	 */
	public void addSpinner(){
		// 地区列表SPANNER添加内容
		if(selectdataList!=null){
			String[] areaspinnerStr = new String[selectdataList.size()];
			for (int i = 0; i < selectdataList.size(); i++) {
				Map<String,Object> tmpMap = selectdataList.get(i);
				selectMap.put((String)tmpMap.get("orderst"), (String)tmpMap.get("id"));
				areaspinnerStr[i] = (String)tmpMap.get("orderst") + " ▼";
			}
			selFlg="false";
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter_spinner_area = new ArrayAdapter<String>(context,
					R.layout.spinner_item_self, areaspinnerStr);
			adapter_spinner_area
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			Spinner spinner_area = (Spinner) findViewById(R.id.zonghepaixu);
			spinner_area.setVisibility(View.VISIBLE);
			spinner_area.setAdapter(adapter_spinner_area);
			spinner_area.setOnItemSelectedListener(new AreaItemSelectedListener());
			spinner_area.setOnTouchListener(new SpinnerTouchListener());
		}
	}
	
	/**
	 * Keys of each dataList2 map are bound to two parallel sets of view ids, matched by position.
	 */
	private void initAdapter() {
		mAdapter = new MySimpleAdapter(this, dataList2, R.layout.search_list_item,
                new String[]{"img","name","price","distance","ordercount","goodat",},
                new int[]{R.id.searchheadimg,R.id.name,R.id.price,R.id.distance,R.id.ordercount,R.id.teachtype},
                new int[]{R.id.searchheadimg2,R.id.name2,R.id.price2,R.id.distance2,R.id.ordercount2,R.id.teachtype2},
                10,mobeilwidth,context);
		mListView.setAdapter(mAdapter);
    }
	/**
	 * Stops both pull indicators. The callers run it right after getData starts, not after the
	 * reply arrives.
	 */
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
	
	/**
	 * After a 2-second delay, empties both lists, goes back to page 1, requests data and puts a
	 * new adapter on the list.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(dataList!=null){
					dataList.clear();
				}
				if(dataList2!=null){
					dataList2.clear();
				}
				pageno = 1;
				getData();
				initAdapter();
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);
	}
	/**
	 * After a 2-second delay, requests the next page; setDataList appends its rows to dataList2.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageno= pageno + 1 ;
				getData();
				onLoad();
			}
		}, 2000);
	}
	//点击进入详细
	public void onItemClick(Map<String, ?> dataMap) {
		// Later taps are ignored until onResume resets the flag.
		if(clickflg){
			clickflg = false;
			if(dataMap != null){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id",(String)dataMap.get("id"));
				// The tapped row's like count and like flag are looked up in dataList2 by
				// comparing ids as strings.
				for(Map<String,Object> temp : dataList2){
					if(temp.get("id").equals(String.valueOf(dataMap.get("id")))){
						bundle.putString("zanflg", (String)temp.get("zanflg"));
						bundle.putString("zan", (String)temp.get("zan"));
						break;
					}
				}
				intent.putExtras(bundle);
				intent.setClass(this, IndexDetailActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ZAN);
			}
		}
	}

	/**
	 * The platform calls this before onResume, so detailflg makes the next onResume keep the
	 * current list instead of reloading it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_ZAN){
			
			detailflg = true;
			
		}
	}
	
	/**
	 * This opens the detail screen with startActivity, not startActivityForResult, so the list
	 * reloads when the user returns.
	 */
	public void clickimg(View v) {
		
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		bundle.putString("id",(String)v.getTag());
		
		for(Map<String,Object> temp : picDataList){
			if(temp.get("id").equals(String.valueOf((String)v.getTag()))){
				bundle.putString("zanflg", (String)temp.get("zanflg"));
				bundle.putString("zan", (String)temp.get("zan"));
				break;
			}
		}
		
		intent.putExtras(bundle);
		intent.setClass(this, IndexDetailActivity.class);
		
		startActivity(intent);
		
	}
	
	/**
	 * Opens the filter screen with an empty bundle. getData reads the filter values from
	 * FilterUtil.
	 */
	public void shaixuan(View v){
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		intent.putExtras(bundle);
		intent.setClass(this, FilterActivity.class);
		
		startActivity(intent);
		
	}
	
	/**
	 * Switches to nearby mode and reloads from page 1.
	 */
	public void nearby(View v){
		
			Button btn = (Button)v;
			btn.setTextColor(this.getResources().getColor(R.color.blue_main_color));
			nearflag = "1";
			loadLayout();
	}
	
	public class AreaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> aview, View view, int idx,
				long arg3) {
			// The spinner reports a selection once its adapter is set. The first report at
			// position 0 is ignored so that it does not start a second load.
			if(idx==0&&flag==0){
				flag = 1;
			}else{
				nearflag = "0";
				nearbybtn.setTextColor(MainSearchActivity.this.getResources().getColor(R.color.maintextcolor));
				aview.getItemAtPosition(idx).toString();
				// The sort id comes from the same position in selectdataList and is sent as
				// "zonghepaixu".
				areaIndx =  (String)selectdataList.get(idx).get("id");
				loadLayout();
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	/**
	 * Returns false so the touch is not consumed and the spinner handles it normally.
	 */
	private class SpinnerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}
	}
	
	/**
	 * Clears all four filter values whenever the screen leaves the foreground. The next resume
	 * therefore loads with whatever values were set after that point.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
		super.onPause();
		FilterUtil.selItem = "";
		FilterUtil.price = "";
		FilterUtil.studyType = "";
		FilterUtil.age = "";
    }
	
	private boolean detailflg = false;
	
	/**
	 * Reloads from page 1 on every resume, except the one right after a detail screen opened from
	 * a list item.
	 */
	@Override
    protected void onResume() {
		
		clickflg=true;
		
		super.onResume();
		if(detailflg){
			detailflg = false;
		}else{
			loadLayout();
		}
    }
}
