/*
 * Sends a connectTest request with no parameters on a worker thread as soon as it is created, and
 * finishes on the first reply. Like CommonAjaxActivity, when the reply has rows it hands back the
 * first row's "storeuserpasflag" as "orderflg" with RESULT_OK.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectTest extends CommonActivity {

    public List<Map<String, Object>> dataList = null;
    private ConnectTest context = this;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thread();
    }

    public void thread(){
        new Thread(){
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                conMinaServer2("Top","connectTest",listparam,handler);
            }
        }.start();
    }

    /** 连接mina，请求服务器数据 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dataList == null)
                dataList = getMinaDataList(msg);
            // Without rows no result is set, so the caller sees RESULT_CANCELED; finish runs
            // either way.
            if (dataList != null&&!dataList.isEmpty()) {
                String orderflg = (String)dataList.get(0).get("storeuserpasflag");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderflg", orderflg);
                intent.putExtras(bundle);
                context.setResult(RESULT_OK, intent);
            }
            super.handleMessage(msg);
            finish();
        }
    };

}
