// Stand-in for Google Play Billing, which no registry here serves and which is not rebuilt: a
// client that answers through the listeners it is given, right away. Connecting succeeds; a product
// query answers the ids asked for as in-app products; a billing flow answers unpaid unless a test's
// own call to setNextFlowAnswer chose the next answer; bought purchases stay until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** What the next billing flow answers; the default is unpaid. */
    public enum FlowAnswer { UNPAID, PAID, PENDING, ALREADY_OWNED, CANCELED }

    private static FlowAnswer nextFlowAnswer = FlowAnswer.UNPAID;

    /** For tests only: the answer of the next billing flow, after which it is unpaid again. */
    public static void setNextFlowAnswer(FlowAnswer answer) {
        nextFlowAnswer = answer;
    }

    /**
     * The context is ignored; Play Billing's client needs it to bind the billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing, whereas Play Billing's builder throws when no purchases listener
         * was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> unconsumed = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * onBillingServiceDisconnected is never called, since this stub never loses its connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        FlowAnswer answer = nextFlowAnswer;
        nextFlowAnswer = FlowAnswer.UNPAID;
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        List<Purchase> purchases = null;
        switch (answer) {
            case PAID:
                purchases = Collections.singletonList(buy(Purchase.PurchaseState.PURCHASED));
                break;
            case PENDING:
                purchases = Collections.singletonList(new Purchase(Purchase.PurchaseState.PENDING, UUID.randomUUID().toString()));
                break;
            case ALREADY_OWNED:
                buy(Purchase.PurchaseState.PURCHASED);
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
                break;
            case CANCELED:
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
                break;
            default:
                result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "unpaid: " + params.skuDetails.getSku());
        }
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    private Purchase buy(int state) {
        Purchase purchase = new Purchase(state, UUID.randomUUID().toString());
        unconsumed.add(purchase);
        return purchase;
    }

    /**
     * skuType is ignored and every unconsumed purchase is answered, whereas Play Billing answers
     * only purchases of the asked type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(unconsumed));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : unconsumed) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                unconsumed.remove(purchase);
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }
}
