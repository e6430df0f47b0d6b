/*
 * Robolectric tests that drive the student and teacher order screens, the dynamics feed, the
 * red-packet banners, the balance and top-up screens and the WeChat result screens. Each test
 * seeds data through the shared `server`, whose `handle` takes an `&`-joined request and returns
 * the XML reply, then works the screens and checks both the views and fresh server queries.
 * `login` must run before a screen is built, so that its `onCreate` finds an account. `runChild`
 * passes a started screen's result back to the screen that started it. `settle` waits out the
 * loading dialog between tab switches.
 */
package cn.teltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.teltevel.activity.Bannerto01;
import cn.teltevel.activity.Bannerto02;
import cn.teltevel.activity.Consumensure;
import cn.teltevel.activity.Dynamic;
import cn.teltevel.activity.HongBaoActivity;
import cn.teltevel.activity.IndexActivity2;
import cn.teltevel.activity.LoginSessionActivity;
import cn.teltevel.activity.MoreLoginActivity;
import cn.teltevel.activity.Order_Gaga;
import cn.teltevel.activity.R;
import cn.teltevel.activity.Recharge;
import cn.teltevel.activity.TeacherCommand;
import cn.teltevel.activity.Teacherorder;
import cn.teltevel.activity.wxapi.WXEntryActivity;
import cn.teltevel.activity.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Student orders, teacher orders, dynamics, red packets, balance and top-up. */
public class OrdersTest extends AppTestBase {

    /** The files and session fields the login screen leaves for a seed account. */
    private void login(String phone, String userid, String unionid, String teacherid) throws Exception {
        // Both the login files and the static session fields are set, because the screens under
        // test read the account from one place or the other.
        loginFiles(phone, userid, unionid, teacherid);
        LoginSessionActivity.id = userid;
        LoginSessionActivity.loginuniondi = unionid;
        LoginSessionActivity.teacherid = teacherid;
        LoginSessionActivity.tel = phone;
    }

    /** Builds the screen `from` started, waits until it finishes and hands its result back. */
    private void runChild(Activity from) throws Exception {
        // The request is only peeked here, so the same intent can be matched to its result later;
        // `startedFrom` then builds the child screen from it.
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity child = startedFrom(from);
        // The child screen sets its result and finishes on its own, for example once a server
        // reply arrives, so the wait ends only after that result exists.
        waitFor(child::isFinishing);
        // This delivers the child's result code and intent back to `from` as if the child had
        // returned normally, so the parent's result handling runs.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the main-looper work that the result handler posts, such as redrawing the list or
        // showing a toast.
        idle();
    }

    /**
     * Reads the text of the `TextView` with the given id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the most recent `AlertDialog` through its positive button, then runs the looper so
     * that the confirmation's follow-up takes effect.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Asks the server directly for the seeded student's orders in one status, so a test can check
     * what was stored apart from what the screen draws.
     */
    private static String orders(String status) {
        return server.handle("Top&findOrderInfo&unionid=u-0001-student&status=" + status);
    }

