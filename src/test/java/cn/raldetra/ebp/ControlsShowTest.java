/*
 * Drives real screens under Robolectric and uses the recursive assertIconsShow walk to check that
 * every clickable layout image view shows a drawable, or for a plain ImageView a background, and
 * that each screen has exactly the expected number of them. Tests that need server data first
 * create a user through Session and newUserWithAnAddress. They then poll with Waits.until until
 * lists or listeners are filled before counting. Because the counts are exact, adding or removing
 * a clickable icon in one of these layouts changes them. The last test finds the order screen's
 * pages by fragment type through page.
 */
package cn.raldetra.ebp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.raldetra.ebp.activity.*;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.fragment.Order_Details_Fragment;
import cn.raldetra.ebp.fragment.Order_Status_Fragment;

/** Each control that a screen's code handles shows something; the order details show no button that does nothing. */
@RunWith(RobolectricTestRunner.class)
public class ControlsShowTest {
    /** Asserts that each layout image view under root with a click listener shows an image; returns how many. */
    private static int assertIconsShow(View root) {
        // The count includes every nested match, and callers compare it to an exact number, so an
        // icon that gains or loses its listener also fails the test.
        int n = 0;
        // The code fills the avatar, a shop row's good and the image views it makes (with no id) itself.
        if (root instanceof ImageView && root.hasOnClickListeners() && root.getId() != View.NO_ID
                && root.getId() != R.id.iv_picture && root.getId() != R.id.iv_img) {
            ImageView icon = (ImageView) root;
            // The message names the view by its resource entry name, which is possible because
            // views without an id were excluded above. An ImageButton must have its own drawable,
            // because its background does not count; a plain ImageView may show through its
            // background instead.
            assertTrue(root.getResources().getResourceEntryName(root.getId()) + " shows nothing",
                    icon.getDrawable() != null || !(icon instanceof ImageButton) && icon.getBackground() != null);
            n++;
        }
        // Recurses into every child of a ViewGroup; for any other view the loop condition fails at
        // once. Example: a bar holding a clickable back icon and a clickable clear icon returns 0
        // + 1 + 1 = 2.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += assertIconsShow(((ViewGroup) root).getChildAt(i));
        }
        return n;
    }

    private static int assertIconsShow(Activity a) {
        // Starts from the decor view, so views outside the content frame are walked too.
        return assertIconsShow(a.getWindow().getDecorView());
    }

    /**
     * Drawables from the same resource share a constant state, so inequality means the two views
     * show different pictures. Throws NullPointerException if either view has no drawable.
     */
    private static void assertApart(Activity a, int one, int other) {
        assertNotEquals(((ImageView) a.findViewById(one)).getDrawable().getConstantState(),
                ((ImageView) a.findViewById(other)).getDrawable().getConstantState());
    }

    @Test
    public void loginRegisterAndAddressFormsShowTheirIconsAndTheAgreement() {
        // The expected counts follow the layouts; changing a clickable icon on one of these
        // screens means changing the number here.
        assertEquals(3, assertIconsShow(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(3, assertIconsShow(register)); // back, clear, show password
        // The agreement row's first child must hold text, not merely exist.
        assertTrue(((TextView) ((ViewGroup) register.findViewById(R.id.ll_agree)).getChildAt(0)).length() > 0);
        // Gives the signed-in user one default address on the server, so the list has exactly one
        // row to wait for.
        newUserWithAnAddress();
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        AdapterView<?> rows = list.findViewById(R.id.lv_myaddress);
        // The list fills from an HTTP reply, so counting before the row is laid out would miss the
        // row's edit icon.
        Waits.until("the address row", () -> rows.getChildCount() == 1);
        assertEquals(2, assertIconsShow(list)); // back, the row's edit
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("isAddAddress", true)).setup().get();
        assertEquals(3, assertIconsShow(add)); // back, not the default, the default
        assertApart(add, R.id.iv_not, R.id.iv_is);
    }

    @Test
    public void bottomBarAndMyTabShowTheirIconsAndRowsTheirWords() {
        Session.signIn(); // a WeChat user, without a mobile: the bind-phone row shows
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(((ImageView) main.findViewById(R.id.cart_icon)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.my_icon)).getDrawable());
        // Switching to the My tab makes the pager create page 3; MainActivity.viewPager is static
        // state that this test reads directly.
        main.findViewById(R.id.ll_my).performClick();
        // Relies on getItem(3) returning the fragment already attached by the click above;
        // otherwise getView would give null.
        View my = ((FragmentAdapter) MainActivity.viewPager.getAdapter()).getItem(3).getView();
        assertEquals(2, assertIconsShow(my)); // settings, customer service
        // iv_picture is excluded from the walk, so its placeholder image is checked on its own
        // here.
        assertNotNull("no avatar yet", ((ImageView) my.findViewById(R.id.iv_picture)).getDrawable());
        assertEquals("关注", ((TextView) ((ViewGroup) my.findViewById(R.id.ll_guanzhu)).getChildAt(1)).getText().toString());
        // Each listed row's first child must be a non-empty TextView; the bind-phone row is
        // included because this user has no mobile.
        for (int row : new int[] {R.id.bound_phone_ll, R.id.ll_healthreport, R.id.ll_idea, R.id.ll_about,
                R.id.ll_update, R.id.ll_shore}) {
            assertTrue(((TextView) ((ViewGroup) my.findViewById(row)).getChildAt(0)).length() > 0);
        }
        my.findViewById(R.id.ll_shore).performClick();
        // The share card is a dialog, so its views are in the dialog's window and not in the
        // activity's.
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Waits until circle_shore has a listener, because the card's icons are counted only once
        // they are clickable.
        Waits.until("the share card", () -> share.findViewById(R.id.circle_shore).hasOnClickListeners());
        assertEquals(2, assertIconsShow(share));
    }

    @Test
    public void shopShowsItsIconsAndItsCartRowsDeleteIcon() {
        // S1001 must already exist on the server; the order test saves its cart against the same
        // shop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("shopid", "S1001");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        AdapterView<?> goods = shop.findViewById(R.id.shop_listview);
        // Requiring more than one item guarantees that position 1, used below, exists.
        Waits.until("the shop's goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 1);
        assertEquals(8, assertIconsShow(shop)); // back, search, follow, followed, to top, search back, close, cart
        // iv_null and iv_full must show different pictures.
        assertApart(shop, R.id.iv_null, R.id.iv_full);
        ((ListAdapter) goods.getAdapter()).getView(1, null, goods).findViewById(R.id.bt_more).performClick();
        // The item added by row 1's bt_more just above gives the cart the single row waited for
        // next.
        shop.findViewById(R.id.iv_cart).performClick();
        AdapterView<?> cart = shop.findViewById(R.id.lv_shop_cart);
        Waits.until("the cart row", () -> cart.getChildCount() == 1);
        shop.findViewById(R.id.delete_cart).performClick(); // edit: the rows show their delete icon
        assertTrue(cart.getChildAt(0).findViewById(R.id.iv_delete).isShown());
        // The count rises from 8 to 9 because the cart row's delete icon is now shown.
        assertEquals(9, assertIconsShow(shop));
    }

    @Test
    public void orderDetailsShowNoCancelOrPayButTheStatusPageDoes() {
        String user = newUserWithAnAddress();
        // Puts one P3001 in the cart so the saved order has contents; SaveOrder's message is then
        // read as the order number.
        Session.call("api/V1/SaveCart?", "userid=" + user + "&shopid=S1001&P3001=1");
        String no = Session.call("api/V1/SaveOrder?", "user_id=" + user + "&shopid=S1001&amount=0"
                + "&ordertype=1&payment_id=&lowmoney=0&remark=&sendtime=【今日】及时送达&fromapp=android")
                .get("message").getAsString();
        OrderActivity order = Waits.launch(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("orderid", no));
        View status = page(order, Order_Status_Fragment.class);
        Waits.until("cancel and pay on the status page", () -> status.findViewById(R.id.bt_ok).isShown()
                && status.findViewById(R.id.bt_no).isShown());
        View details = page(order, Order_Details_Fragment.class);
        // The details page must hide both buttons, even though the same order shows cancel and pay
        // on the status page.
        assertFalse(details.findViewById(R.id.bt_detail_no).isShown());
        assertFalse(details.findViewById(R.id.bt_detail_ok).isShown());
        assertEquals(1, assertIconsShow(details)); // the shop's phone
    }

    private static View page(OrderActivity screen, Class<? extends Fragment> type) {
        // Takes the first attached fragment of the given type; orElseThrow fails the test if that
        // page was never created.
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst()
                .orElseThrow().getView();
    }

    private static String newUserWithAnAddress() {
        // signIn makes a new account on each call, so the address saved next is that user's only
        // address, and it is marked default.
        String user = Session.signIn().getId();
        Session.call("api/V1/saveaddress?", "addrid=&user_id=" + user
                + "&accept_name=李四&area=上海市徐汇区&address=漕溪路8号&mobile=13900000001&is_default=1");
        return user;
    }
}
