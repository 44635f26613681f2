package cn.raldetra.ebp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.SubmitOrderActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.fragment.CartFragment;

/**
 * The cart tab: goods grouped by shop, +, delete by sliding, clear a shop, refresh, checkout. The screen is as large as
 * {@link #rows} lays it out, so the window's own layout pass keeps the rows a test holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CartTest {

    @Test
    public void cartTabChangesTheCartAndChecksOutTheTickedGoods() {
        Users user = Session.signIn();
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3001=2&P3002=1&P3004=1");
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1002&P3101=3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView shops = main.findViewById(R.id.cart_lv);
        Waits.until("two shops", () -> shops.getAdapter().getCount() == 2 && rows(shops) == 2);
        assertEquals("鲜果生鲜超市", text(shops.getChildAt(0), R.id.cart_shop_name));
        assertEquals("19.60", text(shops.getChildAt(0), R.id.cart_jiage));
        assertEquals("满30元免配送费", text(shops.getChildAt(0), R.id.cart_tishi));
        assertEquals(View.VISIBLE, MainActivity.cart_buyNumView.getVisibility());

        // + on 有机菠菜 (step 0.5) saves the shop's whole cart
        line(shops, 0, "有机菠菜").findViewById(R.id.cart_lv_jia).performClick();
        Waits.until("2.5 saved", () -> "2.5".equals(qty(user, "S1001", "P3001")));
        Waits.until("the reload", () -> rows(shops) == 2 && "2.5".equals(text(line(shops, 0, "有机菠菜"), R.id.cart_lv_num)));

        // sliding 西红柿 open shows the delete area; tapping it deletes that one good
        View tomato = line(shops, 0, "西红柿");
        swipeLeft(goods(shops, 0), tomato);
        assertTrue(tomato.getScrollX() > 0);
        tomato.findViewById(R.id.holder).performClick();
        Waits.until("西红柿 deleted", () -> qty(user, "S1001", "P3002") == null && qty(user, "S1001", "P3001") != null);

        // 编辑 then 清空 empties the second shop
        Waits.until("the reload", () -> rows(shops) == 2 && goods(shops, 0).getAdapter().getCount() == 2);
        shops.getChildAt(1).findViewById(R.id.cart_edit).performClick();
        shops.getChildAt(1).findViewById(R.id.cart_clear).performClick();
        Waits.until("S1002 cleared", () -> qty(user, "S1002", "P3101") == null);
        Waits.until("one shop", () -> shops.getAdapter().getCount() == 1);

        // pull to refresh shows what the server holds now
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1002&P3102=1");
        cartFragment(main).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Waits.until("two shops again", () -> shops.getAdapter().getCount() == 2 && rows(shops) == 2);

        // unticking 红富士苹果 leaves it out of the checkout
        line(shops, 0, "红富士苹果").findViewById(R.id.cart_lv_ck).performClick();
        assertEquals("11.25", text(shops.getChildAt(0), R.id.cart_jiage));
        assertNotEquals("its check mark looks unticked", mark(line(shops, 0, "有机菠菜")), mark(line(shops, 0, "红富士苹果")));
        shops.getChildAt(0).findViewById(R.id.cart_jiesuan).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("S1001", order.getStringExtra("shopid"));
        assertEquals("5", order.getStringExtra("yunfei"));
        assertEquals(Arrays.asList("P3001"), order.getStringArrayListExtra("cart_id_unit"));
        assertEquals(Arrays.asList("2.5"), order.getStringArrayListExtra("cart_good_num"));
    }

    @Test
    public void takingAGoodOrAShopOutLeavesTheOtherRowsTheirOwnGoodsAndTicks() {
        Users user = Session.signIn();
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3003=1&P3005=1&P3007=1");
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1002&P3113=2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView shops = main.findViewById(R.id.cart_lv);
        Waits.until("two shops", () -> shops.getAdapter().getCount() == 2 && rows(shops) == 2);

        // 香蕉 unticked, then 黄瓜 taken out with −: the checkout still leaves 香蕉 out
        line(shops, 0, "香蕉").findViewById(R.id.cart_lv_ck).performClick();
        line(shops, 0, "黄瓜").findViewById(R.id.cart_lv_jian).performClick();
        shops.getChildAt(0).findViewById(R.id.cart_jiesuan).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList("P3007"), order.getStringArrayListExtra("cart_id_unit"));

        // 清空 on the first of two shops: the other shop's row keeps its own goods
        Waits.until("the reload", () -> qty(user, "S1001", "P3003") == null && rows(shops) == 2
                && goods(shops, 0).getAdapter().getCount() == 2);
        shops.getChildAt(0).findViewById(R.id.cart_edit).performClick();
        shops.getChildAt(0).findViewById(R.id.cart_clear).performClick();
        assertEquals(1, rows(shops));
        assertEquals("邻家便利店", text(shops.getChildAt(0), R.id.cart_shop_name));
        assertEquals("2", text(line(shops, 0, "绿茶"), R.id.cart_lv_num));
        Waits.until("S1001 cleared", () -> qty(user, "S1001", "P3005") == null && rows(shops) == 1);
    }

    /** What a row's check mark shows now. */
    static Drawable.ConstantState mark(View row) {
        return ((ImageView) row.findViewById(R.id.cart_lv_ck)).getDrawable().getCurrent().getConstantState();
    }

    static CartFragment cartFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) {
                return (CartFragment) f;
            }
        }
        throw new AssertionError("no cart fragment");
    }

    /** The shop rows laid out, after a layout pass. */
    static int rows(ListView list) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    static ListView goods(ListView shops, int shop) {
        return (ListView) shops.getChildAt(shop).findViewById(R.id.cart_sild_list);
    }

    /** The row of a good of the shop, by the good's name. */
    static View line(ListView shops, int shop, String name) {
        ListView lines = goods(shops, shop);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (name.equals(text(lines.getChildAt(i), R.id.cart_lv_name))) {
                return lines.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags the row 200 px to the left and lets go. */
    static void swipeLeft(ViewGroup list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 300;
        float y = row.getTop() + row.getHeight() / 2f;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x - step[1], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The quantity of a good in the user's cart on the server, or null when it is not there. */
    static String qty(Users user, String shop, String product) {
        JsonObject reply = Session.call("api/V1/Cart", "userid=" + user.getId() + "&shopid=" + shop);
        if (!reply.get("data").isJsonArray()) {
            return null;
        }
        for (JsonElement e : reply.getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(product)) {
                return e.getAsJsonObject().get("productnum").getAsString();
            }
        }
        return null;
    }
}
