/*
 * Shows a paged list of notices and opens a notice when one is tapped. initview shows a progress
 * dialog and, on a worker thread, putDataList loads locally stored rows for the current page and
 * then asks the server. The server reply reaches a Handler that prefers fresh notice rows and
 * calls setData. When the list is left idle at its bottom, ScrollListener raises pageno, saves the
 * shown rows in dataSaveList and calls setNextDataView. setNextDataView fetches the next page,
 * appends it and redraws through setNextData.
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
 * 
 * 活动公告列表
 *
 */
public class NoticeActivity extends CommonActivity {
    
    private List<Map<String, Object>> dataList = null;
    /**
     * Rows already shown, saved before a next-page fetch because putDataList overwrites dataList.
     */
    private List<Map<String, Object>> dataSaveList = null;
    private ListView listView;
    private ProgressBar pBar;
    private LinearLayout loadingLayout;
    /**
     * 1-based page number sent as pageno; only ScrollListener raises it.
     */
    private int pageno = 1;
    private MySimpleAdapter adapter;
    /**
     * Set once a next-page reply brings no rows; after that, scrolling starts no further loads.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false; // a next page is on its way
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menulist_page);
        titleButtonManage(this, true, false, "\u6d3b\u52a8\u516c\u544a", "");
        initview();
    }
    
    public void initview() {
        showPD(this);
        Handler msgHandle = new Handler() {
            public void handleMessage(Message msg) {
                // Server rows replace dataList only if dataList is still null or the reply has
                // notice rows. Otherwise the locally stored rows that putDataList loaded stay in
                // place.
                if (dataList == null || !isListEmpty(getMinaDataList("notice"))) {
                    dataList = getMinaDataList("notice");
                }
                setData();
                progress.dismiss();
                super.handleMessage(msg);
            }
        };
        new Thread() {
            @Override
            public void run() {
                listView = (ListView) findViewById(R.id.menulist_id);
                putDataList(msgHandle);
            }
        }.start();
        
    }
    
    private void putDataList(final Handler msgHandle) {
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        listparam.add(getParam("pageno", String.valueOf(pageno)));
        listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
        listparam.add(getIdcity());
        // Local rows are loaded first and become dataList before the server reply arrives.
        dataList = getLocalDataList2("NoticeList", "viewNoticeList", listparam);
        // 从服务器入手data数据
        conMinaServer("NoticeList", "viewNoticeList", listparam, msgHandle);
    }
    
    private void setData() {
        if (!CommonActivity.isListEmpty(dataList)) {
            // A full page is taken to mean more pages exist, so a spinner footer is added. With
            // pagesize 10, a load of 10 rows adds the footer and a load of 7 rows removes it.
            if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
                // 去掉底部
                if (loadingLayout != null) {
                    // The old footer is removed first, so at most one spinner footer is attached.
                    listView.removeFooterView(loadingLayout);
                }
                // 添加底部
                loadingLayout = new LinearLayout(this);
                pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
                loadingLayout.setGravity(Gravity.CENTER);
                listView.addFooterView(loadingLayout);
            } else {
                // 去掉底部
                if (loadingLayout != null) {
                    listView.removeFooterView(loadingLayout);
                }
            }
            adapter = getAdapter(dataList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            // The scroll listener is attached only when there are rows, so an empty first load
            // never starts paging.
            listView.setOnScrollListener(new ScrollListener());
        } else {
            adapter = getAdapter(new ArrayList<Map<String, Object>>());
            // 去掉底部
            if (loadingLayout != null) {
                listView.removeFooterView(loadingLayout);
            }
            // With no rows, the footer is dropped and a toast and the network dialog are shown.
            Toast.makeText(this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
            showIsNotNetworkDialog(NoticeActivity.this);
        }
        
    }
    
    private void setNextDataView() {
        Handler msgHandle = new Handler() {
            public void handleMessage(Message msg) {
                // Cleared first, so a later scroll may start another load whichever branch runs
                // below.
                isLoading = false;
                if (dataList == null || !isListEmpty(getMinaDataList("notice"))) {
                    dataList = getMinaDataList("notice");
                }
                // New rows are appended to the saved list and the combined list becomes dataList;
                // for example, 10 shown rows plus 10 new rows gives 20.
                if (dataSaveList != null && !CommonActivity.isListEmpty(dataList)) {
                    for (Map<String,  Object> map : dataList) {
                        dataSaveList.add(map);
                    }
                    dataList = dataSaveList;
                    setNextData();
                } else {
                    // 已经到最后一页了
                    isLastPage = true;
                    dataList = dataSaveList;
                    setNextData();
                    listView.removeFooterView(loadingLayout);
                }
                super.handleMessage(msg);
            }
        };
        new Thread() {
            @Override
            public void run() {
                putDataList(msgHandle);
            }
        }.start();
    }
    
    private void setNextData() {
        if (!CommonActivity.isListEmpty(dataList) && dataList.size() > 0) {
            // The check uses the accumulated row count, and a footer is added only when none is
            // attached.
            if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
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
            adapter = getAdapter(dataList);
            listView.setAdapter(adapter);
            // setAdapter returns the list to the top, so this jumps to position pagesize * (pageno
            // - 2) + 1. With pagesize 10 and pageno 3, that is position 11.
            listView.setSelection(Integer.parseInt(getResources().getString(R.string.pagesize)) * (pageno - 2) + 1);
        } else {
            Toast.makeText(NoticeActivity.this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds each row's noticetitle value to R.id.notice_title in notice_list_item.
     */
    private MySimpleAdapter getAdapter(List<Map<String, Object>> list) {
        // 载入具体的adapter
        return new MySimpleAdapter(
                this,
                list,
                R.layout.notice_list_item,
                new String[] {"noticetitle"},
                new int[] {R.id.notice_title},
                10);
    }
    private class ItemClickListener implements AdapterView.OnItemClickListener{
        
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // Rows are read as HashMap<String,String>. Positions without data, such as the spinner
            // footer, give null and are ignored.
            HashMap<String,String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
            if (data != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Opens the detail through MainActivity with obj NoticeDetailActivity and tab 0,
                // passing only the noticeid.
                bundle.putString("noticeid", data.get("noticeid"));
                bundle.putString("obj", "NoticeDetailActivity");
                bundle.putInt("tagIndx", 0);
                intent.putExtras(bundle);
                intent.setClass(NoticeActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        }

    }
    
    private class ScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Loads only when the end has not been reached, no load is running, a spinner
                // footer has been created, and the last visible position is the last one, footer
                // included.
                if (!isLastPage && !isLoading && pBar != null && view.getLastVisiblePosition() == view.getCount() - 1) {
                    pageno++;
                    isLoading = true;
                    // Keeps the shown rows before the fetch, since putDataList replaces dataList
                    // with the new page.
                    dataSaveList = dataList;
                    setNextDataView();
                }
                break;
            default:
                break;
            }
        }
    }
}
