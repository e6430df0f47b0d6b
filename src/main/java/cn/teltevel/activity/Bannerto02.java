/*
 * Banner screen (layout bannerto02) that shares content through the inherited mController to
 * WeChat, WeChat Moments and Sina Weibo, then claims a red packet after a successful share.
 * Sharing starts from the share button or from the listener servicetel returns; either registers a
 * post listener that, on code 200, opens CommonAjaxActivity for result with typeflg
 * HongBaoActivity and the user's tel. onResume catches WeChat shares through the static
 * WXEntryActivity.resp, and onActivityResult reports the claim outcome from the returned orderflg.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.teltevel.activity.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class Bannerto02 extends CommonActivity {

	private Bannerto02 context = this;
	// 分享红包
	private static int REQUEST_CODE_SHAREREDPACKAGE = 3846;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bannerto02);
		// Platforms and share content are set up once here, leaving share and servicetel to pick
		// platforms and open the panel.
		configPlatforms();
		setShareContent();
	}

	@Override
	public void back(View view) {
		finish();
	}

	public void share(View view) {
		// 分享微信
		mController.getConfig().cleanListeners(); // 一次分享只领一个红包
		// Clearing first leaves just this listener registered; without it each earlier tap would
		// add another listener and a single share would start several claims.
		mController.registerListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("typeflg", "HongBaoActivity");
					// An empty tel stops the claim and shows a dialog asking for a phone number
					// first.
					if("".equals(LoginSessionActivity.tel)){
						showOkDialog("请先填写电话号码。");
					}else{
						bundle.putString("tel", LoginSessionActivity.tel);
						intent.putExtras(bundle);
						intent.setClass(Bannerto02.this, CommonAjaxActivity.class);
						// The request code marks this claim so onActivityResult can separate it
						// from SSO callbacks.
						startActivityForResult(intent, REQUEST_CODE_SHAREREDPACKAGE);
					}
				}
			}
		});
		// 配置分享平台参数
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
		mController.openShare(context, false);
	}

	/**
	 * Runs the share flow against the given context, which must be an Activity because of the cast
	 * before openShare; the parameter hides the field context.
	 */
	@Override
	protected View.OnClickListener servicetel(final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.getConfig().cleanListeners(); // 一次分享只领一个红包
				mController.registerListener(new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform,int eCode, SocializeEntity entity) {
						if (eCode == 200) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("typeflg", "HongBaoActivity");
							if("".equals(LoginSessionActivity.tel)){
								showOkDialog("请先填写电话号码。");
							}else{
								bundle.putString("tel", LoginSessionActivity.tel);
								intent.putExtras(bundle);
								intent.setClass(Bannerto02.this, CommonAjaxActivity.class);
								startActivityForResult(intent, REQUEST_CODE_SHAREREDPACKAGE);
							}
						}
					}
				});
				// 配置分享平台参数
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
				mController.openShare((Activity)context, false);
			}
		};
	}

	// 处理SSO授权回调和分享红包结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO callbacks are handed on first whatever the request code; the red packet check below
		// is independent of them.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_CODE_SHAREREDPACKAGE && data != null) {
			String orderflg = data.getExtras().getString("orderflg");
	    	// Only orderflg "1" counts as success; any other value, or a missing one, shows the
	    	// server error toast.
	    	if("1".equals(orderflg)){
	    			Toast.makeText(this, "分享成功，已获得5元红包。", Toast.LENGTH_SHORT).show();
	    	}else{
	    			Toast.makeText(this, "服务器异常。 T_T ", Toast.LENGTH_SHORT).show();
	    	}
		} 
	}
	
  	// 微信分享回调
	@Override
	protected void onResume() {
		super.onResume();
		// 类型2：发送消息到微信的响应
		if (WXEntryActivity.resp != null && WXEntryActivity.resp.getType() == 2) {
			// A claim starts only on ERR_OK; a denial is logged and any other code is ignored.
			switch (WXEntryActivity.resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.i("WeichatCallbacck", "ok");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("typeflg", "HongBaoActivity");
				if("".equals(LoginSessionActivity.tel)){
					showOkDialog("请先填写电话号码。");
				}else{
					bundle.putString("tel", LoginSessionActivity.tel);
					intent.putExtras(bundle);
					intent.setClass(this, CommonAjaxActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SHAREREDPACKAGE);
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i("WeichatCallbacck", "refuse");
				break;
			default:
				break;
			}
			// Clearing the static response means a later resume cannot claim this share a second
			// time.
			WXEntryActivity.resp = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in share so it does not outlive this screen.
		mController.getConfig().cleanListeners();
	}
}
