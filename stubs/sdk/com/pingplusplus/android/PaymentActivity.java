// Stand-in for the Ping++ payment SDK's payment screen: no payment channel is reached, so every payment answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the charge in the extra "com.pingplusplus.android.PaymentActivity.CHARGE" and finishes at
 * once with RESULT_OK and "pay_result" = "cancel".
 */
public class PaymentActivity extends Activity {

    /**
     * For tests only: when true, payments answer "success". No main code sets it.
     */
    public static boolean paidForTests = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", paidForTests ? "success" : "cancel");
        setResult(RESULT_OK, result);
        finish();
    }
}
