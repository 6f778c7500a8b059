package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's location as a result stores it; each field may be unknown (null). Results keep it
 * as its JSON text (toJson), which parser reads back.
 */
public final class DeviceLocation {
    public static final Parser parser = new Parser();

    public final Double altitude;
    public final Double latitude;
    public final Double longitude;
    public final Double accuracy;
    public final Long age;
    public final Boolean mockingEnabled;
    public final Double speed;
    public final Long time;
    public final String provider;
    public final Double mslAltitudeMeters;
    public final Float mslAltitudeAccuracyMeters;
    public final Float altitudeAccuracyMeters;

    public DeviceLocation(Double altitude, Double latitude, Double longitude, Double accuracy, Long age, Boolean mockingEnabled,
                          Double speed, Long time, String provider, Double mslAltitudeMeters, Float mslAltitudeAccuracyMeters,
                          Float altitudeAccuracyMeters) {
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.age = age;
        this.mockingEnabled = mockingEnabled;
        this.speed = speed;
        this.time = time;
        this.provider = provider;
        this.mslAltitudeMeters = mslAltitudeMeters;
        this.mslAltitudeAccuracyMeters = mslAltitudeAccuracyMeters;
        this.altitudeAccuracyMeters = altitudeAccuracyMeters;
    }

    /** A location is usable when it has a latitude and a longitude on the globe. */
    public boolean isValid() {
        return latitude != null && longitude != null && Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0;
    }

    /** The JSON text of this location; unknown fields are left out. */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("altitude", altitude);
            json.putOpt("latitude", latitude);
            json.putOpt("longitude", longitude);
            json.putOpt("accuracy", accuracy);
            json.putOpt("age", age);
            json.putOpt("mocking_enabled", mockingEnabled);
            json.putOpt("speed", speed);
            json.putOpt("time", time);
            json.putOpt("provider", provider);
            json.putOpt("msl_altitude_meters", mslAltitudeMeters);
            json.putOpt("msl_altitude_accuracy_meters", mslAltitudeAccuracyMeters);
            json.putOpt("altitude_accuracy_meters", altitudeAccuracyMeters);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads a location back from its JSON text. */
    public static final Parser CONVERTER = new Parser();

    /** Reads a location back from its JSON text; null or unreadable text gives null. */
    public static final class Parser {
        public DeviceLocation parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                return new DeviceLocation(optDouble(json, "altitude"), optDouble(json, "latitude"), optDouble(json, "longitude"),
                        optDouble(json, "accuracy"), optLong(json, "age"),
                        json.has("mocking_enabled") ? Boolean.valueOf(json.getBoolean("mocking_enabled")) : null,
                        optDouble(json, "speed"), optLong(json, "time"), json.has("provider") ? json.getString("provider") : null,
                        optDouble(json, "msl_altitude_meters"), optFloat(json, "msl_altitude_accuracy_meters"),
                        optFloat(json, "altitude_accuracy_meters"));
            } catch (JSONException e) {
                return null;
            }
        }

        private static Double optDouble(JSONObject json, String key) throws JSONException {
            return json.has(key) ? Double.valueOf(json.getDouble(key)) : null;
        }

        private static Long optLong(JSONObject json, String key) throws JSONException {
            return json.has(key) ? Long.valueOf(json.getLong(key)) : null;
        }

        private static Float optFloat(JSONObject json, String key) throws JSONException {
            return json.has(key) ? Float.valueOf((float) json.getDouble(key)) : null;
        }
    }
}
