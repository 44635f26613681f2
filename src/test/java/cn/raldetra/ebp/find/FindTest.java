/*
 * Exercises the find tab and the screens it opens under Robolectric, advancing the main looper by
 * hand with idle or idleFor wherever timers or posted work must run. Helpers drag a finger over a
 * view to trigger pull-to-refresh or load-more, empty the queue of started intents, and read
 * titles from rows the adapter builds. The tests then check which activity each tap starts and
 * with which extras. Server data is changed through Session.call, and the no-banner test restores
 * it in a finally block. The last test opens the local SQLite helper and lists its tables.
 */
package cn.raldetra.ebp.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.BigImageActivity;
import cn.raldetra.ebp.activity.FIndWebAcitivty;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.NewsClassnitifationActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.fragment.Find2Fragment;
import cn.raldetra.ebp.util.db.DBHelper;
import cn.raldetra.ebp.wxapi.WXEntryActivity;

/** The find tab, a category's article list, an article page with its sharing, the big picture and the local database. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    /**
     * Runs after every test, so the static api left on BamsApplication cannot reach the next test.
     */
    @After
    public void noWeChatApi() {
        BamsApplication.api = null; // made by a share, with the screen that shared
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drainStarted(Activity activity) {
        // Each call removes one started intent, so looping until null empties the queue and the
        // next nextStarted sees only what the following tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    /** Drags a finger from y to y + dy over the view and lifts it. */
    private static void drag(View view, float y, float dy) {
        // Every event shares this down time, as the events of one gesture must.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a tenth of dy further; with y 20 and dy 600 the finger
        // passes 80, 140 and so on up to 620.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The lift at 120 ms comes after the last move at 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets work the view posted during the gesture run.
        idle();
    }

    /**
     * Searched in the fragment manager, so the fragment is found before its tab is shown.
     */
    private static Find2Fragment findTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Find2Fragment) {
                return (Find2Fragment) f;
            }
        }
        throw new AssertionError("no find tab");
    }

    private static String rowTitle(ListView list, int position) {
        // The adapter builds a fresh row for the position instead of reading on-screen children,
        // so rows that are not laid out can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.find_item_title)).getText().toString();
    }

    @Test
    public void findTabShowsArticlesBannersAndCategoriesAndOpensThem() {
        // The controller is kept so the test can destroy the screen at the end.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        idle();
        Find2Fragment find = findTab(main);
        main.findViewById(R.id.ll_find).performClick();
        // articleList is read straight from the fragment; it is null or empty until the tab's
        // reply arrives.
        Waits.until("the find tab's articles", () -> find.articleList != null && !find.articleList.isEmpty());

        ListView articles = main.findViewById(R.id.find_lv);
        // One list row for each fetched article.
        assertEquals(find.articleList.size(), articles.getAdapter().getCount());
        assertEquals("苹果香蕉奶昔", rowTitle(articles, 0));
        android.widget.GridView grid = main.findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());

        // Emptied first, so the intent read after the click is the article's and not one from
        // start-up.
        drainStarted(main);
        // A freshly built row for position 0 is passed, which fires the list's item listener.
        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        Intent article = Waits.nextStarted(main);
        assertEquals(FIndWebAcitivty.class.getName(), article.getComponent().getClassName());
        assertEquals("苹果香蕉奶昔", article.getStringExtra("title"));
        assertTrue(article.getStringExtra("linkUrl").startsWith("http://api.shop.example/h5/article/"));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent category = Waits.nextStarted(main);
        assertEquals(NewsClassnitifationActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("F4002", category.getStringExtra("articleId"));
        assertEquals("营养食谱", category.getStringExtra("title"));

        // two banners turn into a carousel; after it has moved on twice it shows the first again
        ViewPager banners = main.findViewById(R.id.find_viewPager);
        assertNotNull(banners.getAdapter());
        // Two 4.6-second advances, each expected to fire the carousel's timer once, end on item 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(2, banners.getCurrentItem());
        // instantiateItem is called again for the current position to reach that page's view and
        // tap its image.
        View page = (View) banners.getAdapter().instantiateItem(banners, banners.getCurrentItem());
        page.findViewById(R.id.tuijian_header_img).performClick();
        Intent banner = Waits.nextStarted(main);
        assertEquals(FIndWebAcitivty.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://api.shop.example/h5/ad/D9011", banner.getStringExtra("linkUrl"));
        // tag "1" marks a page opened from a banner; the banner page test shows such a page hides
        // its header.
        assertEquals("1", banner.getStringExtra("tag"));

        // Kept to spot the reload by identity, since the check below needs a new list object and
        // not just new contents.
        List<?> before = find.articleList;
        SwipeRefreshLayout pull = main.findViewById(R.id.id_swipe_ly);
        // A 600-pixel pull from near the top puts the layout into refreshing.
        drag(pull, 20, 600);
        Waits.until("the spinner", pull::isRefreshing);
        // the spinner's end-of-animation callback, which hands the pull to the fragment, does not run here
        find.onRefresh();
        // Advances the clock so any delayed reload work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Waits.until("the reload", () -> find.articleList != before && !pull.isRefreshing());
        assertEquals(articles.getAdapter().getCount(), find.articleList.size());

        // the carousel stops with the main screen
        screen.pause().stop().destroy();
        // Read after destroy, so any later change would come from a timer that is still running.
        int shown = banners.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(shown, banners.getCurrentItem());
    }

    @Test
    public void findTabWithNoBannerStillShowsItsCategoriesAndArticles() {
        // Asks the server to drop the find-topbanner ads; the finally block restores them so other
        // tests still see banners.
        Session.call("test/ads?", "cid=find-topbanner");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            Find2Fragment find = findTab(main);
            main.findViewById(R.id.ll_find).performClick();
            Waits.until("the find tab's articles", () -> find.articleList != null && !find.articleList.isEmpty());
            android.widget.GridView grid = main.findViewById(R.id.gv);
            // Both categories still load when there are no banners.
            assertEquals(2, grid.getAdapter().getCount());
            ListView articles = main.findViewById(R.id.find_lv);
            assertEquals(find.articleList.size(), articles.getAdapter().getCount());
        } finally {
            Session.call("test/ads?", "restore=1");
        }
    }

    @Test
    public void categoryListShowsItsArticlesRefreshesLoadsMoreAndOpensARow() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsClassnitifationActivity.class)
                .putExtra("articleId", "F4001").putExtra("title", "健康资讯");
        NewsClassnitifationActivity news = Waits.launch(open);
        ListView list = news.findViewById(R.id.content_view);
        // This category's first page holds two articles.
        Waits.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("健康资讯", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
        assertEquals("夏季饮食注意事项", rowTitle(list, 0));
        idle();

        View pull = news.findViewById(R.id.refresh_view);
        // Dragging 400 pixels up from near the bottom is a load-more gesture; there is no further
        // page, so it only shows the no-more toast and the list keeps two rows.
        drag(pull, pull.getHeight() - 20, -400);
        Waits.toast("没有数据了亲");
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<?> before = news.articleList;
        // Dragging down from near the top refreshes, replacing articleList with a new first page
        // of two.
        drag(pull, 20, 400);
        Waits.until("the refreshed first page", () -> news.articleList != before && list.getAdapter().getCount() == 2);

        drainStarted(news);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent row = Waits.nextStarted(news);
        assertEquals(FIndWebAcitivty.class.getName(), row.getComponent().getClassName());
        assertEquals("如何挑选新鲜鸡蛋", row.getStringExtra("title"));
        assertEquals("看、摇、照三步法。", row.getStringExtra("zhaiyao"));
        assertEquals("http://api.shop.example/h5/article/N8032", row.getStringExtra("linkUrl"));
        assertEquals("http://image.shop.example/upload/article/N8032.png", row.getStringExtra("img_url"));
    }

    @Test
    public void articlePageLoadsItsLinkSharesAndOpensTheDefaultShop() {
        // Signed in, so the page's URL carries this user's id.
        Users user = Session.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FIndWebAcitivty.class)
                .putExtra("linkUrl", "http://api.shop.example/h5/article/N8031")
                .putExtra("title", "夏季饮食注意事项")
                .putExtra("zhaiyao", "多喝水，少吃生冷。")
                .putExtra("img_url", "http://image.shop.example/upload/article/N8031.png");
        FIndWebAcitivty page = Waits.launch(open);
        // Taken right after launch: the progress dialog, which the wait below expects to close
        // once the default shop is known.
        Dialog progress = ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(R.id.find_webView);
        // The page loads the link from the extra with isapp=1 and the user id appended.
        assertEquals("http://api.shop.example/h5/article/N8031?isapp=1&userid=" + user.getId(),
                shadowOf(web).getLastLoadedUrl());
        assertEquals("夏季饮食注意事项", ((TextView) page.findViewById(R.id.find_web_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_head).getVisibility());
        Waits.until("the default shop", () -> !progress.isShowing());

        drainStarted(page);
        page.findViewById(R.id.find_web_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        ImageView chat = share.findViewById(R.id.wx_shore);
        ImageView timeline = share.findViewById(R.id.circle_shore);
        // The share dialog's targets get their listeners later, so the test waits until both have
        // one.
        Waits.until("the share targets", () -> chat.hasOnClickListeners() && timeline.hasOnClickListeners());
        timeline.performClick();
        // Tapping a target dismisses the dialog before the share screen starts.
        assertFalse(share.isShowing());
        Intent wx = Waits.nextStarted(page);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Launching the entry screen lets it report the outcome as a toast.
        Waits.launch(wx);
        Waits.toast("分享成功");

        // The client the page installed decides how links inside the page load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A plain http link is loaded into the same web view, and true means the web view does not
        // load it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.shop.example/h5/article/N8032"));
        assertEquals("http://api.shop.example/h5/article/N8032", shadowOf(web).getLastLoadedUrl());

        // The same call the page makes, so the expected shop id comes from the server.
        JsonObject reply = Session.call("api/V1/GetDefshopid?", "");
        // The app's own scheme opens the shop screen with the default shop id, passes categoryid
        // on as commodityType_h5 and finishes the article page.
        assertTrue(client.shouldOverrideUrlLoading(web, "ebpapp://shop?categoryid=C2001"));
        Intent shop = Waits.nextStarted(page);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(reply.get("data").getAsString(), shop.getStringExtra("shopid"));
        assertEquals("C2001", shop.getStringExtra("commodityType_h5"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void bannerPageHidesTheHeadLoadsWithoutAUserAndClosesOnBack() {
        // No user, so userid is appended with an empty value.
        cn.raldetra.ebp.application.BamsApplication.getInstance().setUser(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FIndWebAcitivty.class)
                .putExtra("linkUrl", "http://api.shop.example/h5/ad/D9011?from=find").putExtra("tag", "1");
        ActivityController<FIndWebAcitivty> controller = Robolectric.buildActivity(FIndWebAcitivty.class, open).setup();
        FIndWebAcitivty page = controller.get();
        assertEquals(View.GONE, page.findViewById(R.id.web_head).getVisibility());
        WebView web = page.findViewById(R.id.find_webView);
        // The link already has a query, so isapp and userid are joined with & rather than ?.
        assertEquals("http://api.shop.example/h5/ad/D9011?from=find&isapp=1&userid=", shadowOf(web).getLastLoadedUrl());
        // A back key press closes this page.
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // Destroying the screen must also destroy its web view.
        controller.pause().stop().destroy();
        assertTrue("the page's web view is released", shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void bigImageShowsThePictureAndClosesOnATap() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("img_url", "http://image.shop.example/upload/article/N8041.png");
        BigImageActivity big = Waits.launch(open);
        ImageView picture = big.findViewById(R.id.iv_img);
        // The picture arrives later, so the test waits until a drawable is set.
        Waits.until("the picture", () -> picture.getDrawable() != null);
        assertFalse(big.isFinishing());
        picture.performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void openingTheDatabaseCreatesItsThreeTables() {
        // getWritableDatabase creates the file on first use, which runs the helper's table
        // creation.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals("myob.db", new File(db.getPath()).getName());
        List<String> tables = new ArrayList<String>();
        // Names ending in sequence are skipped, which covers the sqlite_sequence table SQLite adds
        // for AUTOINCREMENT columns.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                new String[] {"table", "%sequence"});
        while (c.moveToNext()) {
            // android_metadata is the table Android adds to every database, so it is left out.
            if (!c.getString(0).equals("android_metadata")) {
                tables.add(c.getString(0));
            }
        }
        c.close();
        assertEquals(java.util.Arrays.asList("daysigninfo", "signinfo", "userinfo"), tables);
        // A fresh database reports the helper's version, 1.
        assertEquals(1, db.getVersion());
    }
}