    /** Waits for the loading dialog to go, so one tab's reply can't race the next. */
    private static void settle() {
        // The latest dialog is taken to be the loading dialog. A tab switched while it still shows
        // could have its list overwritten by the earlier tab's late reply.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Takes one order through its whole life: cancel, a failed then a successful payment,
     * confirming the lessons, and commenting, which also earns a red packet.
     */
    @Test
    public void studentCancelsPaysConfirmsAndCommentsOrders() throws Exception {
        // The teacher id is empty, so the orders screen shows the student's view.
        login("13800000001", "1", "u-0001-student", "");
        // One appointment gets offers from two teachers, which gives the student two unpaid
        // orders.
        server.handle("Top&createAppointment&classtype=1&classname=钢琴&price=180&datetime=2025-6-1 10:00&location=x&userid=1");
        server.handle("Top&createRobOrder&teacherid=1&appointmentid=1");
        server.handle("Top&createRobOrder&teacherid=2&appointmentid=1");
        Order_Gaga a = Robolectric.buildActivity(Order_Gaga.class).setup().get();
        LinearLayout list = a.findViewById(R.id.orderscroll);
        settle();
        // Switches to the all tab. The two rows come newest first, so row 0 belongs to teacher 2's
        // offer.
        a.allpaied(null);
        // Both rob orders appear as rows in the all tab.
        waitFor(() -> list.getChildCount() == 2);

        // cancel the newest unpaid order (teacher 2's)
        list.getChildAt(0).findViewById(R.id.removeorderid).performClick();
        // Confirms the cancel prompt; the cancel screen then starts, and `runChild` waits for its
        // result.
        clickOk();
        runChild(a);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // Only one row is left after the cancel, and it is the offer from the other teacher.
        waitFor(() -> list.getChildCount() == 1 && "王丽".equals(text(list.getChildAt(0), R.id.name_order)));

        // pay the other: Alipay's stand-in answers unpaid, so the order stays unpaid
        list.getChildAt(0).findViewById(R.id.orderid).performClick();
        // Runs the payment screen. An unpaid answer starts no further screen, which the next
        // checks prove.
        runChild(a);
        // An unpaid answer changes nothing on screen, so there is nothing to wait on; a fixed
        // pause lets the payment thread reply before the looper is drained.
        Thread.sleep(300);
        idle();
        // No paid-order screen was started.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The server still lists order 4 with status 1, so the failed payment left it unpaid.
        assertTrue(orders("1").contains("<id>4</id>"));
        // The next payment answers paid, so the same click now goes on to the paid-order screen.
        PayTask.answerNextPaid();
        list.getChildAt(0).findViewById(R.id.orderid).performClick();
        runChild(a);
        // The paid answer starts one more screen, but only after the payment thread replies, hence
        // the wait.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        runChild(a); // OrderPaidActivity, status 2
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The paid row is redrawn in a layout that has `count_order_sum`, so the wait ends once
        // the new layout is in place.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.count_order_sum) != null);

        // confirm the lessons in the in-progress tab
        settle();
        // Switches to the in-progress tab, where the paid order's button confirms the lessons.
        a.paied(null);
        settle();
        list.getChildAt(0).findViewById(R.id.orderid).performClick();
        clickOk();
        runChild(a); // OrderPaidActivity, status 3
        // The confirm moved the order to status 3 on the server.
        assertTrue(orders("3").contains("<status>3</status>"));

        // comment it in the done tab; the share after it brings a red packet for the login's phone
        settle();
        // Switches to the done tab. The row's button label shows whether the order still needs a
        // comment.
        a.goingpay(null);
        waitFor(() -> list.getChildCount() == 1 && "去评价".equals(text(list.getChildAt(0), R.id.orderid)));
        list.getChildAt(0).findViewById(R.id.orderid).performClick();
        // Peeked and kept, because this child's result is passed back by hand after its own child
        // has run.
        Intent request = shadowOf(a).peekNextStartedActivity();
        TeacherCommand c = startedFrom(a);
        // Clears any focused field so that the tap below lands on the screen while no field has
        // focus.
        if (c.getCurrentFocus() != null) c.getCurrentFocus().clearFocus();
        tap(c.findViewById(R.id.activity_main)); // touched with no field focused
        ((RadioButton) c.findViewById(R.id.btn1)).setChecked(true);
        ((EditText) c.findViewById(R.id.brieftext)).setText("很耐心");
        // Submits a positive rating and the text. The comment screen then starts its own screen
        // for the red packet.
        c.confirmCommand(null);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        // The red-packet screen started by the comment screen runs to its end.
        runChild(c); // CommonAjaxActivity: the red packet
        assertEquals("分享成功，已获得5元红包。", ShadowToast.getTextOfLatestToast());
        // The comment screen finishes once the red packet is granted.
        assertTrue(c.isFinishing());
        // `c` was built with `startedFrom` rather than `runChild`, so its result is handed to the
        // orders screen here.
        shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The done-tab row now shows the commented label.
        waitFor(() -> list.getChildCount() == 1 && "已评价".equals(text(list.getChildAt(0), R.id.orderid)));
        // The server holds the order in status 4.
        assertTrue(orders("3").contains("<status>4</status>"));
        // The server holds a red packet for the phone number the test logged in with.
        assertTrue(server.handle("UserInfo&viewRedpkgAndroid&phone=13800000001").contains("<tell>13800000001</tell>"));
    }

    /**
     * Seed account 8 already owns three orders in different statuses, so each row's button must
     * follow its own order's status and not that of the tab.
     */
    @Test
    public void allTabDrawsEachRowByItsOwnStatus() throws Exception {
        login("13800000008", "8", "u-0008-student", "");
        Order_Gaga a = Robolectric.buildActivity(Order_Gaga.class).setup().get();
        LinearLayout list = a.findViewById(R.id.orderscroll);
        settle();
        a.allpaied(null);
        // The rows come newest first: order 3, then 2, then 1.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("确认完成", text(list.getChildAt(0), R.id.orderid)); // order 3, status 2
        assertEquals("已评价", text(list.getChildAt(1), R.id.orderid)); // order 2, status 4
        assertEquals("去评价", text(list.getChildAt(2), R.id.orderid)); // order 1, status 3
    }

    @Test
    public void leavingTheConfirmOrCancelScreenHidesTheLoadingDialog() throws Exception {
        login("13800000008", "8", "u-0008-student", "");
        server.handle("Top&createAppointment&classtype=1&classname=钢琴&price=180&datetime=2025-6-1 10:00&location=x&userid=8");
        // This adds an unpaid order to account 8's paid ones, so the all tab has rows for both
        // buttons.
        server.handle("Top&createRobOrder&teacherid=1&appointmentid=1"); // an unpaid order
        Order_Gaga a = Robolectric.buildActivity(Order_Gaga.class).setup().get();
        LinearLayout list = a.findViewById(R.id.orderscroll);
        settle();
        for (int button : new int[] {R.id.orderid, R.id.removeorderid}) { // confirm lessons, then cancel the unpaid one
            list.getChildAt(0).findViewById(button).performClick();
            clickOk();
            // Takes the started intent and returns `RESULT_CANCELED` with no data, which is what a
            // back press on that screen would give.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // back pressed there
            idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Reloads the all tab and waits for it, so the next pass clicks on a freshly drawn
            // first row.
            a.allpaied(null);
            settle();
        }
    }

    @Test
    public void ordersNeedALogin() throws Exception {
        // No `login` call, so the orders screen finds no account and shows its login prompt.
        Robolectric.buildActivity(Order_Gaga.class).setup();
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A teacher account sees its orders with the amount still owed and a total, in the orders tab
     * and on the teacher-order screen.
     */
    @Test
    public void teacherSeesOrdersWithIncomeAndTotal() throws Exception {
        // A non-empty teacher id switches the orders screen to the teacher's view.
        login("13800000002", "2", "u-0002-teacher", "1");
        // Creates an order priced 200 for 2 lessons, which later appears in the in-progress tab.
        server.handle("Top&createOrder&userunionid=u-0001-student&teacherid=1&price=200&classcount=2&isout=1");
        Order_Gaga a = Robolectric.buildActivity(Order_Gaga.class).setup().get();
        LinearLayout list = a.findViewById(R.id.orderscroll);
        TextView sum = a.findViewById(R.id.ordersumprice);
        waitFor(() -> list.getChildCount() == 1 && "¥1200.00".equals(sum.getText().toString()));
        assertEquals("(6/10) :  ¥1200.00", text(list.getChildAt(0), R.id.waitpay)); // 10 taught, 4 settled
        settle();
        View gesture = a.findViewById(R.id.gesture_layout); // a left swipe opens the in-progress tab
        // The three events run DOWN at x 400, MOVE at x 300 and UP at x 100, all at y 300 over 40
        // ms. That is a leftward swipe on the gesture layout.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0, 400}, {MotionEvent.ACTION_MOVE, 20, 300}, {MotionEvent.ACTION_UP, 40, 100}})
            gesture.dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], e[2], 300, 0));
        waitFor(() -> list.getChildCount() == 1 && "进行中".equals(text(list.getChildAt(0), R.id.textcard)));
        assertEquals("学生小明", text(list.getChildAt(0), R.id.name_order));
        // The new order's sum is its price times its lesson count: 200 × 2 = 400.
        assertEquals("¥400.00", text(list.getChildAt(0), R.id.sumprice_oprder));
        // The contact button starts a dial intent with the student's number in a `tel:` URI.
        list.getChildAt(0).findViewById(R.id.contectTa).performClick();
        assertEquals("tel:13800000001", shadowOf(a).getNextStartedActivity().getData().toString());

