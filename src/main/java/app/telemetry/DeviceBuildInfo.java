/*
 * Reads device build properties behind a ConnectivityInfo capability check. Each SKU and SoC
 * getter returns null when extended build info is unsupported, so callers must handle null.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.os.Build;

public final class DeviceBuildInfo {
    public final ConnectivityInfo capabilities;

    public DeviceBuildInfo(ConnectivityInfo capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * The NewApi suppression relies on the capability check below, which guards each read of the
     * newer Build fields.
     */
    @SuppressLint("NewApi")
    public final String getOdmSku() {
        boolean supportsExtended = capabilities.isExtendedBuildInfoSupported();
        return supportsExtended ? Build.ODM_SKU : null;
    }

    @SuppressLint("NewApi")
    public final String getSku() {
        boolean supportsExtended = capabilities.isExtendedBuildInfoSupported();
        return supportsExtended ? Build.SKU : null;
    }

    @SuppressLint("NewApi")
    public final String getSocManufacturer() {
        boolean supportsExtended = capabilities.isExtendedBuildInfoSupported();
        return supportsExtended ? Build.SOC_MANUFACTURER : null;

    }
    @SuppressLint("NewApi")
    public final String getSocModel() {
        boolean supportsExtended = capabilities.isExtendedBuildInfoSupported();
        return supportsExtended ? Build.SOC_MODEL : null;
    }

    public final void readHardware() {
        String hardware = Build.HARDWARE;
    }

    public final void readManufacturer() {
        String manufacturer = Build.MANUFACTURER;
    }
}
