package cn.raldetra.ebp.util;

/**
 * Input checks.
 */
public class VerificationUtil {

    /**
     * True for a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMoblie(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
