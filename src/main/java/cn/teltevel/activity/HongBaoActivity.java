/*
 * Shows the red packets bound to a phone number and lets the user share to earn another. layout()
 * sends the "tel" extra to the server on a background thread and rebuilds the mainline list from
 * the reply. A finished share opens CommonAjaxActivity for a result with LoginSessionActivity.tel.
 * The share is reported either to the listener set in servicetel or through WXEntryActivity.resp.
 * onActivityResult then reports the outcome and reloads the list.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.activity.wxapi.WXEntryActivity;
import cn.teltevel.util.KeyValueBean;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 红包列表
 * 
 */
public class HongBaoActivity extends CommonActivity {

	private LayoutInflater inflater;
	private LinearLayout mainline;
	private LinearLayout hongbaoitem;//红包元素
	private TextView weihaolv;
	private TextView dateuselv;
	private TextView moneylv;
	private String tel;

	private Thread t = null;
	private static String get_access_token = "";
	/**
	 * Request code that onActivityResult matches to the claim run by CommonAjaxActivity; both
	 * share paths start the claim with it.
	 */
	private static int REQUEST_CODE_SHAREREDPACKAGE = 3846;
	private HongBaoActivity context = this;
	
	// 红包列表
	private List<Map<String, Object>> selectdataList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置显示界面
		this.setContentView(R.layout.hongbao);
		
		titleButtonManage(this, true, false, "我的红包", "");

		// 获取电话号码
		Bundle bundle = this.getIntent().getExtras();
		tel = bundle.getString("tel");
		
