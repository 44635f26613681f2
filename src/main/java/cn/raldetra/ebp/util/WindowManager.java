package cn.raldetra.ebp.util;

/**
 * Screen sizes in pixels, written once by MainActivity (width = screen width, height = width / 2)
 * and read for image and pager sizes. Zero until then.
 */
public class WindowManager {

    public static int width;
    public static int height;
}
