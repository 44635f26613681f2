/*
 * Drives the signed-in user's profile screens end to end under Robolectric, against the server
 * reached through Session.call. Each test signs a user in, then opens screens either by tapping
 * the My tab or by building them directly. It types into their fields and checks three things: the
 * toasts, the user object the application holds, and what the server reports for that user.
 * openMyTab fills the shared fields main and my, which tapOnMyTab and onMyTab both read, so it
 * must run first. A screen started from another one is launched by hand, and its result is handed
 * back with returnResult.
 */
package cn.raldetra.ebp.account;

import static cn.raldetra.ebp.account.Accounts.canLogIn;
import static cn.raldetra.ebp.account.Accounts.click;
import static cn.raldetra.ebp.account.Accounts.freshMobile;
import static cn.raldetra.ebp.account.Accounts.registered;
import static cn.raldetra.ebp.account.Accounts.requestCode;
import static cn.raldetra.ebp.account.Accounts.signedInWithMobile;
import static cn.raldetra.ebp.account.Accounts.smsCode;
import static cn.raldetra.ebp.account.Accounts.text;
import static cn.raldetra.ebp.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.BoundPhoneActivity;
import cn.raldetra.ebp.activity.ChangeInfoActivity;
import cn.raldetra.ebp.activity.ChangeNameActivity;
import cn.raldetra.ebp.activity.ChangePasswordActivity;
import cn.raldetra.ebp.activity.ChangeTelPhoneActivity;
import cn.raldetra.ebp.activity.LoginActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.UploadImgActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.fragment.MyFragment;
import cn.raldetra.ebp.util.ACache;

