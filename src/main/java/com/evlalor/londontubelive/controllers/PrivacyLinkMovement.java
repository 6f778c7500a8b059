/*
 * Sends every link tapped in the consent text to the privacy policy screen, whatever its URL.
 */
package com.evlalor.londontubelive.controllers;

import android.app.Activity;
import android.content.Intent;

class PrivacyLinkMovement extends PermissionConsentActivity.UrlLinkMovement {
    final PermissionConsentActivity owner;
    final Activity activity;

    PrivacyLinkMovement(PermissionConsentActivity owner, Activity activity)
    {
        // owner.super() supplies the enclosing activity that the inner superclass needs.
        owner.super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onUrlClicked(String url) {
        try {
            Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
