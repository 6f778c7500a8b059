// Plain stand-in for Google Play Billing (not served by a registry): hears when the store connection is up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
