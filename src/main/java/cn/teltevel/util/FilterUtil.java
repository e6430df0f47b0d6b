package cn.teltevel.util;

/**
 * The teacher filter chosen in FilterActivity, read by the search and home lists.
 */
public class FilterUtil {
    /** Comma list of major ids; "" = all. */
    public static String selItem = "";
    /** "min,max"; "" = any. */
    public static String price = "";
    /** Comma list of study-mode tags; "" = any. */
    public static String studyType = "";
    /** "min,max"; "" = any. */
    public static String age = "";
}
