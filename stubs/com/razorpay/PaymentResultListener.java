// Stands in for com.razorpay.PaymentResultListener (Razorpay Checkout SDK): what the activity that
// opens the checkout implements to hear how the payment ended.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
