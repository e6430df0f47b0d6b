/*
 * Shows a paged list of menu items for one menu grade taken from the idmenugradeid extra. initview
 * starts a thread that calls putDataList, which fills dataList from a local cache and then asks
 * the server, whose reply reaches a Handler that calls setData. A full first page adds a spinner
 * footer; when scrolling stops with that footer in view, pageno rises, the shown rows are kept in
 * dataSaveList and setNextDataView fetches the next page, which is appended and shown by
 * setNextData. isLoading and isLastPage gate further fetches, and tapping a row opens the detail
 * screen through MainActivity.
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

// 菜单列表
public class MenuListActivity extends CommonActivity {

	private ListView listView;
	private LinearLayout loadingLayout;
	private ProgressBar pBar;
	private MySimpleAdapter adapter;

	String idmenugradeid ;
	String menugradename ;
	private List<Map<String, Object>> dataList = null;

	private List<Map<String, Object>> dataSaveList = null;

	private int pageno = 1;

	private boolean isLastPage = false;

	private boolean isLoading = false; // a next page is on its way
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Called before the first fetch; the handler in initview dismisses progress once the first
    	// reply arrives.
    	showPD(this);
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 
    	setContentView(R.layout.menulist_page);
    	initview();
    }
    
    private void initview() {
    	 Bundle bundle = this.getIntent().getExtras();
    	 idmenugradeid = bundle.getString("idmenugradeid");
    	 menugradename = bundle.getString("menugradename");
    	  
    	 titleButtonManage(this, true, false, menugradename, "");
    	
    	// Created on the UI thread, so handleMessage runs there and setData may change the list
    	// views.
    	Handler msgHandle = new Handler() {
    		public void handleMessage(Message msg) {
   			
    			// The server's rows replace those of the local cache read in putDataList; the cache
    			// is used only when the reply has none.
    			if (dataList == null || !isListEmpty(getMinaDataList("menugrade"))) {
    				dataList = getMinaDataList("menugrade");
    			}
    				
    			setData();
    			
    			 progress.dismiss();
    			 
    			super.handleMessage(msg);
    		}
    	};

    	new Thread() {
    		public void run() {
    			 
    			// listView is assigned before the request goes out, so it is set by the time the
    			// reply's handler calls setData.
    			listView = (ListView) findViewById(R.id.menulist_id);

    			putDataList(idmenugradeid, msgHandle);
    		}
    	}.start();
    }
    
    private void putDataList(String idmenugradeid, Handler msgHandle) {

		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("pageno", String.valueOf(pageno)));
		listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
		listparam.add(getParam("idmenugradeid", idmenugradeid));

		// dataList is written here on the background thread before the request is sent;
		// conMinaServer reports back through msgHandle.
		dataList = getLocalDataList2("MenuGrad", "viewMenuGradeList", listparam);
		conMinaServer("MenuGrad", "viewMenuGradeList", listparam, msgHandle);
	}
    
    private void setData() {
		
     	// No rows: an empty adapter, no footer, a toast and the no-network dialog.
     	if (isListEmpty(dataList)) {
			adapter = getAdapter(new ArrayList<Map<String, Object>>());
			listView.setAdapter(adapter);
			if (loadingLayout != null) {
				listView.removeFooterView(loadingLayout);
			}
			Toast.makeText(MenuListActivity.this
					, getResources().getString(R.string.no_matchcondition_data)
					, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
		} else {
			// Only a full page gets the spinner footer, e.g. with pagesize 10, 10 rows add it and
			// 7 rows do not; a short page means there is nothing further to load.
			if (dataList.size() == (Integer.parseInt(
					getResources().getString(R.string.pagesize)))) {
				// 有数据 滚动事件触发时，查询数据
				if (loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
				}
				// Creating pBar here is what later lets the scroll listener start paging.
				loadingLayout = new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout);

			} else { // 没有数据
				if (loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
				}
			}

			adapter = getAdapter(dataList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
		}
	}
    /**
     * Binds imgpath and menusgradename of each row map to the image and name views of
     * menulist_item.
     */
    public MySimpleAdapter getAdapter(
			List<Map<String, Object>> dataList) {
		return new MySimpleAdapter(this, dataList, R.layout.menulist_item,
				new String[] { "imgpath", "menusgradename" }, new int[] {
						R.id.menulist_img, R.id.menulist_name}, 10);
	}
    private void setNextDataView() {
		
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Cleared on every reply so the scroll listener may ask for another page.
				isLoading = false;
				if (dataList == null || !isListEmpty(getMinaDataList("menugrade"))) {
					dataList = getMinaDataList("menugrade");
				}
				
  
					// dataSaveList holds the rows shown before this fetch, kept because
					// putDataList replaced dataList with cached rows. A non-empty page is appended
					// to that same list in place; otherwise this is taken as the last page, the
					// old rows are shown again and the spinner footer is removed.
					if (dataSaveList != null && !isListEmpty(dataList)) {
						
						for (Map<String, Object> map : dataList) {
							dataSaveList.add(map);
						}
						dataList = dataSaveList;
						setNextData();
					} else {// 最后一页
						isLastPage = true;
						dataList = dataSaveList;
						setNextData();
						listView.removeFooterView(loadingLayout);
					}
				  
				super.handleMessage(msg);
			}
		};

		new Thread() {
		public void run() {
	   
			putDataList( idmenugradeid, msgHandle);
		}
	}.start();
	}
    // 设置下一页数据
	private void setNextData() {
		if (!isListEmpty(dataList)) {
			if (dataList.size() > 0) {
				if (dataList.size() == (Integer.parseInt(
						getResources().getString(R.string.pagesize)))) {

					// The footer count check keeps a second spinner footer from being added.
					int footerCount = listView.getFooterViewsCount();

					if (footerCount == 0) {
						loadingLayout = new LinearLayout(this);
						pBar = new ProgressBar(this);
						pBar.setVisibility(View.VISIBLE);
						loadingLayout.addView(pBar);
						loadingLayout.setGravity(Gravity.CENTER);
						listView.addFooterView(loadingLayout);
						}
				}
				// setAdapter resets the list's scroll position, which is why the selection below
				// is set again.
				adapter = getAdapter(dataList);
				listView.setAdapter(adapter);
				// Scrolls back to the second row of the page shown before, e.g. pagesize 10 and
				// pageno 3 gives position 11.
				listView.setSelection(Integer.parseInt(
						getResources().getString(R.string.pagesize)) * (pageno - 2) + 1);

			}
		} else {
			Toast.makeText(MenuListActivity.this, getResources().
					getString(R.string.no_matchcondition_data)
					, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView lView = (ListView) parent;
			HashMap<String, String> data = (HashMap<String, String>) lView
					.getItemAtPosition(position);
			if (data == null) return; // the loading row
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			bundle.putString("obj", "MenuDetailActivity");
			bundle.putInt("tagIndx", 0);
			// Only imgpath and a fixed title are passed; the detail screen derives its image path
			// from imgpath.
			bundle.putString("imgpath", data.get("imgpath"));
			bundle.putString("menutitle", "菜单详细");
			
			intent.putExtras(bundle);
			intent.setClass(MenuListActivity.this,
					MainActivity.class);
			startActivity(intent);
			
		 
		}
	}
    
    private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Acts only once scrolling stops; isLoading blocks a second request while one is out,
			// and isLastPage blocks them after an empty page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				
				if (isLastPage || isLoading)
					return;

				// pBar exists only after some page was full, so a short first page never starts
				// paging.
				if (null != pBar) {
					// True when the last row, the spinner footer, is on screen: e.g. 10 rows plus
					// the footer give a count of 11 and a last visible position of 10.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// pageno rises before the fetch because putDataList reads it for the
						// request.
						++pageno;
						isLoading = true;
						// Keeps the shown rows, since putDataList is about to overwrite dataList
						// with the cached next page.
						dataSaveList = dataList;
						setNextDataView(); // 加载下一页数据
						}
				}
			}
		}
	}
}
