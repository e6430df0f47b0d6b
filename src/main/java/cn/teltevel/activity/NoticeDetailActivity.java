/*
 * Shows one notice. initview reads noticeid from the launching intent and sends it to the
 * NoticeDetail service on a worker thread. A UI-thread Handler then puts the first returned
 * notice's title and detail text into the two TextViews.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeDetailActivity extends CommonActivity{
    
    private List<Map<String, Object>> dataList = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        showPD(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_detail_page);
        titleButtonManage(this, true, false, "\u516c\u544a\u8be6\u7ec6", "");
        initview();
    }
    
    private void initview() {
        // The launching intent must carry extras; without them getExtras returns null and this
        // line throws.
        final String noticeid = getIntent().getExtras().getString("noticeid");
        Handler msgHandle = new Handler() {
            public void handleMessage(Message msg) {
                // Only the first notice row is shown. An empty reply leaves the layout's text
                // unchanged but still closes the progress dialog opened in onCreate.
                dataList = getMinaDataList("notice");
                if (!CommonActivity.isListEmpty(dataList)) {
                    if (dataList.size() > 0) {
                        setData((String) dataList.get(0).get("noticetitle"), (String) dataList.get(0).get("noticedetail"));
                    }
                }
                progress.dismiss();
                super.handleMessage(msg);
            }
        };
        new Thread() {
            @Override
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                listparam.add(getParam("noticeid", noticeid));
                // 从服务器入手data数据
                conMinaServer("NoticeDetail", "viewNoticeDetail", listparam, msgHandle);
            }
        }.start();
    }
    private void setData(String title, String content) {
        TextView titleView = (TextView) findViewById(R.id.notice_detail_title);
        TextView contentView = (TextView) findViewById(R.id.notice_detail_msgcontent);
        titleView.setText(title);
        contentView.setText(content);// 公告详细
    }
}
