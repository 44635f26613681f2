// Stand-in for the QQ Connect SDK's UserInfo: getUserInfo answers the listener's onComplete on the main
// looper with a nickname and an avatar URL (figureurl_qq_2) on the image host the replacement server serves.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("nickname", "QQ用户");
            response.put("figureurl_qq_2", "http://image.shop.example/avatar/qq.png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
