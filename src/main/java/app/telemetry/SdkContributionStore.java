package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * All values live in one private preferences file, "sdkinsdkcontribution". Each getter returns
 * null, or 0 for the expiry time, when its key was never written.
 */
public final class SdkContributionStore implements AddressStore {
    public final Context context;

    public SdkContributionStore(Context appContext) {
        context = appContext;
    }

    @Override
    public void addAddress(String address) {
        PreferenceWriter.write(getPreferences(), "runningSdkId", address);
    }

    @Override
    public void addTag(String tag) {
        PreferenceWriter.write(getPreferences(), "sdkInTheAppList", tag);
    }

    @Override
    public List<String> getAddresses() {
        SharedPreferences preferences = getPreferences();
        // The list is stored as a comma-joined string and split on read.
        String joined = preferences.getString("sdkPriorityList", null);
        if (joined != null) {
            List result = kotlin.text.StringsKt.split(joined, new String[]{","}, false, 0);
            List standard = result != null ? kotlin.collections.CollectionsKt.toList(result) : null;
            return standard;
        }
        return null;
    }

    @Override
    public String getLabel() {
        return getPreferences().getString("runningSdkId", null);
    }

    @Override
    public List<String> getTags() {
        SharedPreferences preferences = getPreferences();

        String raw = preferences.getString("sdkInTheAppList", null);
        if (raw == null) return null;

        List parsed = kotlin.text.StringsKt.split(raw, new String[]{","}, false, 0);
        if (parsed == null) return null;

        return kotlin.collections.CollectionsKt.toMutableList(parsed);
    }

    @Override
    public long getExpiryTime() {
        return getPreferences().getLong("highPrioritySdkLastInitTime", 0);
    }

    /**
     * Every accessor reopens the file by name; Android returns the same cached instance for a
     * given name within a process.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("sdkinsdkcontribution", Context.MODE_PRIVATE);
    }

    @Override
    public void setAddresses(List<String> addresses) {
        PreferenceWriter.write(getPreferences(), "sdkPriorityList", kotlin.collections.CollectionsKt.joinToString(addresses, ",", "", "", -1, "...", null));
    }

    @Override
    public void setExpiryTime(long expiryTime) {
        // commit writes synchronously, so the caller blocks until the value is on disk.
        SharedPreferences.Editor editor = getPreferences().edit().putLong("highPrioritySdkLastInitTime", expiryTime);
        if (editor != null) editor.commit();
    }

    @Override
    public void setLabel(String label) {
        PreferenceWriter.write(getPreferences(), "runningSdkId", label);
    }
}
