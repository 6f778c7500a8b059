package app.telemetry;

/**
 * The int form of a small enum kept as a preference: its values are 1..count in declaration
 * order, and a value's index in that list is value - 1.
 */
public final class IndexCodec {
    public static int[] valuesOf(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int indexOf(int value) {
        return value - 1;
    }
}
