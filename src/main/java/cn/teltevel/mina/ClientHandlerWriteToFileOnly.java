/*
 * Serves one request per session: it writes the stored request when the session opens. On the
 * reply, the XML goes to the CommonActivity context and is saved to a private file unless fileName
 * contains "/add". A Handler message with recData and a tag is then posted, and the session is
 * closed immediately. The tag comes from the request string by the same rules as in ClientHandler.
 */
package cn.teltevel.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teltevel.activity.CommonActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端消息处理器
 */
public class ClientHandlerWriteToFileOnly extends IoHandlerAdapter {

    private String sendMessage;
    private Handler msgHandle;
    private String fileName;
    private Context context;

    public ClientHandlerWriteToFileOnly(String sendMessage, Handler msgHandle, String fileName, Context context) {
        this.sendMessage = sendMessage;
        this.msgHandle = msgHandle;
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        MinaSession.mSessionIsConn = false;
    }

    //recevie msg
    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {

        // 解析接收到的反馈内容并更新界面数据
        Message msg = new Message();
        Bundle data = new Bundle();

        String xml = (String) message;

        if(xml != null && xml.startsWith("*") && xml.endsWith("*")) {
            xml = xml.substring(1, xml.length() - 1);
        }
        data.putString("recData", xml);

        // The context must be a CommonActivity; any other type throws here, before anything is
        // written or posted.
        CommonActivity ctx = (CommonActivity) context;
        ctx.setDataXml(xml);

        // For example, "StoreManage&viewAllNoticeList&2" gives "viewallnotice", and a request
        // without "&" keeps the whole string. A Tripline request needs a second field, because
        // split(...)[1] throws without one.
        String tag = sendMessage.split("&")[0];
        if (sendMessage.startsWith("StoreDetail&viewStoreUserDetail")) {
            tag = "storeuserdetail";
        } else if (sendMessage.startsWith("Tripline")) {
            tag = sendMessage.split("&")[1];
        } else if (sendMessage.startsWith("StoreManage&viewAllNoticeList")) {
            tag = "viewallnotice";
        } else if (sendMessage.startsWith("StoreManage&viewNotcieDetail")) {
            tag = "notciedetail";
        }

        data.putString("tag", tag);
        msg.setData(data);

        // 写文件
        if(fileName != null) {
        	if(!messageIsInOutList(fileName)) {
                try {
                    writeXmlFile(xml, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        	}
        }

        if(msgHandle != null)
        {
            msgHandle.sendMessage(msg);
        }
        // The session is closed only after the message is posted; sessionClosed then marks it as
        // disconnected.
        session.close(true);
    }

    private boolean messageIsInOutList(String msgfile) {
        return msgfile.indexOf("/add") > -1;
    }


    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // The request goes out as soon as the connection opens, so sendMessage must be set
        // beforehand.
        session.write(sendMessage);
    }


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
