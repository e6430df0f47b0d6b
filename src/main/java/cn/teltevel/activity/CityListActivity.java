/*
 * Shows a paged list of cities and, when a row is tapped, stores that city's id and name and
 * closes. Each page load runs on a worker thread. putDataList first fills dataList from the local
 * cache, then asks the server, whose reply reaches a main-thread Handler that keeps the cached
 * rows if the server's city list is empty. setData shows the first page. When the user stops
 * scrolling at the footer spinner, ScrollListener triggers the next page, setNextDataView appends
 * it to the rows kept in dataSaveList, and setNextData rebuilds the adapter.
 */
package cn.teltevel.activity;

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

public class CityListActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress dialog goes up first and is dismissed by the first-page Handler once data
        // has been shown.
        showPD(this);
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist_page);
        super.titleButtonManage(this,true,false,"城市选择","");
        this.initview();
    }

    /**
     * Rows currently bound to the list; reassigned on every load, so after a later page it points
     * at the accumulated list.
     */
    private List<Map<String, Object>> dataList = null;
    /**
     * Snapshot of the rows on screen when a next-page request starts; the new page is appended to
     * this list.
     */
    private List<Map<String, Object>> dataSaveList = null;
    private MySimpleAdapter adapter;
    private ListView listView;
    private LinearLayout loadingLayout;
    /**
     * One-based page number sent to the server; incremented before each next-page request and
     * never reset.
     */
    private int pageno=1;
    /**
     * Set once a next-page reply brings no rows; after that ScrollListener stops asking.
     */
    private boolean  isLastPage = false;
    private boolean isLoading = false; // a next page is on its way
    /**
     * Non-null only after a full page has been shown, which ScrollListener takes as the sign that
     * more pages may exist.
     */
    private ProgressBar pBar;
    private void initview(){
        // Created in onCreate on the main thread, so handleMessage runs there and may touch views.
        final Handler msgHandle = new Handler(){
            public void handleMessage(Message msg) {
                // Server rows replace the locally cached ones only when the server sent any; with
                // an empty reply the cached page loaded by putDataList stays.
                if( dataList == null || !isListEmpty(getMinaDataList("city")) ) {
                    dataList = getMinaDataList("city");
                }
                setData();
                progress.dismiss();
                super.handleMessage(msg);
            }
        };
        new Thread(){
            public void run() {
                listView=(ListView) findViewById(R.id.citylist_id);
                adapter = getAdapter();
                putDataList(msgHandle);
            }
        }.start();
    }
    /**
     * Binds each row's cityname to the item's text view; it reads the dataList field at call time,
     * so it is called again whenever dataList is replaced.
     */
    public MySimpleAdapter getAdapter(){
        return new MySimpleAdapter(this,dataList,R.layout.ciytlist_item,
                new String[]{"cityname"}, new int[]{R.id.citylist_name},10);
    }
    /**
     * Runs on a worker thread. Cached rows are loaded into dataList before the server call, so an
     * empty reply still leaves something to show.
     */
    private void putDataList(Handler msgHandle){
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        listparam.add(getParam("pageno",String.valueOf(pageno)));
        listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
        dataList = getLocalDataList2("CityList","viewCity",listparam);
        conMinaServer("CityList","viewCity",listparam,msgHandle);

    }
    private void setData(){
        if( !isListEmpty(dataList) ) {
            // A page exactly pagesize long may have more after it, so a fresh spinner footer
            // replaces any old one; a shorter page means the end, so the footer goes. With
            // pagesize 10, 10 rows add the footer and 7 rows remove it.
            if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
                if (loadingLayout != null) {
                    listView.removeFooterView(loadingLayout);
                }
                loadingLayout = new LinearLayout(this);
                pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
                loadingLayout.setGravity(Gravity.CENTER);
                // The footer is added before setAdapter, the order older Android versions need for
                // footers to show.
                listView.addFooterView(loadingLayout);
            }else{
                if( loadingLayout != null ){
                    listView.removeFooterView(loadingLayout);
                }
            }
            adapter = getAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            listView.setOnScrollListener(new ScrollListener());
        }else{
            // With nothing to show, the old adapter is emptied, then the user gets the no-data
            // message and the network dialog.
            adapter.setDataList(new ArrayList<Map<String, Object>>());
            listView.setAdapter(adapter);
            if( loadingLayout != null ){
                listView.removeFooterView(loadingLayout);
            }
            Toast.makeText(this,getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
            showIsNotNetworkDialog(this);
        }
    }

    private void setNextDataView(){
        final Handler msgHandle = new Handler(){
            public void handleMessage(Message msg) {
                // Cleared first so the next stop at the bottom can request again, whatever this
                // reply holds.
                isLoading = false;
                if( dataList == null || !isListEmpty(getMinaDataList("city")) ){
                    dataList = getMinaDataList("city");
                }
                // New rows are appended into dataSaveList, the list that was on screen, which then
                // becomes dataList again.
                if( dataSaveList != null&&!isListEmpty(dataList)){
                    for(Map<String, Object> map:dataList){
                        dataSaveList.add(map);
                    }
                    dataList = dataSaveList;
                    setNextData();
                }else{
                    // An empty reply ends paging: the earlier rows go back on screen and the
                    // spinner footer is removed.
                    isLastPage = true;
                    dataList = dataSaveList;
                    setNextData();
                    listView.removeFooterView(loadingLayout);
                }
                super.handleMessage(msg);
            }
        };
        new Thread(){
            public void run() {
                putDataList(msgHandle);
            }
        }.start();
    }
    /**
     * Rebuilds the adapter over the accumulated rows and scrolls back near the page the user was
     * reading.
     */
    private void setNextData(){
        if( !isListEmpty(dataList) && dataList.size()>0 ){
            // A footer is added only when the total is exactly one page and no footer is present;
            // larger totals keep whatever footer is already there.
            if( dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize)) ) {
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
            adapter = getAdapter();
            listView.setAdapter(adapter);
            // Jumps to the second row of the previous page: with pagesize 10, pageno 3 gives
            // 10*(3-2)+1 = 11.
            listView.setSelection(Integer.parseInt(getResources().getString(R.string.pagesize))*(pageno-2)+1);
        }else{
            Toast.makeText(this,getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
        }
    }
    /*
    写入xml文件
     */
    public void writefile(String cityid,String cityname){
        // The id and name are written under the keys cityid and cityname.
        this.writeXmlFile(cityid, "cityid");
        this.writeXmlFile(cityname, "cityname");
    }
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 判断滚动停止事件
                if (!isLastPage && !isLoading) {
                    if (pBar != null) {   // 判断是否有分页信息
                        // getCount includes the footer, so the last visible position equals
                        // getCount()-1 only when the spinner row is on screen.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 判断是否移动到底部
                            pageno += 1;
                            // isLoading blocks repeat requests while the reply is pending, and
                            // dataSaveList keeps the current rows for the append.
                            isLoading = true;
                            dataSaveList = dataList;
                            setNextDataView();
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    private class ItemClickListener  implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
            if (data == null) return; // the loading row
            // Saves the tapped city and closes this screen; no result is set for the caller.
            writefile(data.get("cityid"),data.get("cityname"));
            finish();
        }
    }
}
