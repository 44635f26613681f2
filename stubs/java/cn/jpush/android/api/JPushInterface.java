// Stand-in for the JPush client SDK's JPushInterface: accepts the calls and does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
