package app.telemetry;

/**
 * The status code a test records for its run: how it ended, or why it did not.
 */
public enum ErrorCode {
    UNKNOWN_STATUS(0),
    NOT_PERFORMED(1),
    ERROR(2),
    COMPLETED(3),
    TIMEOUT(4),
    DNS_ERROR(5),
    CONNECTION_CHANGED(6),
    SEND_PACKET_ERROR(7),
    SOCKET_OPEN_FAILURE(8),
    TRACEROUTE_TTL_EXCEEDED(9),
    TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED(10),
    TRACEROUTE_DUPLICATE_NODE_COMPLETED(11),
    UNABLE_TO_START(12),
    UNABLE_TO_EXTRACT_METADATA(13),
    VIDEO_CONNECTIVITY_CHANGE(14),
    MEDIA_INVALID_STATE(15),
    CONNECTIVITY_ISSUE(16);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
