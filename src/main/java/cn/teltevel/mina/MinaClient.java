/*
 * Opens one long-lived MINA TCP connection that uses a UTF-8 string codec with a 4-byte length
 * prefix. Every reply goes through a single shared ClientHandler. Requests enter connections
 * before they are written, so the handler can pair each reply with its request in arrival order.
 * The connector, connect future and handler are static, so each construction replaces the previous
 * connection's objects, and isConnected disposes the connection as soon as any check fails.
 */
package cn.teltevel.mina;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import cn.teltevel.activity.R;
import cn.teltevel.activity.WelcomeActivity;
import cn.teltevel.async.Connection;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.LinkedList;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClient {

    static ConnectFuture cf = null;
    static NioSocketConnector connector = null;
    static ClientHandler clientHandler = null;

    /**
     * Set only when a constructor gets through connecting without an exception; otherwise it keeps
     * the previous instance, or null.
     */
    private static MinaClient onlyInstance = null;

    /**
     * Pending requests, oldest first, guarded by the list's own monitor in both SendReq and
     * ClientHandler.
     */
    public static LinkedList<Connection> connections = new LinkedList<Connection>();


    /**
     * Replaced, not mutated, when assigned, so the handlers assign it under the lock of
     * connections rather than its own.
     */
    public static Boolean networkLock = false;

    public MinaClient(Context context)
    {
        this(context, null, null, null);
    }
    /**
     * Only the context is used here; requests are sent later through SendReq.
     */
    public MinaClient(Context context, String sendMessage, Handler msgHandle, String fileName) {
        try {
            connector = new NioSocketConnector();
            DefaultIoFilterChainBuilder chain = connector.getFilterChain();
            PrefixedStringCodecFactory pscf = new PrefixedStringCodecFactory(Charset.forName("UTF-8"));
            pscf.setDecoderPrefixLength(4); //前四个字节表示长度
            // The longest replies (teacher lists) exceed MINA's 2048-byte default.
            pscf.setDecoderMaxDataLength(1024 * 1024);
            // Incoming replies may be up to 1 MB, while outgoing requests are limited to 8 KB.
            pscf.setEncoderMaxDataLength(1024 * 8); //最大8k

            chain.addLast("codec", new ProtocolCodecFilter(pscf));
            clientHandler = new ClientHandler();
            connector.setHandler(clientHandler);
            connector.setConnectTimeoutMillis(600);
            // The host is MinaSession.serverIP when it is set, otherwise a string resource; the
            // port always comes from a resource and must parse as an integer.
            cf = connector.connect(new InetSocketAddress(MinaSession.serverIP == null ? context.getResources().getString(R.string.inetSocketAddress) : MinaSession.serverIP,
                    Integer.parseInt(context.getResources().getString(R.string.inetSocketPort))));

            // Blocks the calling thread until the connect completes or fails, which with the 600
            // ms timeout above takes at most that long.
            cf.awaitUninterruptibly();
            onlyInstance = this;
        } catch (Exception e) {
            disposeConn();
        }
    }

    public static MinaClient getInstance(){
        return onlyInstance;
    }

    public boolean isConnected()
    {
        boolean flag = false;
        try {
            IoSession session =cf.getSession();
            if( session==null)
            {
                disposeConn();
            }
            else
            {
               // All four checks must hold; a session that is already closing counts as
               // disconnected.
               if(cf.isConnected() && connector.isActive()&& session.isConnected() && !session.isClosing())
               {
                   flag = true;
               }
               else
               {
                   disposeConn();
               }
            }
        } catch (Exception e) {
            Log.e("sessionerror",e.getMessage());
        }
        return flag;
    }

    /**
     * Releases the connector and then force-closes any session, which in turn makes the handler
     * clear MinaSession.mSessionIsConn. All exceptions are swallowed, so it can run on a partly
     * built connection.
     */
    public static void disposeConn() {
        try {
            if (connector!=null)
            {
                connector.dispose();
            }
            if(cf!=null && cf.getSession()!=null)
            {
               cf.getSession().close(true);
            }
        } catch (Exception e) {

        }
    }

    public void SendReq(Context context, String sendMessage, Handler msgHandle, String fileName) {
        // The request is queued before it is written so that even a fast reply finds it. If
        // writing fails, the request is removed again, keeping the queue in step with what was
        // actually sent.
        Connection conn = new Connection(sendMessage, msgHandle, fileName, context);
        try {
            Log.e("MINASOCKET", "request sent");
            synchronized(connections) {
                connections.offer(conn);
            }
            clientHandler.setPam(sendMessage, msgHandle, fileName, context);
            cf.getSession().write(sendMessage);
        } catch (Exception e) {
            synchronized(connections) {
                connections.remove(conn);
            }
            // Only a WelcomeActivity caller is shown an alert on failure; other callers get no
            // notice.
            if (context instanceof WelcomeActivity) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setTitle(context.getResources().getString(R.string.prompt));
                dlg.setMessage(context.getResources().getString(R.string.alertStr));
                dlg.setPositiveButton(context.getResources().getString(R.string.ok), new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dlg.show();
            }
        }
    }
}
