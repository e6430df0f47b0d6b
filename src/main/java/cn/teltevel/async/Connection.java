/*
 * Bundles a message string, an Android Handler, a file name and a caller-supplied object into one
 * mutable value. The constructor sets all four fields. Each field has a plain getter and setter
 * with no checks, so any of them may hold null.
 */
package cn.teltevel.async;

import android.os.Handler;

public class Connection {
	
	private String sendMessage;
	private Handler msgHandle;
	private String fileName;
	private Object context; // 调用方指定的对象
	
	public Connection(String sendMessage, Handler msgHandle, 
			String fileName, Object context){
		this.sendMessage = sendMessage;
		this.msgHandle = msgHandle;
		this.fileName = fileName;
		this.context = context;
	}
	
	public String getSendMessage() {
		return sendMessage;
	}
	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}
	public Handler getMsgHandle() {
		return msgHandle;
	}
	public void setMsgHandle(Handler msgHandle) {
		this.msgHandle = msgHandle;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
	
}
