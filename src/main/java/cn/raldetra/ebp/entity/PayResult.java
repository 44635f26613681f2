package cn.raldetra.ebp.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of an Alipay payment, "resultStatus={9000};result={...};memo={...}", split into
 * its parts. resultStatus "9000" means the payment succeeded. The signature inside result is not
 * checked here.
 */
public class PayResult {

    /** key={value} pairs separated by ';'; a value ends at the first "}" followed by ';' or the end. */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null or unrecognised string leaves the parts null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = PART.matcher(rawResult);
        while (m.find()) {
            String key = m.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = m.group(2);
            } else if ("result".equals(key)) {
                result = m.group(2);
            } else if ("memo".equals(key)) {
                memo = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
