package cn.raldetra.ebp.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the device.
 */
public class FileUtil {

    /**
     * The folder for the local log file, "ebp" on external storage; made if missing.
     */
    public static File getPathDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ebp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
