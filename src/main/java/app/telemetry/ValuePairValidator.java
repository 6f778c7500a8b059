/*
 * Extends FetchResult with a second string. isNotEmpty holds only when both text and secondary are
 * non-null and non-empty.
 */
package app.telemetry;

import android.text.TextUtils;

public final class ValuePairValidator extends FetchResult {
    public String secondary;

    public ValuePairValidator(String text, String secondary) {
        super(text);
        this.secondary = secondary;
    }

    @Override
    public final boolean isNotEmpty() {
        return !TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(this.secondary);
    }
}
