/*
 * Runs the delivery address screens end to end under Robolectric, against the server behind
 * Session.call. Helpers open SearchAddressActivity for a result and prime its Geocoder and the
 * LocationManager with fixed places through Robolectric shadows. They then hand the search
 * screen's result back to the address form, since results between activities are delivered by hand
 * here. The first test adds, defaults, edits and deletes addresses; the second walks the form's
 * field checks; the third opens the list as an order's address picker with a shop position and a
 * delivery radius.
 */
package cn.raldetra.ebp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.AddAddressActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MyAddressActivity;
import cn.raldetra.ebp.activity.SearchAddressActivity;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.entity.Users;

/** Delivery addresses: the list from the My tab, adding, editing, the default, deleting, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Waits until the adapter and the ListView's laid-out children both number count, because
     * callers read rows through getChildAt, which needs the views and not just the data.
     */
    private static ListView rows(ListView list, int count) {
        Waits.until(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /** Taps the area field and opens the SearchAddressActivity it starts for a result. */
    private static SearchAddressActivity openSearch(AddAddressActivity add) {
        add.findViewById(R.id.et_address).performClick();
        // Peeking leaves the request queued, so answer can take the same one later.
        Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(SearchAddressActivity.class.getName(), request.getComponent().getClassName());
        // Built from the very intent the form started, so any extras it set reach the search
        // screen.
        return Robolectric.buildActivity(SearchAddressActivity.class, request).setup().get();
    }

    /** Gives the screen's Geocoder this one place to find. */
    private static void geocoderFinds(SearchAddressActivity search, Address place) {
        // The screen's private geocoder field is read by reflection so its shadow can be given the
        // result.
        Geocoder geocoder = ReflectionHelpers.getField(search, "geocoder");
        // Sets the list the shadowed Geocoder returns for lookups.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
    }

    private static Address place(double lat, double lng) {
        Address place = new Address(Locale.CHINA);
        place.setLatitude(lat);
        place.setLongitude(lng);
        return place;
    }

    /** Hands what SearchAddressActivity finished with back to the address screen. */
    private static void answer(AddAddressActivity add, SearchAddressActivity search) {
        assertTrue(search.isFinishing());
        // Takes the request the form queued, so the result is delivered for the intent it started.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(request.intent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
    }

    /** Picks the place where the phone is located. */
    private static void pickLocated(AddAddressActivity add, String line, double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The network provider is switched on so the screen can take a fix from it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null); // so that it asks for a fix
        }
        SearchAddressActivity search = openSearch(add);
        Address found = place(lat, lng);
        found.setAddressLine(0, line);
        geocoderFinds(search, found);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners the screen registered.
        shadowOf(lm).simulateLocation(here);
        Waits.until("the located address", () -> text(search, R.id.locate).equals(line));
        // Tapping the located line picks it and finishes the search screen.
        search.findViewById(R.id.locate).performClick();
        answer(add, search);
    }

    /** Taps a row's edit button and opens the edit screen it starts. */
    private static AddAddressActivity edit(ActivityController<MyAddressActivity> list, int position) {
        ListView rows = list.get().findViewById(R.id.lv_myaddress);
        // getChildAt counts from the first visible row; with these short lists that equals the
        // position.
        rows.getChildAt(position).findViewById(R.id.iv_change).performClick();
        AddAddressActivity edit = Waits.launch(Waits.nextStarted(list.get()));
        assertEquals("修改地址", text(edit, R.id.tv_title));
        return edit;
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        Users user = Session.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The My fragment is item 3 of the view pager's adapter, and its view holds the address
        // entry.
        main.findViewById(R.id.ll_my).performClick();
        ((FragmentAdapter) MainActivity.viewPager.getAdapter()).getItem(3).getView()
                .findViewById(R.id.ll_address).performClick();
        // A controller is kept so the list can be paused and resumed, which makes it reload.
        ActivityController<MyAddressActivity> list = Robolectric.buildActivity(MyAddressActivity.class,
                Waits.nextStarted(main)).setup();
        ListView rows = list.get().findViewById(R.id.lv_myaddress);

        list.get().findViewById(R.id.rl_address).performClick();
        AddAddressActivity add = Waits.launch(Waits.nextStarted(list.get()));
        assertEquals("新增地址", text(add, R.id.tv_title));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "13900000002");
        pickLocated(add, "中国上海市黄浦区南京东路1号", 31.2305, 121.4738);
        // The form drops the leading 中国 from the located line: "中国上海市黄浦区南京东路1号" shows as
        // "上海市黄浦区南京东路1号".
        assertEquals("上海市黄浦区南京东路1号", text(add, R.id.et_address));
        type(add, R.id.et_number, "2单元301");
        add.findViewById(R.id.iv_save).performClick();
        Waits.toast("添加地址成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list fetch again, so the new address shows.
        list.pause().resume();
        View row = rows(rows, 1).getChildAt(0);
        assertEquals("王五", text(row, R.id.tv_name));
        assertEquals("13900000002", text(row, R.id.tv_phone));
        // The row joins the area and the house number.
        assertEquals("上海市黄浦区南京东路1号2单元301", text(row, R.id.tv_address));
        JsonObject held = Session.call("api/V1/address", "userid=" + user.getId()).getAsJsonArray("data").get(0)
                .getAsJsonObject();
        // The fix's latitude is stored as realx and its longitude as realy.
        assertEquals("31.2305", held.get("realx").getAsString());
        assertEquals("121.4738", held.get("realy").getAsString());

        // a second address, made the default, lists first
        list.get().findViewById(R.id.rl_address).performClick();
        AddAddressActivity second = Waits.launch(Waits.nextStarted(list.get()));
        type(second, R.id.et_name, "赵六");
        type(second, R.id.et_phone, "13900000003");
        SearchAddressActivity search = openSearch(second);
        Address found = place(31.2330, 121.4800);
        // For a search result the form joins locality, subLocality and featureName: 上海市 + 黄浦区 +
        // 九江路2号.
        found.setFeatureName("九江路2号");
        found.setLocality("上海市");
        found.setSubLocality("黄浦区");
        geocoderFinds(search, found);
        type(search, R.id.search_address_tv, "九江路");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = rows(search.findViewById(R.id.lv_address), 1);
        results.performItemClick(results.getChildAt(0), 0, 0);
        answer(second, search);
        assertEquals("上海市黄浦区九江路2号", text(second, R.id.et_address));
        type(second, R.id.et_number, "5楼");
        // iv_not makes this address the default before it is saved.
        second.findViewById(R.id.iv_not).performClick();
        second.findViewById(R.id.iv_save).performClick();
        Waits.toast("添加地址成功");
        list.pause().resume();
        Waits.until("the new default first", () -> rows.getChildCount() == 2
                && text(rows.getChildAt(0), R.id.tv_name).equals("赵六"));

        // Row 1 holds the first address, now below the new default.
        AddAddressActivity rename = edit(list, 1);
        assertEquals("王五", text(rename, R.id.et_name));
        type(rename, R.id.et_name, "王小五");
        rename.findViewById(R.id.iv_save).performClick();
        Waits.toast("修改地址成功");
        list.pause().resume();
        Waits.until("the new name", () -> text(rows.getChildAt(1), R.id.tv_name).equals("王小五"));

        // The default, at row 0, cannot be deleted.
        AddAddressActivity theDefault = edit(list, 0);
        theDefault.findViewById(R.id.tv_delete_address).performClick();
        Waits.toast("默认地址不可删除");
        assertFalse(theDefault.isFinishing());

        AddAddressActivity other = edit(list, 1);
        other.findViewById(R.id.tv_delete_address).performClick();
        Waits.toast("删除地址成功");
        list.pause().resume();
        // One row is left, the default.
        rows(rows, 1);
        assertEquals("赵六", text(rows.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void addressFieldsAreCheckedInOrderAndNothingIsSent() {
        Users user = Session.signIn();
        // The isAddAddress extra opens the form for a new address.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("isAddAddress", true)).setup().get();
        View save = add.findViewById(R.id.iv_save);
        // Each save stops at the first empty or bad field, in this order: name, phone, phone
        // format, address, house number.
        save.performClick();
        Waits.toast("请填写收货人的姓名");
        type(add, R.id.et_name, "王五");
        save.performClick();
        Waits.toast("请填写收货人的手机号");
        // Ten digits fail the format check that eleven digits pass.
        type(add, R.id.et_phone, "1390000000");
        save.performClick();
        Waits.toast("请填写正确的手机号");
        type(add, R.id.et_phone, "13900000002");
        save.performClick();
        Waits.toast("请填写收货人地址");
        pickLocated(add, "上海市黄浦区南京东路1号", 31.2305, 121.4738);
        save.performClick();
        Waits.toast("请填写具体门牌号");

        assertFalse(add.isFinishing());
        JsonObject held = Session.call("api/V1/address", "userid=" + user.getId());
        // The server holds no address for this user, so no save got through.
        assertTrue(held.get("data").isJsonNull());
    }

    @Test
    public void pickerGreysAndRefusesAnAddressOutOfRangeAndReturnsOneInRange() {
        Users user = Session.signIn();
        // Shared form fields for two addresses saved straight to the server; they differ only in
        // name, street and coordinates.
        String form = "addrid=&user_id=" + user.getId() + "&mobile=13900000004&area=上海市黄浦区&is_default=0";
        Session.call("api/V1/saveaddress?", form + "&accept_name=近处&address=南京东路3号&realx=31.2310&realy=121.4740");
        Session.call("api/V1/saveaddress?", form + "&accept_name=远处&address=长安街1号&realx=39.9042&realy=116.4074");
        // as SubmitOrderActivity opens it for shop S1001: its position and delivery radius
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class)
                .putExtra("lat", "31.230416").putExtra("lng", "121.473701").putExtra("delivery_dis", "5");
        // The lat and lng extras give the shop's position and delivery_dis its radius; the picker
        // sorts each address into range or out of it against these.
        MyAddressActivity picker = Robolectric.buildActivity(MyAddressActivity.class, pick).setup().get();
        ListView rows = rows(picker.findViewById(R.id.lv_myaddress), 2);
        // The order of the two rows is not fixed, so the far one is found by name.
        int far = text(rows.getChildAt(0), R.id.tv_name).equals("远处") ? 0 : 1;
        int near = 1 - far;
        // An address outside the radius is drawn in grey.
        assertEquals(Color.parseColor("#aaaaaa"), ((TextView) rows.getChildAt(far).findViewById(R.id.tv_name))
                .getCurrentTextColor());

        rows.performItemClick(rows.getChildAt(far), far, 0);
        // Tapping the far address only warns, and the picker stays open.
        Waits.toast("亲,您的地址超出了配送范围");
        assertFalse(picker.isFinishing());

        // tv_arrid holds the address id; it is read before the tap closes the screen.
        String id = text(rows.getChildAt(near), R.id.tv_arrid);
        rows.performItemClick(rows.getChildAt(near), near, 0);
        // An in-range tap closes the picker with RESULT_OK and puts the address in the result's
        // extras.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("近处", chosen.getStringExtra("name"));
        assertEquals("13900000004", chosen.getStringExtra("phone"));
        // The returned address joins the area and the street.
        assertEquals("上海市黄浦区南京东路3号", chosen.getStringExtra("address"));
        assertTrue(id.startsWith("A"));
        assertEquals(id, chosen.getStringExtra("arrid"));
    }
}
