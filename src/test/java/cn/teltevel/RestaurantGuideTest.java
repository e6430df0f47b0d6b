/*
 * Robolectric tests for the restaurant-guide screens: city choice, the restaurant, menu, notice,
 * comment and favourite lists, restaurant details, comment writing, paging, cached replies and
 * image download. Screens are built directly from the extras their callers would give, and
 * `opened` checks that a screen asked `MainActivity` for the next one by its class name in "obj".
 * List helpers wait until the adapter reaches an expected count, counting the loading row at the
 * end of a full page, and build rows fresh from the adapter. Tests seed data either through the
 * files the login and city screens would write or straight into the server's store.
 */
package cn.teltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teltevel.activity.*;
import cn.teltevel.async.MySimpleAdapter;
import cn.teltevel.dialogs.SpecialUserInfoDialog;
import cn.teltevel.mina.MinaClient;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The restaurant-guide screens, each from the extras its callers give it. */
public class RestaurantGuideTest extends AppTestBase {

    /**
     * Reads an app-private file as UTF-8 text, for checking what a screen saved.
     */
    private static String read(String name) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(
                RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()), "UTF-8");
    }

    /** The files the login screen and the city list write: student 13800000001 (userid 1), 北京. */
    private static void loginInBeijing() throws Exception {
        // Writes the files that the login screen and the city list would write, so the screens
        // find a logged-in user and a chosen city.
        write("usercookie.xml", "<login><userid>1</userid><usernicename></usernicename><useremail>13800000001</useremail></login>");
        write("cityid.xml", "1");
        write("cityname.xml", "北京");
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Extras come as key/value pairs. An odd count makes `extras[k + 1]` run past the end of the
     * array.
     */
    private static <T extends Activity> T screen(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The screen the activity asked MainActivity to show ("obj"), built with the same extras. */
    private static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Screens do not start their target directly. They start `MainActivity` with the target's
        // simple name in "obj", and the target is then built with the same extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cls.getSimpleName(), next.getStringExtra("obj"));
        return Robolectric.buildActivity(cls, new Intent(from, cls).putExtras(next)).setup().get();
    }

    private static ListView list(Activity a, int id, int rows) {
        final ListView lv = (ListView) a.findViewById(id);
        // A full page of ten rows counts 11, because the adapter adds a loading row after it.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static View row(ListView lv, int pos) {
        // Passing a null `convertView` builds a new row each call, independent of which rows are
        // on screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String cell(ListView lv, int pos, int id) {
        return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
    }

    private static void click(ListView lv, int pos) {
        // Uses the position as the item id as well.
        lv.performItemClick(row(lv, pos), pos, pos);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The name and the favourite button label come from separate replies, so both are awaited
     * before the screen is returned.
     */
    private static DetailActivity restaurant1() {
        DetailActivity d = screen(DetailActivity.class, "restaurantid", "1");
        waitFor(() -> "老北京炸酱面馆".equals(text(d, R.id.detail_name)));
        // This label means the restaurant is not yet a favourite.
        waitFor(() -> "收　　藏".equals(text(d, R.id.favorite_btn)));
        return d;
    }

    @Test
    public void choosingACityMovesOldHomeRestaurantsAndNotices() throws Exception {
        // With no `cityid.xml` saved, the home screen starts the city list by itself.
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        CityListActivity cities = startedFrom(home.get()); // no city saved yet
        ListView lv = list(cities, R.id.citylist_id, 11); // a page and its loading row
        assertEquals("上海", cell(lv, 1, R.id.citylist_name));
        // Picking row 1 saves city id 2 and closes the list.
        click(lv, 1);
        assertTrue(cities.isFinishing());
        assertEquals("2", read("cityid.xml"));

        // Resuming makes the home screen reload for the new city.
        home.pause().resume();
        LinearLayout rows = (LinearLayout) home.get().findViewById(R.id.mainline);
        waitFor(() -> rows.getChildCount() == 6); // the live Top list, no cache yet
        assertEquals("上海", text(home.get(), R.id.t1));
        assertEquals("上海站招募合作餐厅", cell(list(screen(NoticeActivity.class), R.id.menulist_id, 1), 0, R.id.notice_title));
        screen(RestaurantActivity.class);
        // City 2 has no restaurants, so the restaurant screen shows its no-match toast.
        waitFor(() -> str(R.string.no_matchcondition_data).equals(ShadowToast.getTextOfLatestToast()));

        // the title button reopens the list; back on 北京 the rows are drawn afresh, not added again
        View first = rows.getChildAt(0);
        home.get().findViewById(R.id.my_btn).performClick();
        cities = startedFrom(home.get());
        // Row 0 switches the city back to the first one.
        click(list(cities, R.id.citylist_id, 11), 0);
        home.pause().resume();
        // A new first row object shows the list was rebuilt; the count check after it shows
        // nothing was added twice.
        waitFor(() -> rows.getChildAt(0) != first);
        assertEquals(6, rows.getChildCount());
        assertEquals("北京", text(home.get(), R.id.t1));
        assertEquals("粤式茶餐厅", cell(list(screen(RestaurantActivity.class), R.id.common_list_id, 3), 2, R.id.name));
        assertEquals(3, list(screen(NoticeActivity.class), R.id.menulist_id, 3).getCount());
    }

    @Test
    public void theNextPageOfCitiesScrollsBackToTheFirst() throws Exception {
        CityListActivity cities = screen(CityListActivity.class);
        ListView lv = list(cities, R.id.citylist_id, 11);
        // Selects the loading row so the list sits at its end.
        lv.setSelection(10); // the loading row at the end, where the scroll stops
        idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener"))
                .onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 13 rows: twelve cities and the loading row.
        list(cities, R.id.citylist_id, 13);
        idle();
        // After the second page arrives, the list is positioned at index 1 and not at the end.
        assertEquals(1, lv.getFirstVisiblePosition()); // 上海, the page's first new row in view
        lv.setSelection(0);
        idle();
        // Scrolling back to the top still shows the first page's first city.
        assertEquals("北京", ((TextView) lv.getChildAt(0).findViewById(R.id.citylist_name)).getText().toString());
        assertEquals("乌鲁木齐", cell(lv, 11, R.id.citylist_name));
    }

    @Test
    public void restaurantDetailTelMapAndFavourites() throws Exception {
        loginInBeijing();
        RestaurantActivity rs = screen(RestaurantActivity.class);
        // Opens the first restaurant from the list, which goes through `MainActivity`.
        click(list(rs, R.id.common_list_id, 3), 0);
        DetailActivity d = opened(rs, DetailActivity.class);
        waitFor(() -> "老北京炸酱面馆".equals(text(d, R.id.detail_name)));
        assertEquals("不可", text(d, R.id.detail_smokingflag));
        // The restaurant has two coupons, each drawn as a child of the coupon list.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.coupon_list)).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.link_coupon).getVisibility());

        d.findViewById(R.id.link_tel).performClick();
        // Tapping the phone link asks for confirmation first, showing the number.
        AlertDialog tel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("010-65550000", shadowOf(tel).getMessage().toString());
        tel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(d).getNextStartedActivity().getAction());

        // no Google Maps on this device: the built-in map screen opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.findViewById(R.id.link_address).performClick();
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        MapViewActivity mv = Robolectric.buildActivity(MapViewActivity.class, map).setup().get();
        assertEquals("老北京炸酱面馆", text(mv, R.id.name));

        waitFor(() -> "收　　藏".equals(text(d, R.id.favorite_btn)));
        d.findViewById(R.id.favorite_btn).performClick();
        waitFor(() -> "取消收藏".equals(text(d, R.id.favorite_btn)));
        assertEquals(str(R.string.addFavourites_01), ShadowToast.getTextOfLatestToast());

        FavoriteActivity fav = screen(FavoriteActivity.class, "obj", "FavoriteActivity");
        ListView lv = list(fav, R.id.favorite_list, 1);
        assertEquals("老北京炸酱面馆", cell(lv, 0, R.id.name));
        // A long press registers the row for the context menu, and menu item 0 removes the
        // favourite.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        fav.onContextItemSelected(new RoboMenuItem(0));
        // With the list empty, the no-data text replaces the list.
        waitFor(() -> fav.findViewById(R.id.noData_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(str(R.string.dropFavourites_01), ShadowToast.getTextOfLatestToast());

        // The button showing the add label again proves the removal reached the server.
        restaurant1(); // offers the favourite again
    }

    @Test
    public void notLoggedInFavouriteAndCommentAreRefused() throws Exception {
        // A city is chosen but no user is logged in.
        write("cityid.xml", "1");
        DetailActivity d = restaurant1();
        d.findViewById(R.id.favorite_btn).performClick();
        assertEquals(str(R.string.login), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.comment_btn).performClick();
        // The comment button shows a second toast, and neither button starts a screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("收　　藏", text(d, R.id.favorite_btn));
    }

    @Test
    public void commentIsWrittenListedAndOpened() throws Exception {
        loginInBeijing();
        DetailActivity d = restaurant1();
        d.findViewById(R.id.comment_btn).performClick();
        DetailCommentActivity write = opened(d, DetailCommentActivity.class);
        assertEquals("老北京炸酱面馆", text(write, R.id.comment_name_id));
        ((RatingBar) write.findViewById(R.id.comment_rb_id)).setRating(4);
        ((EditText) write.findViewById(R.id.comment_content_id)).setText("<味道>很好");
        write.findViewById(R.id.comment_btn_id).performClick();
        waitFor(write::isFinishing);
        assertEquals(str(R.string.comment_success), ShadowToast.getTextOfLatestToast());

        CommentListActivity comments = opened(write, CommentListActivity.class);
        ListView lv = list(comments, R.id.comment_list_page_id, 3);
        // "<味道>很好" is listed as "味道很好", with the angle brackets removed, and the newest comment
        // comes first.
        assertEquals("味道很好", cell(lv, 0, R.id.detail_comment_content)); // newest first, filtered
        assertEquals("学生小明", cell(lv, 0, R.id.detail_comment_person));
        click(lv, 0);
        CommentItemActivity item = opened(comments, CommentItemActivity.class);
        assertEquals("味道很好", text(item, R.id.detail_comment_content));
        // The comment item screen shows the stored rating of four.
        assertEquals(4f, ((RatingBar) item.findViewById(R.id.detail_comment_rb)).getRating(), 0f);
    }

    @Test
    public void emptyOrOverLongCommentIsRefused() throws Exception {
        loginInBeijing();
        DetailCommentActivity write = screen(DetailCommentActivity.class, "name", "川味小厨", "idobject", "2");
        EditText box = (EditText) write.findViewById(R.id.comment_content_id);
        // Empty text sets the hint text `comment_hint6`.
        write.findViewById(R.id.comment_btn_id).performClick();
        assertEquals(str(R.string.comment_hint6), text(write, R.id.comment_hint2));
        // `new char[101]` holds 101 NUL characters, so the replace gives 101 copies of one
        // character, and that length is refused.
        box.setText(new String(new char[101]).replace('\0', '好'));
        write.findViewById(R.id.comment_btn_id).performClick();
        assertEquals(str(R.string.comment_hint5), text(write, R.id.comment_hint2));
        assertEquals(str(R.string.comment_hint7), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        // nothing was stored: the restaurant still has its one seed comment
        assertEquals(1, list(screen(CommentListActivity.class, "restaurantid", "2"), R.id.comment_list_page_id, 1).getCount());
    }

    @Test
    public void menusNoticesCouponsAndRecruiting() throws Exception {
        loginInBeijing();
        MenuListActivity menus = screen(MenuListActivity.class, "idmenugradeid", "2", "menugradename", "川菜");
        ListView lv = list(menus, R.id.menulist_id, 2);
        assertEquals("宫保鸡丁", cell(lv, 1, R.id.menulist_name));
        click(lv, 1);
        // A menu row opens the menu detail screen through `MainActivity`.
        MenuDetailActivity menu = opened(menus, MenuDetailActivity.class);
        assertEquals("菜单详细", text(menu, R.id.t1));

        NoticeActivity notices = screen(NoticeActivity.class);
        lv = list(notices, R.id.menulist_id, 3);
        assertEquals("会员积分规则更新", cell(lv, 0, R.id.notice_title));
        click(lv, 0);
        NoticeDetailActivity notice = opened(notices, NoticeDetailActivity.class);
        waitFor(() -> "自6月起每消费10元积1分。".equals(text(notice, R.id.notice_detail_msgcontent)));

        DetailActivity d = restaurant1();
        ((LinearLayout) d.findViewById(R.id.coupon_list)).getChildAt(1).performClick();
        CouponDetailActivity coupon = opened(d, CouponDetailActivity.class);
        waitFor(() -> "炸酱面买一送一".equals(text(coupon, R.id.title_id)));
        assertEquals("截止日期2025-06-30", text(coupon, R.id.date_id));

        RecruitinfoActivity recruit = Robolectric.buildActivity(RecruitinfoActivity.class).setup().get();
        // The loading dialog is taken right after setup, so the wait checks that same dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> recruit.findViewById(R.id.menuImageView) != null && !spinner.isShowing());
        assertEquals("招聘信息", text(recruit, R.id.t1));
    }

    /** A full first page and two rows more on each list: 广州's restaurants and notices, student 1's favourites, grade 3's menus, restaurant 20's comments. */
    private static void twelveRowsEach() throws Exception {
        loginInBeijing();
        write("cityid.xml", "3");
        StringBuilder rows = new StringBuilder();
        for (int i = 20; i < 32; i++) {
            // Each store line is a record kind followed by "|"-separated key=value fields, one
            // record per line.
            rows.append("restaurant|restaurantid=" + i + "|cityid=3|restaurantname=餐厅" + i + "\nfavourite|userid=1|restaurantid=" + i
                    + "\nrcomment|id=" + i + "|restaurantid=20|stcomment=好|commentstars=4\nmenu|menuid=" + i + "|menugradeid=3"
                    + "\nnotice|noticeid=" + i + "|cityid=3|noticetitle=公告" + i + "\n");
        }
        // Calls the private store's `load` through reflection, with the lines as a UTF-8 stream.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "load",
                ReflectionHelpers.ClassParameter.from(java.io.InputStream.class, new java.io.ByteArrayInputStream(rows.toString().getBytes("UTF-8"))));
    }

    /**
     * List ids in the same order as the screens in `fullLists`. `menulist_id` is there twice
     * because the menu and notice screens use the same id.
     */
    private static final int[] LISTS = {R.id.citylist_id, R.id.common_list_id, R.id.menulist_id, R.id.comment_list_page_id, R.id.favorite_list, R.id.menulist_id};

    private static Activity[] fullLists() throws Exception {
        twelveRowsEach();
        // The city list uses its own seed data, which already fills more than one page.
        return new Activity[] {screen(CityListActivity.class), screen(RestaurantActivity.class),
                screen(MenuListActivity.class, "idmenugradeid", "3", "menugradename", "菜"), screen(CommentListActivity.class, "restaurantid", "20"),
                screen(FavoriteActivity.class, "obj", "FavoriteActivity"), screen(NoticeActivity.class)};
    }

    @Test
    public void loadingRowsOfFullPagesDoNothingWhenTappedOrHeld() throws Exception {
        Activity[] screens = fullLists();
        for (int k = 0; k < 5; k++) {
            ListView lv = list(screens[k], LISTS[k], 11);
            // Position 10 is the loading row after the ten data rows.
            click(lv, 10);
            assertNull(shadowOf(screens[k]).getNextStartedActivity());
        }
        // Tapping a city row finishes the city list, so the loading row did not act as a city.
        assertFalse(screens[0].isFinishing());
        ListView fav = (ListView) screens[4].findViewById(R.id.favorite_list);
        // Runs `AbsListView`'s long press through reflection on the favourites' loading row; the
        // test fails if this throws.
        ReflectionHelpers.callInstanceMethod(AbsListView.class, fav, "performLongPress", ReflectionHelpers.ClassParameter.from(View.class, row(fav, 10)),
                ReflectionHelpers.ClassParameter.from(int.class, 10), ReflectionHelpers.ClassParameter.from(long.class, 10L));
    }

    @Test
    public void aSecondStopAtTheEndWaitsForThePageOnItsWay() throws Exception {
        Activity[] screens = fullLists();
        for (int k = 0; k < screens.length; k++) {
            ListView lv = list(screens[k], LISTS[k], 11);
            lv.setSelection(10);
            idle();
            AbsListView.OnScrollListener stops = ReflectionHelpers.getField(lv, "mOnScrollListener");
            stops.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            stops.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // `pageno` stays at 2 after both stops.
            assertEquals(2, (int) ReflectionHelpers.getField(screens[k], "pageno"));
            list(screens[k], LISTS[k], 13); // twelve rows and the loading row
        }
    }

    @Test
    public void theServersRowsReplaceACachedReply() throws Exception {
        loginInBeijing();
        String[] caches = {"Top_viewTopList_toplistlimit-10", "CityList_viewCity_pageno-1_pagesize-10",
                "RestaurantList_viewRestaurantList_pageno-1_pagesize-10_idcity-1", "NoticeList_viewNoticeList_pageno-1_pagesize-10_idcity-1",
                "MenuGrad_viewMenuGradeList_pageno-1_pagesize-10_idmenugradeid-2"};
        for (String c : caches) write(c + ".xml", "<root><row><name>旧</name></row></root>");
        IndexActivity home = screen(IndexActivity.class);
        waitFor(() -> ((LinearLayout) home.findViewById(R.id.mainline)).getChildCount() == 6);
        list(screen(CityListActivity.class), R.id.citylist_id, 11);
        list(screen(RestaurantActivity.class), R.id.common_list_id, 3);
        list(screen(NoticeActivity.class), R.id.menulist_id, 3);
        list(screen(MenuListActivity.class, "idmenugradeid", "2", "menugradename", "川菜"), R.id.menulist_id, 2);
    }

    /** Runs the main looper until every request sent so far has had its reply handled. */
    private static void allReplied() throws Exception {
        waitFor(() -> MinaClient.connections.isEmpty());
        Thread.sleep(200);
        idle();
    }

    @Test
    public void repliesAfterTheScreenIsClosedAreDropped() throws Exception {
        loginInBeijing();
        Intent one = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("restaurantid", "1");
        ActivityController<DetailActivity> fav = Robolectric.buildActivity(DetailActivity.class, one).setup();
        waitFor(() -> "收　　藏".equals(text(fav.get(), R.id.favorite_btn)));
        ActivityController<DetailCommentActivity> write = Robolectric.buildActivity(DetailCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailCommentActivity.class).putExtra("name", "x").putExtra("idobject", "1")).setup();
        ((EditText) write.get().findViewById(R.id.comment_content_id)).setText("好");
        // Holding the server's monitor keeps every request unanswered until the block ends.
        synchronized (server) { // no reply until every screen is closed
            write.get().findViewById(R.id.comment_btn_id).performClick();
            fav.get().findViewById(R.id.favorite_btn).performClick();
            ActivityController<?> detail = Robolectric.buildActivity(DetailActivity.class, one).setup();
            ActivityController<?> comments = Robolectric.buildActivity(CommentListActivity.class, one).setup();
            while (MinaClient.connections.size() < 4) Thread.sleep(5); // all four requests are out
            write.destroy();
            fav.destroy();
            detail.destroy();
            comments.destroy();
        }
        // All four replies now arrive for destroyed screens. The test fails if any handler throws.
        allReplied();

        // the detail reply is handled, the favourites reply still on its way when the screen closes
        ActivityController<DetailActivity> d;
        synchronized (server) {
            // Built under the monitor, so the detail screen's requests are sent but not answered
            // yet.
            d = Robolectric.buildActivity(DetailActivity.class, one).setup();
        }
        while (!MinaClient.connections.isEmpty()) Thread.sleep(5);
        Thread.sleep(200); // the detail reply waits on the main looper
        // The looper is drained while the monitor is held again, so the detail reply is handled
        // and the screen is destroyed before any later reply.
        synchronized (server) {
            idle();
            assertEquals("老北京炸酱面馆", text(d.get(), R.id.detail_name));
            d.destroy();
        }
        // Whatever is left arrives after the detail screen closed and must be ignored.
        allReplied();
    }

    @Test
    public void specialUserInfoDialogShowsRefusesSelfAndCancels() throws Exception {
        loginInBeijing();
        DetailActivity d = restaurant1();
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("postuserid", "1");
        // "postuserid" 1 is the logged-in user's own id, so sending a message is refused and the
        // dialog stays open.
        new SpecialUserInfoDialog(d, d, user).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_user_message).performClick();
        assertEquals(str(R.string.toastCannotReplySelf), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The cancel button closes the dialog.
        dialog.findViewById(R.id.mcancel).performClick();
        assertFalse(dialog.isShowing());

        // a record without a user id goes on to the message screen
        new SpecialUserInfoDialog(d, d, new HashMap<String, Object>()).show();
        Dialog noId = ShadowDialog.getLatestDialog();
        noId.findViewById(R.id.dialog_user_message).performClick();
        assertFalse(noId.isShowing());
        assertEquals("MessageEditActivity", shadowOf(d).getNextStartedActivity().getStringExtra("obj"));
    }

    @Test
    public void twoItemRowsOfAnOtherLayoutLeaveTheLastHalfEmpty() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String name : new String[] {"甲", "乙", "丙"}) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("restaurantname", name);
            data.add(m);
        }
        MySimpleAdapter a = new MySimpleAdapter(RuntimeEnvironment.getApplication(), data, R.layout.common_list_item,
                new String[] {"restaurantname"}, new int[] {R.id.name}, new int[] {R.id.address}, 10, 720, null);
        // 3 items at two per row give 2 rows.
        assertEquals(2, a.getCount());
        View last = a.getView(1, null, null);
        // The third item fills the first half of row 1; the second half's field is left empty.
        assertEquals("丙", ((TextView) last.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) last.findViewById(R.id.address)).getText().toString());
    }

    /** Answers one request with the given content length and body, then resets the connection. */
    private static Thread serveOnce(ServerSocket ss, int length, byte[] body) {
        Thread t = new Thread(() -> {
            try (Socket s = ss.accept()) {
                // Reads at most 4096 bytes, which takes in the request before the answer is sent.
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(body);
                s.getOutputStream().flush();
                Thread.sleep(200);
                s.setSoLinger(true, 0);
            } catch (Exception e) {
                // the test fails on what it finds
            }
        });
        t.start();
        return t;
    }

    @Test
    public void listImagesAreSavedWholeOrNotAtAll() throws Exception {
        MySimpleAdapter a = new MySimpleAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Map<String, String>>(),
                R.layout.common_list_item, new String[0], new int[0], 10);
        File small = new File(str(R.string.imgPath), "small.gif");
        File cut = new File(str(R.string.imgPath), "cut.jpg");
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // the image host is reached through a proxy that is this test's server
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + ss.getLocalPort());
            serveOnce(ss, 5, "GIF89".getBytes());
            // Run on a daemon thread with a 5 s join, so a hung download fails the test without
            // blocking the run.
            Thread load = new Thread(() -> a.downLoadImg(str(R.string.imgUrl) + "/small.gif"));
            load.setDaemon(true);
            load.start();
            load.join(5000);
            assertFalse(load.isAlive());
            // The declared 5 bytes all arrived, so the file holds exactly those bytes.
            assertEquals("GIF89", new String(Files.readAllBytes(small.toPath())));
            // the connection breaks after 100 of the 1000 bytes
            serveOnce(ss, 1000, new byte[100]);
            a.downLoadImg(str(R.string.imgUrl) + "/cut.jpg");
            // Only 100 of the declared 1000 bytes arrive before the reset, so no file may be left.
            assertFalse(cut.exists());
        } finally {
            // Restores the proxy settings and removes the files and the image directory, so later
            // tests see neither.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            small.delete();
            cut.delete();
            small.getParentFile().delete();
        }
    }
}
