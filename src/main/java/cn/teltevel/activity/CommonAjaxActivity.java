/*
 * Runs one background server request chosen by the "typeflg" extra and has no layout of its own.
 * onCreate reads the extras, and Init starts a worker thread for the matching request. The shared
 * handler receives the reply on the main thread and finishes the activity. When the reply has
 * rows, it first returns the first row's "storeuserpasflag" as "orderflg" with RESULT_OK.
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

public class CommonAjaxActivity extends CommonActivity {

    /**
     * Filled by the first reply only; any later message reuses it because of the null check.
     */
    public List<Map<String, Object>> dataList = null;
    private CommonAjaxActivity context = this;
    private Bundle bundle;
    private String userunionid;
    private String typeflg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // Assumes extras are present; a launch without them fails here on a null Bundle.
        typeflg = bundle.getString("typeflg");
        Init() ;

    }
    /*
    按typeflg分派请求
     */
    public void Init(){
        // An unrecognised or missing typeflg starts no request, so nothing ever calls finish and
        // the activity stays open.
        if( "HongBaoActivity".equals(typeflg)){
            threadHongbao();
        }else if("storeremain".equals(typeflg)){
            threadStoreRemain();
        }else if("threadfristflg".equals(typeflg)){
            threadFirstPayFlg();
        }else if("androidflg".equals(typeflg)){
            threadAndroidUpdateFlg();
        }
    }
    /**
     *  添加红包
     */
    public void threadHongbao(){
        final String tel = bundle.getString("tel");
        new Thread(){
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("tel",tel));
                conMinaServer2("UserInfo","addRedPackage",listparam,handler);
            }
        }.start();
    }
    /**
     * Android版本自动更新
     */
    public void threadAndroidUpdateFlg(){
        final String version = bundle.getString("version");
        new Thread(){
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("version",version));
                conMinaServer2("Top","getIphoneFlgVersion",listparam,handler);
            }
        }.start();
    }
    /*
    查询用户首次支付标志
     */
    public void threadFirstPayFlg(){
        userunionid = bundle.getString("userunionid");
        new Thread(){
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                listparam.add(getParam("userunionid",userunionid));
                conMinaServer2("Top","findUserFristPayFlg",listparam,handler);
            }
        }.start();
    }
    /*
    扣减余额
     */
    public void threadStoreRemain(){
        final String price = bundle.getString("price");
        final String userid = bundle.getString("userid");
        new Thread(){
            public void run() {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                listparam.add(getParam("userid",userid));
                // The amount is sent negated by prefixing "-", so a price of "12.5" goes out as
                // "-12.5".
                listparam.add(getParam("price","-"+price));
                conMinaServerAjax("Top","storeremain",listparam,handler);
            }
        }.start();
    }
    /** 连接mina，请求服务器数据 */
    private Handler handler = new Handler() {
        // Created along with the activity on the main thread, so this runs there; every message,
        // with rows or not, ends the activity.
        @Override
        public void handleMessage(Message msg) {
            if (dataList == null)
                dataList = getMinaDataList(msg);
            // With no rows no result is set, so the caller gets the default RESULT_CANCELED.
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
