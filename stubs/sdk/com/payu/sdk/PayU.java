// Stand-in for the PayU Android SDK's PayU (not available here): billing. It answers unpaid:
// startPaymentProcess starts no payment and nothing marks the order paid, so the app finds the
// order unpaid when it asks its server.
package com.payu.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class PayU {

	private static final String TAG = "PayU";

	private PayU() {
	}

	public static PayU getInstance(Activity activity) {
		return new PayU();
	}

	public void startPaymentProcess(double amount, HashMap<String, String> params) {
		Log.i(TAG, "payment of " + amount + " not started (billing stand-in): " + params);
	}
}
