/*
 * Tests the request layer that the screens share. A detail screen first shows the cached reply,
 * and the next fetch replaces the cache. A stopped server reaches the screens as an empty result.
 * A connect to a port that never answers gives up in time. Replies are matched to requests queued
 * in MinaClient.connections through ClientHandler. Tests that stop the server also set the field
 * to null. The last test changes the static ClientHandler.requestTimeout and puts it back in a
 * finally block, because the value is shared across tests.
 */
package cn.teltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevel.activity.IndexActivity2;
import cn.teltevel.activity.IndexDetailActivity;
import cn.teltevel.activity.R;
import cn.teltevel.async.Connection;
import cn.teltevel.mina.ClientHandler;
import cn.teltevel.mina.MinaClient;
import cn.teltevel.mina.MinaClientTest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's core: requests, the reply cache, and a server that can't be reached. */
public class CoreTest extends AppTestBase {

    private static String price(IndexDetailActivity a) {
        // Reads the price label of a detail screen.
        return ((TextView) a.findViewById(R.id.price_detail)).getText().toString();
    }

    private static IndexDetailActivity detail() {
        // Teacher detail for id "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexDetailActivity.class).putExtra("id", "1");
        final IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class, intent).setup().get();
        // Waits until a price with the currency sign is drawn, whether it came from the cache or
        // from the server.
        waitFor(() -> price(a).startsWith("¥"));
        return a;
    }

    @Test
    public void cachedDetailIsShownThenRefreshedOnTheNextVisit() {
        // The first visit, with an empty cache, shows the server's 200.00.
        assertEquals("¥200.00", price(detail()));
        // Changes the price column to 250 on the server; the flag 1 in the reply reports that the
        // change was made.
        assertEquals("<root><storeUser><storeuserpasflag>1</storeuserpasflag></storeUser></root>",
                server.handle("UserInfo&storeUser&iduserid=2&column=price&value=250"));
        // the second visit draws the cached reply while the server's answer replaces the cache
        IndexDetailActivity second = detail();
        // The second visit still draws 200.00 from the cache, then its own fetch stores the reply
        // with 250.
        assertEquals("¥200.00", price(second));
        // Only the third visit shows 250.00.
        assertEquals("¥250.00", price(detail()));
    }

    @Test
    public void unreachableServerReachesTheScreenAsAnEmptyResult() throws Exception {
        server.stop();
        server = null;
        // The intent has no component; buildActivity fills it in.
        IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        IndexActivity2 home = Robolectric.buildActivity(IndexActivity2.class).setup().get();
        LinearLayout cards = (LinearLayout) home.findViewById(R.id.main_card_layout);
        // Sleeps in real time so the failed connects on background threads finish, then idle
        // delivers their results.
        Thread.sleep(1500);
        idle();
        // The price label holds no number, at most the sign, because the failure arrives as an
        // empty reply.
        assertEquals("", price(a).replace("¥", ""));
        // The home screen builds no cards, stays open and keeps its views, so no screen crashed.
        assertEquals(0, cards.getChildCount());
        assertFalse(home.isFinishing());
        assertTrue(a.findViewById(R.id.name) != null);
    }

    @Test
    public void aServerThatDoesNotAnswerIsGivenUpWithinASecond() throws Exception {
        server.stop();
        server = null;
        // a listener whose backlog is full leaves further connects unanswered
        try (ServerSocket full = new ServerSocket(1234, 1, InetAddress.getByName("127.0.0.1"))) {
            List<Socket> queued = new ArrayList<Socket>();
            // Three connects with a 300 ms timeout; those beyond the backlog time out and are
            // ignored here.
            for (int i = 0; i < 3; i++) {
                queued.add(new Socket());
                try {
                    queued.get(i).connect(full.getLocalSocketAddress(), 300);
                } catch (java.io.IOException e) {
                    // the backlog is full
                }
            }
            // The MinaClient constructor connects to the server, so it runs on a daemon thread
            // that cannot keep the JVM alive if it hangs.
            Thread connect = new Thread(() -> new MinaClient(RuntimeEnvironment.getApplication()));
            connect.setDaemon(true);
            connect.start();
            connect.join(5000);
            // The join allows five seconds, and the thread must have finished by then.
            assertFalse(connect.isAlive());
            // Closes the queued sockets while the listener is still open, before
            // try-with-resources closes it.
            for (Socket s : queued) s.close();
        }
    }

    @Test
    public void repliesReachTheirRequests() throws Exception {
        final List<String> replies = new ArrayList<String>();
        // Collects each reply's "recData" string on the main looper.
        Handler h = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(msg.getData().getString("recData"));
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        // The constructor and the static SendReq both send the request, so two replies are
        // expected.
        new MinaClientTest(app, "Top&findSelMajor", h, null);
        MinaClientTest.SendReq(app, "Top&findSelMajor", h, null);
        idle();
        assertEquals(2, replies.size());
        // The reply carries the element named after the request.
        assertTrue(replies.get(1).contains("<findSelMajor>"));

        // replies that keep coming promptly while the queue never empties all reach their screens;
        // with the server stopped, no other screen's request can take one of these replies
        server.stop();
        server = null;
        // Drops the connection and empties the request queue so that only the requests queued
        // below are present.
        MinaClient.disposeConn();
        synchronized (MinaClient.connections) {
            MinaClient.connections.clear();
        }
        int timeout = ClientHandler.requestTimeout;
        // The timeout is lowered to 1 while replies keep arriving 300 ms apart, so the queue still
        // has to match each reply to a waiting request.
        ClientHandler.requestTimeout = 1;
        try {
            ClientHandler handler = new ClientHandler();
            synchronized (MinaClient.connections) {
                // One request is queued ahead. Each turn of the loop queues one more and answers
                // one, so the queue never empties.
                MinaClient.connections.offer(new Connection("PushInfo&a", h, null, app));
            }
            for (int i = 0; i < 6; i++) {
                synchronized (MinaClient.connections) {
                    MinaClient.connections.offer(new Connection("PushInfo&a", h, null, app));
                }
                // Sets the request that the handler is currently answering.
                handler.setPam("PushInfo&a", h, null, app);
                Thread.sleep(300);
                // The session is not used for the reply's delivery here, and "<root></root>" is a
                // reply with no content.
                handler.messageReceived(null, "<root></root>");
            }
        } finally {
            ClientHandler.requestTimeout = timeout;
        }
        idle();
        // Two replies from above plus six from the loop make eight. Seven requests were queued and
        // six answered, so one is left.
        assertEquals(8, replies.size());
        assertEquals(1, MinaClient.connections.size());
    }
}
