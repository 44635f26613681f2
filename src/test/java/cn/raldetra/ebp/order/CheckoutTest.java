/*
 * Robolectric tests that drive checkout against the server through Session.call. Each test signs
 * in and seeds addresses, coupons and cart rows. It then opens SubmitOrderActivity, either from
 * the cart's settle button or directly with a shop's extras through fromTheShop, and checks both
 * what the screen shows and what OrderInfo later records for the placed order. Picker screens are
 * tapped through tap, and their answer is handed back with returnResult, because the result of a
 * started activity is only delivered when the test asks Robolectric to. The @After hook clears the
 * static WeChat API, which one test replaces with a recording wrapper.
 */
package cn.raldetra.ebp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
import cn.raldetra.ebp.activity.CanUseCouponActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MyAddressActivity;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.activity.PayFailActivity;
import cn.raldetra.ebp.activity.PayModeActivity;
import cn.raldetra.ebp.activity.PaySuccessActivity;
import cn.raldetra.ebp.activity.SelectTimeActivity;
import cn.raldetra.ebp.activity.SubmitOrderActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;

/** Submitting an order, picking a coupon and paying, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @After
    public void noWeChatApi() {
        // BamsApplication.api is static, so the recording IWXAPI set in
        // alipayAndWeChatAnswersDecideWhatIsShown would otherwise stay in place for every later
        // test in the same run.
        BamsApplication.api = null;
    }

    @Test
    public void submitOrderFromTheCartWithPickedAddressTimeAndRemark() {
        Users user = Session.signIn();
        // Of the two addresses only this one is marked default ("1"), so the screen opens on 家
        // before the picker switches it to 公司.
        address(user, "家", "31.2310", "121.4740", "1");
        address(user, "公司", "31.2400", "121.4800", "0");
        // A cart of P3001×2 and P3003×1 from shop S1001: these goods give the ￥16.60 total and the
        // ￥5.0 fee asserted below.
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3001=2&P3003=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView shops = main.findViewById(R.id.cart_lv);
        Waits.until("the cart", () -> CartTest.rows(shops) == 1);
        // The settle button on the one shop row starts SubmitOrderActivity; the started intent is
        // launched rather than waited for.
        shops.getChildAt(0).findViewById(R.id.cart_jiesuan).performClick();
        SubmitOrderActivity submit = Waits.launch(shadowOf(main).getNextStartedActivity());

        Waits.until("the default address", () -> "家".equals(text(submit, R.id.tv_name)));
        // The coupon line is filled in once the totals have loaded, so waiting on it makes the
        // price asserts below safe to read.
        Waits.until("the totals", () -> "没有可使用的优惠券".equals(text(submit, R.id.tv_coupon)));
        assertEquals("￥16.60", text(submit, R.id.tv_total_price));
        assertEquals("￥5.0", text(submit, R.id.tv_delivery));
        Waits.until("the balance row", () -> submit.findViewById(R.id.ll_check).getVisibility() == View.GONE);

        submit.findViewById(R.id.ll_default_address).performClick();
        Intent pick = Waits.nextStarted(submit);
        MyAddressActivity picker = Waits.launch(pick);
        // tap returns the picker's result only if the picker finished; returnResult feeds it to
        // the order screen's onActivityResult.
        returnResult(submit, pick, tap(picker, R.id.lv_myaddress, R.id.tv_name, "公司"));
        assertEquals("公司", text(submit, R.id.tv_name));

        submit.findViewById(R.id.ll_time).performClick();
        Intent when = Waits.nextStarted(submit);
        SelectTimeActivity times = Waits.launch(when);
        // The tomorrow tab must be chosen before the slot, or the slot is saved without the 【明日】
        // prefix checked below.
        times.findViewById(R.id.tv_tomorrow).performClick();
        returnResult(submit, when, tap(times, R.id.lv_time, R.id.tv_shijian, "8:00 --9:00"));
        assertEquals("【明日】8:00 --9:00", text(submit, R.id.tv_time));

        submit.findViewById(R.id.ll_remark).performClick();
        // The remark button opens a dialog rather than a screen, so it is read as the most recent
        // dialog.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("少放葱");
        remark.findViewById(R.id.tv_ok).performClick();
        assertEquals("少放葱", text(submit, R.id.tv_remark));

        submit.findViewById(R.id.bt_ok).performClick();
        Intent placed = Waits.nextStarted(submit);
        assertEquals(OrderActivity.class.getName(), placed.getComponent().getClassName());
        assertNotNull(placed.getStringExtra("activity_url"));
        JsonObject order = orderInfo(placed.getStringExtra("orderid"));
        assertEquals("公司", order.get("accept_name").getAsString());
        assertEquals("【明日】8:00 --9:00", order.get("message").getAsString());
        assertEquals("少放葱", order.get("remark").getAsString());
        assertEquals("5.00", order.get("express_fee").getAsString());
        assertEquals("16.60", order.get("final_amount").getAsString());
        // Placing the order clears the shop's cart: P3001 no longer has a quantity.
        assertNull(CartTest.qty(user, "S1001", "P3001"));
    }

    @Test
    public void pickedCouponChangesTheTotalsAndIsTheOneUsed() {
        Users user = Session.signIn();
        address(user, "家", "31.2310", "121.4740", "1");
        // Two coupons: the screen preselects the larger one, and the test then swaps in the
        // smaller one by hand.
        coupon(user, "K7001");
        coupon(user, "K7002");
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3004=8");
        SubmitOrderActivity submit = fromTheShop(user);
        // 54.4 of goods less the 10 yuan coupon gives the ￥44.40 asserted next.
        Waits.until("the best coupon", () -> "50元立减10元(不找零)".equals(text(submit, R.id.tv_coupon)));
        assertEquals("￥44.40", text(submit, R.id.tv_total_price));

        submit.findViewById(R.id.ll_coupon).performClick();
        Intent choose = Waits.nextStarted(submit);
        // allprice carries the goods total, before any coupon, to the coupon picker.
        assertEquals("54.4", choose.getStringExtra("allprice"));
        CanUseCouponActivity coupons = Waits.launch(choose);
        returnResult(submit, choose, tap(coupons, R.id.lv_canuse_coupon, R.id.tv_lowmoney, "5元"));
        assertEquals("可使用5元优惠券", text(submit, R.id.tv_coupon));
        // With the 5 yuan coupon: 54.4 − 5 = ￥49.40, and the placed order is charged that amount.
        assertEquals("￥49.40", text(submit, R.id.tv_total_price));

        submit.findViewById(R.id.bt_ok).performClick();
        JsonObject order = orderInfo(Waits.nextStarted(submit).getStringExtra("orderid"));
        assertEquals("5.00", order.get("CouponMoney").getAsString());
        assertEquals("49.40", order.get("final_amount").getAsString());
    }

    @Test
    public void totalsWithAndWithoutTheCouponAndTheDeliveryFee() {
        Users user = Session.signIn();
        address(user, "家", "31.2310", "121.4740", "1");
        coupon(user, "K7001");
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3004=5");
        SubmitOrderActivity submit = fromTheShop(user);
        // 34.00 of goods less the 5 yuan coupon falls below the 30 yuan threshold: the fee comes back
        Waits.until("the coupon", () -> "可使用5元优惠券".equals(text(submit, R.id.tv_coupon)));
        assertEquals("￥34.00", text(submit, R.id.tv_total_price));
        assertEquals("￥5.0", text(submit, R.id.tv_delivery));
        assertEquals("已优惠￥5", text(submit, R.id.tv_privilege));

        // Unticking the coupon leaves 34.0 of goods, which is at the 30 yuan delivery_price
        // threshold fromTheShop sets, so the fee drops to ￥0; this path formats the total with one
        // decimal.
        submit.findViewById(R.id.youhui_check).performClick();
        assertEquals("不使用优惠券", text(submit, R.id.tv_coupon));
        assertEquals("￥34.0", text(submit, R.id.tv_total_price));
        assertEquals("￥0", text(submit, R.id.tv_delivery));

        // Ticking it again restores the coupon, and with it the 5 yuan fee, giving ￥34.00 once
        // more.
        submit.findViewById(R.id.youhui_check).performClick();
        assertEquals("￥34.00", text(submit, R.id.tv_total_price));
        assertEquals("￥5.0", text(submit, R.id.tv_delivery));

        // an order sent with the coupon unticked is charged as shown, without it
        submit.findViewById(R.id.youhui_check).performClick();
        submit.findViewById(R.id.bt_ok).performClick();
        JsonObject order = orderInfo(Waits.nextStarted(submit).getStringExtra("orderid"));
        assertEquals("0.00", order.get("CouponMoney").getAsString());
        assertEquals("0.00", order.get("express_fee").getAsString());
    }

    @Test
    public void outOfRangeAddressesNoCouponsAndAbnormalAccountsAreRefused() {
        Users user = Session.signIn();
        // Unlike the other tests' addresses, these coordinates lie outside the range that
        // fromTheShop's lat, lng and delivery_dis allow, so the screen warns at once and offers
        // address selection.
        address(user, "远方", "31.4000", "121.6000", "1");
        Session.call("api/V1/SaveCart?", "userid=" + user.getId() + "&shopid=S1001&P3007=2");
        SubmitOrderActivity submit = fromTheShop(user);
        Waits.toast("请添加配送范围内的地址");
        assertEquals(View.VISIBLE, submit.findViewById(R.id.tv_select_address).getVisibility());

        submit.findViewById(R.id.tv_select_address).performClick();
        MyAddressActivity picker = Waits.launch(Waits.nextStarted(submit));
        // The picker refuses an out-of-range row with a toast and does not finish, so tap returns
        // null.
        assertNull(tap(picker, R.id.lv_myaddress, R.id.tv_name, "远方"));
        assertEquals("亲,您的地址超出了配送范围", ShadowToast.getTextOfLatestToast());

        submit.findViewById(R.id.bt_ok).performClick();
        Waits.toast("收货地址超出配送范围");

        Waits.until("the totals", () -> text(submit, R.id.tv_coupon).equals("没有可使用的优惠券"));
        submit.findViewById(R.id.ll_coupon).performClick();
        Intent choose = Waits.nextStarted(submit);
        CanUseCouponActivity coupons = Waits.launch(choose);
        Waits.toast("没有可用的优惠券");
        coupons.findViewById(R.id.iv_back).performClick();
        // Backing out of an empty coupon list returns whatever result the picker set, and the
        // ￥30.00 total stays unchanged.
        returnResult(submit, choose, shadowOf(coupons).getResultIntent());
        assertEquals("￥30.00", text(submit, R.id.tv_total_price));

        // Once the signed-in user's status is "1", the submit button shows the abnormal-account
        // toast and starts nothing.
        user.setStatus("1");
        submit.findViewById(R.id.bt_ok).performClick();
        assertEquals("当前账号存在异常，请联系客服", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(submit).getNextStartedActivity());
    }

    @Test
    public void payCashOnDeliveryFromTheOrderScreen() {
        Users user = Session.signIn();
        JsonObject placed = order(user);
        // OrderActivity's "orderid" extra takes the order number, not the numeric id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("orderid", placed.get("order_no").getAsString());
        OrderActivity screen = Waits.launch(open);
        // The pay button shows only once the order has loaded.
        Waits.until("the order", () -> screen.findViewById(R.id.bt_ok).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt_ok).performClick();
        Intent pay = Waits.nextStarted(screen);
        assertEquals(PayModeActivity.class.getName(), pay.getComponent().getClassName());
        // PayModeActivity, by contrast, receives the order's id under "orderid".
        assertEquals(placed.get("id").getAsString(), pay.getStringExtra("orderid"));

        PayModeActivity modes = Waits.launch(pay);
        // the modes before it show their pictures, and 货到付款, which has none, shows none
        ListView rows = modes.findViewById(R.id.lv_paymode);
        Waits.until("the pictures", () -> rows.getChildCount() == 3 && picture(rows, 0) != null && picture(rows, 1) != null);
        assertNull(picture(rows, 2));
        // Choosing cash on delivery saves the mode on the server and closes the mode screen.
        tap(modes, R.id.lv_paymode, R.id.tv_paymode, "货到付款");
        Waits.toast("支付方式为货到付款");
        assertTrue(modes.isFinishing());
        assertEquals("货到付款", orderInfo(placed.get("order_no").getAsString()).get("payment_name").getAsString());

        // an order the server does not know: the refusal shows and the screen stays
        PayModeActivity unknown = Waits.launch(new Intent(pay).putExtra("orderid", "no-such-order"));
        tap(unknown, R.id.lv_paymode, R.id.tv_paymode, "货到付款");
        Waits.toast("保存支付方式失败");
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void alipayAndWeChatAnswersDecideWhatIsShown() {
        Users user = Session.signIn();
        JsonObject placed = order(user);
        JsonObject info = orderInfo(placed.get("order_no").getAsString());
        // These three extras are the ones the success screen and the WeChat request read back: id,
        // amount and order number.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayModeActivity.class)
                .putExtra("orderid", info.get("id").getAsString())
                .putExtra("final_amount", info.get("final_amount").getAsString())
                .putExtra("order_no", info.get("order_no").getAsString());

        // unpaid: the fail screen, whose buttons call the hotline and go back
        PayModeActivity modes = Waits.launch(pay);
        // No PayTask result has been set yet, so the Alipay answer is not a success and the fail
        // screen opens.
        tap(modes, R.id.lv_paymode, R.id.tv_paymode, "支付宝支付");
        Intent failed = Waits.nextStarted(modes);
        assertEquals(PayFailActivity.class.getName(), failed.getComponent().getClassName());
        PayFailActivity fail = Waits.launch(failed);
        assertEquals(info.get("order_no").getAsString(), text(fail, R.id.tv_orderid));
        fail.findViewById(R.id.bt_touch).performClick();
        // The contact button starts a dial intent for the hotline, and the pay-again button just
        // closes the fail screen.
        assertEquals("tel:4001234567", shadowOf(fail).getNextStartedActivity().getDataString());
        fail.findViewById(R.id.bt_pay).performClick();
        assertTrue(fail.isFinishing());

        // paid: the success screen with the amount and the order number
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        tap(modes, R.id.lv_paymode, R.id.tv_paymode, "支付宝支付");
        PaySuccessActivity done = Waits.launch(Waits.nextStarted(modes));
        // 60.00 is the final_amount of the four-box order placed by order(user).
        assertEquals("60.00元", text(done, R.id.tv_allprice));
        assertEquals(info.get("order_no").getAsString(), text(done, R.id.tv_orderid));
        assertTrue(modes.isFinishing());

        // WeChat: the request built from WxAppPay goes to the SDK, which answers unpaid
        List<PayReq> sent = new ArrayList<PayReq>();
        // The SDK's own API object, to which the wrapper below hands each call on after recording
        // every request sent.
        IWXAPI wechat = WXAPIFactory.createWXAPI(modes, "YOUR_WECHAT_APP_ID", true);
        BamsApplication.api = new IWXAPI() {
            public boolean registerApp(String appId) {
                return wechat.registerApp(appId);
            }

            public boolean sendReq(BaseReq req) {
                // Each sent request is kept as a PayReq so its fields can be checked against the
                // order.
                sent.add((PayReq) req);
                return wechat.sendReq(req);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return wechat.handleIntent(intent, handler);
            }
        };
        PayModeActivity again = Waits.launch(pay);
        tap(again, R.id.lv_paymode, R.id.tv_paymode, "微信支付");
        Waits.until("the pay request", () -> !sent.isEmpty());
        assertEquals("wx" + info.get("order_no").getAsString(), sent.get(0).prepayId);
        assertEquals("Sign=WXPay", sent.get(0).packageValue);
        assertEquals("60.00", sent.get(0).transaction);
        // The SDK answers unpaid, so no result screen starts and the mode screen stays open.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /** The order screen as ShopActivity's 结算 opens it (no cart extras: the screen loads the cart). */
    private static SubmitOrderActivity fromTheShop(Users user) {
        // delivery_price 30 is the goods total at which delivery becomes free, and yunfei 5 is the
        // fee charged below it; lat, lng and delivery_dis mark the area within which addresses are
        // accepted.
        return Waits.launch(new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
                .putExtra("shop_name", "鲜果生鲜超市").putExtra("shopid", "S1001")
                .putExtra("delivery_price", "30").putExtra("yunfei", "5")
                .putExtra("delivery_time", "8,9,10,11,12,13,14,15,16,17,18,19,20")
                .putExtra("lat", "31.230416").putExtra("lng", "121.473701").putExtra("delivery_dis", "5"));
    }

    /** Waits for the list to show a row whose view has this text, taps it, and returns what the screen answers. */
    private static Intent tap(Activity screen, int listId, int textId, String label) {
        ListView list = screen.findViewById(listId);
        // A one-slot array, because the lambda cannot assign to a local; -1 is never used, since
        // until only returns after a match is found.
        int[] at = {-1};
        Waits.until(label, () -> {
            // CartTest.rows is run on the list before its visible children are scanned on each
            // try.
            CartTest.rows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (label.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row index serves as both position and id.
        list.performItemClick(list.getChildAt(at[0]), at[0], at[0]);
        // A null return means the screen refused the tap and stayed open; callers such as the
        // out-of-range test rely on this.
        return screen.isFinishing() ? shadowOf(screen).getResultIntent() : null;
    }

    private static void returnResult(Activity to, Intent request, Intent result) {
        // Robolectric hands the result intent, which may be null, to the activity's
        // onActivityResult with RESULT_OK.
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static Drawable picture(ListView rows, int at) {
        // Null means the row's image view has no drawable, as the cash-on-delivery row is expected
        // to have.
        return ((ImageView) rows.getChildAt(at).findViewById(R.id.iv_paymode)).getDrawable();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Adds an address for the user; returns its id. */
    private static String address(Users user, String name, String lat, String lng, String isDefault) {
        // An empty addrid saves a new address; is_default is "1" or "0"; realx and realy carry
        // latitude and longitude, and the new address's id is read from data.id.
        return Session.call("api/V1/saveaddress?", "addrid=&user_id=" + user.getId() + "&accept_name=" + name
                + "&area=上海市&address=1号&mobile=13900000000&is_default=" + isDefault + "&realx=" + lat
                + "&realy=" + lng).getAsJsonObject("data").get("id").getAsString();
    }

    private static void coupon(Users user, String from) {
        // Grants the user a coupon by the server's test call; the from value picks which coupon is
        // granted.
        Session.call("test/coupon", "userid=" + user.getId() + "&from=" + from);
    }

    /** Places an order of four boxes of eggs (60 yuan, free delivery) as a test's own set-up. */
    private static JsonObject order(Users user) {
        address(user, "家", "31.2310", "121.4740", "1");
        // A default address is saved first, then four of P3007 are ordered directly, without going
        // through a cart.
        return Session.call("api/V1/SaveOrder?", "user_id=" + user.getId() + "&shopid=S1001&amount=0"
                + "&goods[0][productid]=P3007&goods[0][productnum]=4&sendtime=【今日】及时送达&remark=")
                .getAsJsonObject("data");
    }

    private static JsonObject orderInfo(String orderNo) {
        // Looks the order up by its number, with id left empty.
        return Session.call("api/V1/OrderInfo", "id=&order_no=" + orderNo).getAsJsonObject("data");
    }
}
