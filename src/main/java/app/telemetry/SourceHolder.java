/*
 * Holds one PrefsStore reference, set once in the constructor and never reassigned.
 */
package app.telemetry;

public final class SourceHolder {
    public final PrefsStore source;

    public SourceHolder(PrefsStore source) {
        this.source = source;
    }
}
