package app.telemetry;

import android.text.TextUtils;

import java.io.Serializable;

public class FetchResult implements Serializable {
    public String text;

    public FetchResult(String e) {
        text = e;
    }

    /**
     * True only when text is neither null nor the empty string.
     */
    public boolean isNotEmpty() {
        return !TextUtils.isEmpty(text);
    }
}