/** The signed-in user's own data, from the My tab: phone binding, name, password, phone, log-out, avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by openMyTab; taps on the My tab start screens from it, and returnResult delivers
     * results to it.
     */
    private MainActivity main;
    /**
     * Root view of the MyFragment, still null until openMyTab finds a laid-out one; onMyTab and
     * tapOnMyTab dereference it.
     */
    private View my;

    /** Opens the main screen and its My tab for the current user. */
    private void openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_my is read as a static of MainActivity rather than through main; the fragment's view
        // appears later, hence the wait below.
        MainActivity.ll_my.performClick();
        Waits.until("the My tab", () -> {
            // Every attached fragment is scanned on each poll, and a MyFragment whose view is not
            // created yet is skipped, so the wait only ends once its layout exists.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyFragment && f.getView() != null) {
                    my = f.getView();
                }
            }
            return my != null;
        });
    }

    /**
     * Current text of a TextView on the My tab; an id naming another kind of view fails the cast.
     */
    private String onMyTab(int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    /** Opens the screen a tap on the My tab starts. */
    private <T extends Activity> T tapOnMyTab(int id, Intent[] started) {
        // The click makes the tab start an activity; its Intent is taken off main and kept in
        // started[0] so the caller can later hand the result back for that same request.
        my.findViewById(id).performClick();
        started[0] = Waits.nextStarted(main);
        return Waits.launch(started[0]);
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void returnResult(Activity caller, Intent started, Activity done) {
        // Makes sure the screen closed itself, so the result read next is the one it set on
        // closing.
        assertTrue(done.isFinishing());
        // receiveResult calls the caller's onActivityResult with the intent that started the
        // screen, so the caller can match its own request.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * The user the application holds now; the log-out test expects null here once the user has
     * left.
     */
    private static Users user() {
        return BamsApplication.getInstance().getUser_2();
    }

    /**
     * The server's copy of the user, taken from the reply's data member, so checks cover what was
     * stored and not only what the app shows.
     */
    private static JsonObject onServer(String userId) {
        return Session.call("api/V1/user?", "userid=" + userId).getAsJsonObject("data");
    }

    @Test
    public void bindAPhoneToAnAccountWithout() {
        // A plain signed-in user has no mobile (the refusal test below expects an empty one),
        // which is why the bind row must be visible.
        Users u = Session.signIn();
        openMyTab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.bound_phone_ll).getVisibility());
        BoundPhoneActivity bind = tapOnMyTab(R.id.bound_phone_ll, new Intent[1]);
        // A number no account uses yet, so the binding can succeed.
        String mobile = freshMobile();
        type(bind, R.id.et_phone_bound_phone, mobile);
        // Asks for a code for the typed number; smsCode then reads back the code issued for it.
        requestCode(bind, R.id.bt_code_bound_phone);
        type(bind, R.id.et_code_bound_phone, smsCode(mobile));
        click(bind, R.id.iv_save_bound_phone);
        Waits.toast("绑定成功");
        assertTrue(bind.isFinishing());
        // Both the app's user and the server record are checked, so a binding that only changed
        // local state would fail.
        assertEquals(mobile, user().getMobile());
        assertEquals(mobile, onServer(u.getId()).get("mobile").getAsString());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void bindRefusals() {
        Session.signIn();
        // Built directly rather than from the My tab, since only the screen's refusals are under
        // test.
        BoundPhoneActivity bind = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        String mobile = freshMobile();
        type(bind, R.id.et_phone_bound_phone, mobile);
        requestCode(bind, R.id.bt_code_bound_phone);
        // A fixed code the test expects not to match the one issued.
        type(bind, R.id.et_code_bound_phone, "0000");
        click(bind, R.id.iv_save_bound_phone);
        Waits.toast("验证码错误或已过期");

        // An account that already owns this number, created with password "pw", so binding it here
        // must be refused.
        String taken = registered("pw");
        // A fresh screen, so nothing from the first refusal carries over.
        bind = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        type(bind, R.id.et_phone_bound_phone, taken);
        requestCode(bind, R.id.bt_code_bound_phone);
        type(bind, R.id.et_code_bound_phone, smsCode(taken));
        click(bind, R.id.iv_save_bound_phone);
        Waits.toast("该手机号已被其他账号使用");
        assertFalse(bind.isFinishing());
        // Neither refusal touched the user's mobile, which is still empty.
        assertEquals("", user().getMobile());
    }

    @Test
    public void changeNamePasswordAndPhoneShowOnSettingsAndMyTab() {
        // A user with a mobile, which the password screen shows and sends its code to.
        Users u = signedInWithMobile();
        openMyTab();
        // Filled by tapOnMyTab with the Intent that opened settings, needed at the end to hand the
        // settings result back to main.
        Intent[] toSettings = new Intent[1];
        ChangeInfoActivity info = tapOnMyTab(R.id.fragment_my_settings, toSettings);
        assertEquals(u.getUser_name(), text(info, R.id.tv_name));
        assertEquals(u.getMobile(), text(info, R.id.tv_phone));

        click(info, R.id.ll_name);
        Intent toName = Waits.nextStarted(info);
        ChangeNameActivity name = Waits.launch(toName);
        // Built from a fresh number so the name is unique; changeRefusals shows a name held by
        // another account is refused.
        String newName = "小明" + freshMobile();
        type(name, R.id.et_name, newName);
        click(name, R.id.iv_save);
        Waits.toast("修改成功");
        // The settings screen is checked only after the name screen's result reaches it.
        returnResult(info, toName, name);
        assertEquals(newName, text(info, R.id.tv_name));

        click(info, R.id.ll_password);
        Intent toPassword = Waits.nextStarted(info);
        ChangePasswordActivity password = Waits.launch(toPassword);
        // The password screen shows the user's own mobile, the number the code goes to.
        assertEquals(u.getMobile(), text(password, R.id.tv_phone));
        requestCode(password, R.id.bt_code);
        type(password, R.id.et_code, smsCode(u.getMobile()));
        type(password, R.id.et_password, "changed1");
        click(password, R.id.iv_save);
        // The screen closes only after the save's reply, so the test waits for that rather than
        // checking at once.
        Waits.until("the password screen to close", password::isFinishing);
        returnResult(info, toPassword, password);
        assertEquals("changed1", text(info, R.id.tv_password));
        // Logging in with the new password shows the server took it.
        assertTrue(canLogIn(u.getMobile(), "changed1"));

        click(info, R.id.ll_phone);
        Intent toPhone = Waits.nextStarted(info);
        ChangeTelPhoneActivity phone = Waits.launch(toPhone);
        String newMobile = freshMobile();
        type(phone, R.id.et_phone, newMobile);
        requestCode(phone, R.id.bt_code);
        type(phone, R.id.et_code, smsCode(newMobile));
        click(phone, R.id.iv_save);
        Waits.until("the phone screen to close", phone::isFinishing);
        returnResult(info, toPhone, phone);
        assertEquals(newMobile, text(info, R.id.tv_phone));

        // Leaving settings finishes it; its result goes back to main, and the My tab is checked
        // after that.
        click(info, R.id.iv_back);
        returnResult(main, toSettings[0], info);
        assertNull("no password kept on the device", ACache.get(main).getAsString("user_password"));
        assertEquals(newName, onMyTab(R.id.tv_name));
        assertEquals(newMobile, onMyTab(R.id.tv_phone));
        main.sendBroadcast(new Intent("com.ylz.myinfo")); // the My tab's refresh keeps them
        Waits.until("the refresh", () -> true);
        assertEquals(newName, onMyTab(R.id.tv_name));
        assertEquals(newMobile, onMyTab(R.id.tv_phone));
        // The server's record must carry the same name and mobile as the screens.
        JsonObject held = onServer(u.getId());
        assertEquals(newName, held.get("user_name").getAsString());
        assertEquals(newMobile, held.get("mobile").getAsString());
    }

    @Test
    public void changeRefusals() {
        // Signed in first, other only supplies a name and a mobile that another account already
        // holds; u is signed in after it.
        Users other = signedInWithMobile();
        Users u = signedInWithMobile();
        ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
        click(info, R.id.ll_name);
        ChangeNameActivity name = Waits.launch(Waits.nextStarted(info));
        // An empty name gets its own toast.
        type(name, R.id.et_name, "");
        click(name, R.id.iv_save);
        Waits.toast("请填写您的姓名");
        // Another account's name is refused, and the screen stays open.
        type(name, R.id.et_name, other.getUser_name());
        click(name, R.id.iv_save);
        Waits.toast("修改失败");
        assertFalse(name.isFinishing());

        // Opened directly, so it gets the phone extra by hand.
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("phone", u.getMobile())).setup().get();
        requestCode(password, R.id.bt_code);
        type(password, R.id.et_code, "0000");
        type(password, R.id.et_password, "never");
        // The expected text was already shown by the name screen, so the wait counts toasts
        // instead, to tell this save's toast from the earlier one.
        int toasts = ShadowToast.shownToastCount();
        click(password, R.id.iv_save);
        Waits.until("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
        // The refused password must not work for a login.
        assertFalse(canLogIn(u.getMobile(), "never"));

        ChangeTelPhoneActivity phone = Robolectric.buildActivity(ChangeTelPhoneActivity.class).setup().get();
        // Ten digits where the tests use eleven-digit mobiles, so asking for a code is refused.
        type(phone, R.id.et_phone, "2380013800");
        click(phone, R.id.bt_code);
        Waits.toast("请输入正确的手机号");
        // A number another account owns is refused when the code is requested.
        type(phone, R.id.et_phone, other.getMobile());
        click(phone, R.id.bt_code);
        Waits.toast("该手机号已注册");

        // Renames the user on the server and installs the returned record as the app's user, so
        // settings sees a name that has already been changed once.
        JsonObject renamed = Session.call("api/V1/editusername?", "userid=" + u.getId() + "&username=n" + freshMobile());
        BamsApplication.getInstance().setUser(new Gson().fromJson(renamed.get("data"), Users.class));
        info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
        click(info, R.id.ll_name);
        Waits.toast("昵称只可更改一次");
        // The refusal keeps the name screen from starting at all.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void logOutHoldsOnTheMainScreenItOpens() throws Exception {
        // Signs in through the login screen rather than Session, so the log-out covers what that
        // login stored.
        String mobile = registered("pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "pw");
        click(login, R.id.bt_login);
        Waits.until("the login", () -> user() != null);
        openMyTab();
        ChangeInfoActivity info = tapOnMyTab(R.id.fragment_my_settings, new Intent[1]);
        // Exit clears the app's user and the cached password at once; both are checked right after
        // the click, before any screen starts.
        click(info, R.id.bt_exit);
        assertNull(user());
        assertNull(ACache.get(info).getAsString("user_password"));
        Intent toMain = Waits.nextStarted(info);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(info.isFinishing());
        // ll_main is read as a static of MainActivity; selected means the home tab is the marked
        // one.
        assertTrue(MainActivity.ll_main.isSelected());

        main = Waits.launch(toMain);
        // Two seconds of real time for the new main screen's start-up replies, so a reply that
        // brought the user back would show up before the checks.
        long end = System.currentTimeMillis() + 2000;
        Waits.until("the start's replies", () -> System.currentTimeMillis() > end);
        assertNull(user());
        // The user_info file is read back as a Java serialized object and must hold null after
        // log-out.
        try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("user_info"))) {
            assertNull(in.readObject());
        }
        // With no user, tapping My must lead to the login screen.
        MainActivity.ll_my.performClick();
        assertEquals(LoginActivity.class.getName(), Waits.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pickedPictureShowsAsTheAvatar() throws Exception {
        Session.signIn();
        openMyTab();
        Intent[] toUpload = new Intent[1];
        UploadImgActivity upload = tapOnMyTab(R.id.iv_picture, toUpload);
        click(upload, R.id.tv_photo);
        Intent pick = Waits.nextStarted(upload);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The file does not exist yet, so the first pick points at nothing.
        File picture = new File(upload.getCacheDir(), "picked.png");
        // The pick result is delivered by hand; loading the missing file fails with a toast and
        // the screen stays open.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Waits.toast("图片获取失败");
        assertFalse(upload.isFinishing());

        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 800×600 PNG written to the same path, so the second pick finds a real image.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The test expects result code 3 here; returnResult passes it on to main along with the
        // result intent.
        assertEquals(3, shadowOf(upload).getResultCode());
        returnResult(main, toUpload[0], upload);
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) my.findViewById(R.id.iv_picture)).getDrawable();
        assertNotNull(shown);
        assertEquals("scaled to at most 300", 200, shown.getBitmap().getWidth());
    }
}
