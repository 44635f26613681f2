package cn.raldetra.ebp.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class StreamUtil {

    /**
     * Closes c if it is not null, ignoring any error.
     */
    public static void release(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // Nothing to do: the stream is finished with either way.
        }
    }
}
