/*
 * Converts a PublicIpResult into a map that holds PUBLIC_IP only when the address is non-null;
 * otherwise the map is empty.
 */
package app.telemetry;

import java.util.HashMap;

public final class PublicIpMapper implements Converter {
    @Override
    public final Object convert(Object result) {
        PublicIpResult r = (PublicIpResult) result;
        HashMap<String, Object> map = new HashMap<>();
        String publicIp = r.publicIp;
        if (publicIp != null) map.put("PUBLIC_IP", publicIp);
        return map;
    }
}
