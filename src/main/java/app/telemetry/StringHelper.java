package app.telemetry;

/**
 * Joins the non-null parts with commas.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
