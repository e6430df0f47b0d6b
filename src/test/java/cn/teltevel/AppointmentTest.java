package cn.teltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.teltevel.activity.Appointment;
import cn.teltevel.activity.AppointmentConfirm;
import cn.teltevel.activity.GagaPush;
import cn.teltevel.activity.IndexDetailActivity;
import cn.teltevel.activity.LoginSessionActivity;
import cn.teltevel.activity.MainActivity;
import cn.teltevel.activity.PushDemoReceiver;
import cn.teltevel.activity.R;
import cn.teltevel.activity.RobAppointment;
import cn.teltevel.activity.RobOrder;
import cn.teltevel.activity.TeacherRob;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Booking with its countdown, teachers grabbing, push. */
public class AppointmentTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private String read(String name) {
        try (InputStream in = app.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The last MainActivity tab3 started. */
    private MainActivity main;

    /** MainActivity as WelcomeActivity starts it, switched to tab 3. */
    private MainActivity tab3(String sign) {
        Intent i = new Intent(app, MainActivity.class).putExtra("sign", sign).putExtra("main", "0");
        MainActivity m = main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        m.tHost.setCurrentTab(2);
        idle();
        return m;
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The student books piano (class type 1) at 150 in 朝阳公园; returns the booking screen. */
    private Appointment book() throws Exception {
        login(false);
        final Appointment a = (Appointment) tab3("0").getCurrentActivity();
        final Spinner types = (Spinner) a.findViewById(R.id.classtype);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 6);
        assertEquals("钢琴", types.getSelectedItem());
        a.findViewById(R.id.robprice2).performClick();
        ((TextView) a.findViewById(R.id.locationEdit)).setText("朝阳公园");
        tap(a.findViewById(R.id.appointimg));
        waitFor(() -> a.studentinfo.getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void studentBooksAndTheCountdownIsRestoredAndEnds() throws Exception {
        Appointment a = book();
        String id = read("appointmentid.txt");
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        String open = server.handle("Top&findAppointmentorderStu&classtype=1");
        assertTrue(open, open.contains("<id>" + id + "</id>") && open.contains("<price>150.00</price>")
                && open.contains("<datetime>" + today + " ") && open.contains("<location>朝阳公园</location>"));
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(read("appointstarttime.txt")).getTime();
        assertTrue(Math.abs(start - System.currentTimeMillis() - 300_000) < 60_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(a, R.id.systemcancle).matches("4:5\\d"));

        // the app started again: MainActivity.diff restores the countdown from appointstarttime.txt
        ((CountDownTimer) ReflectionHelpers.getField(main, "timer")).cancel(); // gone with the first start
        Appointment b = (Appointment) tab3("0").getCurrentActivity();
        assertEquals(View.VISIBLE, b.studentinfo.getVisibility());
        assertEquals(View.GONE, b.appointmentpage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(b, R.id.systemcancle).matches("4:[45]\\d"));
        server.handle("Top&createRobOrder&teacherid=1&appointmentid=" + id); // 王丽 grabs it meanwhile
        LinearLayout found = (LinearLayout) b.findViewById(R.id.teacherinfo);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("王丽", text(found, R.id.robname));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> "".equals(read("appointmentid.txt")));
        assertEquals(View.VISIBLE, b.appointmentpage.getVisibility());
        assertFalse(server.handle("Top&findAppointmentorderStu&classtype=1").contains("<id>" + id + "</id>"));
    }

    @Test
    public void teacherGrabsAndTheStudentSeesThatTeacher() throws Exception {
        final Appointment a = book();
        String id = read("appointmentid.txt");

        login(true);
        TeacherRob tr = (TeacherRob) tab3("1").getCurrentActivity();
        assertEquals(View.VISIBLE, tr.findViewById(R.id.roblinear).getVisibility());
        tr.robclick(null);
        final RobAppointment list = startedFrom(tr);
        final LinearLayout rows = (LinearLayout) list.findViewById(R.id.teacherinfo);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.findViewById(Integer.parseInt(id));
        assertEquals("¥150.00", text(row, R.id.appointprice));
        ImageView rob = (ImageView) row.findViewById(R.id.teacherrob);
        rob.performClick();
        Intent robIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        final RobOrder order = startedFrom(list);
        waitFor(() -> order.isFinishing());
        shadowOf(list).receiveResult(robIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        assertEquals("over", rob.getTag());
        assertEquals(R.drawable.yiqiang, shadowOf(rob.getDrawable()).getCreatedFromResId());

        // the student's booking screen polls every 10 s and then lists the teacher
        final LinearLayout found = (LinearLayout) a.findViewById(R.id.teacherinfo);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("王丽", text(found, R.id.robname));
        found.findViewById(R.id.chooseteacher).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(IndexDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        a.viewRobAppointment(null);
        AppointmentConfirm confirm = startedFrom(a);
        final LinearLayout chosen = (LinearLayout) confirm.findViewById(R.id.teacherinfo);
        waitFor(() -> chosen.getChildCount() == 1);
        assertEquals("王丽", text(chosen, R.id.robname));
        chosen.findViewById(R.id.chooseteacher).performClick();
        assertEquals("1", shadowOf(confirm).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aTeacherIsRefusedOnTheBookingScreen() throws Exception {
        login(true);
        Appointment a = (Appointment) tab3(null).getCurrentActivity();
        tap(a.findViewById(R.id.appointimg));
        idle();
        assertEquals("抱歉，老师不能约单。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(read("appointmentid.txt"));
        assertEquals(View.VISIBLE, a.appointmentpage.getVisibility());
    }

    @Test
    public void theDatePickerShowsAndReadsTheRealMonth() throws Exception {
        login(false);
        Appointment a = (Appointment) tab3("0").getCurrentActivity();
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                text(a, R.id.arriveDateBtn));
        a.findViewById(R.id.arriveDateBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) dialog.findViewById(R.id.new_act_date_picker);
        assertEquals(now.get(Calendar.MONTH), picker.getMonth());
        picker.updateDate(2027, Calendar.JANUARY, 31);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2027-1-31", text(a, R.id.arriveDateBtn));
    }

    @Test
    public void touchingTheFormOrTheDateDialogWithNoFocusKeepsTheScreen() throws Exception {
        login(false);
        Appointment a = (Appointment) tab3("0").getCurrentActivity();
        assertNull(a.getCurrentFocus());
        tap(a.findViewById(R.id.activity_main));
        a.findViewById(R.id.arriveDateBtn).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.activity_main));
    }

    @Test
    public void destroyedScreensStopPollingAndTheCountdown() throws Exception {
        login(false);
        write("applyment.txt", "1"); // the class type RobAppointment lists
        String book = "Top&createAppointment&classtype=1&classname=钢琴&price=150&datetime=2025-6-1 10:00&location=x&userid=1";
        String id = server.handle(book).replaceAll("(?s).*<appointmentid>(.*)</appointmentid>.*", "$1");
        write("appointmentid.txt", id);
        server.handle("Top&createRobOrder&teacherid=1&appointmentid=" + id);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 5);
        write("appointstarttime.txt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("sign", "0").putExtra("main", "0")).setup();
        m.get().tHost.setCurrentTab(2); // restores the countdown
        ActivityController<Appointment> a = Robolectric.buildActivity(Appointment.class).setup();
        a.get().Appointmenting();
        ActivityController<AppointmentConfirm> c = Robolectric.buildActivity(AppointmentConfirm.class).setup();
        ActivityController<RobAppointment> r = Robolectric.buildActivity(RobAppointment.class).setup();
        LinearLayout[] lists = {a.get().findViewById(R.id.teacherinfo), c.get().findViewById(R.id.teacherinfo),
                r.get().findViewById(R.id.teacherinfo)};
        waitFor(() -> lists[0].getChildCount() == 1 && lists[1].getChildCount() == 1 && lists[2].getChildCount() == 1);

        m.destroy(); // destroyed without finishing, as on a rotation
        a.destroy();
        c.destroy();
        r.destroy();
        server.handle("Top&createRobOrder&teacherid=2&appointmentid=" + id);
        server.handle(book);
        Thread.sleep(11000); // past the next poll
        idle();
        for (LinearLayout l : lists) assertEquals(1, l.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // past the countdown's end
        Thread.sleep(300);
        idle();
        assertTrue(server.handle("Top&findAppointmentorderStu&classtype=1").contains("<id>" + id + "</id>"));
    }

    private static Intent push(int action, String key, Object value) {
        Intent i = new Intent("com.igexin.sdk.action.teltevel").putExtra("action", action);
        return value instanceof byte[] ? i.putExtra(key, (byte[]) value) : i.putExtra(key, (String) value);
    }

    @Test
    public void pushesPostTheirNotificationsAndTheClientIdIsRegistered() throws Exception {
        PushDemoReceiver receiver = new PushDemoReceiver();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receiver.onReceive(app, push(10001, "payload", "teacherrob".getBytes("UTF-8")));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(RobAppointment.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        receiver.onReceive(app, push(10001, "payload", "haverob".getBytes("UTF-8")));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(AppointmentConfirm.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        LoginSessionActivity.loginuniondi = "u-0001-student";
        receiver.onReceive(app, push(10002, "clientid", "cid-42"));
        Intent register = shadowOf((Application) app).getNextStartedActivity();
        assertEquals("cid-42", register.getStringExtra("data"));
        assertEquals("u-0001-student", register.getStringExtra("unionid"));
        final GagaPush gaga = Robolectric.buildActivity(GagaPush.class, register).setup().get();
        waitFor(() -> gaga.isFinishing());
        assertEquals("1", shadowOf(gaga).getResultIntent().getStringExtra("orderflg"));
    }
}
