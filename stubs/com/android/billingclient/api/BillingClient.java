// Plain stand-in for Google Play Billing (not served by a registry), in the shape of its 2.x API with
// the members the app calls. There is no store on this machine: it connects (answering later, on the
// main thread), reports no purchases, and a purchase flow cannot be paid (BILLING_UNAVAILABLE). Only a
// test's own call (completePurchaseForTest) makes it report an item owned: that item is then listed as
// purchased, a flow launched for it answers ITEM_ALREADY_OWNED, and the connected clients' listeners
// are told of the purchase as a finished flow would tell them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int SERVICE_DISCONNECTED = -1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Set<String> owned = new HashSet<>();
    private static final List<BillingClient> clients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the item counts as bought from now on, and every connected client hears of it. */
    public static void completePurchaseForTest(String sku) {
        List<BillingClient> connected;
        synchronized (owned) {
            owned.add(sku);
            connected = new ArrayList<>(clients);
        }
        for (BillingClient client : connected) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(sku)));
        }
    }

    /** Test-only: back to a store where nothing is owned and no client is connected. */
    public static void resetForTest() {
        synchronized (owned) {
            owned.clear();
            for (BillingClient client : clients) client.ready = false;
            clients.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects; as with the real store, the listener hears of it later, on the main thread. */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (owned) {
                    ready = true;
                    if (!clients.contains(BillingClient.this)) clients.add(BillingClient.this);
                }
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        synchronized (owned) {
            ready = false;
            clients.remove(this);
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (String sku : owned) purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        synchronized (owned) {
            if (owned.contains(params.getSku())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
