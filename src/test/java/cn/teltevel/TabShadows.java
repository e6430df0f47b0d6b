/*
 * Shadows for Robolectric that let the framework's tab, activity-group and tab-spec code run, and
 * that give LocalActivityManager a small working replacement. The replacement keeps one activity
 * per tab id, builds it on its first startActivity and hands back its window. It records the id
 * started last, so getCurrentActivity and getCurrentId follow the latest tab switch. Lifecycle
 * dispatches from the host are dropped.
 */
package cn.teltevel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration: lets the framework's own tab code run under Robolectric (whose default
 * shadows replace it), and builds the activities a tab embeds.
 */
public class TabShadows {

    @Implements(ActivityGroup.class)
    public static class ShadowActivityGroupReal extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class ShadowTabActivityReal extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class ShadowTabHostReal extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpecReal {
    }

    @Implements(LocalActivityManager.class)
    public static class ShadowLocalActivityManagerReal {
        /**
         * Kept for the life of this shadow, in the order first started; a later start with the
         * same id reuses the activity and ignores the new intent.
         */
        private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Activity activity = activities.get(id);
            if (activity == null) {
                // An intent with no component builds a plain Activity.
                Class<? extends Activity> cls = intent.getComponent() == null ? Activity.class
                        : classOf(intent.getComponent().getClassName());
                // Driven through create, start, postCreate and resume, so the window returned
                // belongs to a resumed activity.
                activity = Robolectric.buildActivity(cls, intent)
                        .create().start().postCreate(null).resume().get();
                activities.put(id, activity);
            }
            // Set on reuse too, so starting an earlier tab again makes it current.
            currentId = id;
            return activity.getWindow();
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> classOf(String name) {
            try {
                return (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                // An unknown class name fails the start rather than falling back to a plain
                // Activity.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until some activity has been started.
            return currentId == null ? null : activities.get(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return activities.get(id);
        }

        /**
         * These dispatches do nothing, so embedded activities stay resumed whatever the host does.
         */
        @Implementation
        protected void dispatchCreate(android.os.Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }
    }
}
