/*
 * Sends two text messages taken from the launching intent, the student's first and then the
 * teacher's, and then closes the activity. The student request runs on a worker thread. Its reply
 * handler starts the teacher request, and each reply increments a shared counter; the second reply
 * finishes the activity. Both handlers use the main thread's looper, so only the main thread
 * changes the counter.
 */
package cn.teltevel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltevel.util.KeyValueBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Smssend extends CommonActivity {

	List<Map<String, Object>> dataList = null;
	//先给学生发短信，再给教师发短信
	private String telstu;
	private String textstu;
	private String teltea;
	private String texttea;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
	    // All four extras are read without checks, so the launching intent must carry a bundle.
	    telstu = bundle.getString("telstu");
	    textstu = bundle.getString("textstu");
	    teltea = bundle.getString("teltea");
	    texttea = bundle.getString("texttea");
		thread();
	}
	
	/**
	 * Number of send replies received; finish() runs when it reaches 2.
	 */
	private int count = 0;
	
	private Handler studentSentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			count++;
			// The teacher message is started only after the student send has replied, which keeps
			// the two sends in order.
			thread2();
			super.handleMessage(msg);
			if(count==2){
				finish();
			}
		}
	};
	private Handler teacherSentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			count++;
			super.handleMessage(msg);
			if(count==2){
				finish();
			}
		}
	};
	
	public void thread(){
		Thread t = new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("mobile", telstu));
				listparam.add(getParam("text", textstu));
				conMinaServer2("Top", "smsmessage", listparam, studentSentHandler);
			}
		};
		t.start();
	}
	
	public void thread2(){
		Thread t = new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("mobile", teltea));
				listparam.add(getParam("text", texttea));
				conMinaServer2("Top", "smsmessage", listparam, teacherSentHandler);
			}
		};
		t.start();
	}
}
