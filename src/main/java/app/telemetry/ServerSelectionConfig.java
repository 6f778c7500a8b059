package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * How a throughput test picks its server: the latency threshold (ms) overall and per network
 * generation, the selection method, and the download, upload and latency server lists.
 */
public final class ServerSelectionConfig {
    public final int latencyThreshold;
    public final int latencyThreshold2g;
    public final int latencyThreshold2gp;
    public final int latencyThreshold3g;
    public final int latencyThreshold3gp;
    public final int latencyThreshold4g;
    public final String method;
    public final ArrayList<ServerResponseTestServer> downloadServers;
    public final ArrayList<ServerResponseTestServer> uploadServers;
    public final ArrayList<ServerResponseTestServer> latencyServers;

    public ServerSelectionConfig(int latencyThreshold, int latencyThreshold2g, int latencyThreshold2gp, int latencyThreshold3g, int latencyThreshold3gp, int latencyThreshold4g, String method, List<ServerResponseTestServer> downloadServers, List<ServerResponseTestServer> uploadServers, List<ServerResponseTestServer> latencyServers) {
        this.latencyThreshold = latencyThreshold;
        this.latencyThreshold2g = latencyThreshold2g;
        this.latencyThreshold2gp = latencyThreshold2gp;
        this.latencyThreshold3g = latencyThreshold3g;
        this.latencyThreshold3gp = latencyThreshold3gp;
        this.latencyThreshold4g = latencyThreshold4g;
        this.method = method;
        this.downloadServers = new ArrayList<>(downloadServers);
        this.uploadServers = new ArrayList<>(uploadServers);
        this.latencyServers = new ArrayList<>(latencyServers);
    }
}
