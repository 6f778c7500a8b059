/*
 * Turns a WifiInformation into a map that holds its informationElements under
 * WF_INFORMATION_ELEMENTS, or an empty map when that field is null; any other input type fails the
 * cast.
 */
package app.telemetry;

import java.util.HashMap;

public final class WifiInformationConverter implements Converter {
    @Override
    public final Object convert(Object wifiInformation) {
        WifiInformation wifiInfo = (WifiInformation) wifiInformation;
        HashMap map = new HashMap<>();
        String elements = wifiInfo.informationElements;
        if (elements != null) {
            map.put("WF_INFORMATION_ELEMENTS", elements);
        }
        return map;
    }
}
