/*
 * Robolectric tests for the order list, the order screen's status and details pages, cancelling,
 * calling the shop, rating and paying, all run against the server. placeOrder signs in once per
 * test instance, fills a cart and places an order, then reads it back through OrderInfo. moveTo
 * then sets its status or other fields through the server's test call, as a shop would.
 * OrderActivity shows the order on two fragments, so view, text and shown search the activity's
 * fragments for the right page before looking up a view. waitLoaded must be called after an
 * OrderActivity launch before any of these reads, or the pages may not be built or filled yet.
 */
package cn.raldetra.ebp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MyMessageActivity;
import cn.raldetra.ebp.activity.MyOrderActivity;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.activity.PayModeActivity;
import cn.raldetra.ebp.activity.PingJiaActivity;
import cn.raldetra.ebp.activity.TelPhoneActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.entity.MyMessage;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.fragment.Order_Details_Fragment;
import cn.raldetra.ebp.fragment.Order_Status_Fragment;

/** My orders by status, an order's status and details, cancel, call the shop, rate. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Static, so the count keeps rising across every test in the class: no two placed orders share
     * a P3001 quantity, even when JUnit makes a new instance for each test.
     */
    private static final AtomicInteger QTY = new AtomicInteger(1);
    /**
     * Null until the first placeOrder call of a test; JUnit builds a fresh instance per test, so
     * each test signs in again.
     */
    private Users user;

    /** The test user's own order of two goods of shop S1001, placed on the server; returns its OrderInfo. */
    private JsonObject placeOrder() {
        // Only the first order of a test signs in and saves the default address 李四 that the
        // details page shows later.
        if (user == null) {
            user = Session.signIn();
            Session.call("api/V1/saveaddress?", "addrid=&user_id=" + user.getId()
                    + "&accept_name=李四&area=上海市徐汇区&address=漕溪路8号&mobile=13900000001&is_default=1");
        }
        // A quantity of its own keeps each order apart from the server's double-submit check.
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3001=" + QTY.getAndIncrement()
                + "&P3002=1");
        // The remark 少放辣 and the send time 【今日】及时送达 are what the details page is checked against
        // later.
        JsonObject placed = Session.call("api/V1/SaveOrder?", "user_id=" + user.getId()
                + "&shopid=S1001&amount=0&ordertype=1&payment_id=&lowmoney=0&remark=少放辣&sendtime=【今日】及时送达&fromapp=android");
        // A non-zero code fails the test, with the whole reply as the message.
        assertEquals(placed.toString(), 0, placed.get("code").getAsInt());
        // SaveOrder's message holds the new order's number, which is used here to read the full
        // order back.
        return Session.call("api/V1/OrderInfo", "id=&order_no=" + placed.get("message").getAsString())
                .getAsJsonObject("data");
    }

    /** Moves an order on as the shop would (the server's test set-up call). */
    private static void moveTo(JsonObject order, String form) {
        // The form is appended as raw query text, so callers pass fields such as status=5 or
        // relatedgoods[...] already joined with &.
        JsonObject reply = Session.call("test/orderstate?", "orderid=" + order.get("id").getAsString() + "&" + form);
        assertEquals(0, reply.get("code").getAsInt());
    }

    private static String no(JsonObject order) {
        return order.get("order_no").getAsString();
    }

    /** Opens the order screen as an order list row does, and waits for its status to load. */
    private static OrderActivity open(JsonObject order) {
        // As in the order list, the "orderid" extra carries the order number.
        OrderActivity screen = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("orderid", no(order)));
        waitLoaded(screen, order);
        return screen;
    }

    private static void waitLoaded(OrderActivity screen, JsonObject order) {
        // A status-7 order counts as loaded once its lv_seven panel is visible, because the number
        // alone may not be shown in that case.
        Waits.until("the order's status", () -> no(order).equals(text(screen, Order_Status_Fragment.class,
                R.id.tv_order_number)) || shown(screen, R.id.lv_seven));
        // (the goods rows have a tv_order_number of their own, so the details are known by their goods)
        Waits.until("the order's details", () -> ((ListView) view(screen, Order_Details_Fragment.class,
                R.id.lv_goods)).getAdapter() != null);
    }

    private static <T extends View> T view(OrderActivity screen, Class<? extends Fragment> page, int id) {
        // The first attached instance of the page whose view exists wins; if none has a view yet,
        // an AssertionError is thrown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String text(OrderActivity screen, Class<? extends Fragment> page, int id) {
        return ((TextView) view(screen, page, id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(OrderActivity screen, int id) {
        return view(screen, Order_Status_Fragment.class, id).getVisibility() == View.VISIBLE;
    }

    private static ListView tab(MyOrderActivity screen, int id) {
        return screen.findViewById(id);
    }

    private static boolean lists(ListView list, JsonObject order) {
        // A list whose adapter is not set yet has not been built, so it cannot list the order.
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter, so rows scrolled off screen are checked
            // too.
            View row = list.getAdapter().getView(i, null, list);
            if (no(order).equals(((TextView) row.findViewById(R.id.tv_order_id)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myOrdersListEachOrderUnderItsTabAndARowOpensIt() {
        JsonObject placed = placeOrder();
        JsonObject finished = placeOrder();
        // Status 5 finishes the second order, so the two orders fall under different tabs.
        moveTo(finished, "status=5");

        MainActivity home = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // ll_my is a static view on MainActivity, so it is clicked without going through the
        // activity instance.
        MainActivity.ll_my.performClick();
        Waits.until("my page", () -> home.findViewById(R.id.ll_order) != null);
        home.findViewById(R.id.ll_order).performClick();
        MyOrderActivity orders = Waits.launch(Waits.nextStarted(home));

        // The pager builds a tab's list when the tab is at hand.
        ListView waiting = tab(orders, R.id.lv_order_wait);
        Waits.until("the waiting tab", () -> lists(waiting, placed)
                && tab(orders, R.id.lv_order_zhunbei).getAdapter() != null);
        // The finished order has left this tab, so only the placed order is waiting; the preparing
        // tab beside it is empty.
        assertEquals(1, waiting.getAdapter().getCount());
        assertEquals(0, tab(orders, R.id.lv_order_zhunbei).getAdapter().getCount());

        orders.findViewById(R.id.ll_finish).performClick();
        // The finish tab is the pager's fourth page, index 3.
        assertEquals(3, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        // The tab's list exists only once the pager has built that page, hence the null check
        // before reading it.
        Waits.until("the finished tab", () -> tab(orders, R.id.lv_order_finish) != null
                && lists(tab(orders, R.id.lv_order_finish), finished)
                && tab(orders, R.id.lv_order_on).getAdapter() != null
                && tab(orders, R.id.lv_order_cancel).getAdapter() != null);
        ListView done = tab(orders, R.id.lv_order_finish);
        assertEquals(1, done.getAdapter().getCount());
        assertEquals(0, tab(orders, R.id.lv_order_on).getAdapter().getCount());
        assertEquals(0, tab(orders, R.id.lv_order_cancel).getAdapter().getCount());
        View row = done.getAdapter().getView(0, null, done);
        // Two goods because placeOrder's cart always holds P3001 and P3002.
        assertEquals("共2样商品", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("鲜果生鲜超市", ((TextView) row.findViewById(R.id.tv_shop_name)).getText().toString());
        // A row click opens OrderActivity with the order number and the serialized row under
        // "MyOrder".
        done.performItemClick(row, 0, 0);
        Intent next = Waits.nextStarted(orders);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(no(finished), next.getStringExtra("orderid"));
        assertNotNull(next.getSerializableExtra("MyOrder"));
        OrderActivity screen = Waits.launch(next);
        waitLoaded(screen, finished);
        // lv_wu is the panel shown for a finished order.
        assertTrue(shown(screen, R.id.lv_wu));
    }

    @Test
    public void orderRowsWithoutALogoOrAnAmountShowNoOtherOrdersLogoOrPrice() {
        JsonObject free = placeOrder();
        // An order with no shop logo and a real amount of 0.00.
        moveTo(free, "status=5&shoplogo=&real_amount=0.00");
        JsonObject unweighed = placeOrder();
        // An order whose final amount is empty, as before weighing.
        moveTo(unweighed, "status=5&final_amount=");

        MyOrderActivity orders = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
        orders.findViewById(R.id.ll_finish).performClick();
        Waits.until("the finished tab", () -> tab(orders, R.id.lv_order_finish) != null
                && tab(orders, R.id.lv_order_finish).getChildCount() == 2);
        ListView done = tab(orders, R.id.lv_order_finish);
        // Row 0 is the order placed second, so the newer order is listed first.
        assertEquals(no(unweighed), text(done.getChildAt(0), R.id.tv_order_id));
        // With no final_amount, the price falls back to order_amount.
        assertEquals("￥" + unweighed.get("order_amount").getAsString(), text(done.getChildAt(0), R.id.tv_price));
        // the newer order's logo comes in, and the order without one below it shows none
        Waits.until("the logo", () -> ((ImageView) done.getChildAt(0).findViewById(R.id.iv_logo)).getDrawable() != null);
        assertNull(((ImageView) done.getChildAt(1).findViewById(R.id.iv_logo)).getDrawable());
        // bound into the newer order's row, as a scrolled list reuses rows, the free order shows no price
        assertEquals("", text(done.getAdapter().getView(1, done.getChildAt(0), done), R.id.tv_price));
    }

    @Test
    public void theGoodsAmountsShowWhereTheDecimalSeparatorIsAComma() {
        JsonObject order = placeOrder();
        moveTo(order, "relatedgoods[0][goods_id]=P3003&relatedgoods[0][real_qty]=3");
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; amounts must still show with a point, as
        // the asserts check.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderActivity screen = open(order);
            ListView goods = view(screen, Order_Details_Fragment.class, R.id.lv_goods);
            // One row per ordered good: P3001 and P3002.
            Waits.until("the goods rows", () -> goods.getChildCount() == 2);
            assertEquals("￥3.8", text(goods.getChildAt(1), R.id.tv_order_amount));
            assertEquals("￥3.8", text(goods.getChildAt(1), R.id.tv_final_amount));
            ListView related = view(screen, Order_Details_Fragment.class, R.id.bz_goods);
            // The related good P3003 added by moveTo, with a real quantity of 3.
            assertEquals("￥7.8", text(related.getAdapter().getView(0, null, related), R.id.tv_bz_final_amount));
        } finally {
            // The default locale is restored even when an assert fails, so later tests still
            // format numbers as before.
            Locale.setDefault(before);
        }
    }

    @Test
    public void anOrderFromItsMessageShowsItsStatusAndDetailsAndPaysWhileUnpaid() {
        JsonObject order = placeOrder();
        MyMessageActivity messages = Waits.launch(new Intent(RuntimeEnvironment.getApplication(),
                MyMessageActivity.class));
        ListView list = messages.findViewById(R.id.lv_message);
        Waits.until("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first message of type per_order is the one that concerns an order.
        int at = 0;
        while (!"per_order".equals(((MyMessage) list.getAdapter().getItem(at)).getType())) {
            at++;
        }
        // The adapter's row is built afresh and passed as the clicked view.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        Intent next = Waits.nextStarted(messages);
        // From a message, the order's numeric id arrives under "order_id" rather than "orderid".
        assertEquals(order.get("id").getAsString(), next.getStringExtra("order_id"));
        OrderActivity screen = Waits.launch(next);
        waitLoaded(screen, order);

        // status: placed, unpaid, so it may still be cancelled or paid and asks for payment at once
        assertTrue(shown(screen, R.id.lv_one));
        assertFalse(shown(screen, R.id.lv_two));
        assertTrue(shown(screen, R.id.bt_no));
        assertTrue(shown(screen, R.id.bt_ok));
        assertFalse(shown(screen, R.id.bt_pingjia));
        // An unpaid order shows a payment prompt as soon as the screen opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // details
        Class<Order_Details_Fragment> d = Order_Details_Fragment.class;
        assertEquals("鲜果生鲜超市", text(screen, d, R.id.tv_shop_name));
        assertEquals("021-63210001", text(screen, d, R.id.tv_shop_phone1));
        assertEquals("李四", text(screen, d, R.id.tv_name));
        assertEquals("上海市徐汇区漕溪路8号", text(screen, d, R.id.tv_address));
        assertEquals("【今日】及时送达", text(screen, d, R.id.tv_time));
        assertEquals("少放辣", text(screen, d, R.id.tv_remark));
        assertEquals(order.get("add_time").getAsString(), text(screen, d, R.id.tv_order_time));
        // Amounts come from the server's final_amount and express_fee fields, prefixed with ￥.
        assertEquals("￥" + order.get("final_amount").getAsString(), text(screen, d, R.id.tv_total_price));
        assertEquals("￥" + order.get("express_fee").getAsString(), text(screen, d, R.id.tv_express_fee));
        ListView goods = view(screen, d, R.id.lv_goods);
        assertEquals(2, goods.getAdapter().getCount());

        // The status page's pay button passes the order's id, number and final amount to
        // PayModeActivity.
        view(screen, Order_Status_Fragment.class, R.id.bt_ok).performClick();
        Intent pay = Waits.nextStarted(screen);
        assertEquals(PayModeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("id").getAsString(), pay.getStringExtra("orderid"));
        assertEquals(no(order), pay.getStringExtra("order_no"));
        assertEquals(order.get("final_amount").getAsString(), pay.getStringExtra("final_amount"));
    }

    @Test
    public void aNewOrderShowsItsActivityPictureWhichOpensTheActivity() {
        JsonObject order = placeOrder();
        // What SubmitOrderActivity sends when the checkout carried an activity banner.
        OrderActivity screen = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("orderid", no(order))
                .putExtra("huodong_url", "https://api.shop.example/h5/ad/1")
                .putExtra("activity_url", "http://image.shop.example/upload/ad/new-order.png"));
        Dialog[] picture = new Dialog[1];
        // Every shown dialog is scanned, and the one holding submit_order_img is the activity
        // picture.
        Waits.until("the activity picture", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.submit_order_img) != null) {
                    picture[0] = dialog;
                }
            }
            return picture[0] != null;
        });
        // Tapping the picture opens TheHotActivity with huodong_url as its link and dismisses the
        // dialog.
        picture[0].findViewById(R.id.submit_order_img).performClick();
        Intent next = Waits.nextStarted(screen);
        assertEquals(TheHotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://api.shop.example/h5/ad/1", next.getStringExtra("linkUrl"));
        assertFalse(picture[0].isShowing());
    }

    @Test
    public void cancellingAPlacedOrderMovesItUnderTheCancelledTab() {
        JsonObject order = placeOrder();
        OrderActivity screen = open(order);
        // On a placed order the cancel button cancels on the server, which then reports status 6.
        view(screen, Order_Status_Fragment.class, R.id.bt_no).performClick();
        Waits.until("the cancelled panel", () -> shown(screen, R.id.lv_six));
        assertFalse(shown(screen, R.id.bt_no));
        assertFalse(shown(screen, R.id.bt_ok));
        // Here the order is looked up by its id, with order_no left empty.
        assertEquals("6", Session.call("api/V1/OrderInfo", "id=" + order.get("id").getAsString() + "&order_no=")
                .getAsJsonObject("data").get("status").getAsString());

        MyOrderActivity orders = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
        // Once the waiting tab has loaded, the cancelled order is no longer listed there.
        Waits.until("the waiting tab", () -> tab(orders, R.id.lv_order_wait).getAdapter() != null);
        assertFalse(lists(tab(orders, R.id.lv_order_wait), order));
        orders.findViewById(R.id.ll_cancel).performClick();
        Waits.until("the cancelled tab", () -> tab(orders, R.id.lv_order_cancel) != null
                && lists(tab(orders, R.id.lv_order_cancel), order));
    }

    @Test
    public void aConfirmedOrderCallsTheShopInsteadOfCancelling() {
        JsonObject order = placeOrder();
        // From status 2 on, the cancel button instead starts TelPhoneActivity with the shop's
        // phone number.
        moveTo(order, "status=2");
        OrderActivity screen = open(order);
        assertTrue(shown(screen, R.id.lv_two));
        view(screen, Order_Status_Fragment.class, R.id.bt_no).performClick();
        Intent next = Waits.nextStarted(screen);
        assertEquals(TelPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("021-63210001", next.getStringExtra("mobile"));

        TelPhoneActivity call = Waits.launch(next);
        assertEquals("021-63210001", ((TextView) call.findViewById(R.id.tv_shop_mobile)).getText().toString());
        // Tapping the phone row starts an ACTION_DIAL intent for that number.
        call.findViewById(R.id.rl_telphone).performClick();
        Intent dial = Waits.nextStarted(call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63210001", dial.getDataString());
    }

    @Test
    public void aFinishedUnratedOrderIsRatedWithStars() {
        JsonObject order = placeOrder();
        // Finished and unrated, so the status page shows its rate button.
        moveTo(order, "status=5&isevaluate=0");
        OrderActivity screen = open(order);
        assertTrue(shown(screen, R.id.bt_pingjia));
        view(screen, Order_Status_Fragment.class, R.id.bt_pingjia).performClick();
        Intent next = Waits.nextStarted(screen);
        assertEquals(PingJiaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S1001", next.getStringExtra("shopid"));
        assertEquals(order.get("id").getAsString(), next.getStringExtra("orderid"));

        PingJiaActivity rate = Waits.launch(next);
        ((RatingBar) rate.findViewById(R.id.r_ratingbar)).setRating(4);
        assertEquals("4.0分", ((TextView) rate.findViewById(R.id.tv_pingfen)).getText().toString());
        ((EditText) rate.findViewById(R.id.et_pingjia)).setText("送得很快");
        rate.findViewById(R.id.bt_sure).performClick();
        Waits.toast("评价成功");
        assertTrue(rate.isFinishing());
        // The server keeps the score and the text, and a reopened screen no longer offers rating.
        JsonObject kept = Session.call("api/V1/OrderInfo", "id=" + order.get("id").getAsString()).getAsJsonObject("data");
        assertEquals("4", kept.get("score").getAsString());
        assertEquals("送得很快", kept.get("evaluate").getAsString());
        assertFalse(shown(open(order), R.id.bt_pingjia));

        // The details page's rate button opens the same screen, which cancels, or shows a refusal and stays.
        view(screen, Order_Details_Fragment.class, R.id.bt_detail_pingjia).performClick();
        next = Waits.nextStarted(screen);
        assertEquals(PingJiaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("id").getAsString(), next.getStringExtra("orderid"));
        rate = Waits.launch(next);
        rate.findViewById(R.id.bt_cancel).performClick();
        assertTrue(rate.isFinishing());
        // putExtra changes next in place; an unknown order id makes the server refuse with 订单不存在,
        // and the screen stays open.
        rate = Waits.launch(next.putExtra("orderid", "O-none"));
        rate.findViewById(R.id.bt_sure).performClick();
        Waits.toast("订单不存在");
        assertFalse(rate.isFinishing());
    }

    @Test
    public void eachStatusShowsItsOwnButtons() {
        JsonObject weighing = placeOrder();
        // Status 3: cancelling is no longer offered, but paying still is.
        moveTo(weighing, "status=3");
        OrderActivity screen = open(weighing);
        assertTrue(shown(screen, R.id.lv_three));
        assertFalse(shown(screen, R.id.bt_no));
        assertTrue(shown(screen, R.id.bt_ok));

        JsonObject priced = placeOrder();
        // Status 4 shows both the lv_four and lv_five panels; final_number 2.00 is shown without
        // decimals, and the courier as name and phone.
        moveTo(priced, "status=4&final_number=2.00&delivery_name=王五&delivery_phone=13700000000");
        screen = open(priced);
        assertTrue(shown(screen, R.id.lv_four));
        assertTrue(shown(screen, R.id.lv_five));
        assertEquals("2个商品", text(screen, Order_Status_Fragment.class, R.id.tv_finalgood_number));
        assertEquals("王五（13700000000）", text(screen, Order_Status_Fragment.class, R.id.tv_sendgood_people));
        // At status 4 the cancel button calls the shop, as it does from status 2.
        view(screen, Order_Status_Fragment.class, R.id.bt_no).performClick();
        assertEquals(TelPhoneActivity.class.getName(), Waits.nextStarted(screen).getComponent().getClassName());

        JsonObject ratedAndPaid = placeOrder();
        // A rated, paid and finished order: the pay button stays visible but is disabled and
        // labelled 已支付.
        moveTo(ratedAndPaid, "status=5&isevaluate=1&payment_status=1");
        screen = open(ratedAndPaid);
        assertTrue(shown(screen, R.id.lv_wu));
        assertFalse(shown(screen, R.id.bt_pingjia));
        assertFalse(shown(screen, R.id.bt_no));
        Button pay = view(screen, Order_Status_Fragment.class, R.id.bt_ok);
        assertFalse(pay.isEnabled());
        assertEquals("已支付", pay.getText().toString());

        // a whole final count, and no evaluate flag yet, still draw the finished order
        JsonObject whole = placeOrder();
        // An empty isevaluate shows no rate button, and a whole final_number 3 shows as 3个商品.
        moveTo(whole, "status=5&final_number=3&isevaluate=&payment_status=1");
        screen = open(whole);
        assertEquals("3个商品", text(screen, Order_Status_Fragment.class, R.id.tv_finalgood_number));
        assertFalse(shown(screen, R.id.bt_pingjia));
        assertTrue(text(screen, Order_Status_Fragment.class, R.id.tv_orderfinish_status).endsWith("已支付"));

        JsonObject cancelled = placeOrder();
        // Status 6 hides the status-2 panel and every action button.
        moveTo(cancelled, "status=6");
        screen = open(cancelled);
        assertTrue(shown(screen, R.id.lv_six));
        assertFalse(shown(screen, R.id.lv_two));
        assertFalse(shown(screen, R.id.bt_no) || shown(screen, R.id.bt_ok) || shown(screen, R.id.bt_pingjia));

        JsonObject troubled = placeOrder();
        // Status 7 shows only its own panel and no action buttons.
        moveTo(troubled, "status=7");
        screen = open(troubled);
        assertTrue(shown(screen, R.id.lv_seven));
        assertFalse(shown(screen, R.id.lv_one));
        assertFalse(shown(screen, R.id.bt_no) || shown(screen, R.id.bt_ok) || shown(screen, R.id.bt_pingjia));
    }

    @Test
    public void relatedGoodsShowTheirAmountAndNoneWithoutAQuantity() {
        JsonObject order = placeOrder();
        // Two related goods: P3003 with a real quantity of 3, and P3005 with none.
        moveTo(order, "relatedgoods[0][goods_id]=P3003&relatedgoods[0][real_qty]=3"
                + "&relatedgoods[1][goods_id]=P3005&relatedgoods[1][real_qty]=");
        OrderActivity screen = open(order);
        ListView related = view(screen, Order_Details_Fragment.class, R.id.bz_goods);
        View cucumber = related.getAdapter().getView(0, null, related);
        assertEquals("3斤", ((TextView) cucumber.findViewById(R.id.tv_bz_final_number)).getText().toString());
        assertEquals("￥7.8", ((TextView) cucumber.findViewById(R.id.tv_bz_final_amount)).getText().toString());
        View banana = related.getAdapter().getView(1, null, related);
        assertEquals("香蕉", ((TextView) banana.findViewById(R.id.tv_bz_good_name)).getText().toString());
        // Without a real quantity, no amount is shown for the related good.
        assertEquals("", ((TextView) banana.findViewById(R.id.tv_bz_final_amount)).getText().toString());
    }

    @Test
    public void aCancelAfterTheShopHasTakenTheOrderFails() {
        JsonObject order = placeOrder();
        OrderActivity screen = open(order);
        // The screen was opened while the order was still placed, so its cancel button still tries
        // to cancel, and the server, which now has status 2, refuses.
        moveTo(order, "status=2");
        view(screen, Order_Status_Fragment.class, R.id.bt_no).performClick();
        Waits.toast("取消失败");
        assertFalse(shown(screen, R.id.lv_six));
    }

    @Test
    public void cashOnDeliveryAsksForPaymentOnlyOnceWeighed() {
        JsonObject order = placeOrder();
        // Sets payment PM01 on the server: the cash-on-delivery case this test is named for.
        Session.call("api/V1/SaveOrderPayment?", "orderid=" + order.get("id").getAsString() + "&paymentid=PM01");
        OrderActivity screen = open(order);
        view(screen, Order_Status_Fragment.class, R.id.bt_ok).performClick();
        // Before weighing, the pay button only shows a dialog and starts nothing.
        Dialog notYet = ShadowDialog.getLatestDialog();
        assertNotNull(notYet.findViewById(R.id.confirm_button_status));
        assertTrue(notYet.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // At status 3 a reopened screen's pay button opens PayModeActivity.
        moveTo(order, "status=3");
        screen = open(order);
        view(screen, Order_Status_Fragment.class, R.id.bt_ok).performClick();
        assertEquals(PayModeActivity.class.getName(), Waits.nextStarted(screen).getComponent().getClassName());
    }
}
