// Stands in for com.razorpay.Checkout (Razorpay Checkout SDK). There is no payment gateway here:
// every payment ends unpaid, open() answering the activity's onPaymentError at once. Nothing can
// make it pay; a test that needs a paid plan calls onPaymentSuccess itself.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    /** The code Razorpay uses for a network failure: the gateway cannot be reached. */
    private static final int NETWORK_ERROR = 2;

    /** Kept as the real SDK keeps it; no gateway is ever contacted with it. */
    private String keyId;

    /** Razorpay warms up its web checkout here; there is nothing to load in this stand-in. */
    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Answers ((PaymentResultListener) activity).onPaymentError(2, message) on the calling thread;
     * the activity must implement PaymentResultListener, as with the real SDK.
     */
    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) {
            throw new IllegalArgumentException(activity + " must implement com.razorpay.PaymentResultListener");
        }
        String what = options == null ? "" : options.optString("description", "");
        ((PaymentResultListener) activity).onPaymentError(NETWORK_ERROR,
                "Payment unavailable: this build has no payment gateway"
                        + (what.isEmpty() ? "" : " (" + what + ")") + "; nothing was charged");
    }
}
