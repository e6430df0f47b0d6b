/*
 * Shows an order page for an item whose id and price come from the launching intent, and puts the
 * city name into a text view. initview starts a thread that hands a handler to putDataList, and
 * the handler stores the reply list once and calls setData. buy forwards the id and price to
 * PayDemoActivity.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class PianoOrderActivity extends CommonActivity{
	String id;
	String price;
	List<Map<String, Object>> dataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pianoorderinfo);
		
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with at least the id and price.
		Bundle bundle=this.getIntent().getExtras();
		id=bundle.getString("id");
		price=bundle.getString("price");
		initview();
	}
	
	private void setData(){
		
	}
	private void initview(){
		TextView t1=(TextView) findViewById(R.id.t1);
		t1.setText(getCityname());
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// The list is filled from the first message only; later messages reuse it.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				setData();

				super.handleMessage(msg);
			}

		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				putDataList(msgHandle);


			};
		};
		thread.start();
	}
	private void putDataList(Handler msgHandle){
		
	}

	public void buy(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("price", price);
		// Besides id and price, the payment screen receives its own class name under "obj" and a
		// tab index of 0.
		bundle.putString("obj", "PayDemoActivity");
		bundle.putInt("tagIndx", 0);
		intent.putExtras(bundle);
		intent.setClass(this, PayDemoActivity.class);
		startActivity(intent);
	}
}
