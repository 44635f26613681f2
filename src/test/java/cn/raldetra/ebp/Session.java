package cn.raldetra.ebp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.entity.Users;

/** Gives a test a user of its own: a new account on the replacement server, signed in as the app keeps it. */
public final class Session {
    private Session() {
    }

    /** Creates a fresh account through the server's oauthlogin and sets it as the app's user. */
    public static Users signIn() {
        JsonObject reply = call("api/V1/oauthlogin?", "oauthname=weixin&code=" + UUID.randomUUID());
        Users user = new Gson().fromJson(reply.get("data"), Users.class);
        BamsApplication.getInstance().setUser(user);
        return user;
    }

    /** Posts a form to the server outside the app (for a test's own set-up) and returns the reply. */
    public static JsonObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
