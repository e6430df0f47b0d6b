/*
 * Holds two static, process-wide lists of row maps that screens share; both start empty and live
 * as long as the class.
 */
package cn.teltevel.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 共同相关线程控制
 */
public class CommonThread {
    public static List<Map<String,Object>> redbagInfoList = new ArrayList<Map<String, Object>>();  // 红包传输基础信息
    public static List<Map<String, Object>> commonSelList = new ArrayList<Map<String, Object>>();  // 共同选择项数据
}
