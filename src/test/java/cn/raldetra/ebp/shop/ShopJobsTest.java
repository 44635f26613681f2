/*
 * Drives the home tab, shop search, a shop's goods and cart, following a shop and the product
 * detail screen end to end through Robolectric-built activities, asserting on their views and on
 * the intents each screen starts. Loading is asynchronous, so each step polls with Waits.until
 * instead of asserting right after setup, and Waits.nextStarted and Waits.launch follow a screen's
 * outgoing intent into the next activity. Tests that touch the cart or follows sign in through
 * Session first and confirm server state with Session.call, so they depend on the seed data those
 * calls return. The static helpers here are also imported by ShopRulesTest, so changing them
 * changes both classes.
 */
package cn.raldetra.ebp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.CollectShopActivity;
import cn.raldetra.ebp.activity.GoodInfoActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MainSearchActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.SubmitOrderActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.entity.Users;

/** The home, shop and product jobs, each through its screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Builds ShopActivity with the shopid extra and runs it through setup (create, start, resume).
     * It then waits until the goods list has an adapter with at least one row besides the footer
     * and the title is non-empty, so callers can read header fields and rows straight away. The
     * condition short-circuits, so rows, which dereferences the adapter, is only called once the
     * adapter exists.
     */
    static ShopActivity openShop(String shopId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("shopid", shopId);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        Waits.until("the shop's goods", () -> goods.getAdapter() != null && rows(goods) > 0
                && ((TextView) shop.findViewById(R.id.tv_title)).length() > 0);
        return shop;
    }

    /** The list row at position, built by the list's adapter as the screen builds it. */
    static View row(AdapterView<?> list, int position) {
        // Passing a null convertView makes the adapter build a fresh row on each call, so the view
        // returned is not the one attached to the list. The tests still click its buttons and read
        // the screen totals, so those clicks must reach the adapter's listeners.
        return ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
    }

    /** The goods rows of a list, without its footer. */
    static int rows(AdapterView<?> list) {
        // A ListView with footers wraps its adapter, and the wrapped count includes the footers;
        // subtracting them leaves the goods rows, for example 11 - 1 = 10. Because of the cast,
        // this only works on ListViews.
        return list.getAdapter().getCount() - ((ListView) list).getFooterViewsCount();
    }

    /**
     * Unlike row, this reads a child the grid has already laid out, so the grid needs at least at
     * + 1 laid-out children before it is called.
     */
    static Drawable picture(AdapterView<?> icons, int at) {
        return ((ImageView) icons.getChildAt(at).findViewById(R.id.iv_item)).getDrawable();
    }

    static void tap(AdapterView<?> list, int position) {
        // Passes the freshly built row, with position as both position and id, so the list's
        // OnItemClickListener runs as it would for a real tap.
        list.performItemClick(row(list, position), position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the intent's explicit component with the expected activity; an intent without a
        // component would throw NullPointerException here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeTabShowsAdsIconsAndShopsAndItsHomeButtonRefreshesIt() {
        // Setup starts loading the home data, and the three adapters arrive asynchronously, hence
        // the wait. Each count of 2 comes from the seed data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> shops = main.findViewById(R.id.tuijian_main);
        ViewPager ads = main.findViewById(R.id.heard_viewpager);
        AdapterView<?> icons = main.findViewById(R.id.gridview);
        Waits.until("the home data", () -> shops.getAdapter() != null && ads.getAdapter() != null
                && icons.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals(2, icons.getAdapter().getCount());
        assertEquals(2, shops.getAdapter().getCount());
        // the first icon shows its picture, and the second, which has none, shows none
        Waits.until("the first icon's picture", () -> icons.getChildCount() == 2 && picture(icons, 0) != null);
        assertNull(picture(icons, 1));

        View first = row(shops, 0);
        // The id the row shows in tv_id is the one the click must pass on as the shopid extra.
        String shopId = ((TextView) first.findViewById(R.id.tv_id)).getText().toString();
        first.findViewById(R.id.main_list_ll).performClick();
        Intent open = Waits.nextStarted(main);
        assertOpens(ShopActivity.class, open);
        assertEquals(shopId, open.getStringExtra("shopid"));

        // Clearing the adapter first means the wait below can only pass once the home button has
        // reloaded the list and set a new adapter.
        shops.setAdapter(null);
        main.findViewById(R.id.ll_main).performClick();
        Waits.until("the refreshed shop list", () -> shops.getAdapter() != null);
    }

    @Test
    public void homeAdPageLeadsToItsShopWithItsGoods() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager ads = main.findViewById(R.id.heard_viewpager);
        Intent[] page = new Intent[1];
        // Each poll builds ad page 1 and clicks it again, taking whatever intent that starts.
        // Intents without a shopid extra are thrown away and the click is retried until the
        // default shop id has loaded.
        Waits.until("the ad page with the default shop", () -> {
            if (ads.getAdapter() == null || ads.getAdapter().getCount() < 2) {
                return false;
            }
            ((View) ads.getAdapter().instantiateItem(ads, 1)).performClick(); // 新鲜蔬菜, a web page
            page[0] = shadowOf(main).getNextStartedActivity();
            return page[0] != null && page[0].getStringExtra("shopid") != null;
        });
        assertOpens(TheHotActivity.class, page[0]);
        String shopId = page[0].getStringExtra("shopid");
        TheHotActivity hot = Waits.launch(page[0]);
        WebView web = hot.findViewById(R.id.tuijian_webView);
        // The trailing "&" keeps a longer id that starts with the same characters from passing as
        // a match.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("shopid=" + shopId + "&"));
        // Feeds the app-scheme link straight to the WebViewClient, standing for the page's own
        // navigation; the client must start the shop screen with the same shopid.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ebpapp://shop?categoryid=C2001");
        Intent toShop = Waits.nextStarted(hot);
        assertEquals(shopId, toShop.getStringExtra("shopid"));
        ShopActivity shop = Waits.launch(toShop);
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        Waits.until("the shop's goods", () -> goods.getAdapter() != null && rows(goods) > 0);
    }

    @Test
    public void searchFindsShopsByKeywordAndARowOpensTheShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_search).performClick();
        Intent next = Waits.nextStarted(main);
        assertOpens(MainSearchActivity.class, next);
        MainSearchActivity search = Waits.launch(next);
        AdapterView<?> found = search.findViewById(R.id.lv_search);

        ((EditText) search.findViewById(R.id.et_search)).setText("便利");
        // The keyword matches exactly one seed shop, S1002, and tapping its row carries that id.
        search.findViewById(R.id.tv_search).performClick();
        Waits.until("the matching shops", () -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        Intent open = Waits.nextStarted(search);
        assertOpens(ShopActivity.class, open);
        assertEquals("S1002", open.getStringExtra("shopid"));

        ((EditText) search.findViewById(R.id.et_search)).setText("没有这家店");
        // A keyword with no match shows the not-found toast and builds no list.
        search.findViewById(R.id.tv_search).performClick();
        Waits.toast("亲，没有找到您搜索的哦!~");
    }

    @Test
    public void shopShowsItsGoodsAndTheCartGoesToCheckout() {
        // The user is signed in so that the cart saved on a category change is stored under this
        // user's id, which Session.call reads back below.
        Users user = Session.signIn();
        ShopActivity shop = openShop("S1001");
        assertEquals("鲜果生鲜超市", text(shop, R.id.tv_title));
        assertEquals("8:00 -- 20:00", text(shop, R.id.tv_shop_time));
        assertEquals("5", text(shop, R.id.tv_yunfei));
        assertEquals("满30元免配送费", text(shop, R.id.man));
        // The header values are seed data for S1001; the shop's categories are 4 and the first one
        // holds 3 goods.
        assertEquals(3, ((ViewGroup) shop.findViewById(R.id.ll_container)).getChildCount());
        AdapterView<?> categories = shop.findViewById(R.id.lv_shop);
        assertEquals(4, categories.getAdapter().getCount());
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        assertEquals(3, rows(goods));

        View tomato = row(goods, 1);
        // One tap on plus sets the row to 1.0 and the total to 1 × 3.80 = ￥3.80, so the second
        // row's price is 3.80.
        tomato.findViewById(R.id.bt_more).performClick();
        assertEquals("1.0", ((TextView) tomato.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("￥3.80", text(shop, R.id.tv_allprice));
        // With one good in the cart, tapping the cart icon shows the cart panel listing that
        // single line.
        shop.findViewById(R.id.iv_cart).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_shop_cart).getVisibility());
        assertEquals(1, ((AdapterView<?>) shop.findViewById(R.id.lv_shop_cart)).getAdapter().getCount());

        // Changing the category saves the cart first, then lists the fruit.
        tap(categories, 1);
        // Matching the first row's name, and not just the count, separates the new category from
        // the old list, since both have 3 rows.
        Waits.until("the fruit", () -> rows(goods) == 3
                && "红富士苹果".equals(((TextView) row(goods, 0).findViewById(R.id.tv_good)).getText().toString()));
        // The server cart now holds the good that was added, P3002, which shows the cart was saved
        // before the list changed.
        JsonObject cart = Session.call("api/V1/Cart", "userid=" + user.getId() + "&shopid=S1001");
        assertEquals("P3002", cart.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
        View cartIcon = shop.findViewById(R.id.iv_cart);
        // The badge is the second child of the cart icon's parent, and it counts one kind of good.
        assertEquals("1", ((TextView) ((ViewGroup) cartIcon.getParent()).getChildAt(1)).getText().toString());
        ViewPager photos = shop.findViewById(R.id.viewpager);
        Waits.until("the shop's photos", () -> photos.getAdapter() != null);
        // Once the photo pager has its adapter, viewGroup holds three children.
        assertEquals(3, ((ViewGroup) shop.findViewById(R.id.viewGroup)).getChildCount());

        // In-shop search, then back to the category.
        AdapterView<?> results = shop.findViewById(R.id.lv_shop_search);
        ((EditText) shop.findViewById(R.id.et_shop_search)).setText("西瓜");
        shop.findViewById(R.id.tv_shop_search).performClick();
        // The in-shop search fills a separate list; one good matches the first keyword, and the
        // second gives the not-found toast.
        Waits.until("the search result", () -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        ((EditText) shop.findViewById(R.id.et_shop_search)).setText("榴莲");
        shop.findViewById(R.id.tv_shop_search).performClick();
        Waits.toast("亲，没有找到您搜索的哦!~");
        // Going back shows ll_shops again and reloads the category's 3 goods.
        shop.findViewById(R.id.iv_search_back).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_shops).getVisibility());
        Waits.until("the category again", () -> rows(goods) == 3);

        // The intent carries the shop's terms. delivery_price 30 matches the free-delivery
        // threshold shown earlier, and delivery_time lists each hour from 8 to 20, matching the
        // 8:00 -- 20:00 opening time.
        shop.findViewById(R.id.bt_ok).performClick();
        Intent order = Waits.nextStarted(shop);
        assertOpens(SubmitOrderActivity.class, order);
        assertEquals("鲜果生鲜超市", order.getStringExtra("shop_name"));
        assertEquals("S1001", order.getStringExtra("shopid"));
        assertEquals("30", order.getStringExtra("delivery_price"));
        assertEquals("5", order.getStringExtra("yunfei"));
        assertEquals("8,9,10,11,12,13,14,15,16,17,18,19,20", order.getStringExtra("delivery_time"));
        assertEquals("5", order.getStringExtra("delivery_dis"));
    }

    @Test
    public void followAShopAndFindItAmongTheFollowedShops() {
        Users user = Session.signIn();
        ShopActivity shop = openShop("S1002");
        // The follow state loads asynchronously, so the empty icon is waited for before it is
        // tapped.
        Waits.until("the follow icon", () -> shop.findViewById(R.id.iv_null).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.iv_null).performClick();
        Waits.toast("关注成功");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_full).getVisibility());

        // A new MainActivity is built; ll_my switches to the personal tab, whose ll_guanzhu entry
        // opens the followed shops.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_my).performClick();
        main.findViewById(R.id.ll_guanzhu).performClick();
        Intent next = Waits.nextStarted(main);
        assertOpens(CollectShopActivity.class, next);
        CollectShopActivity followed = Waits.launch(next);
        AdapterView<?> list = followed.findViewById(R.id.lv_collect_shop);
        Waits.until("the followed shops", () -> list.getAdapter() != null);
        // Exactly one shop is followed, the one just followed, and its row opens it with id S1002.
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        Intent open = Waits.nextStarted(followed);
        assertOpens(ShopActivity.class, open);
        assertEquals("S1002", open.getStringExtra("shopid"));

        // Unfollowing on the still-open shop screen; the server count of 0 confirms the change was
        // stored, not just that the icon was swapped.
        shop.findViewById(R.id.iv_full).performClick();
        Waits.toast("取消关注成功");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_null).getVisibility());
        JsonObject fav = Session.call("api/V1/shopfav", "userid=" + user.getId() + "&page=1&pagesize=30");
        assertEquals(0, fav.get("count").getAsInt());
    }

    @Test
    public void productDetailAddsToTheCartAndLeadsOn() {
        Users user = Session.signIn();
        // Nothing uses main directly, but building it sets the static MainActivity.viewPager that
        // the last assertion reads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopActivity shop = openShop("S1001");
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        // Tapping the first row's image, rather than the row itself, opens the detail screen for
        // P3001.
        row(goods, 0).findViewById(R.id.iv_img).performClick();
        Intent next = Waits.nextStarted(shop);
        assertOpens(GoodInfoActivity.class, next);
        assertEquals("P3001", next.getStringExtra("goodid"));
        GoodInfoActivity info = Waits.launch(next);
        AdapterView<?> related = info.findViewById(R.id.good_info_gv);
        // The name and the related grid load asynchronously; the grid holds 3 goods and the price
        // is 4.50 per unit.
        Waits.until("the product", () -> "有机菠菜".equals(text(info, R.id.good_info_name))
                && related.getAdapter() != null);
        assertEquals("4.50", text(info, R.id.good_info_price));
        assertEquals("/斤", text(info, R.id.good_info_unit));
        assertEquals("满30元免配送费", text(info, R.id.good_info_man));
        assertEquals("鲜果生鲜超市", text(info, R.id.good_info_shopname));
        assertEquals(View.VISIBLE, info.findViewById(R.id.goodinfo_gif).getVisibility());
        assertEquals(3, related.getAdapter().getCount());

        // Adding shows a toast and swaps the button for the +/- stepper, at quantity 1 and total 1
        // × 4.50 = ￥4.50.
        info.findViewById(R.id.good_info_bt_ok).performClick();
        Waits.toast("操作成功");
        Waits.until("the +/- stepper", () -> info.findViewById(R.id.good_info_jiajian).getVisibility() == View.VISIBLE);
        assertEquals("1", text(info, R.id.good_info_jia_n));
        assertEquals("￥4.50", text(info, R.id.good_info_tv_allprice));
        // Plus steps by 0.5, from 1 to 1.5, and the server cart's productnum reads 1.5, so each
        // step is saved.
        info.findViewById(R.id.good_info_jia).performClick();
        Waits.until("the new quantity", () -> "1.5".equals(text(info, R.id.good_info_jia_n)));
        JsonObject cart = Session.call("api/V1/Cart", "userid=" + user.getId() + "&shopid=S1001");
        assertEquals("1.5", cart.getAsJsonArray("data").get(0).getAsJsonObject().get("productnum").getAsString());

        // With a non-empty cart, checkout opens the order screen carrying the shop's delivery fee.
        info.findViewById(R.id.jiesuan).performClick();
        Intent order = Waits.nextStarted(info);
        assertOpens(SubmitOrderActivity.class, order);
        assertEquals("5", order.getStringExtra("yunfei"));
        // Taking the last of it out empties the cart: the add button is back and checkout asks for a good.
        info.findViewById(R.id.good_info_jian).performClick();
        // Minus goes from 1.5 to 1.0, and the next minus empties the cart, which brings back the
        // add button.
        Waits.until("one less", () -> "1.0".equals(text(info, R.id.good_info_jia_n)));
        info.findViewById(R.id.good_info_jian).performClick();
        Waits.until("the add button", () -> info.findViewById(R.id.good_info_bt_ok).getVisibility() == View.VISIBLE);
        // With the cart empty, checkout shows a toast instead of opening the order screen.
        info.findViewById(R.id.jiesuan).performClick();
        Waits.toast("请选择购买商品");
        // The shop link opens the shop screen with commodityType_h5 set to C2001, the category it
        // should show.
        info.findViewById(R.id.good_info_shop).performClick();
        Intent back = Waits.nextStarted(info);
        assertOpens(ShopActivity.class, back);
        assertEquals("C2001", back.getStringExtra("commodityType_h5"));
        // A click on the related row itself opens that good, P3002, on a new detail screen.
        row(related, 1).performClick();
        Intent other = Waits.nextStarted(info);
        assertOpens(GoodInfoActivity.class, other);
        assertEquals("P3002", other.getStringExtra("goodid"));
        // The cart icon opens MainActivity, sets its pager to page 1 and finishes this screen.
        info.findViewById(R.id.good_info_iv_cart).performClick();
        assertOpens(MainActivity.class, Waits.nextStarted(info));
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(info.isFinishing());
    }
}
