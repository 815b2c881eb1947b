// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api).
package com.android.billingclient.api;

/**
 * Unlike the real class, this one carries only the response code and no debug message.
 */
public class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int code) {
            this.responseCode = code;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
