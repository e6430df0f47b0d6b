package cn.teltevel.util;

/**
 * The user's position, sent with the teacher and appointment requests. Nothing locates the
 * device here, so it keeps the value of the "app.lat"/"app.lng" settings, none by default.
 */
public class LocalUtil {
    public static String myLat = System.getProperty("app.lat");
    public static String myLng = System.getProperty("app.lng");
}
