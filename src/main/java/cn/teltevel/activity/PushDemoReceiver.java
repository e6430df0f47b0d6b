package cn.teltevel.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

public class PushDemoReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();
    public  String content;
    
    private int Notification_ID_BASE = 110;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            // message payload
            case 10001:
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                boolean result = PushManager.getInstance().sendFeedbackMessage(context,
                        taskid, messageid, 90001);

                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    String data = new String(payload);
                    this.content = data;

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);


                    payloadData.append(data);
                    payloadData.append("\n");

                }
                if("teacherrob".equals(this.content)){
                	Intent intent2 =new Intent(context,RobAppointment.class);  
                	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                	PendingIntent contentIntent=PendingIntent.getActivity(context,  0, intent2,
                	PendingIntent.FLAG_UPDATE_CURRENT);  
                	NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
                	Notification notify2 = new Notification.Builder(context).  
                	setContentTitle("晨曦音乐").  
                	setContentText("收到新的晨曦音乐订单，请注意查收~").  
                	setContentIntent(contentIntent).setSmallIcon(R.drawable.feitui).  
                	setAutoCancel(true).setWhen(System.currentTimeMillis()).  
                	setDefaults(Notification.DEFAULT_ALL).getNotification();  

                	int id = 1;
                	nm.notify(id,  notify2);
                }else if("haverob".equals(this.content)){
                	Intent intent2 =new Intent(context,AppointmentConfirm.class);  
                	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                	PendingIntent contentIntent=PendingIntent.getActivity(context,  0, intent2,
                	PendingIntent.FLAG_UPDATE_CURRENT);  
                	NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
                	Notification notify2 = new Notification.Builder(context).  
                	setContentTitle("晨曦音乐").  
                	setContentText("收到新的晨曦音乐预约抢单，请注意查收~").  
                	setContentIntent(contentIntent).setSmallIcon(R.drawable.feitui).  
                	setAutoCancel(true).setWhen(System.currentTimeMillis()).  
                	setDefaults(Notification.DEFAULT_ALL).getNotification();  

                	int id = 1;
                	nm.notify(id,  notify2);
                }

                break;

            // client id
            case 10002:

                String cid = bundle.getString("clientid");
                LoginSessionActivity.cid=cid;
                // 注册推送id (GagaPush -> Top&TokenRegist)
                Intent intent3 = new Intent(context, GagaPush.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.putExtra("unionid", LoginSessionActivity.loginuniondi);
                intent3.putExtra("data", cid);
                context.startActivity(intent3);

                break;

            // third-party feedback
            case 10006:

                String appid = bundle.getString("appid");
                String actionid = bundle.getString("actionid");
                long timestamp = bundle.getLong("timestamp");

                Log.d("GetuiSdkDemo", "appid = " + appid);
                Log.d("GetuiSdkDemo", "actionid = " + actionid);
                Log.d("GetuiSdkDemo", "timestamp = " + timestamp);

                break;

            default:
                break;
        }
    }
}
