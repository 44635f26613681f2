/*
 * Drives the start screen, the three-page guide and the main screen under Robolectric. The
 * welcome_tag preference and the serialized user_info file decide whether a run counts as first or
 * later. Each test advances the paused main looper with idleFor so that the start screen's delayed
 * tasks run, then reads which activity was started. Further tests check that a saved user is
 * refreshed from the server, that leaving early starts nothing, and that only a main screen still
 * open shows the update offer.
 */
package cn.raldetra.ebp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.raldetra.ebp.activity.ChangeInfoActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.StartActivity;
import cn.raldetra.ebp.activity.WelcomeActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the tasks posted within the next second; without this no started intent would be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no welcome_tag stored, the start screen hands off to the guide.
        Intent welcome = shadowOf(start).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity guide = Waits.launch(welcome);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewPager_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // The intent is awaited rather than read at once, because the guide may post the start
        // instead of starting immediately.
        guide.findViewById(R.id.imag_pass).performClick();
        Intent main = Waits.nextStarted(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity home = Waits.launch(main);
        // MainActivity exposes its pager and tabs as static fields, so these read whichever main
        // screen was created last.
        assertEquals(4, MainActivity.viewPager.getAdapter().getCount());
        MainActivity.viewPager.setCurrentItem(2);
        assertTrue(MainActivity.ll_find.isSelected());
    }

    @Test
    public void laterRunGoesStraightToTheMainScreenWithTheSavedUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the start screen built next already sees the flag.
        app.getSharedPreferences("welcome_flag", Context.MODE_PRIVATE).edit().putBoolean("welcome_tag", true).commit();
        Users saved = new Users();
        saved.setId("u1");
        saved.setUser_name("tester");
        // Uses Java serialization under the same private file name that the app reads at start.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("user_info", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The saved user must be loaded into the application by the time the main screen is
        // started.
        assertNotNull(BamsApplication.getInstance().getUser_2());
        assertEquals("tester", BamsApplication.getInstance().getUser_2().getUser_name());
    }

    @Test
    public void aNewStartRefreshesTheSavedUserFromTheServer() throws Exception {
        // A real account is needed so the server can answer a refresh for this id.
        Users saved = Session.signIn();
        String renamed = "renamed" + saved.getId();
        // Renames the user on the server only; the saved file still holds the old name until the
        // app refreshes it.
        Session.call("api/V1/editusername?", "userid=" + saved.getId() + "&username=" + renamed);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("welcome_flag", Context.MODE_PRIVATE).edit().putBoolean("welcome_tag", true).commit();
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("user_info", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refresh happens after the main screen opens, so the screen is launched and the new
        // name polled for.
        Waits.launch(shadowOf(start).getNextStartedActivity());
        Waits.until("the refreshed user", () -> renamed.equals(BamsApplication.getInstance().getUser_2().getUser_name()));
        // The refreshed user must also be written back to user_info.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("user_info"))) {
            assertEquals(renamed, ((Users) in.readObject()).getUser_name());
        }
        ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_name).performClick();
        // The name was already changed once on the server, so tapping the name row only shows this
        // toast.
        Waits.toast("昵称只可更改一次");
    }

    @Test
    public void leavingTheStartOrTheGuideEarlyOpensNoScreenAfterwards() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Backing out and destroying the screen before its delay ends must cancel the pending
        // hand-off; the idle below would otherwise run it and record an intent.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(start.get()).getNextStartedActivity());

        ActivityController<WelcomeActivity> skipped = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((ViewPager) skipped.get().findViewById(R.id.viewPager_welcome)).setCurrentItem(2);
        skipped.get().findViewById(R.id.imag_pass).performClick();
        assertNotNull(shadowOf(skipped.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A second started intent after three more seconds would mean a timed hand-off also fired.
        assertNull("the main screen opens once", shadowOf(skipped.get()).getNextStartedActivity());

        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.viewPager_welcome)).setCurrentItem(2);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedOnlyOnAMainScreenStillOpen() {
        Context app = RuntimeEnvironment.getApplication();
        // A low installed versionName makes the server's version newer, so an update offer is due.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        // create without resume, then finish: this screen may ask for the version, but it is gone
        // before any reply.
        Robolectric.buildActivity(MainActivity.class).create().get().finish(); // left before the reply
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until("the offer", () -> offersShown() > 0);
        // Keeps the looper idling another 1.5 s so that a late reply for the finished screen would
        // also have shown a dialog.
        long end = System.currentTimeMillis() + 1500;
        Waits.until("the other screen's reply", () -> System.currentTimeMillis() > end);
        assertEquals(1, offersShown());
    }

    /**
     * Counts the shown dialogs whose title_text holds the upgrade question; a dialog without that
     * view adds nothing.
     */
    private static int offersShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.title_text);
            n += title != null && "您有新的版本,是否去升级?".contentEquals(title.getText()) ? 1 : 0;
        }
        return n;
    }
}
