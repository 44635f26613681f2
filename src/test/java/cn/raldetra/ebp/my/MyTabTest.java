/*
 * Robolectric tests drive the My tab of a started MainActivity and the screens its rows open. Each
 * test first sets up state on the server through Session, such as a signed-in or seed user,
 * followed shops, orders and coupons. It then opens the tab or a screen and checks text,
 * visibility, toasts, dialogs and the intents started. openMyTab stores the activity in main,
 * which tap and the started-intent checks read, so it must run before any tap. Loads that finish
 * later are awaited with described Waits conditions, and the main looper is idled by hand after
 * page switches.
 */
package cn.raldetra.ebp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.AboutActivity;
import cn.raldetra.ebp.activity.ChangeInfoActivity;
import cn.raldetra.ebp.activity.FIndWebAcitivty;
import cn.raldetra.ebp.activity.IdeaBackActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MyCouponActivity;
import cn.raldetra.ebp.activity.MyMessageActivity;
import cn.raldetra.ebp.activity.MyMessageDetailActivity;
import cn.raldetra.ebp.activity.MyRealthReport;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.MyMessage;
import cn.raldetra.ebp.entity.Users;

/** The My tab and the screens its rows open: profile, messages, coupons, health report, feedback, about, share, update. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Assigned by openMyTab or directly by a test; tap and the started-intent checks read it, so
     * it must be set before either is used.
     */
    private MainActivity main;

    /**
     * Runs after every test, because the field is static and would otherwise keep the value from a
     * share into the next test's new activity.
     */
    @After
    public void noWeChatApi() {
        BamsApplication.api = null; // made by a share, with the screen that shared
    }

    /** Starts the main screen and goes to the My tab; returns the tab's view. */
    private View openMyTab() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tab buttons exist before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_my).performClick();
        // Position 3 of the static viewPager's FragmentAdapter is taken as the My tab; later
        // lookups search the root view of that fragment.
        return ((FragmentAdapter) MainActivity.viewPager.getAdapter()).getItem(3).getView();
    }

    /** Taps a view of the My tab and returns the intent of the screen it starts. */
    private Intent tap(View my, int id) {
        my.findViewById(id).performClick();
        // The intent is read from main, so a null main here fails the test.
        return Waits.nextStarted(main);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Only the class name is compared, so the target's package is not checked; an intent with
        // no component makes getComponent() null and throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The seed user (it has health reports, coupons of every state and messages of every seeded type), signed in. */
    private static Users seedUser() {
        // Loads user U5001 from the server, parses its data field into Users with Gson, and sets
        // it as the application's user so later screens load that user's data.
        JsonObject reply = Session.call("api/V1/user?", "userid=U5001");
        Users user = new Gson().fromJson(reply.get("data"), Users.class);
        BamsApplication.getInstance().setUser(user);
        return user;
    }

    /** Places an order for the user outside the app; the server then sends a per_order message. Returns the order id. */
    private static String placeOrder(Users user) {
        // A default address, sent with an empty addrid, is saved before the order is placed.
        Session.call("api/V1/saveaddress?", "addrid=&user_id=" + user.getId()
                + "&accept_name=李四&mobile=13900000001&area=上海市黄浦区&address=1号&is_default=1");
        JsonObject reply = Session.call("api/V1/SaveOrder?", "user_id=" + user.getId()
                + "&shopid=S1001&goods[0][productid]=P3001&goods[0][productnum]=1");
        // A reply code of 0 is required before the id is read from data.
        assertEquals(0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data").get("id").getAsString();
    }

    private static ListView rowsOf(ListView list, int atLeast) {
        // Both the adapter count and the laid-out child count must reach atLeast, because callers
        // then read rows through getChildAt, which only covers laid-out rows.
        Waits.until(atLeast + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast
                && list.getChildCount() >= atLeast);
        return list;
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick needs the child view, whose index is the adapter position minus the
        // first visible one; for example, position 4 with first visible 2 is child 2. A row off
        // screen gives a null child.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    @Test
    public void myTabShowsTheUserWithFollowsBalanceAndMessageBadge() {
        // One followed shop and one order exist before the tab opens, so the follow count should
        // read 1 and the order's message should raise the badge.
        Users user = Session.signIn();
        Session.call("api/V1/saveshopfav?", "user_id=" + user.getId() + "&shopid=S1001");
        placeOrder(user);

        View my = openMyTab();
        Waits.until("the follow count", () -> text(my, R.id.tv_attention).equals("1"));
        Waits.until("the message badge", () -> MainActivity.my_buyNumView.getVisibility() == View.VISIBLE);
        assertEquals(user.getUser_name(), text(my, R.id.tv_name));
        // A freshly signed-in user shows grade 0 and a balance of 0.00, the bound-phone row is
        // visible and the health report row is gone; for the seed user that row becomes visible.
        assertEquals("0", text(my, R.id.tv_grade));
        assertEquals("0.00", text(my, R.id.my_money));
        assertEquals(View.VISIBLE, my.findViewById(R.id.bound_phone_ll).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.ll_healthreport).getVisibility());

        // com.ylz.myinfo refreshes the counts
        Session.call("api/V1/saveshopfav?", "user_id=" + user.getId() + "&shopid=S1002");
        main.sendBroadcast(new Intent("com.ylz.myinfo"));
        // Only the broadcast reloads the tab in this test, so the count going from 1 to 2 shows
        // the reload happened.
        Waits.until("the new follow count", () -> text(my, R.id.tv_attention).equals("2"));

        assertOpens(ChangeInfoActivity.class, tap(my, R.id.fragment_my_settings));
    }

    @Test
    public void tappedMessageIsMarkedReadOpensItsOrderAndTheBackIconClearsTheBadge() {
        Users user = Session.signIn();
        // The order's per_order message is what makes the badge visible before the message list
        // opens.
        String orderId = placeOrder(user);
        View my = openMyTab();
        Waits.until("the message badge", () -> MainActivity.my_buyNumView.getVisibility() == View.VISIBLE);

        // Waits.launch turns the tap's intent into a live MyMessageActivity.
        MyMessageActivity messages = Waits.launch(tap(my, R.id.ll_msg));
        ListView list = rowsOf(messages.findViewById(R.id.lv_message), 1);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("订单提交成功", title.getText().toString());
        // Black title text is the unread state; later the test waits for any other color as the
        // read state.
        assertEquals(Color.BLACK, title.getCurrentTextColor());

        tapRow(list, 0);
        Intent order = Waits.nextStarted(messages);
        assertOpens(OrderActivity.class, order);
        // The order screen gets the same id that SaveOrder returned.
        assertEquals(orderId, order.getStringExtra("order_id"));
        // the messagestatus reply refills the list, now read
        Waits.until("the row shown as read", () -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_title))
                .getCurrentTextColor() != Color.BLACK);

        messages.findViewById(R.id.iv_back).performClick();
        // The back icon finishes the screen, and the badge on the main screen then goes GONE.
        assertTrue(messages.isFinishing());
        Waits.until("the badge cleared", () -> MainActivity.my_buyNumView.getVisibility() == View.GONE);
    }

    @Test
    public void eachMessageTypeOpensItsScreen() {
        seedUser();
        // The message screen is built directly for the seed user, without going through the tab.
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // At least five rows are needed, one for each message type checked below.
        ListView list = rowsOf(messages.findViewById(R.id.lv_message), 5);
        Map<String, Intent> opened = new HashMap<>();
        Map<String, MyMessage> items = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MyMessage m = (MyMessage) list.getAdapter().getItem(i);
            // Scrolling to the row and idling the looper lays it out, so tapRow can reach it
            // through getChildAt.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            tapRow(list, i);
            // Intents and messages are keyed by type, so if two rows share a type, the last one
            // tapped is kept.
            opened.put(m.getType(), Waits.nextStarted(messages));
            items.put(m.getType(), m);
        }
        Intent detail = opened.get("sys_message");
        assertOpens(MyMessageDetailActivity.class, detail);
        // The sys_message detail is launched so its shown content can be compared with the
        // message's content.
        MyMessageDetailActivity shown = Waits.launch(detail);
        assertEquals(items.get("sys_message").getContent(), text(shown.getWindow().getDecorView(), R.id.tv_content));
        assertOpens(MyCouponActivity.class, opened.get("per_coupon"));
        assertOpens(ShopActivity.class, opened.get("per_shop"));
        // A per_shop message passes shop S1001 as the shopid extra.
        assertEquals("S1001", opened.get("per_shop").getStringExtra("shopid"));
        assertOpens(TheHotActivity.class, opened.get("per_url"));
        // A per_url message passes its own content as the linkUrl extra.
        assertEquals(items.get("per_url").getContent(), opened.get("per_url").getStringExtra("linkUrl"));
        assertOpens(MyRealthReport.class, opened.get("per_health"));
    }

    @Test
    public void myCouponsListUnusedUsedAndExpiredCoupons() {
        Users user = seedUser();
        View my = openMyTab();
        MyCouponActivity coupons = Waits.launch(tap(my, R.id.ll_coupon));
        // The expected unused count comes from the Coupon endpoint with type=0.
        int unused = Session.call("api/V1/Coupon", "userid=" + user.getId() + "&type=0").get("count").getAsInt();
        // With no unused coupons the wait is skipped, and the list's adapter count must still
        // equal zero.
        if (unused > 0) {
            rowsOf(coupons.findViewById(R.id.lv_coupon_none), unused);
        }
        assertEquals(unused, ((ListView) coupons.findViewById(R.id.lv_coupon_none)).getAdapter().getCount());

        coupons.findViewById(R.id.ll_use).performClick();
        // Idling runs the work posted by the page switch, so the used list can fill.
        shadowOf(Looper.getMainLooper()).idle();
        ListView used = rowsOf(coupons.findViewById(R.id.lv_coupon_use), 1);
        // cardNames joins names with no separator, so these checks are substring tests on the
        // joined text.
        assertTrue(cardNames(used).contains("满30减8"));
        assertFalse(cardNames(used).contains("新春券"));

        coupons.findViewById(R.id.ll_outdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView expired = rowsOf(coupons.findViewById(R.id.lv_coupon_outdate), 1);
        // The expired list must hold exactly one card with that name, and the pager must now be on
        // page 2.
        assertEquals("新春券", cardNames(expired));
        assertEquals(2, ((ViewPager) coupons.findViewById(R.id.coupon_viewPager)).getCurrentItem());
    }

    @Test
    public void couponsWithoutAnEndTimeListWithNoDate() {
        Users user = Session.signIn();
        // The user gets two coupons through test/coupon; the id returned for the second is sent as
        // couponid with a six-item order, which moves it to the used list.
        Session.call("test/coupon", "userid=" + user.getId() + "&from=K7005");
        String spent = Session.call("test/coupon", "userid=" + user.getId() + "&from=K7006").get("data").getAsString();
        Session.call("api/V1/saveaddress?", "addrid=&user_id=" + user.getId()
                + "&accept_name=李四&mobile=13900000001&area=上海市黄浦区&address=1号&is_default=1");
        assertEquals(0, Session.call("api/V1/SaveOrder?", "user_id=" + user.getId()
                + "&shopid=S1001&goods[0][productid]=P3001&goods[0][productnum]=6&couponid=" + spent).get("code").getAsInt());

        MyCouponActivity coupons = Waits.launch(tap(openMyTab(), R.id.ll_coupon));
        View lasting = rowsOf(coupons.findViewById(R.id.lv_coupon_none), 1).getChildAt(0);
        assertEquals("长期券", text(lasting, R.id.tv_coupon_none));
        assertEquals("5元", text(lasting, R.id.tv_lowmoney));
        // A coupon with no end time shows an empty date rather than any placeholder.
        assertEquals("", text(lasting, R.id.tv_date));
        coupons.findViewById(R.id.ll_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View used = rowsOf(coupons.findViewById(R.id.lv_coupon_use), 1).getChildAt(0);
        assertEquals("长期代金券", text(used, R.id.tv_coupon_use));
        // The used list likewise shows an empty time for the coupon with no end time.
        assertEquals("", text(used, R.id.tv_coupon_time));
    }

    private static String cardNames(ListView list) {
        // Joins the tv_coupon_use text of each laid-out row in order, so rows A and B give "AB";
        // only rows currently laid out are read, and the expired list uses the same id.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(text(list.getChildAt(i), R.id.tv_coupon_use));
        }
        return names.toString();
    }

    @Test
    public void healthReportPagesRefreshesAndOpensARow() {
        Users user = seedUser();
        View my = openMyTab();
        // For the seed user the health row only appears once the tab's data has loaded.
        Waits.until("the health row", () -> my.findViewById(R.id.ll_healthreport).getVisibility() == View.VISIBLE);
        MyRealthReport report = Waits.launch(tap(my, R.id.ll_healthreport));
        // The server's report count is the number of rows expected in the list.
        int count = Session.call("api/V1/healthreport?", "userid=" + user.getId()).get("count").getAsInt();
        ListView list = rowsOf(report.findViewById(R.id.realth_lv), count);

        ViewGroup pull = report.findViewById(R.id.realth_refresh_view);
        // Drags upward from 600 to 100.
        drag(pull, 600, 100); // up: load more, and there is no more
        Waits.toast("没有更多数据了亲");
        // Loading more adds nothing when there is no more.
        assertEquals(count, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the footer closes
        drag(pull, 100, 600); // down: refresh replaces the rows
        // The pull layout's child 1 is taken as the header, whose text shows the refresh result.
        TextView header = (TextView) pull.getChildAt(1);
        Waits.until("the refresh", () -> header.getText().toString().equals("刷新成功"));
        // The count is unchanged, so the refresh replaced the rows rather than appending to them.
        assertEquals(count, list.getAdapter().getCount());

        tapRow(list, 0);
        Intent page = Waits.nextStarted(report);
        assertOpens(FIndWebAcitivty.class, page);
        // The first row opens FIndWebAcitivty with that article's link_url and the row's shown
        // title.
        assertEquals(report.articleList.get(0).getLink_url(), page.getStringExtra("linkUrl"));
        assertEquals(text(list.getChildAt(0), R.id.realth_title), page.getStringExtra("title"));
    }

    /** A finger drag from y1 to y2 over the view. */
    private static void drag(View v, float y1, float y2) {
        // Sends DOWN at y1, then ten MOVE events, each a tenth of the way, 10 ms apart, then UP at
        // 120 ms, all at x=100; for example, 600 to 100 moves in steps of 50 px.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    /** The dialog on screen that holds a view with this id, or null. */
    private static Dialog shown(int id) {
        // Scans the dialogs Robolectric recorded as shown, in the order they were shown, and
        // returns the first that is still showing and holds the id; dismissed dialogs are skipped,
        // so the result can be null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        Session.signIn();
        View my = openMyTab();
        IdeaBackActivity idea = Waits.launch(tap(my, R.id.ll_idea));
        // Sending with empty content gives a toast and leaves the screen open.
        idea.findViewById(R.id.tv_send).performClick();
        Waits.toast("请输入您的意见");
        assertFalse(idea.isFinishing());

        ((EditText) idea.findViewById(R.id.et_content)).setText("希望多上些时令水果");
        idea.findViewById(R.id.tv_send).performClick();
        Waits.toast("提交成功，感谢您的反馈");
        // After a successful send the screen finishes.
        assertTrue(idea.isFinishing());
    }

    @Test
    public void aboutCustomerServiceShareAndUpToDateCheck() {
        Session.signIn();
        View my = openMyTab();
        AboutActivity about = Waits.launch(tap(my, R.id.ll_about));
        assertEquals("V 1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        TelephonyManager sim = about.getSystemService(TelephonyManager.class);
        // With no SIM, tapping the number gives a toast; once the SIM state is ready, it starts
        // ACTION_CALL to tel: plus the number shown.
        shadowOf(sim).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        about.findViewById(R.id.tv_phone).performClick();
        Waits.toast("请确认sim卡是否插入或者sim卡暂时不可用！");
        shadowOf(sim).setSimState(TelephonyManager.SIM_STATE_READY);
        about.findViewById(R.id.tv_phone).performClick();
        Intent dial = Waits.nextStarted(about);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + text(about.getWindow().getDecorView(), R.id.tv_phone), dial.getDataString());

        my.findViewById(R.id.fragment_my_kefu).performClick();
        // The number view inside the kefu dialog starts a call from the main screen.
        shown(R.id.kefu_phone).findViewById(R.id.kefu_phone).performClick();
        Intent call = Waits.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        my.findViewById(R.id.ll_shore).performClick();
        View wx = shown(R.id.wx_shore).findViewById(R.id.wx_shore);
        // performClick on a view with no click listener does nothing, so the test waits until the
        // share card has one.
        Waits.until("the share card", wx::hasOnClickListeners);
        wx.performClick();
        Intent share = Waits.nextStarted(main);
        assertEquals("cn.raldetra.ebp.wxapi.WXEntryActivity", share.getComponent().getClassName());

        my.findViewById(R.id.ll_update).performClick();
        // At the current version, the update row only gives a toast.
        Waits.toast("最新版本无需更新");
    }

    @Test
    public void aRefreshOfTheMyTabLoadsOnceAfterReturningFromOtherScreens() {
        Session.signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Two pause and resume cycles run before the looper is idled, and the dialog count is
        // taken afterwards, so loads started by these cycles are not counted.
        screen.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        int before = ShadowDialog.getShownDialogs().size();
        main.sendBroadcast(new Intent("com.ylz.myinfo"));
        shadowOf(Looper.getMainLooper()).idle();
        // one load of the user and one of the follows, each behind its own loading dialog
        assertEquals(2, ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()).stream()
                .filter(d -> d instanceof ProgressDialog).count());
    }

    @Test
    public void shareFromTheMyTabReachedWithoutSigningIn() {
        // No user is signed in, and the My tab is reached by paging the viewPager rather than by
        // clicking ll_my.
        BamsApplication.getInstance().setUser(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.viewPager.setCurrentItem(3); // a swipe across the tabs
        View my = ((FragmentAdapter) MainActivity.viewPager.getAdapter()).getItem(3).getView();
        my.findViewById(R.id.ll_shore).performClick();
        View wx = shown(R.id.wx_shore).findViewById(R.id.wx_shore);
        Waits.until("the share card", wx::hasOnClickListeners);
        // Sharing still reaches WXEntryActivity with no signed-in user.
        wx.performClick();
        assertEquals("cn.raldetra.ebp.wxapi.WXEntryActivity", Waits.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void anOlderVersionIsOfferedTheUpgradeAtStartAndFromTheMyTab() throws Exception {
        Session.signIn();
        // The installed versionName is set to 0.9 before the main screen starts, so the start-up
        // check sees an older version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cn.raldetra.ebp").versionName = "0.9";
        View my = openMyTab();
        Waits.until("the upgrade dialog at start", () -> shown(R.id.confirm_button) != null);
        Dialog atStart = shown(R.id.confirm_button);
        assertEquals("您有新的版本,是否去升级?", text(atStart.getWindow().getDecorView(), R.id.title_text));
        // Cancel closes only the dialog; the main screen keeps running.
        atStart.findViewById(R.id.cancel_button).performClick();
        assertFalse(atStart.isShowing());
        assertFalse(main.isFinishing());

        my.findViewById(R.id.ll_update).performClick();
        Waits.until("the upgrade dialog", () -> shown(R.id.gengxin) != null);
        // The gengxin button in the second dialog starts ACTION_VIEW on the download address,
        // which carries a random query value.
        shown(R.id.gengxin).findViewById(R.id.gengxin).performClick();
        Intent download = Waits.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith("http://api.shop.example/h5/download/android?random="));
    }
}
