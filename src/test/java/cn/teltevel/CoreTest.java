package cn.teltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevel.activity.IndexActivity2;
import cn.teltevel.activity.IndexDetailActivity;
import cn.teltevel.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's core: requests, the reply cache, and a server that can't be reached. */
public class CoreTest extends AppTestBase {

    private static String price(IndexDetailActivity a) {
        return ((TextView) a.findViewById(R.id.price_detail)).getText().toString();
    }

    private static IndexDetailActivity detail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexDetailActivity.class).putExtra("id", "1");
        final IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class, intent).setup().get();
        waitFor(() -> price(a).startsWith("¥"));
        return a;
    }

    @Test
    public void cachedDetailIsShownThenRefreshedOnTheNextVisit() {
        assertEquals("¥200.00", price(detail()));
        assertEquals("<root><storeUser><storeuserpasflag>1</storeuserpasflag></storeUser></root>",
                server.handle("UserInfo&storeUser&iduserid=2&column=price&value=250"));
        // the second visit draws the cached reply while the server's answer replaces the cache
        IndexDetailActivity second = detail();
        assertEquals("¥200.00", price(second));
        assertEquals("¥250.00", price(detail()));
    }

    @Test
    public void unreachableServerReachesTheScreenAsAnEmptyResult() throws Exception {
        server.stop();
        server = null;
        IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        LinearLayout cards = (LinearLayout) home.findViewById(R.id.main_card_layout);
        Thread.sleep(1500);
        idle();
        assertEquals("", price(a).replace("¥", ""));
        assertEquals(0, cards.getChildCount());
        assertFalse(home.isFinishing());
        assertTrue(a.findViewById(R.id.name) != null);
    }
}
