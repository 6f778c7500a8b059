// Stand-in for the ad SDK's consent manager (Google's consent platform is not served here).
// Whether consent applies is a setting a run or test makes (setConsentRequired); the form is a
// plain dialog whose answer is kept in the consent preferences.
package com.appodeal.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentManager {

    public enum ConsentStatus { Unknown, Required, NotRequired, Obtained }

    private static final String PREFS = "stack_consent_file";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_CONSENT = "consent_given";

    private static boolean consentRequired;
    private static SharedPreferences preferences;

    private ConsentManager() {
    }

    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public static ConsentStatus getStatus() {
        if (preferences == null) {
            return ConsentStatus.Unknown;
        }
        return ConsentStatus.valueOf(preferences.getString(KEY_STATUS, ConsentStatus.Unknown.name()));
    }

    public static boolean hasConsent() {
        return preferences != null && preferences.getBoolean(KEY_CONSENT, false);
    }

    public static void requestConsentInfoUpdate(Context context, final Runnable onUpdated) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ConsentStatus status = getStatus();
        if (!consentRequired) {
            status = ConsentStatus.NotRequired;
        } else if (status != ConsentStatus.Obtained) {
            status = ConsentStatus.Required;
        }
        preferences.edit().putString(KEY_STATUS, status.name()).apply();
        new Handler(Looper.getMainLooper()).post(onUpdated);
    }

    public static void showConsentForm(Activity activity, final Runnable onDismissed) {
        new AlertDialog.Builder(activity)
                .setMessage("We and our partners use your data to show personalised ads.")
                .setPositiveButton("Consent", (dialog, which) -> answer(true))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(false))
                .setOnDismissListener(dialog -> onDismissed.run())
                .show();
    }

    private static void answer(boolean consent) {
        preferences.edit()
                .putString(KEY_STATUS, ConsentStatus.Obtained.name())
                .putBoolean(KEY_CONSENT, consent)
                .apply();
    }
}
