package com.evlalor.londontubelive.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The remove-ads purchase: one manager per product id, telling its callback when the item is owned,
 * bought, restored or the purchase failed. What the store last said is kept in the "LTLRemovedAds"
 * preferences (see hasRemovedAds), which PrefsBackup backs up with the rest.
 */
public class InAppPurchaseManager implements PurchasesUpdatedListener
{
    public interface PurchaseCallback
    {
        void onItemOwned();
        void onPurchaseSuccess();
        void onPurchaseFailed();
        void onPurchaseRestored();
    }

    private static final String REMOVED_ADS_PREFS = "LTLRemovedAds";
    private static final String REMOVED_ADS_KEY = "removed_ads";

    private static InAppPurchaseManager instance;
    private final Context context;
    private final String productId;
    private final BillingClient billingClient;
    private PurchaseCallback callback;

    private InAppPurchaseManager(Context context, String productId)
    {
        this.context = context.getApplicationContext();
        this.productId = productId;
        billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    public static synchronized InAppPurchaseManager getInstance(Activity activity, String productId)
    {
        if (instance == null || !instance.productId.equals(productId))
            instance = new InAppPurchaseManager(activity, productId);
        return instance;
    }

    // The remove-ads item was owned when the store was last asked
    public static boolean hasRemovedAds(Context context)
    {
        return context.getSharedPreferences(REMOVED_ADS_PREFS, 0).getBoolean(REMOVED_ADS_KEY, false);
    }

    private void setRemovedAds(boolean removed)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(REMOVED_ADS_PREFS, 0).edit();
        editor.putBoolean(REMOVED_ADS_KEY, removed);
        editor.apply();
    }

    // Sets who hears of the purchase, and asks the store whether the item is already owned
    public void setCallback(PurchaseCallback callback)
    {
        this.callback = callback;
        connect(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                boolean owned = isOwned(result.getPurchasesList());
                setRemovedAds(owned);
                if (owned && InAppPurchaseManager.this.callback != null)
                    InAppPurchaseManager.this.callback.onItemOwned();
            }
        }, null);
    }

    // Starts the store's purchase flow for the item
    public void purchase(final Activity activity)
    {
        connect(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType(BillingClient.SkuType.INAPP).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    restored();
                else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    failed();
            }
        }, new Runnable() {
            @Override
            public void run() {
                failed();
            }
        });
    }

    private void connect(final Runnable onReady, final Runnable onFailure)
    {
        if (billingClient.isReady())
        {
            onReady.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    onReady.run();
                else if (onFailure != null)
                    onFailure.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private boolean isOwned(List<Purchase> purchases)
    {
        if (purchases == null)
            return false;
        for (Purchase purchase : purchases)
        {
            if (productId.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                return true;
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && isOwned(purchases))
        {
            setRemovedAds(true);
            if (callback != null)
                callback.onPurchaseSuccess();
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            restored();
        else
            failed();
    }

    private void restored()
    {
        setRemovedAds(true);
        if (callback != null)
            callback.onPurchaseRestored();
    }

    private void failed()
    {
        if (callback != null)
            callback.onPurchaseFailed();
    }
}
