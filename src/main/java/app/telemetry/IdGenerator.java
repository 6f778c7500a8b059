package app.telemetry;

import java.util.UUID;

/**
 * Makes the random ids that tie the rows of one measurement together.
 */
public final class IdGenerator {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
