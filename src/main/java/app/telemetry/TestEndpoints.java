package app.telemetry;

/**
 * Fixed HTTPS targets, each pairing a URL with a display label. They are static final and shared
 * by every caller.
 */
public final class TestEndpoints {
    public static final TestServer googleEndpoint = new TestServer("https://google.com", "google.com https");
    public static final TestServer facebookEndpoint = new TestServer("https://www.facebook.com", "facebook.com https");
    public static final TestServer googleStorageEndpoint = new TestServer("https://storage.example/data600mb.zip", "google storage https");
    public static final TestServer cloudfrontEndpoint = new TestServer("https://cdn-one.example/data600mb.zip", "cloudfront https");
    public static final TestServer akamaiEndpoint = new TestServer("https://cdn-two.example/data600mb.zip", "akamai https");
}
