// Part of the stand-in for Google Play Billing (see BillingClient), which no registry here serves.
package com.android.billingclient.api;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final int purchaseState;
    private final String purchaseToken;

    /**
     * Play Billing builds a Purchase from JSON and a signature instead.
     */
    Purchase(int purchaseState, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** Purchases here are consumed, never acknowledged. */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
