/*
 * Handles replies on the long-lived MINA session that MinaClient opens. Each reply is paired with
 * the oldest pending request in MinaClient.connections, so replies are taken to arrive in request
 * order. The reply text, with any surrounding asterisks removed, goes to the requesting activity
 * and to a Handler message carrying recData and a tag derived from the request string. Some
 * replies are also saved to a private file. If a reply took longer than requestTimeout seconds
 * while other requests were waiting, all pending requests are cleared.
 */
package cn.teltevel.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltevel.activity.CommonActivity;
import cn.teltevel.async.Connection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {
    /**
     * In seconds; it is multiplied by 1000 before being compared with elapsed milliseconds.
     */
    public static int requestTimeout = 10;
    /**
     * Marks when the current wait for a reply began; it is reset after every matched reply and by
     * setPam when the queue holds at most one request.
     */
    private long replyWaitStart = System.currentTimeMillis();

    public ClientHandler() {

    }

    /**
     * The arguments are not stored, because request details reach this handler through the
     * Connection queue instead.
     */
    public ClientHandler(String sendMessage, Handler msgHandle, String fileName, Context context) {

    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        cause.printStackTrace();

        Log.e("MINASOCKETERR", "ERROR:exceptionCaught," + cause.toString());
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.e("MINASOCKETERR", "error:idle!.");
        // An immediate close also ends in sessionClosed, which marks the session as disconnected.
        session.close(true);
    }

    public ClientHandler(String sendMessage, Handler msgHandle, String fileName, Context context, boolean cached) {
        this(sendMessage, msgHandle, fileName, context);
    }


    @Override
    public void sessionClosed(IoSession session) throws Exception {
        MinaSession.mSessionIsConn = false;
    }

    //recevie msg
    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        String sendMessage = null;
        Handler msgHandle = null;
        String fileName = null;
        Context context = null;
        // Polling under the connections monitor keeps it from interleaving with SendReq offering a
        // new request.
        synchronized(MinaClient.connections) {

            Log.e("MINASOCKET", "CALLBACK");
            // FIFO

            Connection currconn = MinaClient.connections.poll();
            // A reply that arrives while no request is pending is dropped.
            if(currconn == null) return;
            long time = System.currentTimeMillis();

            // The timeout check runs only while more requests are still queued behind this one.
            // With requestTimeout 10, a reply arriving 12000 ms after the previous one clears the
            // rest of the queue, so their later replies find nothing to poll and are dropped.
            if(MinaClient.connections.size() > 0) {
                time = time - replyWaitStart;
                if(time > requestTimeout*1000) {
                    MinaClient.connections.clear();
                    replyWaitStart = System.currentTimeMillis();
                    Log.e("MINASOCKET", "REQUEST TIMEOUT " + time + "ms");
                }
                Log.i("MINACLIENT", "timeout " +(time) + " s");
            }
            replyWaitStart = System.currentTimeMillis();

            // Only a CommonActivity context is kept; with any other context, a non-PushInfo reply
            // reaches neither an activity nor a Handler.
            if(currconn.getContext() instanceof CommonActivity)
                context = (CommonActivity)currconn.getContext();
            sendMessage = currconn.getSendMessage();
            msgHandle = currconn.getMsgHandle();
            fileName = currconn.getFileName();
        }
        synchronized(MinaClient.connections) {
            // Reached only when a pending request was actually polled.
            MinaClient.networkLock = false;
        }

        // 解析接收到的反馈内容并更新界面数据
        Message msg = new Message();
        Bundle data = new Bundle();

        String xml = (String) message;

        // A reply wrapped as "*...*" is unwrapped, so "*<a/>*" becomes "<a/>".
        if(xml != null && xml.startsWith("*") && xml.endsWith("*")) {
            xml = xml.substring(1, xml.length() - 1);
        }

        data.putString("recData", xml);
        // The default tag is the first &-separated field of the request; "UserInfo&view&3", for
        // example, gives "UserInfo".
        String tag = sendMessage.split("&")[0];
        // PushInfo replies skip setDataXml and file writing and need only a Handler.
        if(sendMessage.startsWith("PushInfo") && msgHandle != null) {
            data.putString("tag", tag);
            msg.setData(data);
            msgHandle.sendMessage(msg);
        } else if(context != null) {
            CommonActivity ctx = (CommonActivity) context;
            ctx.setDataXml(xml);

            if (sendMessage.startsWith("StoreDetail&viewStoreUserDetail")) {
                tag = "storeuserdetail";
            } else if (sendMessage.startsWith("Tripline")) {
                // Tripline requests are tagged by their second field; "Tripline&listLines", for
                // example, gives "listLines".
                tag = sendMessage.split("&")[1];
            } else if (sendMessage.startsWith("StoreManage&viewAllNoticeList")) {
                tag = "viewallnotice";
            } else if (sendMessage.startsWith("StoreManage&viewNotcieDetail")) {
                tag = "notciedetail";
            }

            data.putString("tag", tag);
            msg.setData(data);


            // 写文件
            if (fileName != null) {
                // A file name containing "/add" is never written.
                if (!messageIsInOutList(fileName)) {
                    try {
                        writeXmlFile(xml, fileName, (CommonActivity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (msgHandle != null)
                msgHandle.sendMessage(msg);
        }
    }


    private boolean messageIsInOutList(String msgfile) {
        if(msgfile.indexOf("/add")>-1) {
            return true;
        }
        return false;
    }


    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    }


    /**
     * SendReq calls this after queuing, so a size of 1 means the queue was empty before the new
     * request; the request arguments themselves are not stored here.
     */
    public void setPam(String sendMessage, Handler msgHandle, String fileName, Context context) {
        // A request sent onto an empty queue starts the clock of its reply.
        synchronized(MinaClient.connections) {
            if (MinaClient.connections.size() <= 1) replyWaitStart = System.currentTimeMillis();
        }
    }

    // 写内容到文件
    private void writeXmlFile(String xml, String fileName, CommonActivity context) {
        OutputStream os = null;
        Log.d("strfile", fileName + "--->" + xml);
        try {
            os = context.openFileOutput(fileName + ".xml",
                    Context.MODE_PRIVATE);
            os.write(xml.getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }
}
