/*
 * Runs a booking screen where a student picks a class type, price, date, time and place, sends the
 * booking and then waits for teachers to respond. init wires the views, fills the date and time
 * with the current moment and loads the class-type list on a background thread whose reply a
 * Handler turns into the spinner. Releasing the send button posts the booking from a worker
 * thread; when an appointment id comes back it is saved to a file, the page switches to the
 * waiting view and Appointmenting starts a polling thread. That loop runs while threadflg is true
 * and stops once the stored id is empty or the activity is destroyed. onResume resets the form
 * only when no id is stored.
 */
package cn.teltevel.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.teltevel.util.KeyValueBean;
import cn.teltevel.util.LocalUtil;

import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Appointment extends CommonActivity{
	
	/**
	 * Thread that loads the class-type list; reassigned on each getseldata call.
	 */
	private Thread t = null;
	/**
	 * Set to 1 the first time position 0 is reported by the spinner listener.
	 */
	private int flag = 0;
	/**
	 * Server id of the selected class type, sent as the classtype parameter when a booking is
	 * created.
	 */
	private String areaIndx;
	/**
	 * Class-type rows, each read for its "areast" label, "orderst" and "id"; spinner positions map
	 * one to one onto this list.
	 */
	private List<Map<String, Object>> selectdataList = new ArrayList<Map<String, Object>>();
	/**
	 * Last reply parsed by either the create handler or the polling handler; both overwrite it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private String classtype,price,datetime,location,appointmentid,teacherid,daojishi;
	/**
	 * Filled by careateSpinner with each row's "orderst" value mapped to its "id".
	 */
	private Map<String, String> selectMap = new HashMap<String, String>();
	// 对话框选择
	private int year, month, day, hour, minute, secondtiket,minuteticket,mainsecond;
	// 预约
	private TextView robprice,robprice1,robprice2,robprice3,robprice4,
	robarea,robdistance,robordercount,robclasstype,robname,appointimg;
	public TextView systemcancle;
	private TextView arriveDateBtn;
	private TextView arriveTimeBtn;
	private ImageView img_teacher;
	public LinearLayout appointmentpage,studentinfo;
	private LinearLayout appointmentLayout,activity_main,activity_mainx,chooseteacher,randarlayout,teacherinfo;
	private AutoCompleteTextView locationEdit;
	private Appointment context = this;
	/**
	 * Countdown started when a booking succeeds; assigned only through loadLayout.
	 */
	private MainActivity.DownCount appointtimer;
	private LayoutInflater mInflater;
	private boolean resumeflg = false;
	/**
	 * Request code passed to startActivityForResult in viewRobAppointment.
	 */
	private int REQUEST_APPOINT_ROB = 3868;
	/**
	 * Volatile because the main thread writes it in onDestroy and the handler, while the polling
	 * thread both reads it and clears it in AppointmentFind.
	 */
	private volatile boolean threadflg = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.roborder);	
		titleButtonManage(this,false,true,"预约","");
		init();
	}
	
	/**
	 * Binds the views and handlers, sets the default date, time, price and saved location, then
	 * starts loading the class types.
	 */
	public void init(){
		
		arriveDateBtn = (TextView) findViewById(R.id.arriveDateBtn);
		arriveTimeBtn = (TextView) findViewById(R.id.arriveTimeBtn);
		robprice1 = (TextView) findViewById(R.id.robprice1);
		robprice2 = (TextView) findViewById(R.id.robprice2);
		robprice3 = (TextView) findViewById(R.id.robprice3);
		robprice4 = (TextView) findViewById(R.id.robprice4);
		appointimg = (TextView) findViewById(R.id.appointimg);
		appointmentpage = (LinearLayout)findViewById(R.id.appointmentpage);
		studentinfo = (LinearLayout)findViewById(R.id.studentinfo);
		systemcancle = (TextView)findViewById(R.id.systemcancle);
		teacherinfo = (LinearLayout)findViewById(R.id.teacherinfo);
		randarlayout = (LinearLayout)findViewById(R.id.randarlayout);
		mInflater = getLayoutInflater();
		// 发单动作
		appointimg.setOnTouchListener(new OnTouchListener(){

			// Returns true for every action so the view consumes the whole gesture; only ACTION_UP
			// triggers a booking.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 处理手势事件
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:// 弹起时
					String sign = readUsername("loginsign.txt");
					// A stored login sign of "1" stops the booking with a message before any
					// request is sent.
					if ("1".equals(sign)) {
						showOkDialog("抱歉，老师不能约单。");
						return true;
					}
					// The progress dialog stays up until the create handler calls hidePD on every
					// path, success or failure.
					showPD(context);
					// 发布预约单
					location = locationEdit.getText().toString();
					if (location != null) {
						// 写入变量
						writeInfo(location, "location.txt");
					}
					// Created here on the main thread, so handleMessage runs on the main thread
					// even though the request is sent from the worker thread below.
					final Handler msgHandle = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							dataList = getMinaDataList(msg);
							// An empty or unparsable reply closes the progress dialog silently,
							// with no message.
							if (dataList == null || dataList.isEmpty()) {
								hidePD();
								return;
							}	
							// Only the first row of the reply is used; its appointment id decides
							// success.
							Map<String, Object> map = dataList.get(0);
							String s = (String)map.get("storeuserpasflag");
							appointmentid = (String)map.get("appointmentid");
							// A missing or empty id counts as a refused booking: the user is asked
							// to retry and nothing is stored.
							if (appointmentid == null || "".equals(appointmentid)) {
								showOkDialog("预约订单失败   T_T，请重新预约~");
								hidePD();
								return;
							} else {
								// 写入变量
								writeInfo(appointmentid, "appointmentid.txt");
								// The saved id is what AppointmentFind and onResume read later, so
								// it must be written before polling starts.
								appointmentpage.setVisibility(View.GONE);
								studentinfo.setVisibility(View.VISIBLE);
								// The timer must already have been assigned through loadLayout,
								// the only place that sets it.
								appointtimer.start();
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try {
									Calendar c = Calendar.getInstance();
									// 5分钟后结束
									c.add(Calendar.MINUTE, 5);
									// These fields are later joined without zero padding, so a
									// minute of 7 is written as "7" rather than "07"; the time is
									// five minutes after the moment the reply arrived.
									int yearb = c.get(Calendar.YEAR);
									int monthb = c.get(Calendar.MONTH) + 1;// Calendar.MONTH从0起
									int dayb = c.get(Calendar.DAY_OF_MONTH);
									int hourb = c.get(Calendar.HOUR_OF_DAY);
									int minuteb = c.get(Calendar.MINUTE);
									int secondb = c.get(Calendar.SECOND);
	
									// 取得系统日期
									String nowb = new StringBuilder().append(yearb).append("-").append(monthb).append("-").append(dayb).append(" ").append(hourb).append(":").append(minuteb).append(":").append(secondb).toString();
									// Any exception in this block is swallowed by the empty catch,
									// so the polling below may not start if an earlier step fails.
									writeInfo(nowb, "appointstarttime.txt");
									randarlayout.setVisibility(View.VISIBLE);
									// Clears teacher rows left from an earlier booking before the
									// radar view is shown.
									teacherinfo.removeAllViews();
									// Re-arms the flag in case an earlier polling loop cleared it,
									// otherwise the new loop would exit at once.
									threadflg = true;
									Appointmenting();
								} catch (Exception e) {
								}
								// Set even when the try block failed, since the catch does not
								// return.
								LoginSessionActivity.ticketflg = true;
								loadLayout(appointtimer);
							}
							
							hidePD();
						}
					};
					
					// The network call runs off the main thread; its reply reaches msgHandle
					// above.
					new Thread() {
						public void run() {
							AppointmentCreate(msgHandle);
						}
					}.start();
					
					break;
				}
				return true;
			}
		});

		locationEdit = (AutoCompleteTextView) findViewById(R.id.locationEdit);
		activity_main = (LinearLayout) findViewById(R.id.activity_main);
		activity_main.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				// With no view holding focus there is no keyboard to hide.
				if (getCurrentFocus() == null) return false;
				return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});

		// 日期时间
		Calendar c = Calendar.getInstance();
		// month holds the calendar month number (1 to 12); Calendar.MONTH counts from 0.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// Minutes are padded to two digits but hours, months and days are not; for hour 9 and
		// minute 5 the time reads "9:05".
		String minutestr = String.valueOf(minute);
		if (minutestr.length() == 1) {
			minutestr = "0"+minutestr;
		} 
		arriveDateBtn.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
		arriveTimeBtn.setText(new StringBuilder().append(hour).append(":").append(minutestr));
		// Default appointment time sent with the booking until the user picks another in the
		// dialog.
		datetime = new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minutestr).toString();
		// The first price button's tag is the default price, matching robprice1click.
		price = robprice1.getTag().toString();
		// 写入地址
		locationEdit.setText(readUsername("location.txt"));
		// Started last so the spinner is built after all views are bound.
		getseldata();
	}
	

	/**
	 * 生成下拉框
	 */
	public void careateSpinner() {
		// An empty list still passes this check and yields a spinner with no items.
		if (selectdataList != null) {

			String[] areaspinnerStr = new String[selectdataList.size()];
			for (int i = 0; i < selectdataList.size(); i++) {
				Map<String, Object> tmpMap = selectdataList.get(i);
				// Rows with the same "orderst" value overwrite each other in selectMap; the label
				// array keeps every row.
				selectMap.put((String) tmpMap.get("orderst"), (String) tmpMap.get("id"));
				areaspinnerStr[i] = (String) tmpMap.get("areast");

			}

			// Labels keep list order, so a spinner position equals the index into selectdataList
			// used by AreaItemSelectedListener.
			ArrayAdapter<String> adapter_spinner_area = new ArrayAdapter<String>(this, R.layout.spinner_item_self, areaspinnerStr);
			adapter_spinner_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 添加事件Spinner事件监听
			Spinner spinner_area = (Spinner) findViewById(R.id.classtype);
			spinner_area.setVisibility(View.VISIBLE);
			spinner_area.setAdapter(adapter_spinner_area);
			spinner_area.setOnItemSelectedListener(new AreaItemSelectedListener());
			spinner_area.setOnTouchListener(new SpinnerTouchListener());
		}
	}
	
	/**
	 * 筛选菜单
	 */
	public void getseldata() {
		// Without a network nothing is loaded and the spinner is never built.
		if (!isNetworkAvailable(context)) {
			// 提示没网络
			showIsNotNetworkDialog(context);
		} else {
			// Runs on the main thread, since it is created here on it.
			final Handler selHandle = new Handler() {
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					// The server reply is used only when the cached load returned null; otherwise
					// the spinner is rebuilt from the cached rows.
					if (selectdataList == null) {
						selectdataList = getMinaDataList(msg);
					}
					careateSpinner();
				}
			};

			// Loads cached data first and then asks the server. The reply is handled on the main
			// thread by selHandle.
			t = new Thread() {
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					selectdataList = getLocalDataList2("Top", "findSelMajor", listparam);
					conMinaServer("Top", "findSelMajor", listparam, selHandle);
				}
			};

			t.start();
		}
	}
	
	/**
	 * 抢单中
	 */
	public void Appointmenting() {
		// Rebuilds the list of responding teachers from each poll reply; created on the main
		// thread, so it may touch views.
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Clearing first means each reply replaces the shown rows rather than adding to
				// them.
				teacherinfo.removeAllViews();
				dataList = getMinaDataList(msg);
				// A reply with no rows, or whose first row has no id, keeps the radar view showing
				// as the waiting state.
				if (dataList == null || dataList.isEmpty() || dataList.get(0).get("id") == null) {
					randarlayout.setVisibility(View.VISIBLE);
					return;
				}
				randarlayout.setVisibility(View.GONE);
				for (int i = 0; i < dataList.size(); i++) {

					Map<String, Object> map = dataList.get(i);
					appointmentLayout = (LinearLayout) mInflater.inflate(R.layout.appointmentteacher, null);

					// chooseteacher img_teacher robname robordercount robprice robclasstype robarea robdistance
					teacherid = (String)map.get("id");
					// The id must be a decimal integer string; Integer.parseInt throws otherwise.
					appointmentLayout.setId(Integer.parseInt((String)map.get("id")));
					chooseteacher =(LinearLayout) appointmentLayout.findViewById(R.id.chooseteacher);
					img_teacher = (ImageView)appointmentLayout.findViewById(R.id.imgteacher);
					robname = (TextView)appointmentLayout.findViewById(R.id.robname);
					robordercount = (TextView)appointmentLayout.findViewById(R.id.robordercount);
					robprice = (TextView)appointmentLayout.findViewById(R.id.robprice);
					robclasstype = (TextView)appointmentLayout.findViewById(R.id.robclasstype);
					robarea = (TextView)appointmentLayout.findViewById(R.id.robarea);
					robdistance = (TextView)appointmentLayout.findViewById(R.id.robdistance);
					
					// The id is stored on the view's tag so the shared click listener can tell
					// rows apart; the teacherid field ends up holding the last row's id.
					chooseteacher.setTag(teacherid);
					chooseteacher.setOnClickListener(new OnClickListener(){
						
						// Opens the detail screen for the tapped teacher, passing the tag as "id".
						public void onClick(View v){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							
							bundle.putString("id", v.getTag().toString()); // 保存需要传值变量
							intent.putExtras(bundle);
							intent.setClass(Appointment.this, IndexDetailActivity.class);
							startActivity(intent);
						}
					});
					
					// The row's image path is appended to a fixed host prefix to form the URL.
					showImage("http://gagamusic.cn/"+(String)map.get("image"), img_teacher);
					robname.setText((String)map.get("name"));
					robordercount.setText("接单数："+(String)map.get("ordercount"));
					robprice.setText("¥"+(String)map.get("price"));
					robclasstype.setText((String)map.get("goodat"));
					robarea.setText((String)map.get("area"));
					robdistance.setText((String)map.get("distance")+"km");
					// The inflated row is added under teacherinfo; the view fields above are
					// reused and end up pointing at the last row.
					teacherinfo.addView(appointmentLayout);
				}
			}
		};
		
		// Polls every 10 seconds while threadflg is true. AppointmentFind clears the flag once no
		// appointment id is stored, and onDestroy clears it too; the loop ends on its next check.
		new Thread() {
			public void run() {
				while(threadflg){
					AppointmentFind(msgHandle);
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 计时器
	 */
	public void loadLayout(MainActivity.DownCount timer) {
		// Only assigns the timer; nothing here starts or cancels it.
		appointtimer = timer;
		
	}

	/**
	 * Records the chosen class type's label and id for AppointmentCreate.
	 */
	public class AreaItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> aview, View view, int idx, long arg3) {
			// Both branches store the same values; the first also sets flag to 1 when position 0
			// is reported while flag is still 0.
			if (idx == 0 && flag == 0) {
				flag = 1;
				classtype = aview.getItemAtPosition(idx).toString();
				areaIndx = (String) selectdataList.get(idx).get("id");
			} else {
				classtype = aview.getItemAtPosition(idx).toString();
				areaIndx = (String) selectdataList.get(idx).get("id");
			}
		}

		/**
		 * Keeps the previous classtype and areaIndx when nothing is selected.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Returns false so touches are not consumed and the spinner still opens normally.
	 */
	private class SpinnerTouchListener implements OnTouchListener {

		public boolean onTouch(View arg0, MotionEvent arg1) {

			return false;
		}

	}

	/**
	 * 日期选择对话框
	 * 
	 * @param view
	 */
	public void showDatePickerDialog(View view) {
		// Builds a combined date and time dialog whose values are saved only on OK.
		View viewx = View.inflate(getApplicationContext(), R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) viewx.findViewById(R.id.new_act_date_picker);
		final TimePicker timePicker = (TimePicker) viewx.findViewById(R.id.new_act_time_picker);
		Time t = new Time("GMT+8");
		t.setToNow();
		// The stored date is reset to today only when the date text is empty; otherwise the last
		// picked date is shown.
		if (StringUtils.isEmpty(arriveDateBtn.getText().toString())) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			
		}
		// A null listener means the date is read only when OK is pressed. The picker's month
		// counts from 0.
		datePicker.init(year, month - 1, day, null);
		datePicker.setBackgroundColor(Color.TRANSPARENT);

		// Same rule for the time: an empty time text falls back to the current hour and minute.
		if (StringUtils.isEmpty(arriveTimeBtn.getText().toString())) {
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);			
		
		}
		// The 24-hour view matches the stored hour, which is 0 to 23.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		
		// Rewrites the date text from the fields before the dialog opens, so it matches the
		// picker's starting date.
		arriveDateBtn.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(viewx);
		builder.setTitle(R.string.new_act_date_time_picker_title);
		// Tapping the dialog's background hides the soft keyboard, as the main layout does.
		activity_mainx = (LinearLayout) viewx.findViewById(R.id.activity_main);
		activity_mainx.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() == null) return false;
				return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		// On OK the date, time and datetime are rebuilt with the same padding rule as init.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker.getMonth() counts from 0.
				year = datePicker.getYear();
				month = datePicker.getMonth() + 1;
				day = datePicker.getDayOfMonth();
				arriveDateBtn.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));

				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
				String minutestr = String.valueOf(minute);
				if (minutestr.length() == 1) {
					minutestr = "0" + minutestr;
				}
				arriveTimeBtn.setText(new StringBuilder().append(hour).append(":").append(minutestr));
				datetime = new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minutestr).toString();

			}
		});

		// Cancel leaves the fields and texts unchanged.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Selects the first price: takes its tag as the price and marks it green with white text while
	 * the other three turn grey with black text; the next three methods do the same for their own
	 * button.
	 */
	public void robprice1click(View v) {
		price = robprice1.getTag().toString();
		robprice1.setBackground(getResources().getDrawable(R.drawable.order_button_green));
		robprice1.setTextColor(getResources().getColor(R.color.white));

		robprice2.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice2.setTextColor(getResources().getColor(R.color.black));

		robprice3.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice3.setTextColor(getResources().getColor(R.color.black));

		robprice4.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice4.setTextColor(getResources().getColor(R.color.black));
	}

	public void robprice2click(View v) {
		price = robprice2.getTag().toString();
		robprice2.setBackground(getResources().getDrawable(R.drawable.order_button_green));
		robprice2.setTextColor(getResources().getColor(R.color.white));

		robprice1.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice1.setTextColor(getResources().getColor(R.color.black));

		robprice3.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice3.setTextColor(getResources().getColor(R.color.black));

		robprice4.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice4.setTextColor(getResources().getColor(R.color.black));
	}

	public void robprice3click(View v) {
		price = robprice3.getTag().toString();
		robprice3.setBackground(getResources().getDrawable(R.drawable.order_button_green));
		robprice3.setTextColor(getResources().getColor(R.color.white));

		robprice2.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice2.setTextColor(getResources().getColor(R.color.black));

		robprice1.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice1.setTextColor(getResources().getColor(R.color.black));

		robprice4.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice4.setTextColor(getResources().getColor(R.color.black));
	}

	public void robprice4click(View v) {
		price = robprice4.getTag().toString();
		robprice4.setBackground(getResources().getDrawable(R.drawable.order_button_green));
		robprice4.setTextColor(getResources().getColor(R.color.white));

		robprice2.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice2.setTextColor(getResources().getColor(R.color.black));

		robprice3.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice3.setTextColor(getResources().getColor(R.color.black));

		robprice1.setBackground(getResources().getDrawable(R.drawable.order_button_grey));
		robprice1.setTextColor(getResources().getColor(R.color.black));
	}
	
	//创建约单
	public void AppointmentCreate(Handler msgHandle){
		
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		// classtype classname price datetime location userid
		listparam.add(getParam("classtype", areaIndx));
		// classtype carries the selected row's id and classname its label; both stay null if the
		// spinner never reported a selection.
		listparam.add(getParam("classname", classtype));
		listparam.add(getParam("price", price));
		listparam.add(getParam("datetime", datetime));
		listparam.add(getParam("location", location));
		listparam.add(getParam("userid",LoginSessionActivity.id ));
		listparam.add(getParam("lat",LocalUtil.myLat ));
		listparam.add(getParam("lon",LocalUtil.myLng ));
		// Called from a worker thread; the reply goes to msgHandle.
		conMinaServer2("Top", "createAppointment", listparam, msgHandle);
	}

	//约单心跳
	public void AppointmentFind(Handler msgHandle){
		
		// Runs on the polling thread once per loop pass.
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		String appointmentid = readUsername("appointmentid.txt");
		// An empty stored id ends polling: the flag is cleared and the loop exits on its next
		// check.
		if (appointmentid == null || "".equals(appointmentid)) {
			threadflg = false;
			return;
		}
		listparam.add(getParam("appointmentid",appointmentid ));
		listparam.add(getParam("lat",LocalUtil.myLat ));
		listparam.add(getParam("lon",LocalUtil.myLng ));
		conMinaServer2("Top", "findRobDetailinfo", listparam, msgHandle);
	}
	
	/**
	 * With no stored id the form is shown again and the date, time and price reset to now and the
	 * default; with an id the views stay as they are.
	 */
	protected void onResume() {
		super.onResume();
		String appointmentid = readUsername("appointmentid.txt");
		if (appointmentid == null || "".equals(appointmentid)) {
			resumeflg = false;
			appointmentpage.setVisibility(View.VISIBLE);
			studentinfo.setVisibility(View.GONE);
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			String minutestr = String.valueOf(minute);
			if (minutestr.length() == 1) {
				minutestr = "0"+minutestr;
			}
			arriveDateBtn.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
			arriveTimeBtn.setText(new StringBuilder().append(hour).append(":").append(minutestr));
			datetime = new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minutestr).toString();
			price = robprice1.getTag().toString();
		}
	}
	
	/**
	 * The override does not call super, so calls to finish() on this activity leave it open.
	 */
	public void finish(){
		
	}

	@Override
	protected void onDestroy() {
		// The polling loop sees this on its next check, up to 10 seconds later.
		threadflg = false;
		super.onDestroy();
	}
	
	/**
	 * Opens AppointmentConfirm for a result, passing "AppointmentConfirm" under the key "obj".
	 */
	public void viewRobAppointment(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("obj", "AppointmentConfirm");
		intent.putExtras(bundle);
		intent.setClass(context, AppointmentConfirm.class);
		startActivityForResult(intent, REQUEST_APPOINT_ROB);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	
}
