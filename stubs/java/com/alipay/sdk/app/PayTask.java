// Stand-in for Alipay's PayTask (not served by any registry): no payment is made, so pay() answers UNPAID
// (status 6001, cancelled) unless a test has called setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: true makes pay() answer paid (status 9000).
     */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Answers in the form resultStatus={..};memo={..};result={..}. The result echoes the order info
     * when paid and is empty otherwise.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // No payment is attempted here, unlike the real PayTask, whose pay() blocks while the user
        // pays.
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
