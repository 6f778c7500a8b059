package app.telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;

import com.cyleren.sdk.framework.AutomatedCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Wi-Fi scan broadcasts. It forwards results, strongest first, only when the location
 * changed or the last send is at least ten minutes old.
 */
public final class WifiScanReceiver2 extends BroadcastReceiver {
    public List<ScanResult> scanResults;

    public long lastScanMillis;
    /**
     * -32768 marks "no location sent yet", so the first valid fix always differs and triggers a
     * send.
     */
    public double lastLatitude = -32768;
    public double lastLongitude = -32768;
    /**
     * -1 means never sent. The time-based resend applies only after a first send.
     */
    public long lastSyncMillis = -1;

    public WifiScanReceiver2(long startTime) {
        Defaults config = Defaults.INSTANCE;
        lastScanMillis = startTime;
    }

    /**
     * Bubble sort in place, descending by level in dBm, so -40 comes before -70. The same list is
     * mutated and returned, and lists of zero or one element pass through unchanged.
     */
    public List<ScanResult> sortByLevel(List<ScanResult> item) {
        boolean sorting;
        do {
            sorting = false;
            for (int i = 0; i < item.size() - 1; i++) {
                int currentLevel = item.get(i).level;
                int nextLevel = item.get(i + 1).level;
                if (currentLevel < nextLevel) {
                    ScanResult swap = item.get(i);
                    item.set(i, item.get(i + 1));
                    item.set(i + 1, swap);
                    sorting = true;
                }
            }
        } while (sorting);
        return item;
    }

    public void sendScanResults(List<ScanResult> items) {
        // Seconds, e.g. 1700000000123 ms becomes 1700000000.
        long now = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
        Bundle data = new Bundle();
        // The cast requires an ArrayList; any other List implementation throws ClassCastException.
        data.putParcelableArrayList("tusdk_41", (ArrayList) items);
        data.putLong("tusdk_43", now);
        data.putString("tusdk_42", LocationService.describeState());
        data.putInt("tusdk_39", DeviceCapabilities.getAccuracy());
        data.putInt("tusdk_40", LocationService.getLocationStatus());
        WifiInsertTask task = new WifiInsertTask(data);
        InsertDataHelper.runAsync(task);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("TNAT_LISTENER_Wifi", "New Scan Results in");

        // From API 23, broadcasts whose "resultsUpdated" extra is false carry no fresh results and
        // are ignored.
        if (intent != null && Build.VERSION.SDK_INT > 22 && !intent.getBooleanExtra("resultsUpdated", false)) {
            return;
        }

        long current = System.currentTimeMillis();

        // Throttles handling to once per 10000 ms. The timestamp is updated before the location
        // checks, so a broadcast rejected below still restarts the window.
        if (current - lastScanMillis < 10000) {
            return;
        }
        lastScanMillis = current;

        if (!UtilityFunctions.isLocationUsable(context)) {
            return;
        }
        if (!AutomatedCollection.hasValidLocation()) return;

        boolean receiverRegistered = LocationService.receiverRegistered;
        double latitude = DeviceCapabilities.latitude;
        double longitude = DeviceCapabilities.longitude;

        // Sends when the position moved or 600000 ms (ten minutes) passed since the last send.
        if (latitude != lastLatitude || longitude != lastLongitude ||
                (lastSyncMillis != -1 && current - lastSyncMillis >= 600000)) {

            lastLatitude = latitude;
            lastLongitude = longitude;
            lastSyncMillis = lastScanMillis;

            WifiHelper helper = WifiHelper.getInstance(context.getApplicationContext());
            if (helper != null && helper.hasWifiManager()) {
                try {
                    try {
                        List<ScanResult> results = helper.getScanResults();
                        scanResults = results;
                        if (results == null)
                            return;
                    } catch (ProbeException exception) {
                        Logger.error("TNAT_LISTENER_Wifi", "Ex while getting scan results: " + exception.getMessage());
                        return;
                    }
                    // An empty result list sends nothing.
                    if (scanResults.size() == 0)
                        return;
                    sendScanResults(sortByLevel(scanResults));
                } catch (SecurityException exception2) {
                    Logger.log(LogLevel.WARNING.high, "TNAT_LISTENER_Wifi", "Permission exception", exception2);
                } catch (Exception err) {
                    Logger.logException("TNAT_LISTENER_Wifi", "Error Retrieving Scan Results", err);
                }
            } else {
                return;
            }
        }
    }
}
