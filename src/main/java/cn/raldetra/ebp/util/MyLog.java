/*
 * Static helpers forwarding to android.util.Log; String.valueOf turns a null message into the text
 * "null".
 */
package cn.raldetra.ebp.util;

import android.util.Log;

/**
 * Log wrapper: passes messages to android.util.Log.
 */
public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
