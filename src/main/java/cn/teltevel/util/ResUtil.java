/*
 * Two helpers, both working through the given activity: one fetches a string resource, the other
 * inflates a layout with no parent.
 */
package cn.teltevel.util;

import android.app.Activity;
import android.view.View;

/**
 * Resource shortcuts.
 */
public class ResUtil {
    public static String getStr(Activity activity, int id) {
        return activity.getResources().getString(id);
    }

    public static View getView(Activity activity, int layout) {
        return activity.getLayoutInflater().inflate(layout, null);
    }
}
