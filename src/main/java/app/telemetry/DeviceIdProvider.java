package app.telemetry;

/**
 * Generates or retrieves a device id.
 */
public final class DeviceIdProvider {
    public final PrefsStore preferences;
    public final Clock2 timeSource;

    public DeviceIdProvider(final PrefsStore preferences, final Clock2 timeSource) {
        this.preferences = preferences;
        this.timeSource = timeSource;
    }

    /**
     * Returns the stored device id, or creates and stores one made of the current time in milliseconds,
     * an underscore, and 8 random alphanumeric characters.
     */
    public final String getOrCreateDeviceId() {
        String existing = preferences.getString("DEVICE_ID_TIME", null);

        // An empty stored value counts as missing, so a new id is generated and replaces it.
        if (existing != null && existing.length() != 0) {
            return existing;
        } else {
            StringBuilder deviceIdBuilder = new StringBuilder()
                    .append(System.currentTimeMillis())
                    .append('_');
            // Eight characters are drawn from a 62-character alphabet. With a 13-digit millisecond
            // time the id is 22 characters long.
            for (int i = 0; i < 8; i++) {
                deviceIdBuilder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                        .charAt(StringUtil.random.nextInt(62)));
            }
            String deviceID = deviceIdBuilder.toString();

            this.preferences.putString("DEVICE_ID_TIME", deviceID);
            return deviceID;
        }
    }

}
