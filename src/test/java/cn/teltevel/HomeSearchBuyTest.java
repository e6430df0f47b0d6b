package cn.teltevel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.teltevel.activity.*;
import cn.teltevel.util.FilterUtil;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** App start, home, teacher search and filter, teacher detail, buying lessons. */
public class HomeSearchBuyTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Builds the screen of that class among those started so far (others are skipped). */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(cls, i).setup().get();
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The teacher names the search list shows, two to a row. */
    private static List<String> names(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.xListView);
        ListAdapter ad = lv.getAdapter();
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            View row = ad.getView(i, null, lv);
            for (int id : new int[] {R.id.name, R.id.name2}) if (!text(row, id).isEmpty()) out.add(text(row, id));
        }
        return out;
    }

    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(welcome.isFinishing());
        return startedFrom(welcome);
    }

    @Test
    public void appStartShowsFiveTabsWithHomeAndAppointment() throws Exception {
        MainActivity main = startApp();
        TabWidget tabs = main.getTabWidget();
        String[] names = app.getResources().getStringArray(R.array.typeArr);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) assertEquals(names[i], text(tabs.getChildTabViewAt(i), R.id.textview));
        assertTrue(main.getCurrentActivity() instanceof IndexActivity2);
        main.getTabHost().setCurrentTab(2);
        assertTrue(main.getCurrentActivity() instanceof Appointment);
    }

    @Test
    public void teacherLoginPutsTeacherRobOnTheThirdTab() throws Exception {
        login(true);
        MainActivity main = startApp();
        main.getTabHost().setCurrentTab(2);
        assertTrue(main.getCurrentActivity() instanceof TeacherRob);
    }

    @Test
    public void homeShowsTeacherCardsUpdateDialogAndOpensDetail() throws Exception {
        login(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexActivity2 home = (IndexActivity2) main.getCurrentActivity();
        LinearLayout cards = (LinearLayout) home.findViewById(R.id.main_card_layout);
        waitFor(() -> cards.getChildCount() == 5);
        assertEquals("刘洋", text(cards.getChildAt(0), R.id.daytimeview));
        assertEquals("¥200.00", text(cards.getChildAt(1), R.id.teacherprice));
        assertEquals("u-0001-student", LoginSessionActivity.loginuniondi);

        // version check: the stand-in's latest version differs from android2.1
        Intent check = shadowOf(home).getNextStartedActivity();
        ActivityController<CommonAjaxActivity> ajax = Robolectric.buildActivity(CommonAjaxActivity.class, check).setup();
        waitFor(() -> ajax.get().isFinishing());
        shadowOf(home).receiveResult(check, shadowOf(ajax.get()).getResultCode(), shadowOf(ajax.get()).getResultIntent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        cards.getChildAt(1).performClick();
        IndexDetailActivity detail = open(home, IndexDetailActivity.class);
        waitFor(() -> "王丽".equals(text(detail, R.id.name)));
    }

    @Test
    public void bannerAndShortcutsOpenTheirScreens() throws Exception {
        login(false);
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.imageView1).performClick();
        assertTrue(startedFrom(home) instanceof Bannerto01);
        home.findViewById(R.id.guzheng).performClick();
        MainSearchActivity search = open(home, MainSearchActivity.class);
        assertEquals("4", FilterUtil.selItem);
        waitFor(() -> names(search).equals(asList("陈静")));
    }

    @Test
    public void bannerOpensItsPageAfterTheHomeIsRecreated() throws Exception {
        login(false);
        ActivityController<IndexActivity2> c = Robolectric.buildActivity(IndexActivity2.class).setup();
        c.recreate();
        idle();
        IndexActivity2 home = c.get();
        home.findViewById(R.id.imageView1).performClick();
        assertTrue(startedFrom(home) instanceof Bannerto01);
    }

    @Test
    public void filterNarrowsTheSearchList() throws Exception {
        ActivityController<MainSearchActivity> c = Robolectric.buildActivity(MainSearchActivity.class).setup();
        MainSearchActivity search = c.get();
        waitFor(() -> names(search).size() == 6);
        search.shaixuan(null);
        c.pause();
        FilterActivity filter = startedFrom(search);
        LinearLayout keys = (LinearLayout) filter.findViewById(R.id.type_layout);
        waitFor(() -> keys.getChildCount() == 2);
        keys.getChildAt(0).findViewById(R.id.key2).performClick(); // 吉他
        keys.getChildAt(0).findViewById(R.id.key4).performClick(); // 古筝
        ((EditText) filter.findViewById(R.id.price_max)).setText("155");
        filter.save(null);
        assertTrue(filter.isFinishing());
        c.resume();
        waitFor(() -> names(search).equals(asList("李强")));
    }

    @Test
    public void filterKeysToggleWholeIdsOnly() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        LinearLayout keys = (LinearLayout) filter.findViewById(R.id.type_layout);
        waitFor(() -> keys.getChildCount() == 2);
        View row = keys.getChildAt(0);
        row.findViewById(R.id.key1).setTag("12"); // a class type whose id holds another's digits
        for (int id : new int[] {R.id.key1, R.id.key2, R.id.key3, R.id.key2}) row.findViewById(id).performClick();
        filter.save(null);
        assertEquals("12,3", FilterUtil.selItem);
    }

    @Test
    public void priceRangeWithMinAboveMaxIsRefused() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.price_min)).setText("300");
        ((EditText) filter.findViewById(R.id.price_max)).setText("100");
        filter.save(null);
        assertEquals("后面的价格应该大于前面的价格", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        assertEquals("", FilterUtil.price);
    }

    @Test
    public void sortNearbyAndNameSearchReorderTheList() throws Exception {
        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        waitFor(() -> names(search).size() == 6);
        Spinner sort = (Spinner) search.findViewById(R.id.zonghepaixu);
        sort.setSelection(1); // 价格从低到高
        waitFor(() -> names(search).equals(asList("赵磊", "李强", "陈静", "张敏", "王丽", "刘洋")));
        search.findViewById(R.id.nearbybtn).performClick(); // no location: teacher order
        waitFor(() -> names(search).equals(asList("王丽", "李强", "张敏", "陈静", "刘洋", "赵磊")));
        ((EditText) search.findViewById(R.id.searchname)).setText("王");
        search.searchName(null);
        waitFor(() -> names(search).equals(asList("王丽")));
    }

    @Test
    public void aSearchStartedWhileTheListReloadsShowsOnlyItsOwnResult() throws Exception {
        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        waitFor(() -> names(search).size() == 6);
        search.findViewById(R.id.nearbybtn).performClick();
        ((EditText) search.findViewById(R.id.searchname)).setText("王");
        search.searchName(null); // before the nearby list has come back
        waitFor(() -> names(search).equals(asList("王丽")));
        Thread.sleep(300);
        idle();
        assertEquals(asList("王丽"), names(search));
    }

    @Test
    public void headerPicturesSizeBothColumns() throws Exception {
        SearchActivity old = Robolectric.buildActivity(SearchActivity.class).setup().get();
        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        waitFor(() -> names(old).size() == 6 && names(search).size() == 6);
        search.addPic();
        for (Activity a : new Activity[] {old, search}) {
            ListView lv = (ListView) a.findViewById(R.id.xListView);
            HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
            View head = ad.getView(ad.getHeadersCount() - 1, null, lv); // the pictures, added last
            View right = (View) head.findViewById(R.id.image2).getParent();
            assertEquals(head.findViewById(R.id.imagesum).getLayoutParams().height, right.getLayoutParams().height);
        }
    }

    @Test
    public void tappingTheFooterLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 5; i++) { // five more teachers make a second page of ten
            String phone = "1390000000" + i;
            server.handle("UserRegist&addUser&idusername=" + phone + "&userpass=1&useremail=");
            String uuid = server.handle("Login&userLogin&idusername=" + phone + "&userpass=1").replaceAll(".*<unionid>(.*)</unionid>.*", "$1");
            server.handle("UserInfo&createTeacherWithUUID&name=T" + i + "&tel=" + phone + "&age=30&imagepic=&sex=1&teachage=30&price=300&lon=&lat=&goodat=5&uuid=" + uuid);
        }
        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        waitFor(() -> names(search).size() == 10);
        ListView lv = (ListView) search.findViewById(R.id.xListView);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> names(search).size() == 11);
    }

    @Test
    public void olderSearchScreenListsTeachersAndOpensOne() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(search).size() == 6);
        EditText name = (EditText) search.findViewById(R.id.searchname);
        name.setText("陈静");
        shadowOf(search).setCurrentFocus(name); // the user typed there
        search.searchName(name);
        waitFor(() -> names(search).equals(asList("陈静"))); // one result: a half row
        ListView lv = (ListView) search.findViewById(R.id.xListView);
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        rows.getView(0, null, lv).findViewById(R.id.searchfristlayout).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(IndexDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("id"));
    }

    @Test
    public void detailShowsTeacherHighlightsIntroAndDials() throws Exception {
        Intent i = new Intent(app, IndexDetailActivity.class).putExtra("id", "1");
        IndexDetailActivity d = Robolectric.buildActivity(IndexDetailActivity.class, i).setup().get();
        waitFor(() -> "王丽".equals(text(d, R.id.name)));
        assertEquals("钢琴", text(d, R.id.classtype_datail));
        assertEquals("¥200.00", text(d, R.id.price_detail));
        assertEquals("1", text(d, R.id.ordercount_detail));
        LinearLayout lights = (LinearLayout) d.findViewById(R.id.lightpoint);
        assertEquals(2, lights.getChildCount());
        assertEquals("2015年全国青少年钢琴比赛一等奖", text(lights.getChildAt(0), R.id.lightcontent));
        d.intro(null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.intro).getVisibility());
        assertTrue(text(d, R.id.intro).startsWith("中央音乐学院"));
        d.tel(null);
        assertEquals("tel:13800000002", shadowOf(d).getNextStartedActivity().getData().toString());
    }

    @Test
    public void dialingBeforeTheDetailLoadsDoesNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent i = new Intent(app, IndexDetailActivity.class).putExtra("id", "1");
        IndexDetailActivity d = Robolectric.buildActivity(IndexDetailActivity.class, i).setup().get();
        d.tel(null);
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseCreatesTheOrder() throws Exception {
        login(false);
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        LinearLayout cards = (LinearLayout) home.findViewById(R.id.main_card_layout);
        waitFor(() -> cards.getChildCount() == 5);
        cards.getChildAt(2).performClick(); // 李强, 150.00
        IndexDetailActivity d = open(home, IndexDetailActivity.class);
        waitFor(() -> "李强".equals(text(d, R.id.name)));
        d.buy(null);
        PayDemoActivity pay = open(d, PayDemoActivity.class);
        PayTask.answerNextPaid();
        pay.findViewById(R.id.paybtnimg).performClick();
        waitFor(pay::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        String orders = server.handle("Top&findOrderInfo&unionid=u-0001-student&status=2");
        assertTrue(orders, orders.contains("李强") && orders.contains("150.00"));
    }

    @Test
    public void balanceBelowThePriceIsRefused() throws Exception {
        login(false); // balance 100.00
        Intent i = new Intent(app, PayDemoActivity.class).putExtra("id", "6").putExtra("price", "120.00");
        PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, i).setup().get();
        ((CheckBox) pay.findViewById(R.id.check)).setChecked(true);
        pay.findViewById(R.id.paybtnimg).performClick();
        Intent req = shadowOf(pay).getNextStartedActivity(); // the latest: storeremain
        CommonAjaxActivity remain = Robolectric.buildActivity(CommonAjaxActivity.class, req).setup().get();
        waitFor(remain::isFinishing);
        shadowOf(pay).receiveResult(req, shadowOf(remain).getResultCode(), shadowOf(remain).getResultIntent());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(server.handle("Login&viewUserByIDInfo&userid=1").contains("<restmoney>100.00<"));
    }

    @Test
    public void buyingWhenNotLoggedInIsRefused() throws Exception {
        Intent i = new Intent(app, IndexDetailActivity.class).putExtra("id", "1");
        IndexDetailActivity d = Robolectric.buildActivity(IndexDetailActivity.class, i).setup().get();
        waitFor(() -> "王丽".equals(text(d, R.id.name)));
        d.buy(null);
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(app.getString(R.string.nologin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Intent o = new Intent(app, PianoOrderActivity.class).putExtra("id", "1").putExtra("price", "200.00");
        PianoOrderActivity piano = Robolectric.buildActivity(PianoOrderActivity.class, o).setup().get();
        piano.buy(null);
        PayDemoActivity pay = open(piano, PayDemoActivity.class);
        pay.findViewById(R.id.paybtnimg).performClick();
        idle();
        assertEquals(app.getString(R.string.nologin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(pay.isFinishing());
    }
}
