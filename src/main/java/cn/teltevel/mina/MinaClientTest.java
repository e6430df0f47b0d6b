/*
 * Makes one blocking request per construction. It connects, lets ClientHandlerTest write the
 * request on open and close the session after the reply, waits for that close, and then disposes
 * the connector. Any exception along the way, including a failed connect, reaches the caller's
 * Handler as an "ERROR" message, and the connection is then disposed. The static cf, connector and
 * clientHandler describe only the latest request, and isConnected and disposeConn act on them.
 */
package cn.teltevel.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltevel.activity.R;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClientTest {

	static ConnectFuture cf = null;
    static NioSocketConnector connector = null;
    /**
     * Replaced on every construction, so it refers only to the latest request's handler.
     */
    static ClientHandlerTest clientHandler = null;
    
    public static Boolean networkLock = false;
    
    public MinaClientTest(Context context,  String sendMessage, Handler msgHandle, String fileName) {
        try {
            connector = new NioSocketConnector();
            DefaultIoFilterChainBuilder chain = connector.getFilterChain();
            PrefixedStringCodecFactory pscf = new PrefixedStringCodecFactory(Charset.forName("UTF-8"));
            pscf.setDecoderPrefixLength(4); //前四个字节表示长度
            pscf.setDecoderMaxDataLength(1024 * 1024);
            pscf.setEncoderMaxDataLength(1024 * 8); //最大8k
            
            chain.addLast("codec", new ProtocolCodecFilter(pscf));
            clientHandler = new ClientHandlerTest(sendMessage, msgHandle, fileName, context);
            connector.setHandler(clientHandler);
            // Connect timeout here is 10 s, and the port is fixed at 1234 instead of the resource
            // value.
            connector.setConnectTimeout(10);
            cf = connector.connect(new InetSocketAddress(MinaSession.serverIP==null?context.getResources().getString(R.string.inetSocketAddress):MinaSession.serverIP, 1234));
            cf.awaitUninterruptibly();
            // Waits until the handler closes the session after a reply, an error or an idle
            // timeout, so the caller is held for the whole round trip.
            cf.getSession().getCloseFuture().awaitUninterruptibly();
            cf.getSession().close();
            connector.dispose();
        } catch (Exception e) {
            clientHandler = new ClientHandlerTest(sendMessage, msgHandle, fileName, context);
            // Failures here produce the same log text and Handler message as
            // ClientHandlerTest.exceptionCaught.
            Log.e("MINASOCKET", "ERROR:too many open files.");
            // 解析接收到的反馈内容并更新界面数据
            Message msg = new Message();
            Bundle data = new Bundle();
            
            data.putString("recData", "ERROR");
            data.putString("tag", "ERROR");
            msg.setData(data);
            
            if(msgHandle != null)
                msgHandle.sendMessage(msg);
        	disposeConn();
        }
    }
    
    public static boolean isConnected()
    {
    	
        boolean flag = false;
        try {
        	// If mSessionIsConn is false or no connect future exists yet, the connection is
        	// disposed and false is returned.
        	if(MinaSession.mSessionIsConn && cf != null){
	            IoSession session =cf.getSession();
	            if( session==null)
	            {
	                disposeConn();
	            }
	            else
	            {
	               // All four checks must hold; otherwise the connection is disposed.
	               if(cf.isConnected() && connector.isActive()&& session.isConnected() && !session.isClosing())
	               {
	                  flag = true;
	               }
	               else
	               {
	                   disposeConn();
	               }
	            }
        	}
        	else
        	{
        		disposeConn();
        	}
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Tolerates null statics and swallows every exception, so it can follow a failed construction.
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

    /**
     * The constructor closes its session after the reply, so each request gets a connection of its
     * own; like the constructor this blocks until the reply is in.
     */
    public static void SendReq(Context context, String sendMessage, Handler msgHandle, String fileName) {
        new MinaClientTest(context, sendMessage, msgHandle, fileName);
    }
}
