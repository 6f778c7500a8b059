/*
 * Interface for sending messages, key-value pairs and raw text, with or without a result payload.
 */
package app.telemetry;

public interface EventSink {
    void sendKeyValue(String key, String value);

    void sendMessage(String message);

    void sendRaw(String message);

    void sendRawWithPayload(String message, JobResultBase payload);

    void sendWithPayload(String message, JobResultBase payload);

    public static final class EventSinkDefaults {
        /**
         * Drops the payload, mask and handler, and calls sendWithPayload with the message and a
         * null payload.
         */
        public static void sendDefault(EventSink eventSink, String message, JobResultBase payload, int mask, Object handler) {
            eventSink.sendWithPayload(message, null);
        }
    }
}
