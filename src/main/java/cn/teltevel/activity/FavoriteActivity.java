/*
 * Shows the signed-in user's favourite restaurants as a list that loads one page at a time.
 * Loading starts in onStart and runs through loadLayout and initview. A background thread sends
 * the request that putDataList builds, and a Handler on the UI thread reads the rows and lets
 * setData bind them. Scrolling onto the footer spinner fetches the next page through
 * setNextDataView, which appends the new rows to dataSaveList and rebinds the list. A long press
 * stores its row in selectedData, which the context menu and delData read afterwards, so the long
 * press must come first.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.async.MySimpleAdapter;
import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends CommonActivity {

	/**
	 * Rows currently bound to the list; after a next-page load it holds the merged rows of every
	 * page shown.
	 */
	private List<Map<String, Object>> dataList = null;
	/**
	 * Rows shown before a next-page request, kept so that the reply can be appended to them;
	 * delData replaces it with an empty list before reloading.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	private ListView listView;
	private ProgressBar pBar;
	/**
	 * One-based page number sent as pageno; initview and delData reset it to 1, and the scroll
	 * listener raises it by one for each next page.
	 */
	private int pageno = 1;
	/**
	 * Set only when a next-page reply comes back empty; after that, scrolling asks for no more
	 * pages.
	 */
	private boolean isLastPage = false;
	private boolean isLoading = false; // a next page is on its way
	/**
	 * Footer holding the spinner pBar; setData rebuilds it whenever a full page arrives and
	 * removes it when a page is short or empty.
	 */
	private LinearLayout loadingLayout;
	private MySimpleAdapter adapter;
	/**
	 * Row of the latest long press; read by the context menu header and by delData for the
	 * restaurant id.
	 */
	private HashMap<String, String> selectedData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_page);
		titleButtonManage(this, true, false, "我的收藏", "个人中心");
	}

	@Override
    protected void onStart() {
        super.onStart();
        Bundle bundle=this.getIntent().getExtras();
        
        // Loading runs only for a signed-in user (non-empty userId) whose intent carries extras;
        // onStart runs each time the screen comes back to the foreground, so the list is reloaded
        // then too.
        if(!userId.equals("")){
        	if(bundle!=null){
        		loadLayout();
        	}
        }
	}
	/**
	 * Resets the view to the bare layout with its title and closes the progress dialog, leaving
	 * the list unfilled.
	 */
	public void isNetworkAvailableShow() {
		this.setContentView(R.layout.favorite_page);
		TextView tv = (TextView) findViewById(R.id.t1);
		tv.setText(R.string.titleFavourite);
		progress.dismiss();
	}

	public void loadLayout()
	{
		//没有登录，进入登录界面
		if(userId.equals("")){
			// The extras name this screen and give a tab index to the login screen; finish closes
			// this screen, so Back does not return to it.
			Intent intent = new Intent();
        	Bundle bundle = new Bundle();
			bundle.putString("obj", "FavoriteActivity");
			bundle.putInt("tagIndx", 2);
			intent.putExtras(bundle);
			intent.setClass(this, MoreLoginActivity.class);
			startActivity(intent);
			finish();
		}
		//登陆
		else{
			// showPD is paired with the progress.dismiss in initview's Handler, which runs after
			// the first page is bound.
			showPD(this);
			TextView tv = (TextView) findViewById(R.id.t1);
			tv.setText(R.string.titleFavourite);
			initview();
		}
	}
	/**
	 * Starts a fresh load from page 1. The Handler is built on the calling UI thread, so
	 * handleMessage and setData run there, while the request runs on a new thread.
	 */
	private void initview() {
		isLastPage = false;
		pageno = 1;
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Rows are read by the key "Favourites" rather than from msg, and they replace
				// whatever was shown before.
				dataList = getMinaDataList("Favourites");
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				listView = (ListView) findViewById(R.id.recommend_list_id);
				putDataList(msgHandle);
			}
		}.start();
	}
	
	/**
	 * Serves both the first page and every next page, which differ only in pageno; the other
	 * parameters are the page size from resources, the city from getIdcity and the user id.
	 */
	public void putDataList(Handler msgHandle){
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("pageno", String.valueOf(pageno)));
		listparam.add(getParam("pagesize", this.getResources().getString(R.string.pagesize)));
		listparam.add(getIdcity());
		listparam.add(getParam("iduser", userId));
		// 取得数据
		conMinaServer2("FavouritesList", "viewFavouritesList", listparam, msgHandle);
	}

	/**
	 * Binds dataList to favorite_list, or shows the no-data text when the list is empty.
	 */
	private void setData() {
		TextView nodataText = (TextView) findViewById(R.id.noData_text);
		listView =(ListView)findViewById(R.id.favorite_list);
		if (!CommonActivity.isListEmpty(dataList)) {

			// A page exactly pagesize long may have a successor, so the spinner footer is rebuilt;
			// a shorter page drops any old footer. Example: with a page size of 10, 10 rows get a
			// footer and 7 rows get none. The footer is added before setAdapter, which older
			// Android versions require.
			if (dataList.size() == Integer.parseInt(this.getResources().getString(R.string.pagesize))) {
				if (loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
				}
				loadingLayout = new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout);
			} else {
				if (loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
				}
			}
			adapter = getAdapter(dataList);
			listView.setAdapter(adapter);

			// Listeners are set again on every bind and replace the previous ones.
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
			listView.setOnItemLongClickListener(new ItemLongClickListener());
			listView.setOnCreateContextMenuListener(contextMenuListener);
			listView.setVisibility(View.VISIBLE);
			nodataText.setVisibility(View.GONE);
		} else {
			// An empty adapter clears the old rows before the list is hidden.
			List<Map<String, Object>> list = new ArrayList();
			adapter = getAdapter(list);
			listView.setAdapter(adapter);
			if (loadingLayout != null) {
				listView.removeFooterView(loadingLayout);
			}
			listView.setVisibility(View.GONE);
			nodataText.setVisibility(View.VISIBLE);
		}
	}
	public MySimpleAdapter getAdapter(List<Map<String, Object>> dataList) {
		// The row keys map in order to the views img, name, rb and address.
		return new MySimpleAdapter(this, dataList, R.layout.favorite_list_item, new String[] {"imgpath","restaurantname", "commentstar", "address"}, new int[] { R.id.img, R.id.name,R.id.rb, R.id.address }, 20);
	}
	// 添加长按
	private class ItemLongClickListener implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			if (data == null) return true; // the loading row: no menu
			// Stored before returning false: because the long press is left unhandled, the list
			// goes on to open the context menu, which reads selectedData for its header.
			selectedData = data;
			return false;
		}
		
	}
	
	private class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when scrolling stops on the last row (the footer counts as
			// a row) while a footer spinner exists, the last page hasn't been reached and no page is
			// on its way.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLastPage && !isLoading) {
					if (pBar != null) {
						// Example: 10 rows plus the footer give getCount 11, so the load starts
						// when position 10, the footer, is the last visible row.
						int visibleLastIndex = view.getLastVisiblePosition();
						int totalItemCount = view.getCount();
						if (visibleLastIndex == totalItemCount - 1) {
							pageno = pageno + 1;
							// isLoading blocks repeated triggers until the reply arrives;
							// dataSaveList keeps the rows already shown so that the reply can be
							// appended to them.
							isLoading = true;
							dataSaveList = dataList;
							setNextDataView();
						}
					}
				}

			}
		}

	}

	// 删除收藏
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item id 0 is the delete entry added in contextMenuListener.
		case 0:
			delData();
			break;// 此处break不要遗忘
		}
		return super.onContextItemSelected(item);
	}
	
	// 上下文菜单
	OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			// Relies on selectedData having been set by the long press just before; the single
			// entry gets id 0, which onContextItemSelected routes to delData.
			menu.setHeaderTitle(selectedData.get("restaurantname"));
			menu.add(0, 0, 0, FavoriteActivity.this.getResources().getString(R.string.deletefavorite));
		}
	};

	private void delData() {
		// The reply handler closes this dialog at its end, whichever way the delete went.
		progress.show();
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				String dataStr = getMinaDataStr(msg, "dropfavouritesflag");
				// The flag "1" means the delete worked; the list is then rebuilt from page 1, so
				// the removed row disappears and paging starts over.
				if ("1".equals(dataStr)) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.dropFavourites_01),
							Toast.LENGTH_SHORT).show();
					pageno = 1;
					dataSaveList = new ArrayList<Map<String, Object>>();
					isLastPage = false;
					initview();
				}else{
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.dropFavourites_03),
							Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("iduser", userId));
				// The restaurant id comes from the row saved by the long press that opened this
				// menu.
				listparam.add(getParam("idrestaurantid", selectedData
						.get("restaurantid")));
				conMinaServer2("Favourites", "dropFavourites", listparam,
						msgHandle);

			}
		}.start();
	}

	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			if (data == null) return; // the loading row
			Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		// Opens MainActivity with the row's restaurant id and the obj and tagIndx extras; the
    		// fade animation replaces the default transition.
    		bundle.putString("restaurantid", data.get("restaurantid"));
    		bundle.putString("obj", "DetailActivity");
    		bundle.putInt("tagIndx", 0);
    		intent.putExtras(bundle);
    		intent.setClass(FavoriteActivity.this, MainActivity.class);
    		startActivity(intent);
    		overridePendingTransition(R.anim.fade, R.anim.hold); 
		}

	}
	/**
	 * Fetches page pageno, already raised by the scroll listener, on a background thread and
	 * merges the reply in the UI-thread Handler.
	 */
	private void setNextDataView() {

		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				isLoading = false;
				dataList = getMinaDataList("Favourites");
				// A non-empty reply is appended to the rows kept in dataSaveList and the whole
				// list is rebound, so 10 kept rows plus 10 new rows give 20. An empty reply marks
				// the last page, restores the kept rows and drops the footer. A short but
				// non-empty page is still appended, so the end is only found by the next, empty
				// reply.
				if (dataSaveList != null && !CommonActivity.isListEmpty(dataList)) {
					for (Map<String, Object> map : dataList) {
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				} else {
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
				putDataList(msgHandle);
			}
		}.start();
	}
	/**
	 * Rebinds with a new adapter over the full list; an empty list leaves the current adapter as
	 * it is.
	 */
	private void setNextData() {
		if (!CommonActivity.isListEmpty(dataList)) {
			adapter = getAdapter(dataList);
			listView.setAdapter(adapter);
		}
	}
}
