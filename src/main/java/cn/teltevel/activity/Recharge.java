/*
 * Shows the user's stored balance, passed in by the launching intent, and tops it up by one of
 * three fixed tiers paid through Alipay or WeChat. A tier button sets price, the amount credited,
 * and opens the payment-choice dialog with the tier amount, which is the amount charged. An Alipay
 * success reaches rechargemoney through mHandler. A WeChat success reaches it through onResume,
 * once WXPayEntryActivity.resp is set. rechargemoney sends userid and price to the server and,
 * when the reply flag is "1", adds price to the balance, saves it and returns it to the caller.
 */
package cn.teltevel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevel.activity.wxapi.WXPayEntryActivity;
import cn.teltevel.util.KeyValueBean;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 余额充值
 * 
 */
public class Recharge extends CommonActivity {
	public TextView restmoneyTextview;//余额
	public String restmoney;
	public String weichatpay;//微信支付金额
	
	/**
	 * Alias of this activity, used so that anonymous handlers and listeners can reach the
	 * activity's fields and methods.
	 */
	public Recharge context = this;
	public String userid = LoginSessionActivity.userId;//用户id
	/**
	 * Holds the rows of the most recent server reply. The first row's storeuserpasflag decides
	 * whether the top-up succeeded.
	 */
	public List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();//查询余额共用数据
	
	public String loginunion = LoginSessionActivity.loginuniondi;//用户登录校验用(登录不能为空)
	public String nickname = LoginSessionActivity.nickname;
	
	/**
	 * Amount credited after a successful payment. The tier methods set it, and rechargemoney
	 * resets it to "0" once the credit is confirmed.
	 */
	public String price = "0";//支付price
	
