/*
 * Fixed list of payment method names, shared as a constant array.
 */
package com.vellenia.bc.data;

public class PaymentMethods {
    public static final String[] paymentMethods = {
            "paypal",
            "amazon",
            "google_play",
            "itunes",
    };
}
