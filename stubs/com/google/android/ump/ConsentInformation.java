// Stand-in for Google's User Messaging Platform (not served here): the consent state it keeps
// for the app. Whether consent is required is the answer the consent server gave.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return preferences.getInt("status", UNKNOWN);
    }

    public void requestConsentInfoUpdate(boolean required) {
        if (getConsentStatus() != OBTAINED || !required) {
            preferences.edit().putInt("status", required ? REQUIRED : NOT_REQUIRED).apply();
        }
    }

    public void onFormAnswered() {
        preferences.edit().putInt("status", OBTAINED).apply();
    }

    public void reset() {
        preferences.edit().clear().apply();
    }
}
