// Stand-in for the Alipay SDK's PayTask: no payment is made; pay answers unpaid (status 6001, the
// user left the payment) in Alipay's result format. Only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : UNPAID;
            nextResult = null;
            return result;
        }
    }

    /** For tests only: the next pay() answers this (e.g. "resultStatus={9000};memo={};result={...}"). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }
}
