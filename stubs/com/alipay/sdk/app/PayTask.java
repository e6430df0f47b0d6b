// Stand-in for the Alipay SDK (com.alipay.sdk), which can't be had here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alipay's payment call. Alipay can't be reached here, so pay() answers unpaid (6001, user
 * cancelled) in Alipay's result-string form, unless a test has called answerNextPaid().
 */
public class PayTask {

    private static final AtomicBoolean NEXT_PAID = new AtomicBoolean(false);

    public PayTask(Activity activity) {
    }

    /** Answers at once: unpaid, or paid once after answerNextPaid(). */
    public String pay(String orderInfo) {
        if (NEXT_PAID.getAndSet(false)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={\u7528\u6237\u53d6\u6d88};result={}";
    }

    /** For tests only (nothing in the app calls it): the next pay() answers paid, once. */
    public static void answerNextPaid() {
        NEXT_PAID.set(true);
    }
}