        // The teacher-order screen is reached from the account screen's button.
        MoreLoginActivity account = Robolectric.buildActivity(MoreLoginActivity.class).setup().get();
        account.teacherorder(null);
        Teacherorder t = startedFrom(account);
        LinearLayout cards = t.findViewById(R.id.studentcard);
        // Two student cards: the seed order and the one created above.
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("¥2400.00", ((TextView) t.findViewById(R.id.ordersumprice)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.telstuimg).performClick();
        assertEquals("tel:13800000001", shadowOf(t).getNextStartedActivity().getData().toString());
    }

    /**
     * The dynamics feed draws its rows and a cached image, and pull-to-refresh redraws the same
     * rows without adding them a second time.
     */
    @Test
    public void dynamicsListAndRefresh() throws Exception {
        // the first card's picture, as if downloaded before
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The file name is "img_" plus the hex of the image URL's `hashCode`, and mode 0 is
        // `MODE_PRIVATE`. A file already under that name lets the first card show its picture
        // without a download.
        try (OutputStream os = RuntimeEnvironment.getApplication().openFileOutput(
                "img_" + Integer.toHexString("http://media.example/dynamic/d3.jpg".hashCode()), 0)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Dynamic d = Robolectric.buildActivity(Dynamic.class).setup().get();
        LinearLayout list = d.findViewById(R.id.dynamic);
        waitFor(() -> list.getChildCount() == 3);
        // The first card's image view gets a drawable once the cached file is decoded.
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.img_up)).getDrawable() != null);
        assertEquals("刘洋", text(list.getChildAt(0), R.id.name_dynamic));
        assertEquals("周末小提琴公开课，名额有限。", text(list.getChildAt(0), R.id.commandtext));
        assertEquals("12", text(list.getChildAt(2), R.id.zancount));
        // The pull-to-refresh container is the content view's first child, and its first child is
        // the refresh header.
        ViewGroup pull = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        View header = pull.getChildAt(0);
        // A DOWN at y 0, a MOVE to y 120 and an UP at y 120 drag the list down far enough to start
        // a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 120, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 120, 0));
        // The header shows while the refresh request is in flight and is hidden when the reply
        // arrives.
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        // After the refresh the list still has three rows, so the rows were redrawn and not
        // appended.
        assertEquals(3, list.getChildCount());
        assertEquals("刘洋", text(list.getChildAt(0), R.id.name_dynamic));
    }

    @Test
    public void bannerShareAddsARedPacketTheListShowsAndNoPhoneGetsThePrompt() throws Exception {
        // log in on the login screen; a new start restores the session from the files it wrote
        loginOnScreen("13800000001", "123456");
        // Empties the static session fields, so the home screen below has to restore them from the
        // files.
        LoginSessionActivity.id = LoginSessionActivity.loginuniondi = LoginSessionActivity.tel = "";
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ; // its version check is not this test's

        Bannerto01 b = Robolectric.buildActivity(Bannerto01.class).setup().get();
        // Sharing starts the red-packet screen, and `runChild` waits for it to return.
        b.share(null);
        runChild(b);
        assertEquals("分享成功，已获得5元红包。", ShadowToast.getTextOfLatestToast());
        // A second share grants one more red packet, which is why the list below has two rows.
        b.share(null); // a second share: one more red packet
        runChild(b);
        // Nothing else was started after the second share.
        assertNull(shadowOf(b).getNextStartedActivity());

        HongBaoActivity h = Robolectric.buildActivity(HongBaoActivity.class,
                new Intent().putExtra("tel", LoginSessionActivity.tel)).setup().get();
        LinearLayout list = h.findViewById(R.id.mainline);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("*限尾号为0001的手机使用", text(list.getChildAt(0), R.id.weihao));
        assertEquals("¥5", text(list.getChildAt(1), R.id.money));

        // With an empty session phone, sharing must show a prompt and send no request.
        LoginSessionActivity.tel = ""; // no phone: the app's prompt, no request
        Bannerto02 b2 = Robolectric.buildActivity(Bannerto02.class).setup().get();
        b2.share(null);
        idle();
        assertEquals("请先填写电话号码。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(b2).getNextStartedActivity());
    }

    @Test
    public void rechargeShowsTheBalanceAndCreditsAPaidTopUpOnce() throws Exception {
        login("13800000001", "1", "u-0001-student", "");
        MoreLoginActivity account = Robolectric.buildActivity(MoreLoginActivity.class).setup().get();
        // The balance button first starts a screen that fetches the balance. Its result makes the
        // account screen start `Recharge`, which is built from that intent.
        account.remain(null);
        runChild(account); // GetRemain
        ActivityController<Recharge> rc = Robolectric.buildActivity(Recharge.class,
                shadowOf(account).getNextStartedActivity()).setup();
        Recharge r = rc.get();
        TextView money = r.findViewById(R.id.restmoney);
        assertEquals("¥100.00", money.getText().toString());

        r.onethousand(null); // Alipay: unpaid
        // Item 0 of the payment-method dialog is Alipay. The payment answers unpaid, so the
        // balance stays at 100.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // An unpaid answer changes nothing on screen, so a fixed pause lets the payment thread
        // answer before the looper runs.
        Thread.sleep(300);
        idle();
        assertEquals("¥100.00", money.getText().toString());
        PayTask.answerNextPaid();
        r.onethousand(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // One paid top-up on this button raises the balance from 100 to 1150, so it credits 1050.
        waitFor(() -> "¥1150.00".equals(money.getText().toString()));

        r.threethousand(null); // WeChat: paid by the test's own callback
        // Item 1 is WeChat. Its success arrives through `WXPayEntryActivity` and not through the
        // recharge screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // In the WeChat SDK, type 5 is the pay command and `errCode` 0 means success. A pay result
        // is therefore delivered here.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(new BaseResp() {
            { errCode = 0; }
            public int getType() { return 5; }
        });
        // Pausing and resuming `Recharge` makes it pick up the WeChat result when it returns to
        // the front.
        rc.pause().resume();
        // 4350 − 1150 = 3200 is credited for this WeChat top-up.
        waitFor(() -> "¥4350.00".equals(money.getText().toString()));
        r.threethousand(null); // a later WeChat choice must not credit the old payment again
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Resuming again after a new WeChat choice with no new result must not apply the earlier
        // success a second time.
        rc.pause().resume();
        Thread.sleep(300);
        idle();
        assertEquals("¥4350.00", money.getText().toString());
        // The stored balance matches the screen, so the server was credited exactly once as well.
        assertTrue(server.handle("Login&viewUserByIDInfo&userid=1").contains("<restmoney>4350.00</restmoney>"));

        Consumensure c = Robolectric.buildActivity(Consumensure.class).setup().get();
        // The consumption-confirm screen finishes by itself and sets `orderflg` "1" in its result.
        waitFor(c::isFinishing);
        assertEquals("1", shadowOf(c).getResultIntent().getStringExtra("orderflg"));
    }

    @Test
    public void weChatPaymentResultStaysUntilItsDialogIsClosed() throws Exception {
        // A WeChat success response shows a result dialog, and the screen finishes only once that
        // dialog is dismissed.
        WXEntryActivity w = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        w.onResp(new BaseResp() {
            { errCode = 0; }
            public int getType() { return 5; }
        });
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(w.isFinishing());
        d.dismiss();
        idle();
        assertTrue(w.isFinishing());
    }
}
