/*
 * Drives the search screen: a paged list of results with a three-image header and a sort spinner,
 * loaded from the "Top" service by background threads whose results come back through main-looper
 * handlers. loadLayout resets paging, rebinds the adapter and calls getData, whose thread sends
 * the name, sort index, FilterUtil criteria, paging and location parameters. The reply handler
 * then runs setDataList, addPic and, on the first load, addSpinner. Sorting, near-by, name search
 * and filter return all reload from page 1, while load-more appends further pages to dataList2.
 * Detail screens opened for result write updated zan values back into the matching row.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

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

/**
 * 首页检索界面
 */
public class SearchActivity extends CommonActivity implements XListView.IXListViewListener{
	
	private SearchActivity context = this;
	/**
	 * Raw rows of the latest reply; setDataList splits them into header images, spinner options
	 * and list rows.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * The list the adapter is bound to; load-more appends to it, so it holds every page fetched
	 * since the last reset.
	 */
	private List<Map<String, Object>> dataList2 = new ArrayList<Map<String, Object>>();//list数据加到dataList2中进行显示
	private List<Map<String, Object>> selectdataList = new ArrayList<Map<String, Object>>();//select数据
	private List<Map<String, Object>> picDataList = new ArrayList<Map<String, Object>>();//图片数据
	Map<String, Object> map =  new HashMap<String, Object>();
	/**
	 * Maps each spinner label ("orderst") to its row id, filled by addSpinner.
	 */
	Map<String, String> selectMap = new HashMap<String, String>();//select的实际数字数据
	private static int REQUEST_CODE_ZAN = 4287;
	
