/*
 * Shows a restaurant's comments page by page and opens one comment in detail when it is tapped.
 * The restaurant id comes from the Intent extras. Each page is fetched on a worker thread and
 * delivered to a main-thread Handler, with no local cache, so the server's comment list always
 * replaces dataList. setData handles the first page. When the user stops at the footer spinner,
 * ScrollListener, setNextDataView and setNextData append later pages onto dataSaveList. onDestroy
 * nulls dataList, which both Handlers check so that a late reply is ignored.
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

public class CommentListActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        showPD(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_list_page);
        super.titleButtonManage(this,true,false,"点评列表","");
        this.initview();
    }

    private MySimpleAdapter adapter;
    private ListView listView;
    private LinearLayout loadingLayout;
    private ProgressBar pBar;
    private int pageno=1;
    private boolean isLastPage = false;
    private boolean isLoading = false; // a next page is on its way
    /**
     * Starts empty rather than null, because null is reserved as the sign that onDestroy has run.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> dataSaveList = null;
    /**
     * Read once in initview and sent with every page request.
     */
    private String restaurantid;
    @Override
    protected void onDestroy() {
        listView = null;
        loadingLayout = null;
        pBar = null;
        adapter = null;
        dataList = null;
        dataSaveList = null;
        restaurantid = null;
        setContentView(R.layout.view_null);
        super.onDestroy();
    }
    private void initview(){
        // Assumes the launching Intent carries extras; without them getString is called on a null
        // Bundle and throws.
        Bundle bundle = getIntent().getExtras();
        restaurantid = bundle.getString("restaurantid");
        final Handler msgHandle = new Handler(){
            public void handleMessage(Message msg) {
                if (dataList == null) return; // the screen was closed (onDestroy)
                // Unlike the city list there is no cached copy, so an empty reply empties
                // dataList.
                dataList = getMinaDataList("comment");
                setData();
                progress.dismiss();
                super.handleMessage(msg);
            }
        };
        new Thread(){
            public void run() {
                getDatas(msgHandle);
            }
        }.start();
    }

    /**
     * Runs on a worker thread and sends pageno, pagesize and the restaurant id as idrestaurantid;
     * the reply comes back through msgHandle.
     */
    public void getDatas(Handler msgHandle){
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        listparam.add(getParam("pageno",String.valueOf(pageno)));
        listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
        listparam.add(getParam("idrestaurantid",restaurantid));
        conMinaServer2("CommentList","viewCommentList",listparam,msgHandle);
    }

    private void setData(){
        // The list view is looked up here, on the main thread, before either branch uses it.
        listView=(ListView) findViewById(R.id.comment_list_page_id);
        if( !isListEmpty(dataList) ){
            // A full page of exactly pagesize rows suggests more exist, so a spinner footer is
            // added and pBar is set, which enables scroll paging; a shorter page removes any
            // footer.
            if( dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize)) ){
                loadingLayout = new LinearLayout(this);
                pBar = new  ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
                loadingLayout.setGravity(Gravity.CENTER);
                // The footer goes in before setAdapter, the order older Android versions need.
                listView.addFooterView(loadingLayout);
            }else{
                if( loadingLayout != null ){
                    listView.removeFooterView(loadingLayout);
                }
            }
            adapter = getAdapter(dataList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            listView.setOnScrollListener(new ScrollListener());
        }else{
            // With no rows the list keeps whatever adapter it had; only the footer is removed, and
            // the user gets the no-data message and the network dialog.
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
                if (dataList == null) return; // the screen was closed (onDestroy)
                // Cleared first so a later stop at the bottom can request again, whatever this
                // reply contains.
                isLoading = false;
                dataList =  getMinaDataList("comment");
                // New rows are appended to the snapshot taken in ScrollListener, and that snapshot
                // then becomes dataList.
                if( dataSaveList != null && !isListEmpty(dataList) ){
                    for( Map<String,Object> map:dataList){
                        dataSaveList.add(map);
                    }
                    dataList = dataSaveList;
                    setNextData();
                }else{
                    // An empty reply marks the last page, restores the earlier rows and removes
                    // the spinner footer.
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
                getDatas(msgHandle);
            }
        }.start();
    }

    private void setNextData(){
        if( !isListEmpty(dataList) ){
            adapter = getAdapter(dataList);
            listView.setAdapter(adapter);
            // Scrolls to the first row of the newly added page: with pagesize 10 and 30 rows in
            // all, position 20. In the last-page branch nothing was appended, so the same sum
            // lands on the start of the last page already shown.
            listView.setSelection(dataList.size() - Integer.parseInt(getResources().getString(R.string.pagesize)));
        }
    }
    private MySimpleAdapter getAdapter(List<Map<String, Object>> list){
        // Binds username, commentdate, commentstar and commentall to the person, time, rating and
        // content views of each row; it reads the dataList field, so it is rebuilt after each
        // change.
        return new MySimpleAdapter(this,dataList,R.layout.common_comment_item,
                new String[]{"username","commentdate","commentstar","commentall"},
                new int[]{R.id.detail_comment_person,R.id.detail_comment_time,R.id.detail_comment_rb,R.id.detail_comment_content},10);
    }
    private class ScrollListener implements AbsListView.OnScrollListener {

            @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {// 判断滚动停止事件
                    if( !isLastPage && !isLoading ){
                        if( pBar!=null ){   // 判断是否有分页信息
                            // getCount counts the footer too, so this holds only when the spinner
                            // row is visible.
                            if( view.getLastVisiblePosition() == (view.getCount() - 1) ) {// 判断是否移动到底部
                                pageno += 1;
                                // isLoading stops duplicate requests until the reply Handler
                                // clears it; dataSaveList keeps the rows shown so far.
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
                int size = dataList.size();
            }
        }
    private class ItemClickListener  implements AdapterView.OnItemClickListener {

            @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
                if (data == null) return; // the loading row
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // These keys match the extras CommentItemActivity reads, so the detail screen
                // shows the tapped comment.
                bundle.putString("name", data.get("username"));
                bundle.putString("time", data.get("commentdate"));
                bundle.putString("rb", data.get("commentstar"));
                bundle.putString("content", data.get("commentall"));
                // The request goes to MainActivity with the current tab index, and the target
                // screen's name under "obj", instead of opening CommentItemActivity directly.
                bundle.putInt("tagIndx", MainActivity.currentTab);
                bundle.putString("obj", "CommentItemActivity");
                intent.putExtras(bundle);
                intent.setClass(CommentListActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }

        }
}
