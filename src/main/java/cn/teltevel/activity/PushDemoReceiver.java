/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra for message
 * payloads, the assigned client id, and feedback events. Each payload is acknowledged to the SDK
 * and appended to the static payloadData log. Two exact payload texts raise a notification that
 * opens one of two screens. The client id is stored in LoginSessionActivity.cid and passed with
 * the login union id to GagaPush for registration. Feedback events are only logged.
 */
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

    /**
     * Static, so the log keeps growing across receiver instances for the life of the process. Each
     * payload is followed by a newline.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Text of the last payload. When a broadcast has no payload this keeps its earlier value,
     * which for a fresh receiver is null, so neither notification branch fires.
     */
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
                // Reports the received message back to the SDK by task and message id. The result
                // is only printed.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context,
                        taskid, messageid, 90001);

                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decodes the bytes with the platform default charset, which is UTF-8 on
                    // Android.
                    String data = new String(payload);
                    this.content = data;

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);


                    payloadData.append(data);
                    payloadData.append("\n");

                }
                // Only an exact match on the whole payload raises a notification. Any other text
                // is logged and appended only.
                if("teacherrob".equals(this.content)){
                	Intent openIntent =new Intent(context,RobAppointment.class);  
                	// NEW_TASK is required because the activity is launched from a receiver
                	// context, not an activity.
                	openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                	// Request code 0 with FLAG_UPDATE_CURRENT: a repeat of the same branch updates
                	// the existing PendingIntent instead of creating another.
                	PendingIntent contentIntent=PendingIntent.getActivity(context,  0, openIntent,
                	PendingIntent.FLAG_UPDATE_CURRENT);  
                	NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
                	Notification notification = new Notification.Builder(context).  
                	setContentTitle("晨曦音乐").  
                	setContentText("收到新的晨曦音乐订单，请注意查收~").  
                	setContentIntent(contentIntent).setSmallIcon(R.drawable.feitui).  
                	setAutoCancel(true).setWhen(System.currentTimeMillis()).  
                	setDefaults(Notification.DEFAULT_ALL).getNotification();  

                	// Both branches use the fixed id 1, so a newer notification replaces the one
                	// shown before instead of stacking.
                	int id = 1;
                	nm.notify(id,  notification);
                }else if("haverob".equals(this.content)){
                	Intent openIntent =new Intent(context,AppointmentConfirm.class);  
                	openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                	PendingIntent contentIntent=PendingIntent.getActivity(context,  0, openIntent,
                	PendingIntent.FLAG_UPDATE_CURRENT);  
                	NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
                	Notification notification = new Notification.Builder(context).  
                	setContentTitle("晨曦音乐").  
                	setContentText("收到新的晨曦音乐预约抢单，请注意查收~").  
                	setContentIntent(contentIntent).setSmallIcon(R.drawable.feitui).  
                	setAutoCancel(true).setWhen(System.currentTimeMillis()).  
                	setDefaults(Notification.DEFAULT_ALL).getNotification();  

                	int id = 1;
                	nm.notify(id,  notification);
                }

                break;

            // client id
            case 10002:

                String cid = bundle.getString("clientid");
                // Stored statically before the registration screen starts, so other code can read
                // the id from there.
                LoginSessionActivity.cid=cid;
                // 注册推送id (GagaPush -> Top&TokenRegist)
                Intent registerIntent = new Intent(context, GagaPush.class);
                registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                registerIntent.putExtra("unionid", LoginSessionActivity.loginuniondi);
                registerIntent.putExtra("data", cid);
                context.startActivity(registerIntent);

                break;

            // third-party feedback
            case 10006:

                String appid = bundle.getString("appid");
                String actionid = bundle.getString("actionid");
                // getLong yields 0 if the extra is absent.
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
