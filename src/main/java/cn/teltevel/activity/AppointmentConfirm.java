/*
 * Shows the teachers returned for the stored appointment id and keeps the list fresh by polling.
 * Init opens a progress dialog and starts a background thread that calls AppointmentFind every 10
 * seconds, passing a Handler built in Init. That Handler's handleMessage runs on the UI thread,
 * clears the teacherinfo container and inflates one appointmentteacher row per returned map. The
 * volatile threadflg is the only state the poller and the UI share: finish, onDestroy and
 * AppointmentFind (when no id is stored) clear it, and the loop exits at its next check.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen listing teachers for the stored appointment, re-fetched every 10 seconds until the
 * activity finishes or is destroyed, or no appointment id is stored.
 */
public class AppointmentConfirm extends CommonActivity {
	
	private AppointmentConfirm context = this;
	
	/**
	 * Replaced wholesale by each reply and read only inside handleMessage, so it always reflects
	 * the latest poll.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Loop flag for the polling thread; written from both the UI thread and the poller.
	 */
	private volatile boolean threadflg = true;
	
	private LayoutInflater mInflater;
	private LinearLayout teacherinfo;
	private LinearLayout appointmentLayout;
	private LinearLayout chooseteacher;
	private ImageView img_teacher;
	private TextView robname;
	private TextView robordercount;
	private TextView robprice;
	private TextView robclasstype;
	private TextView robarea;
	private TextView robdistance;
	
	/**
	 * Holds only the id of the last row built; each click reads its row's own tag instead, so
	 * later rows overwriting this field do not change where an earlier row leads.
	 */
	private String teacherid;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.robappointment);
	    titleButtonManage(this, true,true, "选择老师", "");
	    mInflater = getLayoutInflater();
	    teacherinfo = (LinearLayout)findViewById(R.id.teacherinfo);
	    Init();
	 }
	 
	 public void Init(){
		 // The dialog opened here is closed by handleMessage once a reply arrives, or by
		 // AppointmentFind when no appointment id exists.
		 showPD(context);
		 final Handler msgHandle = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Clearing first makes each poll rebuild the list instead of appending a
					// second copy of the same teachers.
					teacherinfo.removeAllViews();
					dataList = getMinaDataList(msg);
					Map<String, Object> map = null;
					// A reply whose first map has no id leaves the container empty; rows are built
					// only when that first entry carries one.
					if(dataList!=null && !dataList.isEmpty() && dataList.get(0).get("id")!=null){
						for(int i = 0; i<dataList.size();i++){
							map = dataList.get(i);
							appointmentLayout = (LinearLayout)mInflater.inflate(R.layout.appointmentteacher, null);
							teacherid = (String)map.get("id");
							// The id must be a decimal integer string because it also becomes the
							// row's view id; for example "12" gives view id 12, while a
							// non-numeric id throws NumberFormatException here.
							appointmentLayout.setId(Integer.parseInt((String)map.get("id")));
							chooseteacher = (LinearLayout)appointmentLayout.findViewById(R.id.chooseteacher);
							img_teacher = (ImageView)appointmentLayout.findViewById(R.id.imgteacher);
							robname = (TextView)appointmentLayout.findViewById(R.id.robname);
							robordercount = (TextView)appointmentLayout.findViewById(R.id.robordercount);
							robprice = (TextView)appointmentLayout.findViewById(R.id.robprice);
							robclasstype = (TextView)appointmentLayout.findViewById(R.id.robclasstype);
							robarea = (TextView)appointmentLayout.findViewById(R.id.robarea);
							robdistance = (TextView)appointmentLayout.findViewById(R.id.robdistance);
							chooseteacher.setTag(teacherid);
							chooseteacher.setOnClickListener(new View.OnClickListener() {
						        @Override
						        public void onClick(View v) {
						        	Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The tag set above carries this row's teacher id to
									// IndexDetailActivity under the key id.
									bundle.putString("id", v.getTag().toString());
									intent.putExtras(bundle);
									intent.setClass(AppointmentConfirm.this, IndexDetailActivity.class);
									AppointmentConfirm.this.startActivity(intent);
						        }

							});
							showImage("http://media-host.example/" + (String)map.get("image"), img_teacher);
							robname.setText((String)map.get("name"));
							robordercount.setText("接单数：" +(String)map.get("ordercount"));
							// Example: price "120" displays as ¥120, and a distance of "3.5" below
							// displays as 3.5km.
							robprice.setText("\u00A5" +(String)map.get("price"));
							robclasstype.setText((String)map.get("goodat"));
							robarea.setText((String)map.get("area"));
							robdistance.setText((String)map.get("distance") + "km");
		 					teacherinfo.addView(appointmentLayout);
						}
					}
					// Runs after every reply, including empty ones, so an empty result still
					// closes the dialog.
					hidePD();
				}
			};
			
		 
		 Thread appointmentmessage_thread = new Thread() {
				@Override
				public void run() {
					// The flag is tested only here, so clearing it takes effect after the current
					// request and sleep, up to about 10 seconds later; an interrupted sleep is
					// only logged and the loop goes on.
					while (threadflg) {
						AppointmentFind(msgHandle);
						try {
							sleep(10000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
		};
		appointmentmessage_thread.start();
	 }
	 
	 /**
	  * Clearing the flag here as well as in onDestroy stops further requests as soon as the screen
	  * starts closing.
	  */
	 @Override
	 public void finish(){
		 threadflg = false;
		 super.finish();
	 }

	 @Override
	 protected void onDestroy() {
		 threadflg = false;
		 super.onDestroy();
	 }
	 
	 /**
	  * Sends the stored appointment id plus the position held in LocalUtil through conMinaServer2,
	  * passing msgHandle as the handler for the reply.
	  */
	 public void AppointmentFind(Handler msgHandle){
			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
			String appointmentid = readUsername("appointmentid.txt");
			if(appointmentid != null && !"".equals(appointmentid)){
				listparam.add(getParam("appointmentid", appointmentid));
				listparam.add(getParam("lat", LocalUtil.myLat));
				listparam.add(getParam("lon", LocalUtil.myLng));
				conMinaServer2("Top", "findRobDetailinfo" ,listparam, msgHandle);
			}else{
				// With no stored id there is nothing to poll: the dialog is hidden and the loop
				// exits after its current sleep.
				hidePD();
				threadflg= false;
			}
		}
}
