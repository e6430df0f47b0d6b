/*
 * Splash screen: it empties the shared MinaClient connection pool, then after 700 ms opens
 * MainActivity. It passes the saved login sign read from loginsign.txt and main set to "0", then
 * finishes itself.
 */
package cn.teltevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.teltevel.mina.MinaClient;
import cn.teltevel.util.LocalUtil;

public class WelcomeActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//移除标题栏
        setContentView(R.layout.welcome_page);
        // Other code that locks MinaClient.connections cannot see the pool while it is being
        // cleared.
        synchronized (MinaClient.connections) {
            MinaClient.connections.clear();// 清空连接池
        }
        //延迟跳转到主页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(); //指定页面跳转
                Bundle bundle = new Bundle();
                readUsername("loginsign.txt"); //读取登陆记忆
                // The "sign" extra carries whatever readUsername returns for loginsign.txt.
                bundle.putString("sign", readUsername("loginsign.txt"));
                bundle.putString("main", "0");
                intent.putExtras(bundle);
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold); //淡出效果
                // Finishing here means pressing Back in MainActivity does not return to the splash
                // screen.
                WelcomeActivity.this.finish();
            }
        }, 700);
        System.out.println(LocalUtil.myLat);
        System.out.println(LocalUtil.myLng);
    }//END onCreate
}
