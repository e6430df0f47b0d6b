/*
 * Serves a single request per session. When the session opens, the stored request is written, and
 * the first reply is posted to the Handler as recData before the session is closed gracefully.
 * That close is what lets MinaClientTest's blocking constructor return. Exceptions and idle
 * timeouts are reported to the same Handler with recData and tag both "ERROR" or both
 * "IDLETOOLONG", and the session is then closed at once.
 */
package cn.teltevel.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端消息处理器
 */
public class ClientHandlerTest extends IoHandlerAdapter {

    private String sendMessage;
    private Handler msgHandle;
    private String fileName;
    private Context context;
    private boolean cached = false;

    public ClientHandlerTest(String sendMessage, Handler msgHandle, String fileName, Context context) {
        this.sendMessage = sendMessage;
        this.msgHandle = msgHandle;
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // Logs the same text whatever the cause is, and the Handler gets no detail of it.
        Log.e("MINASOCKET", "ERROR:too many open files.");
        // 解析接收到的反馈内容并更新界面数据
        Message msg = new Message();
        Bundle data = new Bundle();

        data.putString("recData", "ERROR");
        data.putString("tag", "ERROR");
        msg.setData(data);

        if(msgHandle != null)
            msgHandle.sendMessage(msg);
    	// An immediate close also releases MinaClientTest's wait on the close future.
    	session.close(true);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.e("MINASOCKET", "ERROR:too many idle times.");
        // 解析接收到的反馈内容并更新界面数据
        Message msg = new Message();
        Bundle data = new Bundle();

        data.putString("recData", "IDLETOOLONG");
        data.putString("tag", "IDLETOOLONG");
        msg.setData(data);

        if(msgHandle != null)
            msgHandle.sendMessage(msg);
    	session.close(true);
    }

    public ClientHandlerTest(String sendMessage, Handler msgHandle, String fileName, Context context, boolean cached) {
        this(sendMessage, msgHandle, fileName, context);
        this.cached = cached;
    }


    @Override
    public void sessionClosed(IoSession session) throws Exception {
        MinaSession.mSessionIsConn = false;
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // Assigned under MinaClient's connections monitor, the lock the other handlers use.
        synchronized(MinaClient.connections) {
            MinaClient.networkLock = false;
        }
        // 解析接收到的反馈内容并更新界面数据
        Message msg = new Message();
        Bundle data = new Bundle();

        String xml = (String) message;

        if(xml != null && xml.startsWith("*") && xml.endsWith("*")) {
            xml = xml.substring(1, xml.length() - 1);
        }
        // Unlike the other handlers, this message carries only recData and no tag.
        data.putString("recData", xml);
        msg.setData(data);
        if(msgHandle != null)
            msgHandle.sendMessage(msg);

        // close(false) lets pending writes flush first; the close then unblocks the MinaClientTest
        // constructor.
        session.close(false);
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
        // The request is written as soon as the connection opens, so sendMessage must be set
        // before connecting.
        session.write(sendMessage);
    }

    /**
     * New values matter only if they are set before sessionOpened runs, since that is when the
     * request is written.
     */
    public void setPam(String sendMessage, Handler msgHandle, String fileName, Context context) {
        this.sendMessage = sendMessage;
        this.msgHandle = msgHandle;
        this.fileName = fileName;
        this.context = context;
    }

    // 写内容到文件
    private void writeXmlFile(String xml, String fileName) {
        OutputStream os = null;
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
