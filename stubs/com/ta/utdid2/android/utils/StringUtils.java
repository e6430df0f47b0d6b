// Stand-in for the UTDID library's StringUtils (com.ta.utdid2, shipped inside the Alipay SDK), which can't be had here.
package com.ta.utdid2.android.utils;

public class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
