package cn.raldetra.ebp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.StartActivity;

/**
 * The start command (README): launches the launcher activity as a phone would, follows the app to MainActivity's home
 * tab against the replacement server, and prints what that screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity shown = Robolectric.buildActivity(StartActivity.class).setup().get();
        while (!(shown instanceof MainActivity)) {
            Intent next = shadowOf(shown).getNextStartedActivity();
            while (next == null) {
                Thread.sleep(100); // lets the clock run for the screens' timers and delays, as on a phone
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(shown).getNextStartedActivity();
            }
            System.out.println("[app] " + shown.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            shown = Waits.launch(next);
        }
        View home = MainActivity.viewPager.getChildAt(0);
        Waits.until("the home tab's shop list", () -> {
            AdapterView<?> shops = home.findViewById(R.id.tuijian_main);
            return shops.getAdapter() != null && shops.getAdapter().getCount() > 0;
        });
        print(home, "");
    }

    /** Prints the texts of a view tree, with each list's rows as their adapter makes them. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[app] " + indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("[app] " + indent + "row " + (i + 1) + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
