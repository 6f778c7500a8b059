package net.jalvovia;

/**
 * The status code and body of an answered request; the body is null when the server sent none.
 */
public class HttpResponse {

    private final int status;
    private final String data;

    public HttpResponse(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