		// 画面展现
		layout();
	}
	
	/**
	 * Returns the listener for the title's right button. Each tap replaces the share listener,
	 * limits the panel to the three platforms set below, and opens it.
	 */
	@Override
	protected View.OnClickListener servicetel(Context context) {
		View.OnClickListener rightListener = new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  //注册监听器   
				  mController.getConfig().cleanListeners(); // 一次分享只领一个红包
				  // Only a status code of 200 counts as a finished share; any other code is
				  // ignored without a message. An empty LoginSessionActivity.tel stops the claim
				  // with a dialog instead of opening CommonAjaxActivity.
				  mController.registerListener(new SocializeListeners.SnsPostListener() {
					  @Override
					  public void onStart() {
					  }

					  @Override
					  public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						  if (eCode == 200) {
							  Intent intent = new Intent();
							  Bundle bundle = new Bundle();
							  bundle.putString("typeflg", "HongBaoActivity");
							  if("".equals(LoginSessionActivity.tel)){
								  // 提示未填写电话号码
								  showOkDialog("请先填写电话号码。");
							  }else{
								  bundle.putString("tel", LoginSessionActivity.tel);
								  intent.putExtras(bundle);
								  intent.setClass(HongBaoActivity.this, CommonAjaxActivity.class);
								  startActivityForResult(intent, REQUEST_CODE_SHAREREDPACKAGE);
							  }
						  }
					  }
				  });
				  mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);

			      mController.openShare((android.app.Activity) context, false);
			  }
			};
			return rightListener;
	}
	
    @Override
    public void onDestroy() {
      super.onDestroy();
      mController.getConfig() .cleanListeners();
    }
    
	/**
	 * 画面展现
	 * 
	 */
	public void layout() {
		// 网络判断
		if (!isNetworkAvailable(context)) {
			// 网络判断
			showIsNotNetworkDialog(context);
		} else {
		
			mainline = (LinearLayout)findViewById(R.id.mainline);
			inflater = getLayoutInflater(); 

			Handler msgHandle2 = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Runs on the UI thread that called layout(). Old rows are cleared even when
					// the reply is empty or its first row lacks "userid", a case treated as a
					// server error, so the list is left blank.
					selectdataList = getMinaDataList(msg);
					
					mainline.removeAllViews();

					//判断是否为服务器异常
					if(selectdataList != null && !selectdataList.isEmpty() && selectdataList.get(0).get("userid") != null){
						for(int i=0;i<selectdataList.size();i++){
							// 画面显示
							Map<String, Object> tmpMap = selectdataList.get(i);
							
							// As the text built below shows, "tell" is the bound phone, "age" the
							// amount, "userid" the packet id, and "job" and "area" the start and
							// end of validity.
							String weihao = (String) tmpMap.get("tell");
							String money = (String) tmpMap.get("age");
							String pid = (String) tmpMap.get("userid");
							String useddate = (String) tmpMap.get("job");
							String enddate = (String) tmpMap.get("area");
							
							hongbaoitem = (LinearLayout)inflater.inflate(R.layout.hongbaoitem, null);
							
							// Numbers shorter than 11 characters leave the tail-number line as the
							// layout has it. Longer ones keep their last four characters, e.g.
							// "13800001234" gives "1234".
							if(weihao.length()>=11){
								weihao = weihao.substring(weihao.length()-4, weihao.length());
								weihaolv = (TextView)hongbaoitem.findViewById(R.id.weihao);
								 weihaolv.setText("*限尾号为" + weihao + "的手机使用");
							}
							
							dateuselv = (TextView)hongbaoitem.findViewById(R.id.dateuse);
							 dateuselv.setText(useddate + " 至 " + enddate);
							
							moneylv = (TextView)hongbaoitem.findViewById(R.id.money);
							 moneylv.setText("\u00A5" + money);
							 
							ViewGroup parent = (ViewGroup) hongbaoitem.getParent();
							if (parent != null){
							     parent.removeAllViews();
							}
							
							// The packet id becomes the view id, so "userid" must parse as a
							// decimal int or parseInt throws.
							hongbaoitem.setId(Integer.parseInt(pid));
							mainline.addView(hongbaoitem);
						}
					}
				}
			};

			t = new Thread() {

				public void run() {

					//需要在子线程中处理的逻辑
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();//参数存放
					listparam.add(getParam("phone", tel));
					
					//启动后台方法
		            conMinaServerAjax("UserInfo", "viewRedpkgAndroid", listparam, msgHandle2);
					
				}
			};
	
			t.start();
		}
	}
	
	 /**
     * 分享传递
     */
    private void directShare() {
    	// 调用直接分享接口
    	mController.directShare(context, mPlatform, new SocializeListeners.SnsPostListener() {
    	  @Override
    	  public void onStart() {
    	  }
    	  @Override
    	  public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    	    String showText = "分享成功";
    	    if (eCode != 200) {
    	        showText = "分享失败 [" + eCode + "]";
    	    }
    	    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
    	  }
    	});
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
      super.onActivityResult(requestCode, resultCode, data);
      // Any single sign-on result for this request code is passed to its handler first, before the
      // claim result is checked.
      UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
      if(ssoHandler != null){
          ssoHandler.authorizeCallBack(requestCode, resultCode, data);
      }
      
      //红包分享后跳转
      if(requestCode == REQUEST_CODE_SHAREREDPACKAGE && data != null){
    	  // "1" from CommonAjaxActivity means the claim succeeded, and the list is fetched again
    	  // so the new packet shows. Any other value, including a missing flag, shows the
    	  // server-error toast.
    	  String orderflg=data.getExtras().getString("orderflg");
			
			//做判断
			if("1".equals(orderflg)){
				Toast.makeText(this, "分享成功，已获得5元红包。", Toast.LENGTH_SHORT).show();
				
				layout();
			}else {
				Toast.makeText(this, "服务器异常。 T_T ", Toast.LENGTH_SHORT).show();
			}
      }
  }
    
    @Override
	protected void onResume() {
    	super.onResume();

		// 微信分享开始
		if(WXEntryActivity.resp != null && WXEntryActivity.resp.getType() == 2){
			
			switch (WXEntryActivity.resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				//分享成功后发送信息到服务器，领取红包
				
				Log.i("WeichatCallbacck", "ok");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("typeflg", "HongBaoActivity");
				if("".equals(LoginSessionActivity.tel)){
					// 提示未填写电话号码
					showOkDialog("请先填写电话号码。");
				}else{
					bundle.putString("tel", LoginSessionActivity.tel);//传给新页面俩个变量，第一个类似于ID，第二个为值
					intent.putExtras(bundle);//绑定参数
					intent.setClass(this, CommonAjaxActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SHAREREDPACKAGE);
				}

				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i("WeichatCallbacck", "refuse");
				break;
			}
			// Clearing it makes each response act once, so a later resume does not claim again;
			// codes other than the two above are dropped here too.
			WXEntryActivity.resp = null;
		}
		// 微信分享结束
		
	}


}
