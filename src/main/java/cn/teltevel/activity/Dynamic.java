/*
 * Shows a pull-to-refresh scrolling list of dynamic cards loaded from the server. PullToInit sets
 * up the refreshable view and inflates dynamictemp, and Init then finds its container and starts a
 * thread that requests one page of findDynamicList from Top. The reply arrives through a
 * main-thread Handler, which parses it into dataList and has setDataDynamic rebuild one card per
 * entry. Pulling down re-runs Init and a timer task, and pulling up runs only the timer task. In
 * both cases the task waits, then ends the refresh and updates the last-updated label.
 */
package cn.teltevel.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.teltevel.activity.ui.PullToRefreshBase;
import cn.teltevel.activity.ui.PullToRefreshScrollView;
import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Dynamic extends CommonActivity{
	private Dynamic context=this;
	//承载数据的list
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	
	//启动线程的对象 
	private Thread t = null;
	
	//动态--滚动
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");  
	private LayoutInflater mInflater;
	private PullToRefreshScrollView mPullScrollView;  
    private ScrollView mScrollView;  
	private LinearLayout dynamicLayout_card;
	private ImageView img_userdynamic_view,img_up_view;
	private TextView name_dynamic_view,commandtext_view,commandcount_view,daybefore_view,sharecount_view,zancount_view;
	private String dycommand,dyuserid,dytext,dyshare,dyzan,dytime,dyimagepath;//动态数据
	private String userheadimage,usernickname,applyment;//用户数据
	/**
	 * Never changed in this class, so every request asks for page 1.
	 */
	private int pageno = 1; // 页码
	/**
	 * Read from a string resource in Init.
	 */
	private int pagesize = 0; // 每页大小
	private Handler handle;// 启动子线程消息
	private LinearLayout dynamicLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, which happens inside PullToInit.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before Init: it sets the content view and inflates dynamictemp, which holds
		// the dynamic container that Init looks up.
		PullToInit();
		titleButtonManage(this, false, false, "动态", "");
		Init();
	}
	
	public void Init() {
		dynamicLayout=(LinearLayout)this.findViewById(R.id.dynamic);
		mInflater=this.getLayoutInflater();
		
		// A pagesize resource that is not a decimal integer makes parseInt throw
		// NumberFormatException.
		pagesize = Integer.parseInt(ResUtil.getStr(this,R.string.pagesize));
	
		// 定义处理子线程的消息对象
		handle = new Handler() {
			// Runs on the main thread because the Handler is created in Init, which is called from
			// main-thread callbacks.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				//数据inflate view
				dataList=getMinaDataListMethod(msg,"findDynamicList");
				setDataDynamic();
			}
		};
		
		// 匿名内部子线程
		t = new Thread() {
			public void run() {
				List<KeyValueBean> paramList = new ArrayList<KeyValueBean>();
				paramList.add(getParam("pagesize", pagesize)); // 每页大小
				paramList.add(getParam("pagesino", pageno)); // 当前页码
				// dataList first takes getLocalDataList2's result for the same request; that
				// result is not drawn here, and the handler later replaces it with the server
				// reply.
				dataList=getLocalDataList2("Top", "findDynamicList", paramList);
				
				// 从网络获取数据，并更新主页列表数据，然后启动handler消息
				conMinaServerAjax("Top", "findDynamicList", paramList, handle);
			}
		};
		//启动线程
		t.start();
	}
	
	/**
	 * 初始化为可刷新状态
	 */
    public void PullToInit() { 
    	// The dynamictemp layout (title and list) is the refreshable content.
    	mPullScrollView = new PullToRefreshScrollView(this);  
        setContentView(mPullScrollView);
        //上下拉刷新
        mPullScrollView.setPullLoadEnabled(true);
        mPullScrollView.setScrollLoadEnabled(true);
        //刷新监听
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {  
        	public void onPullDownToRefresh(  
                    PullToRefreshBase<ScrollView> refreshView) {  
                // Pulling down restarts the full request with a new handler and thread, and
                // separately starts the timer task that ends the refresh.
                Init();
                new GetDataTask().execute();  
            }  
  
            public void onPullUpToRefresh(  
                    PullToRefreshBase<ScrollView> refreshView) {  
                // Pulling up only runs the timer task; no new page is requested.
                new GetDataTask().execute();  
            }  
        });  
        mScrollView = mPullScrollView.getRefreshableView();  
        // The inflated dynamictemp becomes the scroll view's single child and contains the dynamic
        // container used by Init.
        mScrollView.addView(getLayoutInflater().inflate(R.layout.dynamictemp, null));  
        setLastUpdateTime();
	} 
    
    /**
     * Builds 199 lines, each numbered with three digits from " 001" to " 199"; the second
     * setTextColor overrides the first, so the text ends up black.
     */
    private TextView createTextView() {  
        TextView textView = new TextView(this);  
        StringBuilder sb = new StringBuilder();  
        for (int i = 1; i < 200; i++) {  
            sb.append(String.format(" %03d", i)).append("\n");  
        }  
        textView.setText(sb.toString());  
        textView.setTextColor(Color.WHITE);  
        textView.setTextColor(Color.BLACK);  
        textView.setTextSize(18);  
        return textView;  
    }  
    
    /**
     * 最后更新时间
     */
    private void setLastUpdateTime() {  
        String text = formatDateTime(System.currentTimeMillis());  
        mPullScrollView.setLastUpdatedLabel(text);  
    }  
  
    /**
     * A zero timestamp gives an empty label; any other value is shown as two-digit month-day
     * hour:minute.
     */
    private String formatDateTime(long timeStamp) {  
        if (0 == timeStamp) {  
            return "";  
        }  
  
        return mDateFormat.format(new Date(timeStamp));  
    }  
    
    /**
     * 设置数据
     */
    public void setDataDynamic()
    {
    	// A null or empty reply leaves the cards already shown. Otherwise all cards are removed
    	// and one is built per map, in list order.
    	if(dataList != null && !dataList.isEmpty()){
    		dynamicLayout.removeAllViews();
    		for(int i=0;i<dataList.size();i++){
    			Map<String,Object> map=dataList.get(i);
    			// 每条动态一张卡片
    			dynamicLayout_card = (LinearLayout) mInflater.inflate(R.layout.dynamic_card, null);
    			img_userdynamic_view=(ImageView)dynamicLayout_card.findViewById(R.id.img_userdynamic);
    			name_dynamic_view=(TextView)dynamicLayout_card.findViewById(R.id.name_dynamic);
    			daybefore_view=(TextView)dynamicLayout_card.findViewById(R.id.daybefore);
    			img_up_view=(ImageView)dynamicLayout_card.findViewById(R.id.img_up);
    			commandtext_view=(TextView)dynamicLayout_card.findViewById(R.id.commandtext);
    			commandcount_view=(TextView)dynamicLayout_card.findViewById(R.id.commandcount);
    			sharecount_view=(TextView)dynamicLayout_card.findViewById(R.id.sharecount);
    			zancount_view=(TextView)dynamicLayout_card.findViewById(R.id.zancount);
    		
    		   // Each value is cast to String, so a map holding a non-String under one of these
    		   // keys throws ClassCastException.
    		   dycommand=(String) map.get("dycommand");
    		   dyuserid=(String) map.get("userid");
    		   dytext=(String) map.get("dytext");
    		   dyshare=(String) map.get("dyshare");
    		   dyzan=(String) map.get("dyzan");
    		   dytime=(String) map.get("dytime");
    		   dyimagepath=(String)map.get("dyimagepath");  
    		   
    		   usernickname=(String) map.get("username");
    		   userheadimage=(String)map.get("userimage"); 
    		   // Image paths from the map are appended to the fixed media host: the user's head
    		   // image and the dynamic's own picture each load into their own view.
    		   showImage("http://media.example/" + userheadimage,img_userdynamic_view);
    		   name_dynamic_view.setText(usernickname);
    		   daybefore_view.setText(dytime);
    		   showImage("http://media.example/" + dyimagepath,img_up_view);
    		   commandtext_view.setText(dytext);
    		   commandcount_view.setText(dycommand);
    		   sharecount_view.setText(dyshare);
    		   zancount_view.setText(dyzan);
    		   dynamicLayout.addView(dynamicLayout_card);
    		}
    	}
    }
    
    /**
     * Loads no data; it only waits in the background and then ends the refresh on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {  
        @Override  
        protected String[] doInBackground(Void... params) {  
            try {  
                // Only a two-second delay; the list is reloaded by Init() when the pull starts.
                Thread.sleep(2000);  
            } catch (InterruptedException e) {  
            }  
        	return null;
        }  
  
        @Override  
        protected void onPostExecute(String[] result) {  
        	// Both pull directions end here, with the pull-down completion call and a fresh
        	// last-updated label.
        	mPullScrollView.onPullDownRefreshComplete();
        	setLastUpdateTime();
            super.onPostExecute(result);  
        }  
    }  
}
