/*
 * Exercises each way of signing in against the server that Session posts to, using Accounts to
 * create accounts, read SMS codes and fill forms. Most tests start from loginFromMyTab, which
 * opens the login screen the way the main screen's My tab does. They then wait through Waits for
 * toasts, started intents or the user that BamsApplication holds. A successful sign-in is checked
 * in up to three stores: the application's user, the ACache "user" entry and the serialized
 * user_info file. Refused attempts must leave the form open and nobody signed in.
 */
package cn.raldetra.ebp.account;

import static cn.raldetra.ebp.account.Accounts.click;
import static cn.raldetra.ebp.account.Accounts.freshMobile;
import static cn.raldetra.ebp.account.Accounts.registered;
import static cn.raldetra.ebp.account.Accounts.requestCode;
import static cn.raldetra.ebp.account.Accounts.smsCode;
import static cn.raldetra.ebp.account.Accounts.text;
import static cn.raldetra.ebp.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.activity.ForgetPasswordActivity;
import cn.raldetra.ebp.activity.LoginActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.QuickLoginActivity;
import cn.raldetra.ebp.activity.RegisterActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.wxapi.WXEntryActivity;

/** Signing in: password, SMS code, registration, forgotten password, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The login screen as the My tab opens it when nobody is signed in. */
    private static LoginActivity loginFromMyTab() {
        // With nobody signed in, tapping ll_my starts the login screen rather than only switching
        // tabs; the isMain extra marks that route.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.ll_my.performClick();
        Intent intent = Waits.nextStarted(main);
        assertTrue(intent.getBooleanExtra("isMain", false));
        return Waits.launch(intent);
    }

    private static Users user() {
        return BamsApplication.getInstance().getUser_2();
    }

    /** Waits for the user the app keeps after a sign-in. */
    private static Users signedIn() {
        // A sign-in finishes only when an HTTP reply arrives, so the user is polled for rather
        // than read once.
        Waits.until("a signed-in user", () -> user() != null);
        return user();
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Reads user_info back through Java serialization, the same way the start screen does.
     */
    private static Users savedUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("user_info"))) {
            return (Users) in.readObject();
        }
    }

    private static String nickOnServer(Users u) {
        // Asks the server directly, so the nickname checked is the stored one and not the app's
        // copy.
        return Session.call("api/V1/user?", "userid=" + u.getId()).getAsJsonObject("data").get("nick_name").getAsString();
    }

    /**
     * Collects the action of every broadcast sent through the application so far.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void passwordLoginKeepsTheUserAndShowsTheMainScreen() throws Exception {
        // registered creates the account on the server, so only the login form is under test.
        String mobile = registered("secret1");
        LoginActivity login = loginFromMyTab();
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.bt_login);
        // Login waits for a reply, so nothing may start synchronously on the click.
        assertNull("nothing opens before the reply", shadowOf(login).getNextStartedActivity());

        assertOpens(MainActivity.class, Waits.nextStarted(login));
        // The login screen must finish once it opens the main screen.
        assertTrue(login.isFinishing());
        assertEquals(mobile, user().getMobile());
        assertEquals(user().getId(), ((Users) ACache.get(login).getAsObject("user")).getId());
        assertEquals(user().getId(), savedUser().getId());
        // A sign-in must send both of these broadcast actions.
        assertTrue(broadcasts().contains("com.goodinfo.cart"));
        assertTrue(broadcasts().contains("com.ylz.myinfo"));

        // Only the phone number is remembered: a new login screen fills et_phone and leaves the
        // password empty.
        assertNull("no password kept on the device", ACache.get(login).getAsString("user_password"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(mobile, text(again, R.id.et_phone));
        assertEquals("", text(again, R.id.et_password));
    }

    @Test
    public void loginFromTheShopReturnsTheUserToIt() {
        String mobile = registered("secret2");
        // With isShop set, the screen returns the user as its result instead of opening the main
        // screen.
        Intent fromShop = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isShop", true);
        LoginActivity login = Waits.launch(fromShop);
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "secret2");
        click(login, R.id.bt_login);
        Waits.until("the screen to close", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(mobile, ((Users) shadowOf(login).getResultIntent().getSerializableExtra("user")).getMobile());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedLoginStaysOnTheForm() {
        String mobile = registered("secret3");
        LoginActivity login = loginFromMyTab();
        // Empty fields are refused before any request is sent; the wrong password below is refused
        // by the server.
        type(login, R.id.et_phone, "");
        click(login, R.id.bt_login);
        Waits.toast("请输入您的用户名");

        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "");
        click(login, R.id.bt_login);
        Waits.toast("请输入您的密码");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        Waits.toast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No sign-in happened, so the application still holds no user.
        assertNull(user());
    }

    @Test
    public void quickLoginWithAnSmsCode() {
        LoginActivity login = loginFromMyTab();
        click(login, R.id.tv_kuaisu);
        QuickLoginActivity quick = Waits.launch(Waits.nextStarted(login));
        String mobile = freshMobile();
        type(quick, R.id.quick_phone, mobile);
        // requestCode waits for the countdown, which starts only after the server has answered, so
        // a code exists before smsCode reads it.
        requestCode(quick, R.id.quick_code);

        type(quick, R.id.quick_yzm, "0000");
        click(quick, R.id.quick_login);
        Waits.toast("验证码错误或已过期");
        // A refused code keeps the quick-login screen open so the user can retry.
        assertFalse(quick.isFinishing());

        type(quick, R.id.quick_yzm, smsCode(mobile));
        click(quick, R.id.quick_login);
        assertOpens(MainActivity.class, Waits.nextStarted(quick));
        assertEquals(mobile, signedIn().getMobile());
        // An account created by SMS login gets a generated user name that contains au.
        assertTrue(signedIn().getUser_name().contains("au"));
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = loginFromMyTab();
        click(login, R.id.bt_register);
        RegisterActivity register = Waits.launch(Waits.nextStarted(login));
        String mobile = freshMobile();
        type(register, R.id.et_phone, mobile);
        // Registration needs the code sent to this fresh mobile, which is read back through
        // smsCode.
        requestCode(register, R.id.bt_code);
        type(register, R.id.et_code, smsCode(mobile));
        type(register, R.id.et_password, "newpass");
        click(register, R.id.bt_register);
        // After registering, the screen finishes and returns to the same login screen, which is
        // reused below without being relaunched.
        Waits.toast("注册成功，请登录");
        assertTrue(register.isFinishing());

        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "newpass");
        click(login, R.id.bt_login);
        assertEquals(mobile, signedIn().getMobile());
    }

    @Test
    public void registerRefusals() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits fail the format check before any request is sent.
        type(register, R.id.et_phone, "1380013800");
        click(register, R.id.bt_code);
        Waits.toast("请输入正确的手机号");

        // A mobile that already has an account is refused at the code step.
        type(register, R.id.et_phone, registered("taken"));
        click(register, R.id.bt_code);
        Waits.toast("该手机号已注册");

        String mobile = freshMobile();
        type(register, R.id.et_phone, mobile);
        requestCode(register, R.id.bt_code);
        type(register, R.id.et_code, "0000");
        type(register, R.id.et_password, "pw");
        click(register, R.id.bt_register);
        // A wrong code keeps the form open and creates no account.
        Waits.toast("验证码错误或已过期");
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedThenLogsIn() {
        String mobile = registered("forgotten");
        LoginActivity login = loginFromMyTab();
        click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = Waits.launch(Waits.nextStarted(login));
        type(forget, R.id.et_phone, mobile);
        // The reset needs a code sent to this registered mobile.
        requestCode(forget, R.id.bt_code);
        type(forget, R.id.et_code, smsCode(mobile));
        type(forget, R.id.et_password, "remembered");
        click(forget, R.id.bt_sure);
        Waits.toast("密码已重设，请登录");
        // A successful reset closes the screen, and the same login screen then signs in with the
        // new password.
        assertTrue(forget.isFinishing());

        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, "remembered");
        click(login, R.id.bt_login);
        assertEquals(mobile, signedIn().getMobile());
    }

    @Test
    public void forgottenPasswordRefusals() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone, freshMobile());
        // A mobile with no account is refused at the code step.
        click(forget, R.id.bt_code);
        Waits.toast("该手机号未注册");

        String mobile = registered("old");
        type(forget, R.id.et_phone, mobile);
        requestCode(forget, R.id.bt_code);
        type(forget, R.id.et_code, "0000");
        type(forget, R.id.et_password, "new");
        click(forget, R.id.bt_sure);
        Waits.toast("验证码错误或已过期");
        // A refused reset leaves the old password working on the server.
        assertTrue(Accounts.canLogIn(mobile, "old"));
    }

    @Test
    public void qqLoginKeepsTheUserTheServerGives() throws Exception {
        LoginActivity login = loginFromMyTab();
        // Tapping R.id.login completes sign-in without a further screen and goes straight to the
        // main screen.
        click(login, R.id.login);
        assertOpens(MainActivity.class, Waits.nextStarted(login));
        Users qq = signedIn();
        assertEquals("QQ用户", nickOnServer(qq));
        // This kind of account comes back with an empty mobile.
        assertEquals("", qq.getMobile());
        assertEquals(qq.getId(), ((Users) ACache.get(login).getAsObject("user")).getId());
        assertEquals(qq.getId(), savedUser().getId());
    }

    @Test
    public void weChatLoginKeepsTheUserTheServerGives() throws Exception {
        LoginActivity login = loginFromMyTab();
        click(login, R.id.weixin);
        // The weixin button first opens WXEntryActivity, which is launched here by hand and then
        // opens the main screen.
        Intent toWeChat = Waits.nextStarted(login);
        assertOpens(WXEntryActivity.class, toWeChat);
        WXEntryActivity entry = Waits.launch(toWeChat);
        assertOpens(MainActivity.class, Waits.nextStarted(entry));
        Users wx = signedIn();
        assertEquals("微信用户", nickOnServer(wx));
        // The user the server gives must also be written to user_info.
        assertEquals(wx.getId(), savedUser().getId());
    }
}
