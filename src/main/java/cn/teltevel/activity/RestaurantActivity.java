/*
 * Paged store list for the current city. initview fetches page 1 on a background thread.
 * putDataList first fills dataList from local data, then queries the server, and the handler keeps
 * the server rows only when they are non-empty. setData binds the rows and adds a loading footer
 * when the page is full. Scrolling to the footer while idle increments pageno and saves the
 * current rows in dataSaveList. setNextDataView then fetches the next page, appends it and calls
 * setNextData to rebind. isLoading blocks overlapping requests, and isLastPage stops paging once a
 * page comes back empty.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.teltevel.async.MySimpleAdapter;
import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店列表
 */

public class RestaurantActivity extends CommonActivity{
	// 列表显示
	private ListView listView = null;
	// 数据集合
	private List<Map<String, Object>> dataList = null;
	/**
	 * Rows shown before a next-page request. New rows are appended to it, so the adapter ends up
	 * showing the merged list.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	private MySimpleAdapter adapter = null;
	//分页处理
	private ProgressBar pBar = null;
	private LinearLayout loadingLayout = null;
	/**
	 * 1-based page number sent to the server. It is incremented before each next-page request.
	 */
	private int pageno = 1;
	private boolean isLastPage = false;
	private boolean isLoading = false;// 下一页加载中



	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);//显示进度

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.toptype_page);//进入界面

		initview();
	}

	/**
	 * 数据展示
	 */
	private void initview(){

		//头部
       	titleButtonManage(this, true, false, "\u95e8\u5e97\u5217\u8868", "");//标题栏设置

		Handler msgHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
		    	// Keeps the locally loaded list when the server returns nothing, and replaces it
		    	// when the server has rows.
		    	if(dataList==null || !isListEmpty(getMinaDataList("restaurant"))){
		    		dataList = getMinaDataList("restaurant");
		    	}
			    setData();

            	//progress隐藏
        		progress.dismiss();
		    	super.handleMessage(msg);
			}
		};

	    new Thread(){
	    	public void run(){
	    		listView = (ListView)findViewById(R.id.common_list_id);

	    		//调用putDataList()
	    		putDataList(msgHandle);
	    	}
	    }.start();
	}


    /**
	 * XML数据管理
	 */
	private void putDataList(Handler msgHandle){
    		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
    		//第几页参数
			listparam.add(getParam("pageno", String.valueOf(pageno)));
			//每页条数
			listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
			//城市id
			listparam.add(getIdcity());

    		// Local data is loaded first, so rows can be shown even if the server call that
    		// follows returns nothing.
    		dataList = getLocalDataList2("RestaurantList", "viewRestaurantList", listparam);

    		conMinaServer("RestaurantList", "viewRestaurantList", listparam,msgHandle);
	}

    /**
     * 设置列表的数据
     */
    private void setData() {//展示页面——列表用
    	if (!isListEmpty(dataList)){
    		//自定义footer加载提示
            if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
                if ( loadingLayout != null ){
                    listView.removeFooterView( loadingLayout );
                }
                loadingLayout = new LinearLayout( this );
                pBar = new ProgressBar( this );
                pBar.setVisibility( View.VISIBLE );
                loadingLayout.addView( pBar );
                loadingLayout.setGravity( Gravity.CENTER );
                listView.addFooterView(loadingLayout );

            }else{
            //去掉footer
        		if ( loadingLayout != null ){
            		listView.removeFooterView( loadingLayout );
            	}

            }

    		adapter = getAdapter(dataList);
    		listView.setAdapter(adapter);

    		// 为列表设置监听器
    		listView.setOnItemClickListener(new ItemClickListener());

    		// 为列表设置滑动监听器(分页处理)
    		listView.setOnScrollListener(new ScrollListener());

    	}else{
    		//去掉footer
    		if ( loadingLayout != null ){
        		listView.removeFooterView( loadingLayout );
        	}

    		//没有相应商品的提示语
    		Toast.makeText(this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();

    		// An empty list is treated as a possible connection problem as well as having no
    		// matching stores.
    		showIsNotNetworkDialog(this);
    	}
    }

    /**
     * 获取pageno ,设置下一个view
     */
    private void setNextDataView(){

		Handler msgHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				isLoading = false;
				if(dataList==null || !isListEmpty(getMinaDataList("restaurant"))){
					dataList = getMinaDataList("restaurant");
				}

				// Non-empty new rows are appended to the saved list. An empty reply marks the last
				// page and drops the footer.
				if(dataSaveList!=null && !isListEmpty(dataList)){
					//原来data数据和现在新增的data数据连接起来
					for(Map<String, Object> map : dataList){
						dataSaveList.add(map);
					}
					dataList = dataSaveList;

					setNextData();
				//最后一页
				}else{
					isLastPage = true;

					dataList = dataSaveList;
					setNextData();
					// 去掉footer
					listView.removeFooterView( loadingLayout );
				}

				super.handleMessage(msg);
			}
		};

		new Thread() {
			public void run() {
				putDataList(msgHandle);
			}
		}.start();
    }

    /**
     * 设置下一个view加载数据
     */
    private void setNextData() {
    	if (!isListEmpty( dataList ) && dataList.size() > 0){
    		// 当前页的数量和限制一致，则加载提示
    		if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
    			// The footer is added only if none exists, so repeated pages do not stack footers.
    			int footerCount = listView.getFooterViewsCount();
    			if(footerCount==0){
    				loadingLayout = new LinearLayout( this );
    				pBar = new ProgressBar( this );
    				pBar.setVisibility( View.VISIBLE );
    				loadingLayout.addView( pBar );
    				loadingLayout.setGravity( Gravity.CENTER );
    				listView.addFooterView(loadingLayout );
    			}
    		}
    		adapter = getAdapter(dataList);
    		listView.setAdapter(adapter);
    		// Scrolls back near the start of the newly added rows. With pagesize 10 and pageno 3
    		// (page 3 just loaded), the selection is 10*(3-2)+1 = 11.
    		listView.setSelection( Integer.parseInt(getResources().getString(R.string.pagesize)) * ( pageno - 2 ) + 1 );
    	}else{
    		Toast.makeText(this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
    	}

    }


    /**
     * 取得SimpleAdapter(自定义)
     *
     * @param list
     * @return
     */
    private MySimpleAdapter getAdapter(List<Map<String, Object>> list) {//列表用

		// The four keys map to the image, name, rating bar and address views of each row, in that
		// order.
		return new MySimpleAdapter(this, dataList, R.layout.common_list_item, // 每行布局
				// 列对应的字段
				new String[] { "imgpath","restaurantname",	"commentstar", "address" },
				// new string[]{} 对应的组件
				new int[] { R.id.img, R.id.name, R.id.rb, R.id.address }, 10);

    }

    /**
     * 为列表设置监听器(自定义)
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {	// OnItemClickListener对像实现接口
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView listView = (ListView) parent;
			HashMap<String, String> data = (HashMap<String, String>) listView
					.getItemAtPosition(position);
			// The footer row has no data item, so tapping it does nothing.
			if (data == null) return; // the loading row

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString ("restaurantid", data.get("restaurantid"));
			// MainActivity receives the restaurant id and the name of the screen to open, with tab
			// index 0.
			bundle.putString ("obj", "DetailActivity");
			bundle.putInt("tagIndx", 0);

			intent.putExtras(bundle);
			intent.setClass(RestaurantActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition( R.anim.fade, R.anim.hold );
		}
    }

    /**
     * 停止拖动触发的事件
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers a next-page load only when scrolling has stopped, no request is pending,
			// the last page has not been reached, and the last visible position is the final row,
			// which is the footer.
			if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
				if(!isLastPage && !isLoading){
					if ( pBar != null && view.getLastVisiblePosition() == view.getCount() - 1  ){
						pageno++;
						isLoading = true;
						//先保存当前有的data数据
						dataSaveList = dataList;
						//展示下一个view
						setNextDataView();
					}
				}
			}
		}
    }

}
