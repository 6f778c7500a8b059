/*
 * Converts RuntimeSettings to and from a flat JSON object with 22 snake_case keys. toJson writes
 * every field with addProperty. fromJson parses through JsonUtils, reads each key with
 * getNonNullMember and passes the values to the constructor in order, so a missing or JSON-null
 * key becomes a null argument. The keys must stay identical in both directions, and some differ
 * from their field names: gh_max_age holds maxGeohashAge and gh_table_max_bytes holds
 * maxGeohashTableSizeInBytes.
 */
package app.location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class SettingsJson {

    public static final JsonObject toJson(final RuntimeSettings settings) {
        // addProperty stores a null value as JSON null, so a null field survives the round trip as
        // null.
        final JsonObject obj = new JsonObject();
        obj.addProperty("time_elapsed_interval", settings.getTimeElapsedInterval());
        obj.addProperty("fetch_settings_interval", settings.getFetchSettingsInterval());
        obj.addProperty("send_vpn_change_constraint", settings.getSendVpnChangeConstraint());
        obj.addProperty("send_location_change_constraint", settings.getSendLocationChangeConstraint());
        obj.addProperty("send_time_elapsed_wifi_constraint", settings.getSendTimeElapsedWifiConstraint());
        obj.addProperty("send_time_elapsed_cell_constraint", settings.getSendTimeElapsedCellConstraint());
        obj.addProperty("location_max_age", settings.getLocationMaxAge());
        obj.addProperty("lr_interval", settings.getLrInterval());
        obj.addProperty("lr_priority", settings.getLrPriority());
        obj.addProperty("lr_smallest_displacement", settings.getLrSmallestDisplacement());
        obj.addProperty("location_info_timeout", settings.getLocationInfoTimeout());
        obj.addProperty("last_downloaded_at", settings.getLastDownloadedAt());
        obj.addProperty("use_flp_and_alm", settings.getUseFlpAndAlm());
        obj.addProperty("last_known_location_info_max_age", settings.getLastKnownLocationInfoMaxAge());
        obj.addProperty("is_enabled", settings.isEnabled());
        // The gh_ and ha keys are short wire names for the geohash and horizontal-accuracy fields,
        // and fromJson reads the same names back.
        obj.addProperty("gh_max_age", settings.getMaxGeohashAge());
        obj.addProperty("gh_api_interval", settings.getGeohashApiInterval());
        obj.addProperty("loc_max_ha", settings.getMaxHorizontalAccuracyLoc());
        obj.addProperty("gh_max_ha", settings.getMaxHorizontalAccuracyGh());
        obj.addProperty("lr_fastest_interval", settings.getLrFastestInterval());
        obj.addProperty("gh_table_max_bytes", settings.getMaxGeohashTableSizeInBytes());
        obj.addProperty("wifi_send_ratio", settings.getWifiSendRatio());

        return obj;
    }

    public static final RuntimeSettings fromJson(final String json) {
        final JsonObject jsonObj = JsonUtils.parseJsonObject(json);
        // Returns null when the text is well-formed JSON but not an object. Malformed text throws
        // from the parser instead.
        if (jsonObj == null) {
            return null;
        } else {
            JsonElement member = JsonUtils.getNonNullMember(jsonObj, "time_elapsed_interval");
            // A present value of the wrong kind throws from Gson rather than becoming null. A
            // quoted "30" still parses to 30, and a fractional number such as 1.5 is truncated to
            // 1.
            final Long timeElapsedInterval = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "fetch_settings_interval");
            final Long fetchSettingsInterval = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "send_vpn_change_constraint");
            final Long sendVpnChangeConstraint = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "send_location_change_constraint");
            final Long sendLocationChangeConstraint = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "send_time_elapsed_wifi_constraint");
            final Long sendTimeElapsedWifiConstraint = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "send_time_elapsed_cell_constraint");
            final Long sendTimeElapsedCellConstraint = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "location_max_age");
            final Long locationMaxAge = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "lr_interval");
            final Long lrInterval = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "lr_priority");
            // lr_priority and wifi_send_ratio are read as Integer to match their constructor
            // parameters.
            final Integer lrPriority = member != null ? member.getAsInt() : null;
            JsonElement memberF = JsonUtils.getNonNullMember(jsonObj, "lr_smallest_displacement");
            final Float lrSmallestDisplacement = memberF != null ? memberF.getAsFloat() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "location_info_timeout");
            final Long locationInfoTimeout = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "last_downloaded_at");
            final Long lastDownloadedAt = member != null ? member.getAsLong() : null;
            memberF = JsonUtils.getNonNullMember(jsonObj, "use_flp_and_alm");
            // getAsBoolean parses a string primitive, so a quoted "true" gives true, while any
            // other text, or the number 1, gives false.
            final Boolean useFLPAndALM = memberF != null ? memberF.getAsBoolean() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "last_known_location_info_max_age");
            final Long lastKnownLocationInfoMaxAge = member != null ? member.getAsLong() : null;
            memberF = JsonUtils.getNonNullMember(jsonObj, "is_enabled");
            final Boolean isEnabled = memberF != null ? memberF.getAsBoolean() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "gh_max_age");
            final Long maxGeohashAge = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "gh_api_interval");
            final Long geohashAPIInterval = member != null ? member.getAsLong() : null;
            memberF = JsonUtils.getNonNullMember(jsonObj, "loc_max_ha");
            final Float maxHorizontalAccuracyLoc = memberF != null ? memberF.getAsFloat() : null;
            memberF = JsonUtils.getNonNullMember(jsonObj, "gh_max_ha");
            final Float maxHorizontalAccuracyGh = memberF != null ? memberF.getAsFloat() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "lr_fastest_interval");
            final Long lrFastestInterval = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "gh_table_max_bytes");
            final Long maxGeohashTableSizeInBytes = member != null ? member.getAsLong() : null;
            member = JsonUtils.getNonNullMember(jsonObj, "wifi_send_ratio");
            final Integer wifiSendRatio = member != null ? member.getAsInt() : null;

            // The constructor is positional, so the arguments must stay in this order; swapping
            // two Long values would compile and assign them to the wrong fields.
            return new RuntimeSettings(
                    timeElapsedInterval,
                    fetchSettingsInterval,
                    sendVpnChangeConstraint,
                    sendLocationChangeConstraint,
                    sendTimeElapsedWifiConstraint,
                    sendTimeElapsedCellConstraint,
                    locationMaxAge,
                    lrInterval,
                    lrPriority,
                    lrSmallestDisplacement,
                    locationInfoTimeout,
                    lastDownloadedAt,
                    useFLPAndALM,
                    lastKnownLocationInfoMaxAge,
                    isEnabled,
                    maxGeohashAge,
                    geohashAPIInterval,
                    maxHorizontalAccuracyLoc,
                    maxHorizontalAccuracyGh,
                    lrFastestInterval,
                    maxGeohashTableSizeInBytes,
                    wifiSendRatio
            );
        }
    }
}
