package com.evlalor.londontubelive.controllers;

import android.app.Activity;

/**
 * The remove-ads purchase: one manager per product id, telling its callback when the item is owned,
 * bought, restored or the purchase failed.
 */
public class InAppPurchaseManager
{
    public interface PurchaseCallback
    {
        void onItemOwned();
        void onPurchaseSuccess();
        void onPurchaseFailed();
        void onPurchaseRestored();
    }

    private static InAppPurchaseManager instance;
    private final String productId;
    private PurchaseCallback callback;

    private InAppPurchaseManager(String productId)
    {
        this.productId = productId;
    }

    public static synchronized InAppPurchaseManager getInstance(Activity activity, String productId)
    {
        if (instance == null || !instance.productId.equals(productId))
            instance = new InAppPurchaseManager(productId);
        return instance;
    }

    public void setCallback(PurchaseCallback callback)
    {
        this.callback = callback;
    }
}
