/*
 * Renders a Bundle as readable text, recursing into nested bundles, and stores an enum's name in a
 * bundle under a fixed key.
 */
package app.telemetry;

import android.annotation.TargetApi;
import android.os.Bundle;

import java.util.Set;

public final class BundleUtils {
    /**
     * Entries are joined by commas in keySet order, with a colon between key and value. A key a=1
     * plus a nested b holding c=x gives {a:1,b:{c:x}}, and an empty bundle gives {}.
     */
    public static final String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        Set<String> keySet = bundle.keySet();
        boolean first = true;
        for (String key : keySet) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                sb.append(key);
                sb.append(':');
                sb.append(bundleToString((Bundle) value));
            } else {
                sb.append(key).append(':').append(value);
            }
        }
        sb.append('}');
        String result = sb.toString();
        return result;
    }

    @TargetApi(value = 21)
    public static final void putExecutionType(Bundle bundle, Enum type) {
        String name;
        // A null type still writes EXECUTION_TYPE, with a null string as its value, rather than
        // skipping the key.
        if (type != null) {
            name = type.name();
        } else {
            name = null;
        }
        bundle.putString("EXECUTION_TYPE", name);
    }
}
