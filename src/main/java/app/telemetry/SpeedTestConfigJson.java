/*
 * Converts server-selection settings to and from JSON. The latency thresholds and the method name
 * are written as plain keys. The download, upload and latency server lists are delegated to the
 * server-list codec in both directions. Any JSON failure falls back: toJson builds a default
 * object from the adaptive settings, and fromJson returns the caller's fallback config unchanged
 * and reports the error through those settings.
 */
package app.telemetry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedTestConfigJson {

    public final ServerListJson serverListCodec;

    public final AdaptiveSettings defaults;

    public SpeedTestConfigJson(
            ServerListJson serverListCodec,
            AdaptiveSettings defaults
    ) {
        this.serverListCodec = serverListCodec;
        this.defaults = defaults;
    }

    /**
     * Writes the six thresholds, the method and the three encoded server lists under the same key
     * names that fromJson reads, so the output round-trips.
     */
    public final JSONObject toJson(ServerSelectionConfig config) {
        JSONObject out;

        try {
            out = new JSONObject();
            out.put("server_selection_latency_threshold", config.latencyThreshold);

            out.put("server_selection_latency_threshold_2g", config.latencyThreshold2g);
            out.put("server_selection_latency_threshold_2gp", config.latencyThreshold2gp);
            out.put("server_selection_latency_threshold_3g", config.latencyThreshold3g);
            out.put("server_selection_latency_threshold_3gp", config.latencyThreshold3gp);
            out.put("server_selection_latency_threshold_4g", config.latencyThreshold4g);

            out.put("server_selection_method", config.method);
            out.put("download_servers", serverListCodec.toJson(config.downloadServers));
            out.put("upload_servers", serverListCodec.toJson(config.uploadServers));
            out.put("latency_servers", serverListCodec.toJson(config.latencyServers));
        } catch (JSONException err) {
            // On any put failure the partly built object is dropped and replaced by the factory's
            // default object.
            out = FallbackJsonFactory.createEmptyJson(defaults);
        }

        return out;
    }

    /**
     * Every field is optional. A missing key takes the fallback's value, so an empty object yields
     * a config equal in content to the fallback.
     */
    public final ServerSelectionConfig fromJson(JSONObject serverSelection, ServerSelectionConfig fallback) {

        // If no server selection JSON provided, then use the fallback.
        if (serverSelection == null) {
            return fallback;
        }

        // These seed values from the fallback are used only for keys that are absent. If an
        // exception occurs, the whole fallback is returned instead.
        int latencyThreshold = fallback.latencyThreshold;
        int latencyThreshold2g = fallback.latencyThreshold2g;
        int latencyThreshold2gp = fallback.latencyThreshold2gp;
        int latencyThreshold3g = fallback.latencyThreshold3g;
        int latencyThreshold3gp = fallback.latencyThreshold3gp;
        int latencyThreshold4g = fallback.latencyThreshold4g;
        String serverSelectionMethod = fallback.method;

        try {
            // optInt returns the default when the key is missing or its value cannot be read as a
            // number. A numeric string such as "150" is read as 150.
            latencyThreshold = serverSelection.optInt(
                    "server_selection_latency_threshold", fallback.latencyThreshold);
            latencyThreshold2g = serverSelection.optInt(
                    "server_selection_latency_threshold_2g", fallback.latencyThreshold2g);
            latencyThreshold2gp = serverSelection.optInt(
                    "server_selection_latency_threshold_2gp", fallback.latencyThreshold2gp);
            latencyThreshold3g = serverSelection.optInt(
                    "server_selection_latency_threshold_3g", fallback.latencyThreshold3g);
            latencyThreshold3gp = serverSelection.optInt(
                    "server_selection_latency_threshold_3gp", fallback.latencyThreshold3gp);
            latencyThreshold4g = serverSelection.optInt(
                    "server_selection_latency_threshold_4g", fallback.latencyThreshold4g);
            serverSelectionMethod = serverSelection.optString("server_selection_method", fallback.method);

            List<ServerResponseTestServer> downloadServers;
            List<ServerResponseTestServer> uploadServers;
            List<ServerResponseTestServer> latencyServers;

            // has only checks presence. A present value that is not an array makes getJSONArray
            // throw, which sends the whole parse to the catch.
            if (serverSelection.has("download_servers")) {
                downloadServers = serverListCodec.parseServers(serverSelection.getJSONArray("download_servers"));
            } else {
                downloadServers = fallback.downloadServers;
            }

            if (serverSelection.has("upload_servers")) {
                uploadServers = serverListCodec.parseServers(serverSelection.getJSONArray("upload_servers"));
            } else {
                uploadServers = fallback.uploadServers;
            }

            if (serverSelection.has("latency_servers")) {
                latencyServers = serverListCodec.parseServers(serverSelection.getJSONArray("latency_servers"));
            } else {
                latencyServers = fallback.latencyServers;
            }

            return new ServerSelectionConfig(
                    latencyThreshold,
                    latencyThreshold2g,
                    latencyThreshold2gp,
                    latencyThreshold3g,
                    latencyThreshold3gp,
                    latencyThreshold4g,
                    serverSelectionMethod,
                    downloadServers,
                    uploadServers,
                    latencyServers
            );
        } catch(JSONException ex) {
            // Example: {"server_selection_latency_threshold_3g": 200, "download_servers": 5}
            // throws at the download list, so the 200 already read is discarded and the fallback
            // is returned.
            defaults.reportError();
            return fallback;
        }
    }
}