	public Dialog dialog = null;//Dialog对像
	/**
	 * Set only when the WeChat option is chosen, so onResume handles a WeChat response only for a
	 * payment started from this screen.
	 */
	public boolean weixinpayflg = false;//微信支付返回用
	/**
	 * Guards against opening a second payment dialog while one is open. Both dialog listeners set
	 * it back to true.
	 */
	public boolean dialogflg = true;//支付方式选择框可打开
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remaining);//进入界面
		titleButtonManage(this, true, true, "\u6211\u7684\u4f59\u989d", "");

		//余额
		restmoney = getIntent().getExtras().getString("restmoney");
		
		layout();
	}
	
	public void layout(){
		//余额
		restmoneyTextview = (TextView)this.findViewById(R.id.restmoney);
		// Prefixes the raw balance string with a currency sign. It is called again after each
		// successful top-up to show the new value.
		restmoneyTextview.setText("\u00a5" + restmoney);
	}
	
    /**
     * 5000
     */
	public void fivethousand(View v){
		// The credited amount is larger than the charged tier: 5400 is credited, while "5000" is
		// what the dialog passes on as the payment amount.
		context.price = "5400";
		setMultiChoiceDialog("5000");
	}
	
    /**
     * 3000
     */
	public void threethousand(View v){
		// A 3000 payment credits 3200.
		context.price = "3200";
		setMultiChoiceDialog("3000");
	}
	
    /**
     * 1000
     */
	public void onethousand(View v){
		// A 1000 payment credits 1050.
		context.price = "1050";
		setMultiChoiceDialog("1000");
	}
	
	/*********************************************余额************************************************************/
    /**
     * 充值
     *@param price:充值金额
     */
    public void rechargemoney(final String price){
		showPD(context);
	 	// The handler is created on the main thread, so the reply from conMinaServer2 is processed
	 	// where the UI can be updated.
	 	Handler msgHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
		    	hidePD();
		    	//展示数据
		    	datalist = getMinaDataList(msg);
				if ( datalist!=null && !datalist.isEmpty()) {
					String orderflg = (String) datalist.get(0).get("storeuserpasflag");
					if("1".equals(orderflg)){
						Toast.makeText (Recharge.this.context, "\u5145\u503c\u6210\u529f", Toast.LENGTH_SHORT).show();
						DecimalFormat df = new DecimalFormat("######0.00");								
						// Adds the credited price to the displayed balance and formats it to two
						// decimals. For example, a balance of "100" plus price "5400" gives
						// "5500.00".
						restmoney = df.format(Double.valueOf(restmoney) + Double.valueOf(context.price));
						// After the reset, a repeated call would send a price of 0 instead of
						// crediting the same tier twice.
						context.price = "0";
						//返回充值页
		        		Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString ("restmoney", restmoney);
						//写入余额文件
						if(restmoney!=null){
							writeInfo(restmoney, "restmoney.txt");
						}
						intent.putExtras(bundle);
						// Hands the new balance back to the caller under restmoney. The activity
						// stays open.
						context.setResult(RESULT_OK, intent);
						layout();
					}else{
						Toast.makeText(Recharge.this.context, "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u5145\u503c\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}
		};
		
	    new Thread(){
	    	public void run(){
	    		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
	    		listparam.add(getParam("userid", userid));
	    		// The request reads the price field, not the method argument. Both callers pass
	    		// that same field, so the two values agree.
	    		listparam.add(getParam("price", context.price));
	    		
	    		conMinaServer2("Top", "storeremain", listparam, msgHandle);
	    	};
	    }.start();
	}
	    
	/**
	 * 支付宝支付
	 */
	public void conntecedpay(final String payprice){
		//检查是否登录
		if(loginunion == null || loginunion.isEmpty()){
			// Without a login token no order is built and no payment starts.
			showOkDialog(this.getResources().getString(R.string.nologin));
			return;
		}

		//获得订单数据
		String orderInfo = getOrderInfo(nickname, "\u560e\u560e\u5b66\u7434", payprice);
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded before it goes into the quoted sign parameter. If UTF-8
			// were unsupported, the unencoded signature would be used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(Recharge.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;//支付结果
				msg.obj = result;
				// The result is handed to mHandler, so it is handled on the main thread, where
				// Toasts and the follow-up server call can run.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 支付宝支付异步调用
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {//支付结果
				// PayResult parses the raw result string from PayTask.pay into a status code and a
				// result text.
				PayResult payResult = new PayResult((String) msg.obj);
				
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					//支付成功后用户充自己的金额
					rechargemoney(context.price);
					
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Recharge.this, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d",Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					}
				}
				break;
			}
			case 2: {//检查结果
				Toast.makeText(Recharge.this, "\u68c0\u67e5\u7ed3\u679c\u4e3a\uff1a" + msg.obj,Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * 支付方式选去框
	 */
	public void setMultiChoiceDialog(final String pricepay){
		// If a dialog is already open, the call does nothing.
		if(dialogflg){
			dialogflg = false;
			String[] paytype = {"\u652f\u4ed8\u5b9d\u652f\u4ed8","\u5fae\u4fe1\u652f\u4ed8"};
			dialog = DialogTool.createListDialog(context,"\u4f59\u989d\u5145\u503c",paytype, "\u53d6\u6d88",
				new DialogInterface.OnClickListener() { 
					@Override
		            public void onClick(DialogInterface dialog, int which) { 
						dialogflg = true;	
		            }
		        }, 
				new DialogInterface.OnClickListener() { 
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		            	dialogflg = true;	

		            	// which is the item's index in paytype: 0 is the first item and leads to
		            	// the Alipay path, 1 is the second and leads to the WeChat path.
		            	if(which == 0 ){	
		            		//支付宝支付
		            		conntecedpay(pricepay);
		            	}else if(which == 1 ){
		            		weixinpayflg = true;
		            		// genProductArgs later reads the charged amount from this field.
		            		weichatpay = pricepay;
		            		//微信支付 
		            		weichatpay();
		            	} 
		            }
		        }, 
		        -1);
		    dialog.show();
		}
	}
	
	/*********************************************微信支付获取服务端订单号************************************************************/
	/**
	 * 微信支付
	 */
	public void weichatpay() {
		//微信支付
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		// Runs asynchronously; the result comes back through onResume.
		getPrepayId.execute();

	}
	
	/**
	 * 生成签名
	 * 输出xml格式订单信息 包括 appid 签名等
	 */
	@Override
	public String genProductArgs() {
		StringBuffer xml = new StringBuffer();

        String nonceStr = null;
		try {
			nonceStr = genNonceStr();
			// total_fee is sent in hundredths of the tier amount, so "5000" becomes 500000. The
			// int cast truncates any fractional remainder.
			String priceweixin = String.valueOf((int)(Double.parseDouble(weichatpay)*100));

			xml.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>(); //The processed parameter sets 
			
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID")); //应用ID
			packageParams.add(new BasicNameValuePair("body", "Gaga Music")); //Commodity Description 
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID")); //商户号
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr)); //随机字符串
			packageParams.add(new BasicNameValuePair("notify_url", "http://www.baidu.com/")); //Notice the callback address 
			packageParams.add(new BasicNameValuePair("out_trade_no", genOutTradNo())); //商户订单号
			packageParams.add(new BasicNameValuePair("spbill_create_ip","127.0.0.1")); //终端IP
			packageParams.add(new BasicNameValuePair("total_fee", priceweixin)); //Collection amount (divided) 
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));  //Types of transactions 

			// The signature covers the parameters added so far, so the sign entry must be added
			// after it is computed and must not be part of its own input.
			String sign = genPackageSign(packageParams);//付费签名 
			packageParams.add(new BasicNameValuePair("sign", sign));


			String xmlstring = toXml(packageParams);

			return xmlstring;

		} catch (Exception e) {
			// Any exception returns null, including a null or non-numeric weichatpay.
			return null;
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//5: 微信支付返回
		if (weixinpayflg && WXPayEntryActivity.resp != null && WXPayEntryActivity.resp.getType() == 5) {
			weixinpayflg = false;//支付完成后 flase
			BaseResp resp = WXPayEntryActivity.resp;
			WXPayEntryActivity.resp = null;//用过即清空，以免再次充值
			//按返回值判断
			switch(resp.errCode){
			// Only errCode 0 credits the balance. Other codes just drop the response, because the
			// flag and the stored response are already cleared.
			case 0:
				//充值
				rechargemoney(context.price);
				break;
			default:
				break;
			}
			
		}
	}
}
