/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry here serves.
 * createPayment starts PaymentActivity for a result, as the SDK does; the answer comes back to the
 * caller's onActivityResult with request code REQUEST_CODE_PAYMENT, RESULT_OK and the extras
 * "pay_result", "error_msg" and "extra_msg". No payment channel can be reached here, so the answer is
 * "invalid" (no client for the channel) unless a test has called answerPaidForTest(true).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0xFF02;

    private static volatile boolean answerPaid;

    /** Starts the payment of the charge (the JSON text the server made). */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** Not an SDK member: only a test calls it, to make the payments it starts answer "success". */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    static boolean isAnswerPaid() {
        return answerPaid;
    }
}
