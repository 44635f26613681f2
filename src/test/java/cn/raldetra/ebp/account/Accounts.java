package cn.raldetra.ebp.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Random;

import cn.raldetra.ebp.Session;
import cn.raldetra.ebp.Waits;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.MD5;

/** What the account tests share: typing and tapping on a screen, fresh numbers, the SMS a user receives. */
final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A mobile number no account has yet. */
    static String freshMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Taps the screen's code button and waits for the countdown that follows the server's answer. */
    static void requestCode(Activity a, int button) {
        click(a, button);
        Waits.until("the countdown", () -> text(a, button).endsWith("秒后重发"));
    }

    /** The code the server last sent to this mobile, as the SMS shows it on that phone. */
    static String smsCode(String mobile) {
        return Session.call("test/sms", "mobile=" + mobile).get("data").getAsString();
    }

    /** The hash the app sends for a password. */
    static String hash(String password) {
        return new MD5().getMD5Str(password + "<PASSWORD_SALT>");
    }

    /** A new account with a mobile and this password, made on the server; returns its mobile. */
    static String registered(String password) {
        String mobile = freshMobile();
        Session.call("api/V1/rndcode", "mobile=" + mobile + "&type=0");
        JsonObject reply = Session.call("api/V1/register?", "username=&mobile=" + mobile + "&rndcode="
                + smsCode(mobile) + "&password=" + hash(password));
        assertEquals(0, reply.get("code").getAsInt());
        return mobile;
    }

    /** A new account with a mobile, signed in as the app keeps it. */
    static Users signedInWithMobile() {
        String mobile = freshMobile();
        Session.call("api/V1/rndcode", "mobile=" + mobile + "&type=-1");
        JsonObject reply = Session.call("api/V1/quicklogin?", "mobile=" + mobile + "&code=" + smsCode(mobile));
        Users user = new Gson().fromJson(reply.get("data"), Users.class);
        BamsApplication.getInstance().setUser(user);
        return user;
    }

    /** Whether the server lets this mobile in with this password. */
    static boolean canLogIn(String mobile, String password) {
        return Session.call("api/V1/login?", "username=" + mobile + "&password=" + hash(password))
                .get("code").getAsInt() == 0;
    }
}
