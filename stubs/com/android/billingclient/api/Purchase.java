// Plain stand-in for Google Play Billing (not served by a registry): a bought item, and the answer of
// a purchases query.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
