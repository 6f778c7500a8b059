package app.telemetry;

import java.util.Random;

/**
 * String helpers shared by the SDK: joining message parts, and the random source for generated
 * ids.
 */
public final class StringUtil {
    public static final Random random = new Random();

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
