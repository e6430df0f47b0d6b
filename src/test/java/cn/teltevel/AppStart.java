package cn.teltevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltevel.activity.MainActivity;
import cn.teltevel.activity.R;
import cn.teltevel.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does, against the stand-in server already running
 * (`mvn -q compile exec:java`), and prints the teachers the home tab shows. Not a test:
 * run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(screen).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup cards = (ViewGroup) main.getCurrentActivity().findViewById(R.id.main_card_layout);
        for (long end = System.currentTimeMillis() + 15000; cards.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Home (" + main.getTabWidget().getTabCount() + " tabs), teachers:");
        for (int i = 0; i < cards.getChildCount(); i++) {
            System.out.println("  " + ((TextView) cards.getChildAt(i).findViewById(R.id.daytimeview)).getText());
        }
    }
}
