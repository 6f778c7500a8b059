/*
 * Holds a converter between a JSON array and UDP config items alongside an AdaptiveSettings
 * instance, both fixed at construction.
 */
package app.telemetry;

import java.util.List;

import org.json.JSONArray;

public final class SerializerPair {
    public final Converter2<JSONArray, List<UdpConfigItem>> jsonMapper;
    public final AdaptiveSettings dataConverter;

    public SerializerPair(Converter2<JSONArray, List<UdpConfigItem>> jsonMapper2, AdaptiveSettings dataConverter2) {
        this.jsonMapper = jsonMapper2;
        this.dataConverter = dataConverter2;
    }
}
