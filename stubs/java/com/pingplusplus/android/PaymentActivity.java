/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry here serves: the
 * activity Pingpp.createPayment starts. It answers at once and closes: "invalid" (no payment client
 * here), or "success" only after a test's Pingpp.answerPaidForTest(true).
 * The app's manifest must declare it.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The charge under EXTRA_CHARGE is never read, unlike the Ping++ activity, which pays with that
 * charge.
 */
public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (Pingpp.isAnswerPaid()) {
            result.putExtra("pay_result", "success");
            result.putExtra("error_msg", "");
            result.putExtra("extra_msg", "");
        } else {
            result.putExtra("pay_result", "invalid");
            result.putExtra("error_msg", "client_not_installed");
            result.putExtra("extra_msg", "no payment channel can be reached here");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
