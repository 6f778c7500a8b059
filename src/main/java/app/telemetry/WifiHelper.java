package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;
import java.util.Locale;

/**
 * The SDK's one access to the WifiManager. A call the platform refuses (no manager, missing
 * permission) throws ProbeException.
 */
public final class WifiHelper {
    private static WifiHelper instance;
    public final WifiManager wifiManager;

    private WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public boolean hasWifiManager() {
        return wifiManager != null;
    }

    @SuppressLint("MissingPermission")
    public WifiInfo getConnectionInfo() throws ProbeException {
        requireManager();
        try {
            return wifiManager.getConnectionInfo();
        } catch (RuntimeException e) {
            throw new ProbeException("getConnectionInfo failed: " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public List<ScanResult> getScanResults() throws ProbeException {
        requireManager();
        try {
            return wifiManager.getScanResults();
        } catch (RuntimeException e) {
            throw new ProbeException("getScanResults failed: " + e.getMessage());
        }
    }

    public boolean supports6Ghz() throws ProbeException {
        requireManager();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wifiManager.is6GHzBandSupported();
    }

    /**
     * Support of the 2.4, 5, 6 and 60 GHz bands as "[a,b,c,d]" of WifiBandSupport codes; a band
     * this release cannot ask about is NOT_PERFORMED.
     */
    public String getSupportedBands() throws ProbeException {
        requireManager();
        boolean s = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        boolean r = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%d]",
                s ? band(wifiManager.is24GHzBandSupported()) : WifiBandSupport.NOT_PERFORMED.getValue(),
                band(wifiManager.is5GHzBandSupported()),
                r ? band(wifiManager.is6GHzBandSupported()) : WifiBandSupport.NOT_PERFORMED.getValue(),
                s ? band(wifiManager.is60GHzBandSupported()) : WifiBandSupport.NOT_PERFORMED.getValue());
    }

    private static int band(boolean supported) {
        return (supported ? WifiBandSupport.SUPPORTED : WifiBandSupport.NOT_SUPPORTED).getValue();
    }

    private void requireManager() throws ProbeException {
        if (wifiManager == null) {
            throw new ProbeException("No WifiManager");
        }
    }
}
