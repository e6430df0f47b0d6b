/*
 * Receives WeChat SDK results by passing the launching intent to an IWXAPI created with
 * Constants.APP_ID. It keeps the latest non-null response in the static resp so other code can
 * read it after this activity closes.
 */
package cn.teltevel.activity.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cn.teltevel.activity.Constants;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat SDK callbacks via handleIntent. Every path finishes the activity; a payment
 * result first shows its dialog and closes when that is dismissed.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Static, so it outlives this activity; each non-null response overwrites the one before.
     */
    public static BaseResp resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        // handleIntent routes the intent to onReq or onResp on this same object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (null != resp) {
            WXEntryActivity.resp = resp;
        }

        // 5：微信支付结果
        if (resp.getType() == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("微信支付");
            builder.setMessage(resp.errStr + ";code=" + String.valueOf(resp.errCode));
            // Finishing on dismiss rather than right away keeps the activity alive while the
            // dialog is on screen.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        // Every branch finishes; only denied and OK also write a log line.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("WeichatCallbacck", "refuse");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WeichatCallbacck", "ok");
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
