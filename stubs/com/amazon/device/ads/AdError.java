// Stand-in for the Amazon Publisher Services SDK (not served here): a failed bid request.
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode { NO_FILL, NETWORK_ERROR, REQUEST_ERROR }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
