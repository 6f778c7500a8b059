package media;

import java.net.URL;

/**
 * A stream request a player makes: the URL whose host is resolved while it plays.
 */
public final class ProbeRequest {
    public final URL url;

    public ProbeRequest(URL url) {
        this.url = url;
    }
}
