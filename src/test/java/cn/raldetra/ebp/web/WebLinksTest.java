/*
 * Robolectric tests for how the app's H5 pages handle links, driven through each page's
 * WebViewClient and through HtmlUrlJudge.urlJudge directly. A page is launched with a linkUrl
 * extra, and the test checks the URL it first loads. Links are then fed to
 * shouldOverrideUrlLoading: ebpapp links start another activity, show a dialog or finish the page,
 * while other links load in the same view. The tests share the signed-in user set by
 * Session.signIn and the started-activity queue of each shadow activity, which is emptied before
 * each step so an assertion reads only that step's intent.
 */
package cn.raldetra.ebp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.FoodDetailsActivity;
import cn.raldetra.ebp.activity.LoginActivity;
import cn.raldetra.ebp.activity.MainActivityActivity;
import cn.raldetra.ebp.activity.MenuActivity;
import cn.raldetra.ebp.activity.MyCouponActivity;
import cn.raldetra.ebp.activity.MyRealthReport;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.HtmlUrlJudge;
import cn.raldetra.ebp.wxapi.WXEntryActivity;

/** H5 pages load their links; ebpapp links inside them are handled by the app (HtmlUrlJudge). */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    /**
     * The loop body is empty on purpose: each call to getNextStartedActivity removes one intent,
     * so the loop ends with the queue empty. Without this, started() could return an activity
     * launched during setup.
     */
    private static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    private static String started(Activity activity) {
        Intent next = Waits.nextStarted(activity);
        return next.getComponent().getClassName();
    }

    /**
     * A plain Activity taken through setup gives urlJudge a context whose finishing and started
     * intents can be checked without an H5 page behind it.
     */
    private static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        drainStarted(host);
        return host;
    }

    @Test
    public void hotPageLoadsItsLinkAndHandlesAppLinksInTheApp() {
        // The signed-in user's id is appended to every loaded H5 URL, so the expected URL is built
        // from it.
        Users user = Session.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TheHotActivity.class)
                .putExtra("linkUrl", "http://api.shop.example/h5/article/N8021").putExtra("shopid", "S1001");
        TheHotActivity page = Waits.launch(open);
        WebView web = page.findViewById(R.id.tuijian_webView);
        // The link has no query, so it gains '?' and then shopid=S1001, isapp=1 and userid=<id>,
        // in that order.
        String first = "http://api.shop.example/h5/article/N8021?shopid=S1001&isapp=1&userid=" + user.getId();
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        drainStarted(page);
        assertTrue(client.shouldOverrideUrlLoading(web, "ebpapp://coupon"));
        assertEquals(MyCouponActivity.class.getName(), started(page));
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // A plain http link also returns true, but the client loads it into the same view instead
        // of handing it to the system.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.shop.example/h5/article/N8011"));
        assertEquals("http://api.shop.example/h5/article/N8011", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // The return value is not checked here; only the page finishing is checked.
        client.shouldOverrideUrlLoading(web, "ebpapp://back");
        assertTrue(page.isFinishing());

        // opened with an app link, the page hands it to the app and closes without loading
        Intent coupon = new Intent(RuntimeEnvironment.getApplication(), TheHotActivity.class)
                .putExtra("linkUrl", "ebpapp://coupon");
        // A page opened with an app link routes it straight away and finishes, so the WebView
        // never loads anything.
        TheHotActivity gone = Waits.launch(coupon);
        assertTrue(gone.isFinishing());
        assertNull(shadowOf((WebView) gone.findViewById(R.id.tuijian_webView)).getLastLoadedUrl());
        assertEquals(MyCouponActivity.class.getName(), started(gone));
    }

    @Test
    public void activityPageLoadsItsLinkSharesAndOpensItsShop() {
        Users user = Session.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivityActivity.class)
                .putExtra("linkUrl", "http://api.shop.example/h5/ad/D9001").putExtra("title", "下单有礼")
                .putExtra("shopid", "S1002");
        MainActivityActivity page = Waits.launch(open);
        WebView web = page.findViewById(R.id.activity_webView);
        // Unlike the hot page, the shopid extra is not put into the query, only isapp and userid.
        assertEquals("http://api.shop.example/h5/ad/D9001?isapp=1&userid=" + user.getId(), shadowOf(web).getLastLoadedUrl());
        assertEquals("下单有礼", ((TextView) page.findViewById(R.id.tv_tit)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        drainStarted(page);
        assertTrue(client.shouldOverrideUrlLoading(web, "ebpapp://share?call_index=ebpapp"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        View chat = share.findViewById(R.id.wx_shore);
        // The share targets' click listeners are waited for before clicking, because they are not
        // yet set when the dialog first shows.
        Waits.until("the share targets", chat::hasOnClickListeners);
        chat.performClick();
        assertFalse(share.isShowing());
        assertEquals(WXEntryActivity.class.getName(), started(page));

        // The shop link takes the shopid from the page's own extra (S1002) and categoryid from the
        // link, then finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "ebpapp://shop?categoryid=C2004"));
        Intent shop = Waits.nextStarted(page);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("S1002", shop.getStringExtra("shopid"));
        assertEquals("C2004", shop.getStringExtra("commodityType_h5"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuAndFoodPagesLoadEveryLinkInTheirOwnView() {
        // The menu and food pages are built without extras, and their checks need none.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        WebView menuWeb = menu.findViewById(R.id.menu_webView);
        loadsQuietlyAndToastsAFailure(menuWeb, "http://api.shop.example/h5/article/N8012");
        menu.findViewById(R.id.iv_back).performClick();
        assertTrue(menu.isFinishing());

        FoodDetailsActivity food = Robolectric.buildActivity(FoodDetailsActivity.class).setup().get();
        WebView foodWeb = food.findViewById(R.id.food_webView);
        loadsQuietlyAndToastsAFailure(foodWeb, "http://api.shop.example/h5/article/N8013");
        food.findViewById(R.id.iv_back).performClick();
        assertTrue(food.isFinishing());
    }

    /** A followed link loads in the view with its progress steps and no toast; a failed load shows 数据加载失败. */
    private static void loadsQuietlyAndToastsAFailure(WebView web, String url) {
        // The toast log is cleared so the count below sees only this load.
        ShadowToast.reset();
        // This runs the page-load callbacks on the client (start, progress, finish), which must
        // not show a toast on success.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Work the client posts to the main looper runs before the loaded URL and the toasts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        // A connection error passed to onReceivedError must show the failure toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkRules() {
        Activity host = host();
        // Only the ebpapp scheme is routed: http links, and https links that merely contain ebpapp
        // in their path, return true and start nothing.
        assertTrue(HtmlUrlJudge.urlJudge("http://api.shop.example/h5/article/N8001", host, "S1001", null));
        assertTrue(HtmlUrlJudge.urlJudge("https://www.example.com/ebpapp/back", host, "S1001", null));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());

        // login only keeps the id; nothing opens
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://login?userid=U5001", host, "S1001", null));
        assertNull(shadowOf(host).getNextStartedActivity());

        // order: the id runs from '=' to '&', or to the end
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://order?order_id=O77&from=h5", host, "S1001", null));
        // Called directly, urlJudge returns false for ebpapp links, while the page clients above
        // return true for them.
        Intent order = Waits.nextStarted(host);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("O77", order.getStringExtra("order_id"));
        // With no '&' after it, the id runs to the end of the URL, giving O78.
        HtmlUrlJudge.urlJudge("ebpapp://order?order_id=O78", host, "S1001", null);
        assertEquals("O78", Waits.nextStarted(host).getStringExtra("order_id"));

        // health: the report for a signed-in user, else the log-in screen
        BamsApplication.getInstance().setUser(null);
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://health", host, "S1001", null));
        Waits.toast("请先登录之后再个人中心中查看");
        assertEquals(LoginActivity.class.getName(), started(host));
        Session.signIn();
        HtmlUrlJudge.urlJudge("ebpapp://health", host, "S1001", null);
        assertEquals(MyRealthReport.class.getName(), started(host));
        assertFalse(host.isFinishing());

        // share: the card comes from dm; the timeline button sends it through WeChat
        Dialog dialog = new Dialog(host, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shore_dialog);
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://share?call_index=ebpapp", host, "S1001", dialog));
        assertTrue(dialog.isShowing());
        View timeline = dialog.findViewById(R.id.circle_shore);
        Waits.until("the share targets", timeline::hasOnClickListeners);
        timeline.performClick();
        assertEquals(WXEntryActivity.class.getName(), started(host));

        // shop and back close the page that held the link
        Activity shopHost = host();
        // Each closing case gets its own fresh host, so one host's finishing cannot satisfy
        // another assertion.
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://shop?categoryid=C2003", shopHost, "S1002", null));
        Intent shop = Waits.nextStarted(shopHost);
        assertEquals("S1002", shop.getStringExtra("shopid"));
        assertEquals("C2003", shop.getStringExtra("commodityType_h5"));
        assertTrue(shopHost.isFinishing());
        Activity backHost = host();
        assertFalse(HtmlUrlJudge.urlJudge("ebpapp://back", backHost, "S1002", null));
        assertTrue(backHost.isFinishing());
        // Back only finishes the page; no activity is started.
        assertNull(shadowOf(backHost).getNextStartedActivity());
        // Posted work left by the earlier steps runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
