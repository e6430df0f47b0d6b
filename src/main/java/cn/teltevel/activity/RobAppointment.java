/*
 * Lists open appointments a teacher can grab. A background thread queries the server every 10
 * seconds, and a main-thread Handler rebuilds the rows in teacherinfo from each reply. Each grab
 * button is tagged with its appointment id, or with "over" once grabbed. Tapping an id-tagged
 * button opens RobOrder for a result. An orderflg of "1" marks the button grabbed and stores
 * rob<id>.txt, which keeps the row shown as grabbed on later refreshes.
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

public class RobAppointment extends CommonActivity {
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageView teacherrob;
	private ImageView teacherrobTag;
	private RobAppointment context = this;
	private LayoutInflater mInflater;
	private LinearLayout appointmentLayout;
	private LinearLayout teacherinfo;
	private ImageView img_appoint;
	private TextView appointprice;
	private TextView appoint_dis;
	private TextView appointtime;
	private TextView appointlocation;
	private int REQUEST_APPOINT_ROB = 4386;

	private Thread t;
	private String appointid;
	/**
	 * Volatile so the polling thread sees the false written by finish or onDestroy on the main
	 * thread.
	 */
	private volatile boolean threadflg = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.robappointment);
		titleButtonManage(this, true, true, "预约信息", "");
		teacherinfo = (LinearLayout) findViewById(R.id.teacherinfo);
		mInflater = this.getLayoutInflater();
		AppointmentPoll();
	}

	public void AppointmentPoll() {
		if (!isNetworkAvailable(context)) {
			showIsNotNetworkDialog(context);
		} else {
			showPD(context);
		   // Created with no Looper argument on the calling main thread, so handleMessage runs
		   // there and may touch views while the requests come from the polling thread.
		   Handler msgHandle = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Each reply replaces the whole list: old rows are removed before the new data
					// is read, so a null or empty reply leaves the container empty.
					teacherinfo.removeAllViews();
					dataList = getMinaDataList(msg);
					if (dataList != null) {
						// Only the first row's id is checked; a reply whose first row lacks an id
						// shows no rows.
						if (!dataList.isEmpty() && dataList.get(0).get("id")!=null) {
							for (int i = 0; i < dataList.size(); i++) {
								final Map<String, Object> map = dataList.get(i);
								appointmentLayout = (LinearLayout) mInflater
										.inflate(R.layout.appointmentstudent,
												null);

								appointid = (String) map
										.get("id");
								// The appointment id doubles as the row's view id; an id string
								// that is not a decimal int makes parseInt throw.
								appointmentLayout
										.setId(Integer
												.parseInt((String) map
														.get("id")));
								img_appoint = (ImageView) appointmentLayout
										.findViewById(R.id.img_appoint);
								appointprice = (TextView) appointmentLayout
										.findViewById(R.id.appointprice);
								appoint_dis = (TextView) appointmentLayout
										.findViewById(R.id.appoint_dis);
								appointtime = (TextView) appointmentLayout
										.findViewById(R.id.appointtime);
								appointlocation = (TextView) appointmentLayout
										.findViewById(R.id.appointlocation);
								teacherrob = (ImageView) appointmentLayout
										.findViewById(R.id.teacherrob);
								// A stored file means this teacher already grabbed the
								// appointment; for example, id 57 is looked up as rob57.txt, which
								// onActivityResult writes after a successful grab.
								String robid = readUsername("rob" + appointid
										+ ".txt");
								if (robid != null) {
									teacherrob.setTag("over");
									teacherrob
											.setImageResource(R.drawable.yiqiang);
								} else {
									teacherrob.setTag(appointid);
									teacherrob
											.setImageResource(R.drawable.qiang);
								}
								teacherrob
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(final View v) {
												showPD(context);
												// Kept in a field so onActivityResult can update
												// this button once RobOrder returns.
												teacherrobTag = (ImageView) v;
												String tagStr=teacherrobTag.getTag().toString();
												// An "over" tag means already grabbed, so only the
												// progress dialog just opened is dismissed.
												if (!"over".equals(tagStr)) {
													robOrder(v.getTag()
															.toString());
												}else{
													hidePD();
												}
											}
										});

								showImage("http://app-host.example/uploads/" + (String) map
										.get("studentimg"), img_appoint);
								appointprice.setText("¥"
										+ (String) map.get("price"));
								appoint_dis.setText((String) map
										.get("distance") + "km");
								appointtime.setText("上课时间："
										+ (String) map.get("datetime"));
								appointlocation.setText("上课地点："
										+ (String) map.get("location"));
								teacherinfo.addView(appointmentLayout);
							}
						}
					} 
					// Runs for every reply, so the dialog shown in AppointmentPoll closes after
					// the first poll.
					hidePD();
				}
			};
			// Poll the server for open appointments every 10 seconds until the activity finishes
			// or is destroyed
			t = new Thread() {
				public void run() {
					// The loop ends only once finish() or onDestroy clears threadflg, so a poll can
					// still fire after that.
					while (threadflg) {
						AppointmentFindOpen(msgHandle);
						try {
							this.sleep(10000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.start();
		}
	}

	@Override
	public void finish() {
		threadflg = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		threadflg = false;
		super.onDestroy();
	}

	/**
	 * Needs a non-empty teacher id from the login session; otherwise it shows an error and closes
	 * the click's dialog without launching RobOrder.
	 */
	public void robOrder(String appointid) {
		if (LoginSessionActivity.teacherid != null
				&& !"".equals(LoginSessionActivity.teacherid)) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("obj", "RobOrder");
			b.putString("appointid", appointid);
			intent.putExtras(b);
			intent.setClass(context, RobOrder.class);
			startActivityForResult(intent, REQUEST_APPOINT_ROB);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			showOkDialog("不能获得老师信息，请重新登录。");
			hidePD();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_APPOINT_ROB) {
			if(data!=null){
			Bundle extras = data.getExtras();
			String orderflg = extras.getString("orderflg");
			// Only "1", the storeuserpasflag that RobOrder copied from the server reply, counts as
			// success. The file is written before retagging because its name, rob<id>.txt, needs
			// the id still held in the tag.
			if ("1".equals(orderflg)) {
				teacherrobTag.setImageResource(R.drawable.yiqiang);
				writeInfo(
						teacherrobTag.getTag().toString(),
						"rob" + teacherrobTag.getTag().toString() + ".txt");
				teacherrobTag.setTag("over");
			}
			}
			hidePD();
		}
	}

	/**
	 * Runs on the polling thread and sends the class type from applyment.txt and the LocalUtil
	 * coordinates; the reply goes to msgHandle. A null class type brings up a login dialog, but
	 * the request is still sent.
	 */
	public void AppointmentFindOpen(Handler msgHandle) {
		String goodat = readUsername("applyment.txt");
		if (goodat == null) {
			showOkDialog("无法获得老师信息，请重新登录。");
		}
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("classtype", goodat));
		listparam.add(getParam("lat", LocalUtil.myLat));
		listparam.add(getParam("lon", LocalUtil.myLng));
		conMinaServer2("Top", "findAppointmentorderStu", listparam, msgHandle);
	}
}
