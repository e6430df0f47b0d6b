package cn.teltevel.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.teltevel.activity.Constants;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's payment callback via handleIntent; Recharge reads the last response.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /** The last non-null response, read by Recharge.onResume after this activity closes. */
    public static BaseResp resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (null != resp) {
            WXPayEntryActivity.resp = resp; // 5：微信支付结果, Recharge 回来时读取
        }
        finish();
    }
}
