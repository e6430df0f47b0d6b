package cn.teltevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.teltevel.activity.CommonActivity;
import cn.teltevel.activity.LoginSessionActivity;
import cn.teltevel.activity.MoreLoginActivity;
import cn.teltevel.activity.R;
import cn.teltevel.mina.MinaClient;
import cn.teltevel.util.FilterUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Runs the app's screens under Robolectric against the stand-in server, started fresh on loopback
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        long end = System.nanoTime() + Duration.ofMinutes(3).toNanos();
        while (true) {
            try {
                server = StandInServer.start(StandInServer.DEFAULT_PORT);
                break;
            } catch (java.io.IOException busy) {
                // another run holds the port: wait for it
                if (System.nanoTime() > end) throw busy;
                Thread.sleep(200);
            }
        }
        synchronized (MinaClient.connections) {
            MinaClient.connections.clear();
        }
        MinaClient.disposeConn();
        CommonActivity.userId = "";
        CommonActivity.userEmail = "";
        CommonActivity.qqNiceName = "";
        CommonActivity.openId = "";
        LoginSessionActivity.id = "";
        LoginSessionActivity.loginuniondi = "";
        LoginSessionActivity.teacherid = null;
        LoginSessionActivity.tel = "";
        LoginSessionActivity.sign = null;
        LoginSessionActivity.ticketflg = false;
        FilterUtil.selItem = "";
        FilterUtil.price = "";
        FilterUtil.studyType = "";
        FilterUtil.age = "";
    }

    @After
    public void stopServer() {
        MinaClient.disposeConn();
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 15 s of real time. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                // not yet
            }
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for the screen");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes one of the app's private files. */
    protected static void write(String name, String text) throws Exception {
        try (java.io.OutputStream os = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            os.write(text.getBytes("UTF-8"));
        }
    }

    /** The files the login screen writes for a seed account (teacherid "" for a student). */
    protected static void loginFiles(String phone, String userid, String unionid, String teacherid) throws Exception {
        write("user.txt", phone);
        write(phone + ".txt", "123456");
        write("loginuser.txt", unionid);
        write("loginuserid.txt", userid);
        write("teacherid.txt", teacherid);
        write("loginsign.txt", teacherid.isEmpty() ? "0" : "1");
        write("applyment.txt", teacherid.isEmpty() ? "" : "1");
        write("usercookie.xml", "<login><userid>" + userid + "</userid><usernicename></usernicename><useremail>"
                + phone + "</useremail></login>");
    }

    /** The seed student (13800000001) or the seed teacher (13800000002, teacherid 1). */
    protected static void login(boolean teacher) throws Exception {
        if (teacher) loginFiles("13800000002", "2", "u-0002-teacher", "1");
        else loginFiles("13800000001", "1", "u-0001-student", "");
    }

    /** Logs in on the login screen as Fristlogin opens it; the screen writes the login files. */
    protected static void loginOnScreen(String phone, String pass) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MoreLoginActivity.class).putExtra("frist", "frist");
        MoreLoginActivity form = Robolectric.buildActivity(MoreLoginActivity.class, i).setup().get();
        ((TextView) form.findViewById(R.id.more_login_email_edit)).setText(phone);
        ((TextView) form.findViewById(R.id.more_login_passwrod_edit)).setText(pass);
        form.findViewById(R.id.more_login).performClick();
        waitFor(form::isFinishing);
    }

    /** A touch on the view itself, as a background touch reaches its listener. */
    protected static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedFrom(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen was started");
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
