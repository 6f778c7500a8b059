package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the DRM licence URL and scheme of each video test, under the test's start, in the
 * "video_drm" preferences.
 */
public final class Storage {
    public final SharedPreferences preferences;

    public Storage(Context context) {
        this.preferences = context.getSharedPreferences("video_drm", Context.MODE_PRIVATE);
    }

    public void storeLicenseUrl(long testStart, String licenseUrl) {
        preferences.edit().putString("license_url_" + testStart, licenseUrl).apply();
    }

    public void storeDrmScheme(long testStart, String drmScheme) {
        preferences.edit().putString("drm_scheme_" + testStart, drmScheme).apply();
    }
}
