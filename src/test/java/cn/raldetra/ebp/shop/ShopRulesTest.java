/*
 * Checks the rules the shop screen enforces: +/- step sizes and purchase limits, paging the goods
 * list by footer pull and load button, and the checkout branches for guests, empty carts and
 * coupon thresholds. It reuses the ShopJobsTest helpers, Waits and Session. Tests that depend on a
 * known starting cart first clear or save it on the server through Session.call. The last test
 * changes the default Locale and restores it in finally, so the tests that run after it keep the
 * original locale.
 */
package cn.raldetra.ebp.shop;

import static cn.raldetra.ebp.shop.ShopJobsTest.assertOpens;
import static cn.raldetra.ebp.shop.ShopJobsTest.openShop;
import static cn.raldetra.ebp.shop.ShopJobsTest.row;
import static cn.raldetra.ebp.shop.ShopJobsTest.rows;
import static cn.raldetra.ebp.shop.ShopJobsTest.tap;
import static cn.raldetra.ebp.shop.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.LoginActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.SubmitOrderActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.view.ShopListPullToRefreshView;

/** The rules a shop's list rests on: the +/- limits, paging and the checkout branches. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    /**
     * Reads the quantity from a row built by row, so the value comes from the adapter's data, not
     * from the list's laid-out children.
     */
    private static String number(View row) {
        return ((TextView) row.findViewById(R.id.tv_number)).getText().toString();
    }

    /**
     * Taps the category at index, then waits until the first row's name equals firstGood. The name
     * is checked because the old list may have the same row count.
     */
    private static void showCategory(ShopActivity shop, int index, String firstGood) {
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        tap(shop.findViewById(R.id.lv_shop), index);
        Waits.until("category " + index, () -> firstGood.equals(
                ((TextView) row(goods, 0).findViewById(R.id.tv_good)).getText().toString()));
    }

    @Test
    public void plusAndMinusFollowWeightStepsAndLimits() {
        ShopActivity shop = openShop("S1001");
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        // Spinach: first step weight 1, then steps of 0.5; minus at weight drops it out of the cart.
        View spinach = row(goods, 0);
        // Spinach steps 0 → 1.0 → 1.5, giving a total of 1.5 × 4.50 = ￥6.75. Two minuses go 1.5 →
        // 1.0 → 0.0 and the total to ￥0.0, and with the cart empty the cart icon leaves the panel
        // GONE.
        spinach.findViewById(R.id.bt_more).performClick();
        assertEquals("1.0", number(spinach));
        spinach.findViewById(R.id.bt_more).performClick();
        assertEquals("1.5", number(spinach));
        assertEquals("￥6.75", text(shop, R.id.tv_allprice));
        spinach.findViewById(R.id.bt_short).performClick();
        assertEquals("1.0", number(spinach));
        spinach.findViewById(R.id.bt_short).performClick();
        assertEquals("0.0", number(spinach));
        assertEquals("￥0.0", text(shop, R.id.tv_allprice));
        shop.findViewById(R.id.iv_cart).performClick();
        assertEquals(View.GONE, shop.findViewById(R.id.ll_shop_cart).getVisibility());

        // Watermelon: limitweight 2 shows "限购2个" and stops at 2.
        showCategory(shop, 1, "红富士苹果");
        View melon = row(goods, 2);
        // The watermelon row shows its limit; of three plus taps only two count, the third gives
        // the limit toast, and the quantity stays at 2.0.
        assertEquals("限购2个", ((TextView) melon.findViewById(R.id.limit_sum)).getText().toString());
        for (int i = 0; i < 3; i++) {
            melon.findViewById(R.id.bt_more).performClick();
        }
        Waits.toast("只限购2个哦!~");
        assertEquals("2.0", number(melon));

        // Snacks allow two kinds in the cart (limitseed 2.0): a third kind is refused.
        ShopActivity store = openShop("S1002");
        AdapterView<?> storeGoods = store.findViewById(R.id.shop_listview);
        showCategory(store, 1, "原味薯片");
        assertEquals(3, rows(storeGoods));
        // Two kinds reach the cart; the third is refused with a toast, and its number stays the
        // untouched "0", not the "0.0" that a minus shows.
        row(storeGoods, 0).findViewById(R.id.bt_more).performClick();
        row(storeGoods, 1).findViewById(R.id.bt_more).performClick();
        View third = row(storeGoods, 2);
        third.findViewById(R.id.bt_more).performClick();
        Waits.toast("亲,当前种类限购2.0种哦!~");
        assertEquals("0", number(third));

        // A search row past the length of the category shown takes +/- by its own steps.
        AdapterView<?> found = store.findViewById(R.id.lv_shop_search);
        ((EditText) store.findViewById(R.id.et_shop_search)).setText("茶");
        store.findViewById(R.id.tv_shop_search).performClick();
        // The search returns 4 goods, so row 3 lies beyond the 3 rows of the category being shown,
        // and its +/- must still use its own steps.
        Waits.until("the tea", () -> found.getAdapter() != null && found.getAdapter().getCount() == 4);
        View tea = row(found, 3);
        tea.findViewById(R.id.bt_more).performClick();
        assertEquals("1.0", number(tea));
        tea.findViewById(R.id.bt_short).performClick();
        assertEquals("0.0", number(tea));
    }

    @Test
    public void morePagesComeByFooterPullAndLoadButtonUntilTheLastOne() {
        // S1002's first page holds 10 goods; onFooterRefresh is called directly, as a pull would
        // call it.
        Session.signIn();
        ShopActivity shop = openShop("S1002");
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        assertEquals(10, rows(goods));

        shop.onFooterRefresh((ShopListPullToRefreshView) shop.findViewById(R.id.main_pull_refresh_view));
        // Advancing the main looper by 1.5 s runs the delayed work the refresh posts, after which
        // the second page adds 2 goods, making 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Waits.until("page 2", () -> rows(goods) == 12);

        // The footer sits at the first position after the goods, index 12 here, and holds the load
        // button; with no further page it shows a toast and the count stays 12.
        View load = row(goods, rows(goods)).findViewById(R.id.bt_load);
        load.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Waits.toast("没有更多了，亲");
        assertEquals(12, rows(goods));

        // Opened from a web page with a category the shop lacks: the first category, and its next page.
        ShopActivity linked = Robolectric.buildActivity(ShopActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), ShopActivity.class).putExtra("shopid", "S1002").putExtra("commodityType_h5", "C2004"))
                .setup().get();
        // A commodityType_h5 the shop lacks falls back to the first category with its 10 goods,
        // and footer paging still brings in page 2.
        AdapterView<?> first = linked.findViewById(R.id.shop_listview);
        Waits.until("the first category", () -> first.getAdapter() != null && rows(first) == 10);
        linked.onFooterRefresh((ShopListPullToRefreshView) linked.findViewById(R.id.main_pull_refresh_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Waits.until("its page 2", () -> rows(first) == 12);

        // A named tag lists its own kind of goods (specials), and does so again after a search.
        ShopActivity fresh = openShop("S1001");
        // The category at index 3 lists specials starting with 黄瓜; after a search and back, the
        // same 2 specials are listed again, not the first category.
        showCategory(fresh, 3, "黄瓜");
        ((EditText) fresh.findViewById(R.id.et_shop_search)).setText("西瓜");
        fresh.findViewById(R.id.tv_shop_search).performClick();
        Waits.until("the search result", () -> ((AdapterView<?>) fresh.findViewById(R.id.lv_shop_search)).getAdapter() != null);
        fresh.findViewById(R.id.iv_search_back).performClick();
        AdapterView<?> specials = fresh.findViewById(R.id.shop_listview);
        Waits.until("the specials again", () -> rows(specials) == 2);
    }

    @Test
    public void checkoutNeedsAUserAGoodAndWarnsBelowTheSmallestCouponThreshold() {
        // The seed user has coupons from 20 yuan up in this shop.
        Session.call("api/V1/ClearCart?", "userid=U5001&shopid=S1001");
        // This test never signs in, so a checkout with a good in the cart starts LoginActivity for
        // a result, with request code 3 and isShop true.
        ShopActivity guest = openShop("S1001");
        row(guest.findViewById(R.id.shop_listview), 1).findViewById(R.id.bt_more).performClick();
        guest.findViewById(R.id.bt_ok).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(guest).getNextStartedActivityForResult();
        assertOpens(LoginActivity.class, forLogin.intent);
        assertEquals(3, forLogin.requestCode);
        assertTrue(forLogin.intent.getBooleanExtra("isShop", false));
        // The start was also recorded in the plain queue; taking it from there means the later
        // Waits.nextStarted(guest) returns the order screen, not the login screen.
        shadowOf(guest).getNextStartedActivity(); // the same start, as the plain queue of started screens holds it
        // The seed user logs in there, and the login screen hands the user back to the shop.
        LoginActivity login = Waits.launch(forLogin.intent);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // After the seed user logs in, the login screen finishes; receiveResult then hands its
        // result code and data to the shop, which goes on to the order screen.
        login.findViewById(R.id.bt_login).performClick();
        Waits.until("the login", login::isFinishing);
        shadowOf(guest).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertOpens(SubmitOrderActivity.class, Waits.nextStarted(guest));

        Session.call("api/V1/ClearCart?", "userid=U5001&shopid=S1001");
        ShopActivity shop = openShop("S1001");
        // With the cart cleared first, checkout only shows a toast and starts nothing.
        shop.findViewById(R.id.bt_ok).performClick();
        Waits.toast("请选购商品");

        // One good at 3.80 is below the smallest coupon threshold of 20, so the reminder dialog
        // asks for 20 - 3.80 = 16.20 more; confirming goes on to the order screen.
        row(shop.findViewById(R.id.shop_listview), 1).findViewById(R.id.bt_more).performClick();
        shop.findViewById(R.id.bt_ok).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        assertEquals("亲,您再添加16.20元的商品就可以使用优惠卷了呦!",
                ((TextView) remind.findViewById(R.id.dialog_money)).getText().toString());
        remind.findViewById(R.id.comfirm).performClick();
        Intent order = Waits.nextStarted(shop);
        assertOpens(SubmitOrderActivity.class, order);
        assertEquals("S1001", order.getStringExtra("shopid"));
    }

    @Test
    public void theCheckoutReminderListsACouponWithoutAnEndTime() {
        Users user = Session.signIn();
        // Gives the signed-in user a coupon taken from K7005, which the reminder's coupon list
        // then shows.
        Session.call("test/coupon", "userid=" + user.getId() + "&from=K7005");
        ShopActivity shop = openShop("S1001");
        // The reminder's coupon list is reached through its private field because it belongs to
        // the dialog, not to the activity's layout.
        ListView coupons = ReflectionHelpers.getField(shop, "lv_remind_disocunt");
        Waits.until("the user's coupons", () -> coupons.getAdapter() != null);
        row(shop.findViewById(R.id.shop_listview), 1).findViewById(R.id.bt_more).performClick();
        shop.findViewById(R.id.bt_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A coupon without an end time shows the 长期券 label and an empty date.
        View lasting = row(coupons, 0);
        assertEquals("长期券", ((TextView) lasting.findViewById(R.id.tv_coupon_none)).getText().toString());
        assertEquals("", ((TextView) lasting.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void aCartGoesToCheckoutWhereTheDecimalSeparatorIsAComma() {
        Users user = Session.signIn();
        // The server cart is seeded with 5 of P3004, and the shop screen's total is ￥34.0, that is
        // 5 × 6.80.
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3004=5");
        Locale before = Locale.getDefault();
        // The German default locale uses a comma as the decimal separator, yet both totals must
        // still come out with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            ShopActivity shop = openShop("S1001");
            Waits.until("the cart", () -> text(shop, R.id.tv_allprice).equals("￥34.0"));
            shop.findViewById(R.id.bt_ok).performClick();
            SubmitOrderActivity submit = Waits.launch(Waits.nextStarted(shop));
            Waits.until("the totals", () -> "没有可使用的优惠券".equals(text(submit, R.id.tv_coupon)));
            // The order screen reports no usable coupon and shows the total with two decimals,
            // ￥34.00.
            assertEquals("￥34.00", text(submit, R.id.tv_total_price));
        } finally {
            Locale.setDefault(before);
        }
    }
}
