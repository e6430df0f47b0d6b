/*
 * Static connection flag and optional server host override, shared by the MINA clients and
 * handlers.
 */
package cn.teltevel.mina;

/**
 * 记录客户端socket连接状态
 */
public class MinaSession {
    public static boolean mSessionIsConn = false;
	public static String serverIP = null;
}
