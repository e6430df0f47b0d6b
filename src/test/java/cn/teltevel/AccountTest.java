package cn.teltevel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cn.teltevel.activity.*;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Login gate, login, register; account page and profile; teacher application and info; SMS. */
public class AccountTest extends AppTestBase {

    /**
     * Set by open, so a test can pass it to receiveResult as the request a later result answers.
     */
    private Intent lastIntent;

    /** Builds the started screen of that class (dropping screens started after it). */
    private <T extends Activity> T open(Class<T> cls) {
        // The screen is built from the same intent, so it sees the extras its starter put there.
        lastIntent = started(cls);
        return Robolectric.buildActivity(cls, lastIntent).setup().get();
    }

    /** The intent that started a screen of that class, not built. */
    private static Intent started(Class<?> cls) {
        Intent i;
        // Each poll removes an intent from the queue, so intents for other classes passed on the
        // way are gone for later calls.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        // Fails the test when the queue runs out without a match.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener at once on the test thread.
        a.findViewById(id).performClick();
    }

    /** Clicks the row holding that view (the rows carry the onClick). */
    private static void clickRow(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        // Message text of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Logs in through the login screen the way Fristlogin opens it; returns the account page. */
    private MoreLoginActivity login(String phone, String pass) {
        // loginOnScreen waits for the form to finish, so the session is stored before the account
        // page is built.
        loginOnScreen(phone, pass);
        final MoreLoginActivity page = Robolectric.buildActivity(MoreLoginActivity.class).setup().get();
        // The balance is filled from a server reply. Waiting for its prefix means that request has
        // landed.
        waitFor(() -> text(page, R.id.remain).startsWith("\u00a5"));
        return page;
    }

    @Test
    public void registerThenLoginThroughTheGate() throws Exception {
        // Built first so it can later receive the gate's result.
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        Fristlogin gate = open(Fristlogin.class);
        // Kept aside because lastIntent is overwritten by the next open.
        Intent gateIntent = lastIntent;
        click(gate, R.id.imgregist);
        MoreRegisterActivity reg = open(MoreRegisterActivity.class);
        Intent regIntent = lastIntent;
        click(reg, R.id.more_regist_register);
        // An empty form is refused before any request is made.
        assertEquals("请输入手机号码", dialog());

        type(reg, R.id.more_regist_nick_edit, "13900000009");
        type(reg, R.id.more_regist_email_edit, "0"); // no code requested yet
        type(reg, R.id.more_regist_passwrod_edit, "abc123");
        type(reg, R.id.more_regist_passwrod_edit2, "abc123");
        click(reg, R.id.more_regist_register);
        assertEquals("验证码不正确!", dialog());
        // The code button starts RandomCode, which sends the SMS and finishes itself.
        click(reg, R.id.codeButton);
        RandomCode sender = open(RandomCode.class);
        waitFor(sender::isFinishing);
        // Outbox entries are phone and text pairs. The first is the registration message.
        String[] sms = server.outbox().get(0);
        assertEquals("13900000009", sms[0]);
        // The first run of four digits in the message is taken as the code.
        Matcher m = Pattern.compile("\\d{4}").matcher(sms[1]);
        assertTrue(m.find());
        String code = m.group();

        // Always types a wrong code: if the real code is 1000 it types 1001, otherwise 1000.
        type(reg, R.id.more_regist_email_edit, code.equals("1000") ? "1001" : "1000");
        type(reg, R.id.more_regist_passwrod_edit, "abc123");
        type(reg, R.id.more_regist_passwrod_edit2, "abc123");
        click(reg, R.id.more_regist_register);
        assertEquals("验证码不正确!", dialog());
        type(reg, R.id.more_regist_email_edit, code);
        click(reg, R.id.more_regist_register);
        waitFor(reg::isFinishing);
        // Registration ends with RESULT_OK, and its result intent is handed to the gate as the
        // answer to regIntent.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(gate).receiveResult(regIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        // the gate logs in with the registered account, then closes
        MoreLoginActivity auto = open(MoreLoginActivity.class);
        // With that result the gate opens the login screen, which logs in alone and finishes.
        waitFor(auto::isFinishing);
        shadowOf(gate).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(auto).getResultIntent());
        assertTrue(gate.isFinishing());
        // The gate closing reaches the home screen as a cancel with no data.
        shadowOf(home).receiveResult(gateIntent, Activity.RESULT_CANCELED, null);
        // Asks the server directly for the same login reply, to learn what the app should have
        // stored.
        String reply = server.handle("Login&userLogin&idusername=13900000009&userpass=abc123");
        // (?s) lets .* cross line breaks. The whole reply is replaced by the captured digits, so
        // "...<userid>7</userid>..." becomes "7".
        String userid = reply.replaceAll("(?s).*<userid>(\\d+)</userid>.*", "$1");
        assertEquals(userid, LoginSessionActivity.id);
        assertEquals(reply.replaceAll("(?s).*<unionid>([^<]*)</unionid>.*", "$1"), LoginSessionActivity.loginuniondi);
        // readUsername reads back the login files. A sign of "0" is what loginFiles writes for a
        // student.
        assertEquals(userid, home.readUsername("loginuserid.txt"));
        assertEquals(LoginSessionActivity.loginuniondi, home.readUsername("loginuser.txt"));
        assertEquals("0", home.readUsername("loginsign.txt"));

        // registered means logged in: the account page shows; leaving it brings the gate back
        MoreLoginActivity page = Robolectric.buildActivity(MoreLoginActivity.class).setup().get();
        // Logs out through the screen's click handler, with no view passed.
        page.exitlogin(null);
        // A fresh home screen starts the gate again now that the session is gone.
        home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        gate = open(Fristlogin.class);
        gateIntent = lastIntent;
        click(gate, R.id.imglogin);
        MoreLoginActivity form = open(MoreLoginActivity.class);
        Intent formIntent = lastIntent;
        type(form, R.id.more_login_email_edit, "13900000009");
        type(form, R.id.more_login_passwrod_edit, "wrong");
        click(form, R.id.more_login);
        // The dialog appears only when the failed reply arrives, so its absence is checked before
        // its message is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialog().equals(form.getString(R.string.toastLoginFailure)));
        // A refused login leaves the form open.
        assertFalse(form.isFinishing());
        type(form, R.id.more_login_passwrod_edit, "abc123");
        click(form, R.id.more_login);
        waitFor(form::isFinishing);
        shadowOf(gate).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(gate.isFinishing());
        shadowOf(home).receiveResult(gateIntent, Activity.RESULT_CANCELED, null);
        assertEquals(userid, LoginSessionActivity.id);

        // the next start runs logged in: no gate, the session restored from the login files
        LoginSessionActivity.id = "";
        IndexActivity2 again = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        Intent next;
        // Every intent the new home screen started is checked, and none may be the gate.
        while ((next = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(Fristlogin.class.getName().equals(next.getComponent().getClassName()));
        }
        assertEquals(userid, LoginSessionActivity.id);
        assertEquals("首页", text(again, R.id.t1));
    }

    @Test
    public void accountPageOpensItsScreensAndEditsTheProfile() throws Exception {
        // The seed student logs in.
        MoreLoginActivity page = login("13800000001", "123456");
        assertEquals("学生小明", text(page, R.id.nickname));
        // The teacher info row is hidden for a student.
        assertEquals(View.GONE, page.findViewById(R.id.teacherinfo).getVisibility());
        // The balance row only starts GetRemain, which is checked but not built.
        clickRow(page, R.id.remain);
        started(GetRemain.class);
        click(page, R.id.hongbao);
        // The phone number goes to the red-packet screen in its "tel" extra.
        assertEquals("13800000001", started(HongBaoActivity.class).getStringExtra("tel"));
        click(page, R.id.teacherapply);
        open(TeacherApplyActivity.class);
        click(page, R.id.mlregisterorchangepassword);
        // The apply and password screens are built only to show that the rows open them.
        open(MainChangePwdActivity.class);

        clickRow(page, R.id.nickname);
        MainTeacherLoginActivity profile = open(MainTeacherLoginActivity.class);
        assertEquals("男", text(profile, R.id.sexname));
        assertEquals("学生", text(profile, R.id.job));
        clickRow(profile, R.id.job);
        // The edit screen is told the field to change through its "colume" extra.
        Intent editIntent = started(MainChangeActivity.class);
        assertEquals("job", editIntent.getStringExtra("colume"));
        // Built from that intent so it edits the job field and shows its current value.
        MainChangeActivity edit = Robolectric.buildActivity(MainChangeActivity.class, editIntent).setup().get();
        assertEquals("学生", text(edit, R.id.user_info_edit));
        type(edit, R.id.user_info_edit, "钢琴陪练");
        click(edit, R.id.saveinfo);
        waitFor(edit::isFinishing);
        // The edit's result goes back to the profile, which shows the new value.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("钢琴陪练", text(profile, R.id.job));
        // The server's record confirms the change was saved, not just shown.
        assertTrue(server.handle("Login&viewUserByIDInfo&userid=1").contains("<job>钢琴陪练</job>"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        MoreLoginActivity page = login("13800000001", "123456");
        click(page, R.id.mlregisterorchangepassword);
        MainChangePwdActivity pwd = open(MainChangePwdActivity.class);
        assertEquals("13800000001", text(pwd, R.id.mcp_email_edit));
        // A wrong old password is refused with a toast, and the screen stays open.
        type(pwd, R.id.mcp_oldpass_edit, "000000");
        type(pwd, R.id.mcp_password_edit, "654321");
        type(pwd, R.id.mcp_password_confirm_edit, "654321");
        click(pwd, R.id.mcp_register);
        waitFor(() -> pwd.getString(R.string.toastOldPassIsIncorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        type(pwd, R.id.mcp_oldpass_edit, "123456");
        // With the server stopped, the request fails: an error toast is shown and the screen
        // stays.
        server.stop(); // the request fails: no success is shown
        click(pwd, R.id.mcp_register);
        waitFor(() -> pwd.getString(R.string.more_userChangeerr).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        // A fresh server on the same port lets the same click succeed.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        click(pwd, R.id.mcp_register);
        waitFor(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.toastPassSuccess), ShadowToast.getTextOfLatestToast());
        // Only the new password logs in now, shown by loginflag 1.
        assertTrue(server.handle("Login&userLogin&idusername=13800000001&userpass=654321").contains("<loginflag>1<"));
    }

    private TeacherApplyActivity applyForm() {
        // A valid price of 120 is used by default.
        return applyForm("120");
    }

    private TeacherApplyActivity applyForm(String price) {
        // Each call builds a new apply screen, so a repeat application starts from an empty form.
        TeacherApplyActivity apply = Robolectric.buildActivity(TeacherApplyActivity.class).setup().get();
        Spinner majors = (Spinner) apply.findViewById(R.id.classtypeapply);
        // The majors spinner is filled from a server reply. Submitting earlier would find it
        // empty.
        waitFor(() -> majors.getAdapter() != null && majors.getAdapter().getCount() > 0);
        type(apply, R.id.realname, "王小明");
        type(apply, R.id.ageapply, "25");
        type(apply, R.id.telapply, "13800000001");
        type(apply, R.id.priceapply, price);
        // The form is submitted without waiting, so callers decide what to wait for.
        click(apply, R.id.applyteacher);
        return apply;
    }

    @Test
    public void teacherApplicationThenAlreadyATeacher() throws Exception {
        // The seed student logs in first. The second application with the same account is refused
        // with the already-a-teacher toast.
        login("13800000001", "123456");
        TeacherApplyActivity apply = applyForm();
        waitFor(apply::isFinishing);
        assertEquals("申请成功，请等待审核", ShadowToast.getTextOfLatestToast());
        apply = applyForm();
        waitFor(apply::isFinishing);
        assertEquals("您已经是老师，不能再申请。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedApplicationSentAgainShowsTheNewReply() throws Exception {
        login("13800000001", "123456");
        // A negative price must not be accepted.
        TeacherApplyActivity apply = applyForm("-5");
        // waitFor cannot prove that something did not happen, so the test waits a fixed second,
        // idles, then checks the screen is still open.
        Thread.sleep(1000);
        idle();
        assertFalse(apply.isFinishing());
        // The same screen takes the corrected price and is submitted again.
        type(apply, R.id.priceapply, "120");
        click(apply, R.id.applyteacher);
        waitFor(apply::isFinishing);
        assertEquals("申请成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundTouchWithNoFieldFocusedIsHarmless() throws Exception {
        // Writes the teacher's login files directly, without the login screen.
        login(true);
        Intent reg = new Intent(RuntimeEnvironment.getApplication(), MoreRegisterActivity.class).putExtra("obj", "");
        // Each screen is built, its focus cleared, then touched on its root layout. The test
        // passes if no exception escapes.
        for (Activity a : asList(Robolectric.buildActivity(MoreRegisterActivity.class, reg).setup().get(),
                Robolectric.buildActivity(TeacherApplyActivity.class).setup().get(),
                Robolectric.buildActivity(Personallight.class).setup().get(),
                Robolectric.buildActivity(Personalprice.class).setup().get(),
                Robolectric.buildActivity(Personalbrief.class).setup().get())) {
            // Clearing focus leaves no field focused for the touch handler to act on.
            if (a.getCurrentFocus() != null) a.getCurrentFocus().clearFocus();
            assertNull(a.getCurrentFocus());
            // tap sends a single ACTION_UP to the root layout.
            tap(a.findViewById(R.id.activity_main));
        }
    }

    @Test
    public void teacherInfoHighlightsPriceAndBrief() throws Exception {
        // The seed teacher logs in. The apply row is hidden for a teacher.
        MoreLoginActivity page = login("13800000002", "123456");
        assertEquals(View.GONE, page.findViewById(R.id.teacherapply).getVisibility());
        click(page, R.id.teacherorderlayout);
        // The order row only starts Teacherorder, which is checked but not built.
        started(Teacherorder.class);
        click(page, R.id.teacherinfo);
        TeacherInfoManager info = open(TeacherInfoManager.class);

        click(info, R.id.lightpoint);
        Personallight light = open(Personallight.class);
        // Highlights load from the server. The first entry's text shows the load is done.
        waitFor(() -> text(light, R.id.brieftext1).equals("2015年全国青少年钢琴比赛一等奖"));
        // After button1, the test writes into the brieftext inside the view with id 2.
        click(light, R.id.button1);
        ((TextView) light.findViewById(2).findViewById(R.id.brieftext)).setText("考级通过率百分之百");
        click(light, R.id.save);
        waitFor(light::isFinishing);
        click(info, R.id.lightpoint);
        Personallight back = open(Personallight.class);
        // Reopening must load the saved entry into that same view.
        waitFor(() -> back.findViewById(2) != null);
        assertEquals("考级通过率百分之百",
                ((TextView) back.findViewById(2).findViewById(R.id.brieftext)).getText().toString());

        click(info, R.id.teacherprice);
        Personalprice price = open(Personalprice.class);
        // The price is typed as "260" and the server keeps it with two decimals.
        type(price, R.id.brieftext, "260");
        click(price, R.id.my_btn);
        waitFor(price::isFinishing);
        click(info, R.id.teacherprice);
        assertEquals("260", text(open(Personalprice.class), R.id.brieftext));
        // The teacher record is looked up by teacher id 1.
        assertTrue(server.handle("Top&findDetailinfowithzan&id=1").contains("<price>260.00</price>"));

        click(info, R.id.jianjie);
        Personalbrief brief = open(Personalbrief.class);
        type(brief, R.id.brieftext, "十年钢琴教学经验");
        click(brief, R.id.my_btn);
        waitFor(brief::isFinishing);
        click(info, R.id.jianjie);
        assertEquals("十年钢琴教学经验", text(open(Personalbrief.class), R.id.brieftext));
        // The introduction is stored on the user record of user id 2.
        assertTrue(server.handle("Login&viewUserByIDInfo&userid=2").contains("<introduction>十年钢琴教学经验<"));
    }

    @Test
    public void smssendTextsStudentThenTeacher() {
        // Smssend takes a phone and text pair for the student and another for the teacher.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Smssend.class)
                .putExtra("telstu", "13800000001").putExtra("textstu", "您的课程已预约")
                .putExtra("teltea", "13800000002").putExtra("texttea", "您有新的订单");
        Smssend sms = Robolectric.buildActivity(Smssend.class, i).setup().get();
        // The screen finishes once both messages are sent.
        waitFor(sms::isFinishing);
        List<String[]> out = server.outbox();
        // Exactly two messages go out: the student's first, then the teacher's.
        assertEquals(2, out.size());
        assertEquals("13800000001", out.get(0)[0]);
        assertEquals("您的课程已预约", out.get(0)[1]);
        assertEquals("13800000002", out.get(1)[0]);
        assertEquals("您有新的订单", out.get(1)[1]);
    }
}
