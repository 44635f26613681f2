// Stand-in for the QQ Connect SDK's Tencent class: login signs in at once, answering the listener's
// onComplete on the main looper with an openid and access token made on the spot.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", randomHex());
            response.put("access_token", randomHex());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The service answers later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public QQToken getQQToken() {
        return token;
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