	private MySimpleAdapter mAdapter; 
	private XListView mListView;
	private Handler mHandler;
	private String zanflg = "";
	private Handler listHandle;
	private String id;
	private String zan;
	private Handler zanHandle;
	private Thread t = null;
	/**
	 * 1-based page number sent to the server; reset to 1 by loadLayout and onRefresh, incremented
	 * by onLoadMore.
	 */
	private int pageno = 1;
	private int pagesize = 0;
	/**
	 * Set true when the spinner's automatic first selection has been seen; both spinner listeners
	 * share it.
	 */
	public int spinnerIndx = 0;
	public String areaIndx = "0";
	public String typeIndx = "0";
	String st_searchname = "";
	int flag = 0;
	int flg = 0;
	/**
	 * "1" asks the server for nearby results, using LocalUtil's latitude and longitude.
	 */
	String nearflag = "0";//附近标志
	private Bundle bundle;
	/**
	 * While "true", setDataList collects spinner rows and getData's handler rebuilds the spinner;
	 * addSpinner sets it to "false".
	 */
	private String selFlg = "true";
	private int mobeilwidth;
	/**头部图片*/
    LinearLayout headll;
    /**头部左侧图片*/
    private LinearLayout imagesum;
    /**头部右侧图片*/
    private LinearLayout imageright;
    /**
     * Total result count reported in the first row; 9999 means the total is unknown.
     */
    private int countlist = 0;//列表中的数据总数
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.mainsearch);
        // Page size comes from a string resource, so that resource must hold an integer or
        // parseInt throws.
        pagesize = Integer.parseInt(ResUtil.getStr(this,R.string.pagesize));
        Button nearbybtn = (Button) findViewById(R.id.nearbybtn);
        if("1".equals(nearflag)){
            nearbybtn.setTextColor(getResources().getColor(R.color.blue_main_color));
        }else{
            nearbybtn.setTextColor(getResources().getColor(R.color.black));
        }
        mobeilwidth = (Integer) getTelWH().get("width");
        picDataList = new ArrayList<Map<String, Object>>();//图片数据
        selectdataList.clear();
        selFlg = "true";
        // 有筛选条件时由onResume加载
        if("".equals(FilterUtil.selItem)&&"".equals(FilterUtil.price)&&"".equals(FilterUtil.studyType)&&"".equals(FilterUtil.age)){
             loadLayout();
        }
	}
	
	/**
	 * Fetches the spinner options: local rows first, then a server request whose reply builds the
	 * spinner and, when no filter is active, loads the list.
	 */
	public void getseldata(){
		Handler selHandle = new Handler(context.getMainLooper()) {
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
				selectdataList = getLocalDataList2("Top", "findSelectInfo", listparam);
				conMinaServer("Top", "findSelectInfo", listparam, selHandle);
			}
		};
		t.start();
		
	}
	
	/**
	 * Reloads from page 1. It builds new list instances before initAdapter so the new adapter
	 * wraps the fresh dataList2 and the old rows disappear.
	 */
	public void loadLayout(){
		pageno = 1;
		dataList = new ArrayList<Map<String, Object>>();
		dataList.clear();
		dataList2 = new ArrayList<Map<String, Object>>();
		dataList2.clear();
		mListView = (XListView)findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		mListView.setDivider(getResources().getDrawable(R.color.searchback));
		mListView.setDividerHeight(2);
        initAdapter();
		getData();
	}
	
	/**
	 * Fetches the header images the same way as getseldata, then builds the header through addPic.
	 */
	public void getpicdata(){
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
				picDataList = getLocalDataList2("Top", "findThreePicInfo", listparam);
				conMinaServer("Top", "findThreePicInfo", listparam, picHandle);
			}
		};
		t.start();
	}
	
	public void searchName(View v){
		EditText et_searchname = (EditText) findViewById(R.id.searchname);
		st_searchname = et_searchname.getText().toString();//提交的姓名数据
		//进行数据初始化，重新查询即可
		dataList2.clear();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		loadLayout();
	}

	/**
	 * 获取列表数据
	 */
	public void getData(){
		// The handler runs on the main looper because it updates views, which the worker thread
		// below cannot touch.
		listHandle = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The worker thread has already filled dataList from the local source, so the
				// message is parsed only when that gave null.
				if(dataList==null){
					dataList = getMinaDataListMethod(msg,"findTeacherAndPicList");
				}
				setDataList();
				addPic();
				if("true".equals(selFlg)){
					addSpinner();
				}
				// The adapter wraps dataList2 itself, so notifying is enough to show rows that
				// setDataList appended.
				mAdapter.notifyDataSetChanged();
			}
		};
		t = new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> paramList = new ArrayList<KeyValueBean>();
				paramList.add(getParam("name", st_searchname));
				paramList.add(getParam("zonghepaixu", areaIndx));
				paramList.add(getParam("type", FilterUtil.selItem));
				// An empty price or age criterion is replaced by the range "0,9999" rather than
				// sent empty.
				if("".equals(FilterUtil.price)){
				    paramList.add(getParam("price","0,9999"));
				}else{
				    paramList.add(getParam("price",FilterUtil.price));
				}
				paramList.add(getParam("isout",FilterUtil.studyType));
				if("".equals(FilterUtil.age)){
				    paramList.add(getParam("age","0,9999"));
				}else{
				    paramList.add(getParam("age",FilterUtil.age));
				}
				paramList.add(getParam("pagesize",pagesize));
				paramList.add(getParam("pageno",pageno));
				paramList.add(getParam("flag",nearflag));
				paramList.add(getParam("lat",LocalUtil.myLat));
				paramList.add(getParam("lng",LocalUtil.myLng));
				dataList = getLocalDataList2("Top", "findTeacherAndPicList", paramList);
				conMinaServer("Top", "findTeacherAndPicList", paramList, listHandle);
			}
		};
		t.start();
	}
	
	/**
	 * Turns the reply rows into display rows and sets whether pull-to-load-more stays enabled. A
	 * missing first row, a missing id or an "nullflg" other than "false" is treated as no results:
	 * loading more is disabled and nothing is added.
	 */
	private void setDataList(){

		if(dataList==null||dataList.isEmpty()||dataList.get(0)==null
                ||dataList.get(0).get("id")==null||!"false".equals(dataList.get(0).get("nullflg"))){
			mListView.setPullLoadEnable(false);
		}else{
	
		if("1".equals(nearflag)){
			mListView.setPullLoadEnable(false);
		}
		mListView.setPullRefreshEnable(false);
		
		// The header image list is rebuilt from each reply, though addPic only fills the header
		// the first time it runs.
		picDataList.clear();
		Map<String, Object> tmp;
		String res = "";
		for(int i=0;i<dataList.size();i++){
			tmp = dataList.get(i);
			map =  new HashMap<String, Object>();
			
			if(i == 0){
			    // Only the first row carries the total count; if it is missing or empty, the 9999
			    // sentinel keeps load-more enabled.
			    if((String)tmp.get("countlist")==null||"".equals((String) tmp.get("countlist"))){
			        countlist = 9999;
			    }else{
			        String str = (String)tmp.get("countlist");
			        countlist = Integer.parseInt(str);
			    }
			}
			
			//toppicflg=头部图片 syntheticalflg=下拉列表项
			if("1".equals((String)tmp.get("toppicflg"))){//头部图片
			    // Only header rows whose "searchtop" is 1, 2 or 3 are kept as header images.
			    if("1".equals((String)tmp.get("searchtop"))||"2".equals((String)tmp.get("searchtop"))||"3".equals((String)tmp.get("searchtop"))){
			        picDataList.add(dataList.get(i));
			    }
			}else if("1".equals((String)tmp.get("syntheticalflg"))){//下拉列表项
			    // The shared CommonThread.commonSelList receives the same options as this screen's
			    // spinner.
			    if("true".equals(selFlg)){ // kept once, from the load that builds the spinner
			        selectdataList.add(dataList.get(i));
			        CommonThread.commonSelList.add(dataList.get(i));
			    }
			}else{
    			// Each remaining row becomes a display map keyed by the names the adapter binds,
    			// such as img, name, price and distance.
    			map.put("name", NulltoEmpty((String)tmp.get("name")));
    			map.put("nerong", "钢琴培训,家教");
    			map.put("zan", NulltoEmpty((String)tmp.get("zan")));
    			context.zan = (String) tmp.get("zan");
    			if(tmp.get("price")==null){
    				map.put("price", "");
    			}else{
    				map.put("price", "¥" + tmp.get("price"));
    			}
    			String url = "http://files.example/" + tmp.get("image");
    			map.put("img",url);
    			map.put("date", tmp.get("introduction"));
    			map.put("id", tmp.get("id"));
    			String sex = "";
    			if(tmp.get("sex")!=null){
    				sex = tmp.get("sex").toString();
    			}
    			int imgpath = 0;
    			if("1".equals(sex)){
    				imgpath = R.drawable.gong;
    			}else if("2".equals(sex)){
    				imgpath = R.drawable.mu;
    				}
    			map.put("sex", imgpath);
    			if(tmp.get("age")==null){
    				map.put("age","");
    			}else{
    				map.put("age",tmp.get("age") + "岁");
    			}
    			if(tmp.get("teacherage")==null){
    				map.put("teacherage",NulltoEmpty((String)tmp.get("teacherage")));
    			}else{
    				map.put("teacherage",NulltoEmpty((String)tmp.get("teacherage")) + "年");
    			}
    			map.put("area",  tmp.get("area"));
    			// Distance arrives as a string in kilometres. Values of 1 or more go to
    			// getFormatNum with 1 as its second argument and get "km"; smaller ones are
    			// multiplied by 1000, so "0.25" gives getFormatNum(250.0, 0) plus "m".
    			if(tmp.get("distance")==null||"".equals(tmp.get("distance"))){
    				map.put("distance", "");
    			}else{
    				String distance =  (String)tmp.get("distance");
    				double d = Double.parseDouble(distance);
    				if(d>=1){
    					distance = getFormatNum(d, 1);
    					res = distance + "km"; 
    				}else{
    					double m = d * 1000;
    					distance = getFormatNum(m, 0);
    					res =  distance + "m";
    				}
    				map.put("distance", res);
    			}
    			dataList2.add(map);
			}
		
		}
		// Load-more stays on while fewer rows are shown than the total. With a total of 25 and 10
		// rows per page, pages 1 and 2 leave it on, and after page 3 the 25 rows turn it off.
		if(countlist==9999){
		    mListView.setPullLoadEnable(true);
		}else{
		    if(dataList2.size()>=countlist){
	            mListView.setPullLoadEnable(false);
	        }else{
	            mListView.setPullLoadEnable(true);
	        }
		}

		}
	}
	
	/**
	 * 添加头部图片
	 */
	public void addPic(){
		// The header is inflated and added only once, because headll stays set for the life of the
		// activity.
		if(headll==null){
		    Map<String, Object> map = new HashMap<String, Object>();
	        headll =  (LinearLayout) getLayoutInflater().inflate(R.layout.head_pic_three,null);
	        mListView.addHeaderView(headll);
	        ImageView iv1 = (ImageView)headll.findViewById(R.id.image1);
	        map = getTelWH();
	        int telwidth = (Integer) map.get("width");
	        // The left block and the right column are each half the screen wide and 1.5 times that
	        // tall. On a 720-pixel-wide screen that gives 360×540, and each right-hand image gets
	        // 360×270.
	        int width = telwidth/2;
	        imagesum = (LinearLayout) headll.findViewById(R.id.imagesum);
	        int height = (int) (width*1.5);
	        imagesum.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	        imageright = (LinearLayout) headll.findViewById(R.id.imageright);
	        imageright.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	        ImageView iv2 = (ImageView)headll.findViewById(R.id.image2);
	        iv2.setLayoutParams(new LinearLayout.LayoutParams(width, height/2));
	        ImageView iv3 = (ImageView)headll.findViewById(R.id.image3);
	        iv3.setLayoutParams(new LinearLayout.LayoutParams(width, height/2));
	        // The header needs three images; with fewer, both halves are hidden.
	        if(picDataList.size() <3){
	            imagesum.setVisibility(View.GONE);
	            imageright.setVisibility(View.GONE);
	        }else{
	            imagesum.setVisibility(View.VISIBLE);
	            imageright.setVisibility(View.VISIBLE);
		        Map<String, Object> maptmp = picDataList.get(0);
		        // Each image is tagged with its row id, which clickimg reads to open the detail
		        // screen.
		        iv1.setTag((String) maptmp.get("id"));
		        showImage("http://files.example/"+(String) maptmp.get("searchpicpath"),iv1);
		        Map<String, Object> maptmp1 = picDataList.get(1);
		        iv2.setTag((String) maptmp1.get("id"));
		        showImage("http://files.example/"+(String) maptmp1.get("searchpicpath"),iv2);
		        Map<String, Object> maptmp2 = picDataList.get(2);
		        iv3.setTag((String) maptmp2.get("id"));
		        showImage("http://files.example/"+(String) maptmp2.get("searchpicpath"),iv3);
	        }
		}
	}
	
	/**
	 * spinner添加list内容
	 */
	public void addSpinner(){
		// Builds the spinner labels from selectdataList in order, so spinner position i matches
		// row i.
		if(selectdataList!=null){
			String[] areaspinnerStr = new String[selectdataList.size()];
			for(int i=0;i<selectdataList.size();i++){
				Map<String, Object> tmpMap = selectdataList.get(i);
				selectMap.put((String) tmpMap.get("orderst"), (String) tmpMap.get("id"));
				areaspinnerStr[i] = (String) tmpMap.get("orderst");
			}
		// Clearing the flag stops later pages from adding spinner rows again.
		selFlg = "false";
		ArrayAdapter<String> adapter_spinner_area = new ArrayAdapter<String>(this, R.layout.spinner_item_self, areaspinnerStr);	
		adapter_spinner_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner_area= (Spinner) findViewById(R.id.zonghepaixu);
		spinner_area.setVisibility(View.VISIBLE);
		spinner_area.setAdapter(adapter_spinner_area);
		spinner_area.setOnItemSelectedListener(new AreaItemSelectedListener());
		spinner_area.setOnTouchListener(new SpinnerTouchListener());
		}
	}

	//改进过的MY ADAPTER
    private void initAdapter() {
        // Both the adapter and loadLayout depend on dataList2 being the same instance that
        // setDataList later fills.
        mAdapter = new MySimpleAdapter(this,dataList2, 
				R.layout.search_list_item, 
				new String[] {"img","name","price","distance"}, 
				new int[] {R.id.searchheadimg,R.id.name,R.id.price,R.id.distance},
				new int[] {R.id.searchheadimg2,R.id.name2,R.id.price2,R.id.distance2},10,mobeilwidth,context); 
		mListView.setAdapter(mAdapter);
    }

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// Runs after a 2-second delay and rebuilds the adapter over the cleared dataList2. getData
		// returns at once, so onLoad stops the refresh indicator before the new rows arrive.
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
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// dataList2 is not cleared here, so the next page's rows are appended to the ones
				// already shown.
				pageno = pageno + 1;
				getData();
				onLoad();
			}
		}, 2000);
	}
	
	 /**
	  * Opens the detail screen for a row. Its zan and zanflg come from the matching dataList2 row;
	  * zanflg is present only after onActivityResult has stored it there.
	  */
	 public void onItemClick(Map<String, ?> data){
         if(data!=null){
             Intent intent = new Intent();
             Bundle bundle = new Bundle();
             bundle.putString("id", (String) data.get("id"));
             for(Map<String, Object> map:dataList2){
                 if(map.get("id").equals(String.valueOf(data.get("id")))){
                     bundle.putString("zanflg", (String)map.get("zanflg"));
                     bundle.putString("zan", (String)map.get("zan"));
                     break;
                 }
             }
             intent.putExtras(bundle);
             intent.setClass(this, IndexDetailActivity.class);
             startActivityForResult(intent, REQUEST_CODE_ZAN);
         }
}
	 
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ListView listView = (ListView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			if(data!=null){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", data.get("id"));
				for(Map<String, Object> map:dataList2){
					if(map.get("id").equals(String.valueOf(data.get("id")))){
						bundle.putString("zanflg", (String)map.get("zanflg"));
						bundle.putString("zan", (String)map.get("zan"));
						break;
					}
				}
				intent.putExtras(bundle);
				intent.setClass(SearchActivity.this, IndexDetailActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ZAN);
			}
		}
	}
	public class AreaItemSelectedListener implements AdapterView.OnItemSelectedListener {
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int idx, long id) {
	        // Setting the adapter makes the spinner select position 0 without user action. That
	        // first event is ignored, and any later selection reloads the list.
	        if(idx==0&&flag==0){
		    	  //首次默认选中，只记录标志
		    	  flag = 1;
		    	  return;
		    	}else{
			    // Choosing a sort order leaves near-by mode, and the position is sent as
			    // "zonghepaixu".
			    nearflag = "0";
			  	String name= parent.getItemAtPosition(idx).toString();
			  	areaIndx = idx + "";
		  		loadLayout();
		    	}
		    } 
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		  }
		}
	
	private class TypeItemSelectedListener implements AdapterView.OnItemSelectedListener {
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int idx, long id) {
			if(idx==0&&flag==0){
				//首次默认选中，只记录标志
				flag = 1;
				return;
			}else{
				String name= parent.getItemAtPosition(idx).toString();
				// Positions after 0 are shifted up by one, so position 1 stores "2" while position
				// 0 stores "0".
				if(idx>0){
					idx = idx + 1;
				}
				typeIndx = idx + "";
				loadLayout();
			}
		} 
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		  }
		}
	
	private class SpinnerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returning false lets the spinner handle the touch as usual.
			return false;
		}
	}
	
	  @Override  
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	      // The detail screen returns the new zan count as "resstr" along with the id and zanflg.
	      // These are written into the matching row so the list shows them without a reload.
	      if(requestCode== REQUEST_CODE_ZAN){  
	    	if(data!=null){
	    	Bundle b = data.getExtras();
	    	String value = b.getString("resstr");
	    	String id = b.getString("id");
	    	String zanflg = b.getString("zanflg");
	    	context.zanflg = zanflg;
	    	for(Map<String, Object> map:dataList2){
	    		if(map.get("id").equals(id)){
	    			map.put("zan", value);
	    			map.put("zanflg", zanflg);
	    			context.id = id;
	    			context.zan = value;
	    			context.zanflg = zanflg;
	    			break;
	    		}
	    	}
			  mAdapter.notifyDataSetChanged();
	    	}
	    } 
	}
	
	/**
	 * 图片点击事件
	 * @param v
	 */
	public void clickimg(View v){
		// Header images open the detail screen without waiting for a result, so zan changes made
		// there are not written back to the list.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", (String) v.getTag());
		for(Map<String, Object> map:picDataList){
			if(map.get("id").equals(String.valueOf((String) v.getTag()))){
				bundle.putString("zanflg", (String)map.get("zanflg"));
				bundle.putString("zan", (String)map.get("zan"));
				break;
			}
		}
		intent.putExtras(bundle);
		intent.setClass(SearchActivity.this, IndexDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 筛选
	 * @param v
	 */
	public void shaixuan(View v){
		// The filter screen is opened with an empty bundle; when this activity resumes, onResume
		// reloads if any FilterUtil criterion was set.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(SearchActivity.this, FilterActivity.class);
		startActivity(intent);
	}
	
	public void nearby(View v){
		Button nearbybtn = (Button) v;
		nearbybtn.setTextColor(getResources().getColor(R.color.blue_main_color));
		// Near-by mode stays on until a sort option is chosen, which resets the flag.
		nearflag = "1";
		loadLayout();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Criteria are cleared on pause, so a filter applies only to the reload done by the
	    // onResume that follows the filter screen.
	    FilterUtil.selItem = "";
        FilterUtil.price = "";
        FilterUtil.studyType = "";
        FilterUtil.age = "";
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if(!"".equals(FilterUtil.selItem)||!"".equals(FilterUtil.price)||!"".equals(FilterUtil.studyType)||!"".equals(FilterUtil.age)){
	        bundle = context.getIntent().getExtras();
	        loadLayout();
	    }
	}
}
