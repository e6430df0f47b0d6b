/*
 * Shows the logged-in teacher's orders as a column of cards and the total income across them. Init
 * checks the network, shows a progress dialog and starts a background thread; FindTeacherOrder
 * sends the request through conMinaServer2 together with the Handler built in Init. The handler
 * then turns the reply into dataList, inflates one card per order into studentcard, adds each
 * order's sumprice to sumpriced and shows that total. telstu opens the phone dialer using the
 * number stored as a tag on a card's phone icon.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.net.Uri;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 老师端订单列表
 */
public class Teacherorder extends CommonActivity {
    private LayoutInflater mInflater;
    /**
     * Once this list is non-empty, the handler keeps it and does not read a later message's data.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private Teacherorder context = this;
    private LinearLayout studentcard;
    private TextView ordersumprice; //订单总收益
    private TextView stuname; //学生名称
    private TextView paidprice; //学生已付款
    private TextView stutel; //学生电话
    private TextView orderdatetime; //订单时间
    private TextView classtype; //课程类型
    private ImageView telstuimg; //电话小图标
    private LinearLayout appointmentLayout;
    /**
     * Running total of every rendered card's sumprice; it is only set here and added to, so each
     * handled message adds onto the previous sum.
     */
    private double sumpriced = 0.00;
    private String orderid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.teacherorder);
        titleButtonManage(this, true, true, "订单管理", "");
        studentcard = (LinearLayout) findViewById(R.id.studentcard);
        mInflater = getLayoutInflater();
        ordersumprice = (TextView) findViewById(R.id.ordersumprice);
        // Init must run after studentcard, mInflater and ordersumprice are set, because the
        // handler uses all three.
        Init();
    }

    public void Init() {
        if (!isNetworkAvailable(context)) {
            showIsNotNetworkDialog(context);//检查网络
        } else {
            showPD(context);
            // A Handler made with no Looper binds to the calling thread; Init runs from onCreate
            // on the UI thread, so handleMessage may add views.
            final Handler msgHandle = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (dataList == null || dataList.isEmpty()) {
                        dataList = getMinaDataList(msg);
                    }
                    // Only the first row's id is checked; if it is missing the reply counts as no
                    // orders, so no cards are added and the shown total is just the current
                    // sumpriced.
                    if (null != dataList && !dataList.isEmpty() && null != dataList.get(0).get("id")) {
                        for (int i = 0; i < dataList.size(); i++) {
                            Map<String, Object> map = dataList.get(i);
                            appointmentLayout = (LinearLayout) mInflater.inflate(R.layout.teacherordercard, null);
                            orderid = (String) map.get("id");//订单主键id
                            // The id must be a decimal integer string, because Integer.parseInt
                            // throws otherwise. It becomes the card's view id so each card maps
                            // back to its order.
                            appointmentLayout.setId(Integer.parseInt((String) map.get("id")));//订单主键值设置给卡片
                            stuname = (TextView) appointmentLayout.findViewById(R.id.stuname);
                            paidprice = (TextView) appointmentLayout.findViewById(R.id.paidprice);
                            stutel = (TextView) appointmentLayout.findViewById(R.id.stutel);
                            orderdatetime = (TextView) appointmentLayout.findViewById(R.id.orderdatetime);
                            classtype = (TextView) appointmentLayout.findViewById(R.id.classtype);
                            telstuimg = (ImageView) appointmentLayout.findViewById(R.id.telstuimg);
                            //依次设置卡片的参数
                            stuname.setText((String) map.get("studentnick"));
                            paidprice.setText("已付款:\u00A5" + (String) map.get("sumprice"));
                            // sumprice must parse as a double; for example, rows of "120" and
                            // "35.5" add up to 155.5.
                            sumpriced += Double.parseDouble((String) map.get("sumprice"));
                            stutel.setText((String) map.get("studenttel"));
                            orderdatetime.setText((String) map.get("datetime"));
                            if (map.get("classtypest") != null) {
                                classtype.setText((String) map.get("classtypest"));
                            }
                            // telstu reads this tag back from the clicked view to get the number
                            // to dial.
                            telstuimg.setTag((String) map.get("studenttel"));
                            studentcard.addView(appointmentLayout);//再生成完卡片后才加到父容器中
                        }
                    }
                    //保留两位小数
                    DecimalFormat df = new DecimalFormat("######0.00");
                    // For example, 155.5 formats to "155.50" and 0 to "0.00"; the final 0 before
                    // the point keeps at least one integer digit.
                    String pricetemp = df.format(sumpriced);
                    ordersumprice.setText("\u00A5" + pricetemp);
                    // Runs whether or not any cards were built, so the progress dialog always
                    // closes once a message arrives.
                    hidePD();
                }
            };
            // The request runs off the UI thread, since Android rejects network access on the main
            // thread.
            new Thread() {
                public void run() {
                    FindTeacherOrder(msgHandle); //载入老师端订单
                }
            }.start();
        }
    }//END Init

    public void FindTeacherOrder(Handler msgHandle) {
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        // The teacher is identified by the static union id kept in LoginSessionActivity.
        listparam.add(getParam("teacherunionid",LoginSessionActivity.loginuniondi));
        conMinaServer2("Top", "findteacherorder", listparam, msgHandle);
    }//END FindTeacherOrder

    /**
     * 启动拨号器，填入学生电话
     */
    public void telstu(View v) {
        String mobile = v.getTag().toString();
        // ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);//打开拨号器，但不拨出
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

}
