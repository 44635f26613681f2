package cn.raldetra.ebp.util;

/**
 * Empty means null or ""; the text "null" and blanks are not empty.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
