/*
 * Reads Android connectivity, telephony and Wi-Fi state and turns it into the integer and string
 * fields that the telemetry records carry. Readings that are out of range, missing or that throw
 * become -32768, and many methods return -16384 when a reading is skipped because of the API
 * level, a permission or a setting. For mobile data, getDataNetworkType and getMccMnc fix the
 * technology and operator. buildCellInfo then picks the serving cell's identity through the
 * fill*Identity helpers, and getSignalInfo with fillSignalStrength matches that cell in the
 * CellInfo list to copy its signal through the fill*Signal helpers. getCellInfoList turns the
 * whole list into at most ten CellInfoRecord entries, and isSameCell rebuilds the current cell to
 * compare it with stored strings. Every method is static and stateless apart from the lock object,
 * which getActiveConnectionType holds while it runs; shared settings are read through SdkState,
 * SdkPreferences, UtilityFunctions and AppServices.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ClosedSubscriberGroupInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.cyleren.sdk.framework.SdkState;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConnectionInformation {

    /**
     * Public monitor object. getActiveConnectionType runs its whole body while holding it, so two
     * threads calling that method never classify the connection at the same time.
     */
    public static final Object lock = new Object();

    /**
     * Builds a fresh WifiParams with the current signal reading for the given connection type.
     * Wi-Fi types read the connected WifiInfo. Mobile types delegate to the single- or dual-SIM
     * fill method and then range-check the cellular fields it wrote. NONE, UNKNOWN and ETHERNET
     * return the new WifiParams with its defaults. An exception is logged, and whatever fields
     * were already set stay in the returned object.
     */
    public static WifiParams getSignalInfo(Context context, ConnectionType connectionType, NetworkType networkType, TelephonyManager tm, List<CellInfo> cellList, TelephonySnapshot th, long time, long cellId, int areaCode) {
        WifiParams wifiParams = new WifiParams();

        // Only connection types that can carry a radio reading are examined; the three excluded
        // types skip straight to the return at the end.
        if (!(connectionType == ConnectionType.NONE)
                && !(connectionType == ConnectionType.UNKNOWN)
                && !(connectionType == ConnectionType.ETHERNET)) {
            try {
                if (UtilityFunctions.isWifi(connectionType)) {
                    // With location services off, the default WifiParams is returned before the
                    // -32768 defaults below are written, so the three Wi-Fi fields keep their
                    // constructor values rather than -32768.
                    if (!UtilityFunctions.locationEnabled) {
                        return wifiParams;
                    }
                    // All three Wi-Fi fields start at -32768 so that they keep that value when the
                    // WifiHelper or its manager is missing, Wi-Fi is not the active connected
                    // network, or getConnectionInfo returns null.
                    wifiParams.rssi = -32768;
                    wifiParams.rxLinkSpeed = -32768;
                    wifiParams.linkSpeed = -32768;

                    WifiHelper wh = WifiHelper.getInstance(context.getApplicationContext());
                    if (wh != null && wh.hasWifiManager() && ConnectionInformation.isWifiConnected(context,
                            false)) {
                        WifiInfo wifiInfo = wh.getConnectionInfo();

                        if (wifiInfo != null) {
                            // API 29 and later give separate transmit and receive link speeds.
                            // Earlier levels only have getLinkSpeed, which goes into linkSpeed,
                            // and rxLinkSpeed keeps the -32768 written above.
                            if (Build.VERSION.SDK_INT > 28) {
                                wifiParams.linkSpeed = wifiInfo.getTxLinkSpeedMbps();
                                wifiParams.rxLinkSpeed = wifiInfo.getRxLinkSpeedMbps();
                            } else {
                                wifiParams.linkSpeed = wifiInfo.getLinkSpeed();
                            }

                            wifiParams.rssi = wifiInfo.getRssi();
                        }
                        // Negative speeds collapse to -32768. For rxLinkSpeed the value -16384 is
                        // explicitly left alone, so it survives even though it is negative.
                        if (wifiParams.linkSpeed < 0) {
                            wifiParams.linkSpeed = -32768;
                        }
                        if (wifiParams.rxLinkSpeed != -16384 && wifiParams.rxLinkSpeed < 0) {
                            wifiParams.rxLinkSpeed = -32768;
                        }
                        // An RSSI of -127 or lower is treated as no reading: -127 becomes -32768,
                        // while -126 stays and goes on to the wider window check at the end of the
                        // try block.
                        if (wifiParams.rssi <= -127) {
                            wifiParams.rssi = -32768;
                        }
                    }
                } else if (cellId != -32768 && areaCode != -32768) {
                    // The cellular branch runs only when both cellId and areaCode differ from
                    // -32768; otherwise no mobile field is filled and only the final RSSI check
                    // runs. A null TelephonyManager likewise skips the fill but still runs the
                    // range checks on the defaults.
                    if (tm != null) {
                        // With several SDK configurations the dual-SIM route is taken, which
                        // resolves the data technology differently below API 24. Both routes call
                        // fillSignalStrength only when that technology agrees with networkType.
                        if (SdkPreferences.hasMultipleSdkConfigs(context)) {
                            fillRssiDualSim(context, wifiParams, tm, cellList, networkType, th, cellId, areaCode, time);
                        } else {
                            fillRssiSingleSim(context, wifiParams, tm, cellList, networkType, th, time, cellId, areaCode);
                        }
                    }
                    // ASU must lie in 0 to 99 and level in 0 to 4. The value -16384 is kept as is;
                    // any other value outside the range, such as an ASU of 100 or a level of 5,
                    // becomes -32768.
                    if (wifiParams.asuLevel != -16384 && (wifiParams.asuLevel < 0 || wifiParams.asuLevel > 99)) {
                        wifiParams.asuLevel = -32768;
                    }
                    if (wifiParams.level != -16384 && (wifiParams.level < 0 || wifiParams.level > 4)) {
                        wifiParams.level = -32768;
                    }
                    // The LTE quality fields are only checked when rsrp is not -16384. RSRP and
                    // RSRQ use the WifiParams validators, RSSNR must lie within -200 to 300 (so
                    // 301 becomes -32768), and CQI must pass isValidChannelIndex.
                    if (wifiParams.rsrp != -16384) {
                        if (!WifiParams.isValidRssi(wifiParams.rsrp)) {
                            wifiParams.rsrp = -32768;
                        }
                        if (!WifiParams.isValidSnr(wifiParams.rsrq)) {
                            wifiParams.rsrq = -32768;
                        }
                        if (wifiParams.rssnr < -200 || wifiParams.rssnr > 300) {
                            wifiParams.rssnr = -32768;
                        }
                        if (!WifiParams.isValidChannelIndex(wifiParams.cqi)) {
                            wifiParams.cqi = -32768;
                        }
                    }
                }

                // A last window for rssi, applied to Wi-Fi and cellular values alike: -160 to -1
                // inclusive is kept, -16384 is kept, and anything else, such as 0 or -161, becomes
                // -32768.
                if (wifiParams.rssi != -16384 && (wifiParams.rssi < -160 || wifiParams.rssi > -1)) {
                    wifiParams.rssi = -32768;
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUConnectionInformation",
                        "Exception while getting RSSI.", e);
            }
        }
        return wifiParams;
    }


    /**
     * Fills wifiParams for a device with several SIM configurations. From API 24 the data network
     * type comes from getDataNetworkType. Below that, the active mobile NetworkInfo subtype is
     * used, falling back to getNetworkTypeCode for the configured SIM when there is no active
     * network, it is not mobile, or the subtype is unknown. The SignalStrength for the given time
     * is then handed to fillSignalStrength if the technologies agree.
     */
    @SuppressLint("MissingPermission")
    public static void fillRssiDualSim(Context context, WifiParams wifiParams, TelephonyManager tm, List<CellInfo> cell, NetworkType networkType, TelephonySnapshot th, long cellId, int areaCode, long time) {
        // rssi starts at -32768, so a technology mismatch, or an exception before
        // fillSignalStrength writes anything, leaves -32768 in rssi. Other fields keep whatever
        // values they had.
        wifiParams.rssi = -32768;
        NetworkType tech = NetworkType.UNKNOWN;
        try {
            int type;
            // API 24 and later trust getDataNetworkType for the whole device; below it the answer
            // has to be assembled per SIM, because the default manager may describe a different
            // slot.
            if (Build.VERSION.SDK_INT >= 24) {
                type = getDataNetworkType(context, tm);
                tech = NetworkType.fromTypeCode(type);
            } else {
                ConnectivityManager nw = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = null;
                if (nw != null) {
                    activeNetworkInfo = nw.getActiveNetworkInfo();
                }
                if (activeNetworkInfo != null) {
                    // A non-mobile active network gives NETWORK_TYPE_UNKNOWN here, which sends
                    // control to the per-SIM lookup on the next line, just as a mobile network
                    // with an unknown subtype does.
                    type = (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? activeNetworkInfo.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        type = getNetworkTypeCode(tm, SdkPreferences.getConfigHolder(context).simConfig);
                    }
                } else {
                    type = getNetworkTypeCode(tm, SdkPreferences.getConfigHolder(context).simConfig);
                }
                tech = NetworkType.fromTypeCode(type);
            }

            // In this dual-SIM path the SignalStrength is fetched before the technology check, so
            // it is requested even when the mismatch branch then ignores it.
            SignalStrength ss = AppServices.getInstance().getSignalStrength(time);

            // The reading is accepted when the resolved technology equals networkType, or
            // unconditionally when networkType is FIVEG_LTE or FIVEG_UNKNOWN. A mismatch only logs
            // a warning and fills nothing.
            if ((tech == networkType) || (networkType == NetworkType.FIVEG_LTE) || (networkType == NetworkType.FIVEG_UNKNOWN)) {
                fillSignalStrength(wifiParams, networkType, cell, th, cellId, areaCode, ss);
            } else {
                Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnectionInformation", "Technology mismatch in rssi for dual SIM tech=" + tech + " lastSeenTech=" + networkType, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Error to retrieve RSSI: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
        }
    }


    /**
     * Single-SIM counterpart of fillRssiDualSim. The technology always comes from
     * getDataNetworkType, and the SignalStrength is only requested once the technology check has
     * passed. Any exception is logged, and rssi stays at -32768.
     */
    @SuppressLint("MissingPermission")
    public static void fillRssiSingleSim(Context context, WifiParams wifiParams, TelephonyManager tm, List<CellInfo> cell, NetworkType networkType, TelephonySnapshot th, long time, long cellId, int areaCode) {
        wifiParams.rssi = -32768;
        NetworkType tech;
        try {
            tech = NetworkType.fromTypeCode(getDataNetworkType(context, tm));

            // Same acceptance rule as the dual-SIM path: an equal technology, or a networkType of
            // FIVEG_LTE or FIVEG_UNKNOWN, lets fillSignalStrength run.
            if ((tech == networkType) || (networkType == NetworkType.FIVEG_LTE) || (networkType == NetworkType.FIVEG_UNKNOWN)) {
                SignalStrength signalStrength = AppServices.getInstance().getSignalStrength(time);
                fillSignalStrength(wifiParams, networkType, cell, th, cellId, areaCode, signalStrength);
            } else {
                Diagnostics.logMessage(LogLevel.INFO.high, "TUConnectionInformation",
                        "Technology mismatch in rssi for single SIM tech=" + tech + " lastSeenTech=" + networkType, null);
                // On a mismatch only rssi is reset; every other WifiParams field keeps the value
                // it had when the method was called.
                wifiParams.rssi = -32768;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Error to retrieve Signal Strength: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
        }
    }


    /**
     * Builds a CellSnapshot for the serving cell of one SIM. Without location permission, or when
     * mcc or mnc is "-32768", it holds only mcc, mnc and type. On API 30 and later the
     * registration CellIdentity held by the TelephonySnapshot is tried first. Otherwise, or when
     * that gave no usable ids, the CellInfo list is scanned for a registered cell of a fitting
     * technology group. Gaps are then patched from getCellLocation: a zero cell id in any case,
     * and missing 2G ids on single-SIM devices.
     */
    @SuppressLint("MissingPermission")
    public static CellSnapshot buildCellInfo(List<CellInfo> cells, TelephonyManager tm, TelephonySnapshot th, boolean locationPermitted, String mcc, String mnc, NetworkType type, int slot, int simCount) {
        CellSnapshot cellInfo = new CellSnapshot(mcc, mnc, type);
        // Everything below needs location permission; without it the snapshot returned at the end
        // carries only the constructor values.
        if (locationPermitted) {
            if (mcc.equals("-32768") || mnc.equals("-32768")) {
                return cellInfo;
            }
            // cellTech1 is the technology group implied by the requested NetworkType. UNKNOWN lets
            // every identity class through in the single-SIM checks below, while the multi-SIM
            // scan requires an exact group.
            TechnologyGroup cellTech1 = TechnologyGroup.fromRadioTechnology(type);

            // The registration path needs API 30 and a non-null CellIdentity. Each branch accepts
            // its identity class only when the group agrees or is UNKNOWN. An LTE identity is
            // taken for a 4G, 5G or UNKNOWN group, but a WCDMA identity is ignored when the group
            // is 4G, which leaves the snapshot unfilled and lets the list scan below run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && th != null
                    && th.registrationInfo != null && th.registrationInfo.getCellIdentity() != null) {
                CellIdentity cellIdentity = th.registrationInfo.getCellIdentity();
                if (cellIdentity instanceof CellIdentityLte && (cellTech1 == TechnologyGroup._4G || cellTech1 == TechnologyGroup._5G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillLteIdentity(cellInfo, (CellIdentityLte) cellIdentity);
                } else if (cellIdentity instanceof CellIdentityWcdma && (cellTech1 == TechnologyGroup._3G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillWcdmaIdentity(cellInfo, (CellIdentityWcdma) cellIdentity);
                } else if (cellIdentity instanceof CellIdentityGsm && (cellTech1 == TechnologyGroup._2G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillGsmIdentity(cellInfo, (CellIdentityGsm) cellIdentity);
                } else if (cellIdentity instanceof CellIdentityCdma && (cellTech1 == TechnologyGroup.CDMA || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillCdmaIdentity(cellInfo, (CellIdentityCdma) cellIdentity);
                } else if (cellIdentity instanceof CellIdentityTdscdma && (cellTech1 == TechnologyGroup.TD_SCDMA || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillTdscdmaIdentity(cellInfo, (CellIdentityTdscdma) cellIdentity);
                } else if (cellIdentity instanceof CellIdentityNr && (cellTech1 == TechnologyGroup._5G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                    fillNrIdentity(cellInfo, (CellIdentityNr) cellIdentity, th);
                }


                // Once registration gave a non-negative area code and cell id, the CellInfo list
                // only refines that exact cell. The first entry of the same group whose id and
                // area code both match overwrites the identity and supplies the connection status.
                // This block always returns, match or not, so the generic scan below never runs
                // after a usable registration identity.
                if (cellInfo.areaCode >= 0 && cellInfo.cellId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (cells != null && cells.size() > 0) {
                        try {
                            // cellInfo.technology was set by the fill method above, so only
                            // entries of that group are compared. A 4G snapshot with cell id 12345
                            // and area code 600 matches a CellInfoLte whose ci is 12345 and tac is
                            // 600, and any other LTE entry is passed over.
                            for (CellInfo cellInfo1 : cells) {
                                if (cellInfo1 instanceof CellInfoLte && cellInfo.technology == TechnologyGroup._4G) {
                                    long cellId = ((CellInfoLte) cellInfo1).getCellIdentity().getCi();
                                    int ar = ((CellInfoLte) cellInfo1).getCellIdentity().getTac();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillLteIdentity(cellInfo, ((CellInfoLte) cellInfo1).getCellIdentity());
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (cellInfo1 instanceof CellInfoNr && cellInfo.technology == TechnologyGroup._5G)) {
                                    // NR entries are compared by NCI and TAC and need API 29, the
                                    // level at which CellInfoNr exists. A match also refreshes the
                                    // NR bearer status through fillNrIdentity.
                                    CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) cellInfo1).getCellIdentity();
                                    long cellId = cellIdentityNr.getNci();
                                    int ar = cellIdentityNr.getTac();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillNrIdentity(cellInfo, cellIdentityNr, th);
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                } else if (cellInfo1 instanceof CellInfoCdma && cellInfo.technology == TechnologyGroup.CDMA) {

                                    // For CDMA the base-station id plays the role of cell id and
                                    // the network id that of area code, mirroring
                                    // fillCdmaIdentity, so the comparison uses the same values the
                                    // registration identity produced.
                                    long cellId = ((CellInfoCdma) cellInfo1).getCellIdentity().getBasestationId();
                                    int ar = ((CellInfoCdma) cellInfo1).getCellIdentity().getNetworkId();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillCdmaIdentity(cellInfo, ((CellInfoCdma) cellInfo1).getCellIdentity());
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (cellInfo1 instanceof CellInfoTdscdma && cellInfo.technology == TechnologyGroup.TD_SCDMA)) {
                                    long cellId = ((CellInfoTdscdma) cellInfo1).getCellIdentity().getCid();
                                    int ar = ((CellInfoTdscdma) cellInfo1).getCellIdentity().getLac();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillTdscdmaIdentity(cellInfo, ((CellInfoTdscdma) cellInfo1).getCellIdentity());
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                } else if (cellInfo1 instanceof CellInfoGsm && cellInfo.technology == TechnologyGroup._2G) {
                                    long cellId = ((CellInfoGsm) cellInfo1).getCellIdentity().getCid();
                                    int ar = ((CellInfoGsm) cellInfo1).getCellIdentity().getLac();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillGsmIdentity(cellInfo, ((CellInfoGsm) cellInfo1).getCellIdentity());
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                } else if (cellInfo1 instanceof CellInfoWcdma && cellInfo.technology == TechnologyGroup._3G) {
                                    long cellId = ((CellInfoWcdma) cellInfo1).getCellIdentity().getCid();
                                    int ar = ((CellInfoWcdma) cellInfo1).getCellIdentity().getLac();
                                    if ((cellInfo.cellId == cellId) && (cellInfo.areaCode == ar)) {
                                        fillWcdmaIdentity(cellInfo, ((CellInfoWcdma) cellInfo1).getCellIdentity());
                                        applyConnectionStatus(cellInfo, cellInfo1);
                                        return cellInfo;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnectionInformation", "Exception in setCellConnectionStatus.", e);
                            // An exception during the scan keeps the identity taken from
                            // registration but marks connectionStatus with the ERROR value before
                            // the method returns.
                            cellInfo.connectionStatus = CellConnectionStatus.ERROR.getValue();
                        }
                    }
                    return cellInfo;
                }
            }

            // Generic scan of the CellInfo list. It is reached below API 30, when the
            // TelephonySnapshot or its registration identity is missing, or when that identity
            // gave a negative area code or cell id.
            if (cells != null && cells.size() > 0) {
                // Single-SIM scan: the first registered entry whose class fits the group wins and
                // the loop breaks. The exception is LTE under a 5G group, where scanning continues
                // so that a later NR entry can overwrite the LTE identity; if no NR entry follows,
                // the LTE identity stays.
                if (simCount < 2) {
                    for (CellInfo cellInfo1 : cells) {

                        // Connection status is copied from every entry visited, not only from the
                        // one that is kept, so after the loop it reflects the entry the loop
                        // stopped on or, without a break, the last entry in the list.
                        applyConnectionStatus(cellInfo, cellInfo1);

                        if (cellInfo1 instanceof CellInfoLte && cellInfo1.isRegistered()) {
                            if ((cellTech1 == TechnologyGroup._4G || cellTech1 == TechnologyGroup._5G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                                // From API 28, secondary-serving LTE entries are skipped, because
                                // getCellConnectionStatus only exists from that level; below API
                                // 28 any registered LTE entry is taken.
                                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) || (cellInfo1.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING)) {
                                    fillLteIdentity(cellInfo, ((CellInfoLte) cellInfo1).getCellIdentity());
                                    // Only a 5G group keeps scanning after an LTE hit; every other
                                    // group stops at the first accepted LTE entry.
                                    if (cellTech1 != TechnologyGroup._5G) {
                                        break;
                                    }
                                }
                            }
                        } else if (cellInfo1 instanceof CellInfoWcdma && cellInfo1.isRegistered()) {
                            if ((cellTech1 == TechnologyGroup._3G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                                fillWcdmaIdentity(cellInfo, ((CellInfoWcdma) cellInfo1).getCellIdentity());
                                break;
                            }
                        } else if (cellInfo1 instanceof CellInfoGsm && cellInfo1.isRegistered()) {
                            if ((cellTech1 == TechnologyGroup._2G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                                fillGsmIdentity(cellInfo, ((CellInfoGsm) cellInfo1).getCellIdentity());
                                break;
                            }
                        } else if (cellInfo1 instanceof CellInfoCdma && cellInfo1.isRegistered()) {
                            if ((cellTech1 == TechnologyGroup.CDMA || cellTech1 == TechnologyGroup.UNKNOWN)) {
                                fillCdmaIdentity(cellInfo, ((CellInfoCdma) cellInfo1).getCellIdentity());
                                break;
                            }
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo1 instanceof CellInfoTdscdma && cellInfo1.isRegistered())) {
                            if ((cellTech1 == TechnologyGroup.TD_SCDMA || cellTech1 == TechnologyGroup.UNKNOWN)) {
                                fillTdscdmaIdentity(cellInfo, ((CellInfoTdscdma) cellInfo1).getCellIdentity());
                                break;
                            }
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo1 instanceof CellInfoNr && cellInfo1.isRegistered()) && (cellTech1 == TechnologyGroup._5G || cellTech1 == TechnologyGroup.UNKNOWN)) {
                            // An NR entry is taken unless it is a secondary serving cell or
                            // isInvalid5gSa rejects it. The latter happens when the snapshot
                            // already holds a 4G identity from an earlier LTE hit and this NCI
                            // equals Integer.MAX_VALUE, so the LTE identity is then kept.
                            if (cellInfo1.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING && !isInvalid5gSa(cellInfo, (CellIdentityNr) ((CellInfoNr) cellInfo1).getCellIdentity())) {
                                fillNrIdentity(cellInfo, (CellIdentityNr) ((CellInfoNr) cellInfo1).getCellIdentity(), th);
                                break;
                            }
                        }
                    }
                } else {
                    // Multi-SIM scan: instead of writing into one snapshot, every registered entry
                    // of exactly the requested group becomes its own CellSnapshot carrying the
                    // outer mcc, mnc and network type. A group of UNKNOWN matches nothing here.
                    // One candidate is chosen after the loop.
                    List<CellSnapshot> cellInfoList = new ArrayList<>();
                    CellSnapshot connectionInfo;
                    for (CellInfo cellInfo1 : cells) {
                        if (cellInfo1 instanceof CellInfoLte && cellInfo1.isRegistered()) {
                            if ((cellTech1 == TechnologyGroup._4G || cellTech1 == TechnologyGroup._5G)) {
                                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) || (cellInfo1.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING)) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    // The status goes to the outer cellInfo, while the identity
                                    // goes into the new connectionInfo added to the candidate
                                    // list.
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillLteIdentity(connectionInfo, ((CellInfoLte) cellInfo1).getCellIdentity());
                                    cellInfoList.add(connectionInfo);
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo1 instanceof CellInfoNr && cellInfo1.isRegistered()) && (cellTech1 == TechnologyGroup._5G)) {
                                if (cellInfo1.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING && !isInvalid5gSa(cellInfo, (CellIdentityNr) ((CellInfoNr) cellInfo1).getCellIdentity())) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillNrIdentity(connectionInfo, (CellIdentityNr) ((CellInfoNr) cellInfo1).getCellIdentity(), th);
                                    cellInfoList.add(connectionInfo);
                                }
                            } else if (cellInfo1 instanceof CellInfoWcdma && cellInfo1.isRegistered()) {
                                if ((cellTech1 == TechnologyGroup._3G)) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillWcdmaIdentity(connectionInfo, ((CellInfoWcdma) cellInfo1).getCellIdentity());
                                    cellInfoList.add(connectionInfo);
                                }
                            } else if (cellInfo1 instanceof CellInfoGsm && cellInfo1.isRegistered()) {
                                if ((cellTech1 == TechnologyGroup._2G)) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillGsmIdentity(connectionInfo, ((CellInfoGsm) cellInfo1).getCellIdentity());
                                    cellInfoList.add(connectionInfo);
                                }
                            } else if (cellInfo1 instanceof CellInfoCdma && cellInfo1.isRegistered()) {
                                if (cellTech1 == TechnologyGroup.CDMA) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillCdmaIdentity(connectionInfo, ((CellInfoCdma) cellInfo1).getCellIdentity());
                                    cellInfoList.add(connectionInfo);
                                }
                            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo1 instanceof CellInfoTdscdma && cellInfo1.isRegistered())) {
                                if (cellTech1 == TechnologyGroup.TD_SCDMA) {
                                    connectionInfo = new CellSnapshot(cellInfo.mcc, cellInfo.mnc, cellInfo.networkType);
                                    applyConnectionStatus(cellInfo, cellInfo1);
                                    fillTdscdmaIdentity(connectionInfo, ((CellInfoTdscdma) cellInfo1).getCellIdentity());
                                    cellInfoList.add(connectionInfo);
                                }
                            }
                        }
                    }
                    // Choosing a candidate: none keeps the bare snapshot, and exactly one is used
                    // as is. With several, slot 0 takes the first, and slot 1 on a two-SIM device
                    // takes the second. Any other case takes the first candidate whose mcc and mnc
                    // equal its originalMcc and originalMnc; if none does, the bare snapshot
                    // stays. Three candidates for slot 2 of three SIMs are therefore decided by
                    // that mcc and mnc test.
                    if (cellInfoList.size() == 0) {

                    } else if (cellInfoList.size() == 1) {
                        cellInfo = cellInfoList.get(0);
                    } else if (slot == 0) {
                        cellInfo = cellInfoList.get(0);
                    } else if (simCount == 2 && slot == 1) {
                        cellInfo = cellInfoList.get(1);
                    } else {
                        for (CellSnapshot connectionInfo1 : cellInfoList) {
                            if (connectionInfo1.mcc.equals(connectionInfo1.originalMcc)
                                    && connectionInfo1.mnc.equals(connectionInfo1.originalMnc)) {
                                cellInfo = connectionInfo1;
                                break;
                            }
                        }
                    }
                }
                // If the list gave no identity at all (area code and cell id both still -32768),
                // the snapshot is returned without trying the getCellLocation fallbacks below.
                if (cellInfo.areaCode == -32768 && cellInfo.cellId == -32768) {
                    return cellInfo;
                }
            }

            // A zero cell id with a valid area code is repaired from the legacy GsmCellLocation,
            // but only when its LAC equals the snapshot's area code. For area code 600, a location
            // with lac 600 and cid 777 sets cell id 777, while lac 601 sets -32768. A non-GSM
            // location leaves the zero, and this branch always returns.
            if ((cellInfo.areaCode >= 0 && cellInfo.cellId == 0)) {
                try {
                    CellLocation cellLocation1 = tm.getCellLocation();
                    if (cellLocation1 instanceof GsmCellLocation) {
                        if (((GsmCellLocation) cellLocation1).getLac() == cellInfo.areaCode) {
                            cellInfo.setCellId(((GsmCellLocation) cellLocation1).getCid());
                        } else {
                            cellInfo.setCellId(-32768);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e, MessageBuilder.start("TelephonyManager.getCellLocation failure: "),
                            LogLevel.WARNING.high, "TUConnectionInformation", e);
                    cellInfo.setCellId(-32768);
                }
                return cellInfo;
            }

            // The remaining fallbacks run only on single-SIM devices; multi-SIM snapshots are
            // returned as the scan left them.
            if (simCount > 1) {
                return cellInfo;
            }
            TechnologyGroup cellTech = TechnologyGroup.fromRadioTechnology(type);
            // Legacy 2G fallback, used when there is no cell list at all or when an id is still
            // -32768 after the scan.
            if ((cellTech == TechnologyGroup._2G) && (cells == null || cellInfo.areaCode == -32768 || cellInfo.cellId == -32768)) {
                try {
                    // An originalMnc below zero first resets both codes to -32768. A non-numeric
                    // originalMnc throws NumberFormatException here, which the catch below logs,
                    // so the location lookup is then skipped.
                    if (Integer.parseInt(cellInfo.originalMnc) < 0) {
                        cellInfo.setMcc("-32768");
                        cellInfo.setMnc("-32768", TechnologyGroup._2G);
                    }
                    CellLocation cellLocation = tm.getCellLocation();
                    if (cellLocation instanceof GsmCellLocation) {
                        cellInfo.setAreaCode(((GsmCellLocation) cellLocation).getLac());
                        cellInfo.setCellId(((GsmCellLocation) cellLocation).getCid());

                        if (cellTech1 == TechnologyGroup._4G) {
                            cellInfo.pci = UtilityFunctions.sanitizeError(-32768);
                        } else if (cellTech1 == TechnologyGroup._3G) {
                            cellInfo.setPsc(((GsmCellLocation) cellLocation).getPsc());
                        }
                        // A GSM-style location sets the group to UNKNOWN after copying LAC and
                        // CID. A CDMA location instead sets the CDMA group, with network id as
                        // area code and base-station id as cell id.
                        cellInfo.technology = TechnologyGroup.UNKNOWN;

                    } else if (cellLocation instanceof CdmaCellLocation) {
                        cellInfo.setAreaCode(((CdmaCellLocation) cellLocation).getNetworkId());
                        cellInfo.setCellId(((CdmaCellLocation) cellLocation).getBaseStationId());
                        cellInfo.technology = TechnologyGroup.CDMA;
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e, MessageBuilder.start("TelephonyManager.getCellLocation failure: "),
                            LogLevel.INFO.high, "TUConnectionInformation", e);
                }
                // The mcc "-16384" is the value getMccMnc writes for CDMA phones, so with a
                // non-negative mnc the snapshot is forced to the CDMA group. These parseInt calls
                // sit outside any try block, so a non-numeric mcc or mnc throws to the caller.
                if (Integer.parseInt(mcc) == -16384
                        && Integer.parseInt(mnc) >= 0
                        && cellInfo.technology != TechnologyGroup.CDMA) {
                    cellInfo.technology = TechnologyGroup.CDMA;
                }
            }
        }
        return cellInfo;
    }

    /**
     * Copies the platform connection status into a CellInfoRecord as a CellConnectionStatus value.
     * Below API 28 getCellConnectionStatus does not exist, and the record keeps its default.
     */
    public static void applyCellStatus(CellInfoRecord cellSummary, CellInfo cellInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellSummary.connectionStatus = CellConnectionStatus.fromCode(cellInfo.getCellConnectionStatus()).getValue();
        }
    }

    /**
     * Same mapping as applyCellStatus, but for a CellSnapshot; buildCellInfo calls it for each
     * list entry it uses.
     */
    public static void applyConnectionStatus(CellSnapshot cellInfo, CellInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cellInfo.connectionStatus = CellConnectionStatus.fromCode(info.getCellConnectionStatus()).getValue();
        }
    }

    /**
     * Writes a TD-SCDMA identity into the snapshot through its setters, which apply their own
     * validation. setMnc receives the group the snapshot had before this call, because technology
     * is only switched to TD_SCDMA at the end.
     */
    @SuppressLint("NewApi")
    public static void fillTdscdmaIdentity(CellSnapshot cellInfo, CellIdentityTdscdma tdscdma) {

        cellInfo.setMcc(tdscdma.getMccString());
        cellInfo.setMnc(tdscdma.getMncString(), cellInfo.technology);
        cellInfo.setAreaCode(tdscdma.getLac());
        cellInfo.setCellId(tdscdma.getCid());

        int cpid = tdscdma.getCpid();
        // CPID is kept only in 0 to 127, so 128 or -1 both become -32768.
        if (cpid < 0 || cpid > 127) {
            cpid = -32768;
        }
        cellInfo.cpid = cpid;
        cellInfo.arfcn = UtilityFunctions.sanitizeError(tdscdma.getUarfcn());
        cellInfo.technology = TechnologyGroup.TD_SCDMA;
        // Additional PLMNs need above API 29; below that the field keeps whatever it held before.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cellInfo.additionalPlmns = UtilityFunctions.setToString(tdscdma.getAdditionalPlmns());
        }
    }

    /**
     * Writes an NR identity (NCI as cell id, TAC as area code, PCI and NR-ARFCN) and then resolves
     * the NR bearer status from the ServiceState held by the TelephonySnapshot. As with the other
     * fill methods, setMnc sees the snapshot's previous group. The bearer status starts at ERROR
     * and stays there when the snapshot, its ServiceState or the cached method list is missing.
     */
    @SuppressLint("NewApi")
    public static void fillNrIdentity(CellSnapshot cellInfo, CellIdentityNr cellIdentityNr, TelephonySnapshot th) {

        cellInfo.setMcc(cellIdentityNr.getMccString());
        cellInfo.setMnc(cellIdentityNr.getMncString(), cellInfo.technology);
        cellInfo.setAreaCode(cellIdentityNr.getTac());
        cellInfo.setCellId(cellIdentityNr.getNci());

        // A PCI that CellInfoRecord.isValidPci rejects for 5G is replaced by -32768 before
        // sanitizeError is applied.
        int savedPci = cellIdentityNr.getPci();
        if (!CellInfoRecord.isValidPci(savedPci, TechnologyGroup._5G)) {
            savedPci = -32768;
        }
        cellInfo.pci = UtilityFunctions.sanitizeError(savedPci);

        cellInfo.arfcn = UtilityFunctions.sanitizeError(cellIdentityNr.getNrarfcn());
        cellInfo.technology = TechnologyGroup._5G;
        // Bands and additional PLMNs need above API 29; below that both fields keep their earlier
        // values.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cellInfo.bands = UtilityFunctions.intArrayToString(cellIdentityNr.getBands());
            cellInfo.additionalPlmns = UtilityFunctions.setToString(cellIdentityNr.getAdditionalPlmns());
        }

        int mBearerStatus = NrBearerStatus.ERROR.getValue();
        if (th != null && th.serviceState != null) {
            Method[] methods = TelephonySnapshot.cachedMethods;
            if (methods != null) {
                // the reflected value wins; the service state text is only parsed when it is missing
                boolean resolved = false;
                try {
                    // The first cached method whose lowercased name contains "getnrbearerstatus"
                    // is invoked on the ServiceState, and the loop stops there whether or not it
                    // returned a value. Codes 0, 1 and 2 map to NONE, FREQUENCY_RANGE_1 and
                    // FREQUENCY_RANGE_2, and any other code maps to UNKNOWN, so 3 gives UNKNOWN.
                    for (Method method : methods) {
                        if (method.getName().toLowerCase().contains("getnrbearerstatus")) {
                            method.setAccessible(true);
                            Integer bearerStatus = (Integer) method.invoke(th.serviceState);
                            if (bearerStatus != null) {
                                switch (bearerStatus) {
                                    case 0:
                                        mBearerStatus = NrBearerStatus.NONE.getValue();
                                        break;

                                    case 1:
                                        mBearerStatus = NrBearerStatus.FREQUENCY_RANGE_1.getValue();
                                        break;

                                    case 2:
                                        mBearerStatus = NrBearerStatus.FREQUENCY_RANGE_2.getValue();
                                        break;

                                    default:
                                        mBearerStatus = NrBearerStatus.UNKNOWN.getValue();
                                        break;
                                }
                                resolved = true;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // An exception while invoking or casting is only logged. resolved then stays
                    // false, so the text fallback below still gets its chance.
                    Diagnostics.logMessage(LogLevel.WARNING.low, "SS", "Ex while retrieving Nr Bearer status", e);
                }
                if (!resolved) {
                    String ssString = th.serviceState.toString();
                    try {
                        Pattern p = Pattern.compile("NrBearerStatus=(-?[0-9])", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(ssString);
                        // The pattern takes one digit with an optional minus sign, matched without
                        // regard to case. "NrBearerStatus=1" gives FREQUENCY_RANGE_1, and
                        // "NrBearerStatus=-1" gives UNKNOWN. Text without the key leaves the ERROR
                        // value set at the start.
                        if (m.find(0)) {
                            String extract = m.group(1);
                            if (extract != null) {
                                int parse = Integer.parseInt(extract);
                                switch (parse) {
                                    case 0:
                                        mBearerStatus = NrBearerStatus.NONE.getValue();
                                        break;
                                    case 1:
                                        mBearerStatus = NrBearerStatus.FREQUENCY_RANGE_1.getValue();
                                        break;
                                    case 2:
                                        mBearerStatus = NrBearerStatus.FREQUENCY_RANGE_2.getValue();
                                        break;
                                    default:
                                        mBearerStatus = NrBearerStatus.UNKNOWN.getValue();
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS", "Exception during parsing Nr Bearer status.", e);
                        // Any failure while matching or parsing resets the result to ERROR,
                        // whatever the reflection step left.
                        mBearerStatus = NrBearerStatus.ERROR.getValue();
                    }
                }
            }
        }
        cellInfo.nrBearerStatus = mBearerStatus;
    }


    /**
     * Rebuilds the current serving cell the way a report would, then compares each field as a
     * string with the values passed in. It returns true only when cell id and normalized
     * technology match, marker equals "-16384", and arfcn, pci, psc, area code, cpid, bandwidth,
     * bsic and the metered state all match. mcc and mnc shape the snapshot but are not compared. A
     * TelephonyManager that cannot be obtained, or a missing ConnectivityManager, makes it return
     * true without comparing.
     */
    @SuppressLint("MissingPermission")
    public static boolean isSameCell(Context context, ConnectionType connectionType, String cellId, String areaCode, String technology, String pci, String psc, String cpid, String bsic, String arfcn, String bandwidth, String marker, String metered) {
        boolean permitted = UtilityFunctions.isLocationPermitted(context, true);
        TelephonyManager tm;
        try {
            tm = AppServices.getInstance().getTelephonyManager();
        } catch (ServiceException e) {
            return true;
        }
        // On multi-SIM devices below API 24 the type from getDataNetworkType is replaced: the
        // active mobile subtype if there is one, otherwise the per-SIM getNetworkTypeCode lookup.
        int type = getDataNetworkType(context, tm);
        boolean multiSim = SdkPreferences.getConfigHolder(context).simCount > 1;
        if (multiSim && Build.VERSION.SDK_INT < 24) {
            SimConfig simConfig = SdkPreferences.getConfigHolder(context).simConfig;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = activeNetworkInfo.getSubtype();
            } else {
                type = 0;
            }
            if (type == 0) {
                type = getNetworkTypeCode(tm, simConfig);
            }
        }
        NetworkType networkType = NetworkType.fromTypeCode(type);
        List<CellInfo> cells = null;
        // The SIM configuration is passed only on multi-SIM devices, matching the branch in
        // getMccMnc that needs it.
        String[] mccMnc = getMccMnc(tm, permitted, networkType, multiSim, multiSim ? SdkPreferences.getConfigHolder(context).simConfig : null);
        TelephonySnapshot th;
        // The cell list and telephony snapshot are only read with location permission. Without it
        // buildCellInfo returns just mcc, mnc and type, so the ids compare as the snapshot's
        // constructor defaults.
        if (permitted) {
            cells = getAllCellInfo(context, tm);
            th = createTelephonyHolder(context);
        } else {
            th = null;
        }
        CellSnapshot cellInfo = buildCellInfo(cells, tm, th, permitted, mccMnc[0], mccMnc[1], NetworkType.fromTypeCode(type),
                multiSim ? SdkPreferences.getConfigHolder(context).simConfig.slotId : 0,
                multiSim ? SdkPreferences.getConfigHolder(context).simCount : 1);
        // normalizeTechnology folds the cell's group into the data type. NR_5G with a 4G identity
        // becomes FIVEG_LTE, and that value is compared with the technology argument.
        int tech = normalizeTechnology(cellInfo.technology, NetworkType.fromTypeCode(type).getRepNumber());
        String currentCellId = String.valueOf(cellInfo.cellId);
        String currentAreaCode = String.valueOf(cellInfo.areaCode);
        String currentPci = String.valueOf(cellInfo.pci);
        String currentPsc = String.valueOf(cellInfo.psc);
        String currentCpid = String.valueOf(cellInfo.cpid);
        String currentBsic = String.valueOf(cellInfo.bsic);
        String currentArfcn = String.valueOf(cellInfo.arfcn);
        String currentBandwidth = String.valueOf(cellInfo.bandwidth);
        String currentTechnology = String.valueOf(tech);
        String currentMetered = String.valueOf(getMeteredState(context, connectionType));
        // All comparisons are exact string equality, so a stored "-32768" matches only a current
        // value of -32768, and "0" does not match "-0" or " 0".
        if (cellId.equals(currentCellId) && technology.equals(currentTechnology)) {
            if (marker.equals("-16384") && arfcn.equals(currentArfcn) && pci.equals(currentPci) && psc.equals(currentPsc)
                    && areaCode.equals(currentAreaCode) && cpid.equals(currentCpid) && bandwidth.equals(currentBandwidth)
                    && bsic.equals(currentBsic) && metered.equals(currentMetered)) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when the active network is Wi-Fi and connected; with vpnAllowed an active connected
     * Ethernet network also counts. A null context, a missing ConnectivityManager, no active
     * network or any exception gives false.
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context, boolean vpnAllowed) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager nwm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (nwm != null) {
                NetworkInfo wifiInfo = nwm.getActiveNetworkInfo();
                if (wifiInfo != null && (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI || (vpnAllowed && wifiInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) && wifiInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, MessageBuilder.start("Error recognize if on WIFI connection: "),
                    LogLevel.WARNING.low, "TUConnectionInformation", ex);
        }
        return false;
    }


    /**
     * Decides whether a network's capabilities fit the connection type. A mobile type needs the
     * cellular transport plus the internet capability, and a Wi-Fi type needs the Wi-Fi transport
     * plus internet. Any other type returns false. getLinkBandwidths, getMeteredState and
     * getDnsServers use it to pick a network.
     */
    @SuppressLint("NewApi")
    public static boolean hasInternetTransport(NetworkCapabilities nc, ConnectionType connectionType) {
        // The labelled block lets a failed mobile test fall through to the Wi-Fi test instead of
        // returning false at once; for a type that is mobile but not Wi-Fi the result is then
        // false.
        then:
        {
            if (!UtilityFunctions.isMobile(connectionType)) {
                break then;
            }
            if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                break then;
            }
            return true;
        }
        if (UtilityFunctions.isWifi(connectionType)) {
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            return false;
        }
    }

    /**
     * Flags an NR identity as unusable when the snapshot being built is already in the 4G group
     * and the NCI equals Integer.MAX_VALUE, logging a warning in that case. buildCellInfo then
     * skips that NR entry, so the LTE identity stays.
     */
    public static boolean isInvalid5gSa(CellSnapshot cell, CellIdentityNr cellIdentityNr) {

        if (cell.technology == TechnologyGroup._4G && cellIdentityNr.getNci() == Integer.MAX_VALUE) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnectionInformation", "Incorrect 5G SA detected", null);
            return true;
        } else {
            return false;
        }
    }



    /**
     * Decides whether getCellInfoList drops a cell. The parseInt calls only run after the null and
     * Constants2 checks, and a code that is still non-numeric throws NumberFormatException to
     * getCellInfoList's caller.
     */
    public static boolean isCellFiltered(boolean filterMnc, String mcc, String mnc, long cellId, int areaCode, TechnologyGroup technologyGroup) {
        // While null cell identifiers may be inserted, nothing is filtered: every cell is reported.
        if (SdkState.getCollector().allowNullCellIdentifierInserts) {
            return false;
        }
        // Each id must be unchanged by CellSnapshot's validation; a value the validator
        // would replace counts as invalid. mcc and mnc must be non-null, must differ from both
        // Constants2 sentinels, and must parse as integers. filterMnc skips the positive-MCC test,
        // because CDMA-family records carry the non-positive mcc "-16384". The mnc must always be
        // zero or more.
        if (cellId == CellSnapshot.validCellId(cellId, technologyGroup)
                && areaCode == CellSnapshot.validAreaCode(areaCode, technologyGroup)
                && mcc != null && mnc != null
                && !mcc.equals(Constants2.sentinelA) && !mnc.equals(Constants2.sentinelA)
                && !mcc.equals(Constants2.sentinelB) && !mnc.equals(Constants2.sentinelB)
                && (filterMnc || Integer.parseInt(mcc) > 0)
                && Integer.parseInt(mnc) >= 0) {
            return false;
        }
        return true;
    }


    /**
     * Returns [mcc, mnc] for the network the phone is registered on, both defaulting to "-32768",
     * and any exception resets both to "-32768". The operator string comes from PhoneProperties
     * below API 22 on multi-SIM devices, from the hidden per-phone call up to API 27, and
     * otherwise from getNetworkOperator.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public static String[] getMccMnc(TelephonyManager tm, boolean permission, NetworkType type, boolean hasMultipleSDKConfigs, SimConfig simConfig) {
        String[] result = new String[]{"-32768", "-32768"};
        String networkOperator;

        try {
            if (hasMultipleSDKConfigs && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Below API 22 the answer comes wholly from PhoneProperties, and none of the
                // checks below run on it.
                if (hasMultipleSDKConfigs && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    return (PhoneProperties.getOperatorCode(simConfig, PhoneProperties.isSimInfoUnavailable()));
                }
                networkOperator = SimConfig.invokeStringMethod(tm, "getNetworkOperatorForPhone", simConfig.slotId);
            } else {
                networkOperator = tm.getNetworkOperator();
            }

            // CDMA-family types and TD_SCDMA on a CDMA phone report mcc "-16384" and the CDMA
            // system id as mnc, read from CdmaCellLocation only with permission. Without
            // permission both stay "-32768". On a phone that is not CDMA the case falls through to
            // the operator-string parsing in default.
            switch (type) {
                case CDMA:
                case XRTT:
                case EHRPD:
                case EVDO0:
                case EVDOA:
                case EVDOB:
                case TD_SCDMA:
                    // A location of another class fails the cast and is logged before either
                    // element is written, leaving "-32768" in both.
                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        if (permission) {
                            try {
                                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                                result[0] = "-16384";
                                if (location != null) {
                                    result[1] = String.valueOf(location.getSystemId());
                                }
                            } catch (Exception e) {
                                Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation",
                                        "Get network CDMA MCCMNC exception: " + e.getMessage(), e);
                            }
                        }
                        break;
                    }
                default:
                    // The operator string is MCC followed by MNC, so the first three characters
                    // are the mcc and the rest the mnc: "00101" gives "001" and "01". Strings
                    // shorter than four characters, or the text "null", return the defaults at
                    // once and skip the mnc check.
                    if (networkOperator != null
                            && networkOperator.length() >= 4
                            && !networkOperator.equals("null")) {
                        result[0] = networkOperator.substring(0, 3);
                        result[1] = networkOperator.substring(3);
                        // The mcc is replaced by "-32768" when its parsed value fails the
                        // non-negative check; a non-numeric mcc throws, and the catch resets both.
                        result[0] = (UtilityFunctions.sanitizeError(Integer.parseInt(result[0])) >= 0) ? result[0] : "-32768";
                        break;
                    }
                    return result;
            }
            // The mnc gets the same non-negative check on every path that reaches here; for the
            // CDMA case without a location it is already "-32768" and stays so.
            result[1] = (UtilityFunctions.sanitizeError(Integer.parseInt(result[1])) >= 0) ? result[1] : "-32768";
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get network MCCMNC exception: "), LogLevel.WARNING.low,
                    "TUConnectionInformation", e);
            result = new String[]{"-32768", "-32768"};
        }
        return result;
    }


    /**
     * Maps AIRPLANE_MODE_ON to 1 when the setting is 0 and to 2 for any other value; 0 is returned
     * if the setting cannot be read.
     */
    public static int getAirplaneMode(Context context) {
        int isOn = 0;
        try {
            isOn = Settings.Global.getInt(
                    context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
                    == 0
                    ? 1 : 2;
        } catch (Exception ignore) {
        }
        return isOn;
    }


    /**
     * Maps the call state to 1 for ringing, 2 for off-hook and 3 for idle, and to 0 for anything
     * else. Apps targeting above API 30 without the phone-state permission get 0 without a query.
     * result first holds the target SDK version and is then reused for the answer; any exception
     * also gives 0.
     */
    public static int getCallState(Context context) {
        int result = UtilityFunctions.getTargetSdkVersion(SdkState.appContext);
        if (result > 30 && !UtilityFunctions.hasPhoneStatePermissionCheck(context)) {
            return 0;
        }

        result = 0;
        try {
            int state = AppServices.getInstance().getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    result = 2;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    result = 1;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    result = 3;
                    break;
            }

        } catch (Exception ex) {
            Diagnostics.logMessage(LogLevel.ERROR.high, "TUConnectionInformation", "Error in getCallState method.", ex);
            result = 0;
        }
        return result;
    }

    /**
     * Prefers WifiInfo's frequency when it is positive. Otherwise the scan results are searched
     * for the connected BSSID, and the first match with a positive frequency is used. -32768 is
     * returned when neither source gives one, including when the BSSID is null.
     */
    public static int getWifiFrequency(Context context, WifiInfo wifiInfo, List<ScanResult> scanResultList) {
        int wifiFrequency = -32768;
        if (wifiInfo.getFrequency() > 0) {
            wifiFrequency = wifiInfo.getFrequency();
        } else if (scanResultList != null && !scanResultList.isEmpty()) {

            if (wifiInfo.getBSSID() != null) {
                String bssid = wifiInfo.getBSSID();

                for (int j = 0; j < scanResultList.size(); j++) {

                    if (bssid.equals(scanResultList.get(j).BSSID)) {
                        if (scanResultList.get(j).frequency > 0) {
                            wifiFrequency = scanResultList.get(j).frequency;
                            break;
                        }
                    }
                }

            }
        }
        return wifiFrequency;
    }


    /**
     * Reports isDataConnectionAllowed as ALLOWED or NOT_ALLOWED. The query is made only above API
     * 30 with a phone-state permission or privileged access. Otherwise, or for a null context,
     * NOT_PERFORMED is returned, and an exception from the query gives ERROR.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static int getMobileDataAllowed(Context context, TelephonyManager tm) {

        if (context == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation", "Null Context passed to getMobileDataAllowed", null);
            return DataAllowance.NOT_PERFORMED.getValue();
        }

        // The empty then-branch means the permitted case simply continues to the query below; only
        // the else returns early.
        if (Build.VERSION.SDK_INT > 30 &&
                (UtilityFunctions.hasPhoneStatePermissionCheck(context)
                        || UtilityFunctions.privilegedAccess
                        || UtilityFunctions.hasBasicPhoneStatePermissionCheck(context))) {
        } else {
            return DataAllowance.NOT_PERFORMED.getValue();
        }

        try {
            return tm.isDataConnectionAllowed() ? DataAllowance.ALLOWED.getValue() : DataAllowance.NOT_ALLOWED.getValue();
        } catch (Exception ex) {
            Diagnostics.logException("TUConnectionInformation", ex, "getMobileDataAllowed");
        }
        return DataAllowance.ERROR.getValue();
    }


    /**
     * Translates WifiInfo.getCurrentSecurityType into the WifiSecurityType value, above API 30 and
     * only with location services on; otherwise NOT_PERFORMED. Platform codes not listed map to
     * WifiSecurityType.UNKNOWN, a different value from SECURITY_TYPE_UNKNOWN, which is returned
     * for the platform's own unknown code.
     */
    public static int getWifiSecurityType(WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT > 30 && UtilityFunctions.locationEnabled) {
            WifiSecurityType securityType;
            switch (wifiInfo.getCurrentSecurityType()) {
                case WifiInfo.SECURITY_TYPE_OPEN:
                    securityType = WifiSecurityType.SECURITY_TYPE_OPEN;
                    break;
                case WifiInfo.SECURITY_TYPE_WEP:
                    securityType = WifiSecurityType.SECURITY_TYPE_WEP;
                    break;
                case WifiInfo.SECURITY_TYPE_PSK:
                    securityType = WifiSecurityType.SECURITY_TYPE_PSK;
                    break;
                case WifiInfo.SECURITY_TYPE_EAP:
                    securityType = WifiSecurityType.SECURITY_TYPE_EAP;
                    break;
                case WifiInfo.SECURITY_TYPE_SAE:
                    securityType = WifiSecurityType.SECURITY_TYPE_SAE;
                    break;
                case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT:
                    securityType = WifiSecurityType.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT;
                    break;
                case WifiInfo.SECURITY_TYPE_OWE:
                    securityType = WifiSecurityType.SECURITY_TYPE_OWE;
                    break;
                case WifiInfo.SECURITY_TYPE_WAPI_PSK:
                    securityType = WifiSecurityType.SECURITY_TYPE_WAPI_PSK;
                    break;
                case WifiInfo.SECURITY_TYPE_WAPI_CERT:
                    securityType = WifiSecurityType.SECURITY_TYPE_WAPI_CERT;
                    break;
                case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE:
                    securityType = WifiSecurityType.SECURITY_TYPE_EAP_WPA3_ENTERPRISE;
                    break;
                case WifiInfo.SECURITY_TYPE_OSEN:
                    securityType = WifiSecurityType.SECURITY_TYPE_OSEN;
                    break;
                case WifiInfo.SECURITY_TYPE_PASSPOINT_R1_R2:
                    securityType = WifiSecurityType.SECURITY_TYPE_PASSPOINT_R1_R2;
                    break;
                case WifiInfo.SECURITY_TYPE_PASSPOINT_R3:
                    securityType = WifiSecurityType.SECURITY_TYPE_PASSPOINT_R3;
                    break;
                case WifiInfo.SECURITY_TYPE_UNKNOWN:
                    securityType = WifiSecurityType.SECURITY_TYPE_UNKNOWN;
                    break;

                default:
                    securityType = WifiSecurityType.UNKNOWN;
            }
            return securityType.getValue();
        }
        return WifiSecurityType.NOT_PERFORMED.getValue();
    }

    /**
     * From API 29, RSCP is parsed from the signal strength's text after "rscp="; below that level
     * -16384 is returned. A parse failure is logged and gives -32768.
     */
    public static int getWcdmaRscp(CellSignalStrengthWcdma cssw) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The offset 5 skips the five characters of "rscp=", so in "rscp=-95 ecno=-7" the
                // text "-95" is read.
                return parseSignalValue(cssw.toString(), "rscp=", 5);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get rscp param failed: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
            return -32768;
        }

        return -16384;
    }


    /**
     * API 30 and later read getEcNo directly. API 28 and 29 parse the value after "ecno=" in the
     * text, the offset 5 again skipping the key, and below API 28 -16384 is returned. A failure is
     * logged and gives -32768.
     */
    public static int getWcdmaEcNo(CellSignalStrengthWcdma cssw) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return cssw.getEcNo();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return parseSignalValue(cssw.toString(), "ecno=", 5);
            }

        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get ecno param failed: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
            return -32768;
        }

        return -16384;
    }

    /**
     * Returns the connected network's SSID. It gives -16384 when Wi-Fi is not connected, location
     * services are off or hasWifiInfoPermission fails, and -32768 when the SSID is null, empty or
     * the platform's "<unknown ssid>" text.
     */
    public static String getWifiSsid(Context context, WifiInfo wifiInfo) {
        if (ConnectionInformation.isWifiConnected(context,
                false) && UtilityFunctions.locationEnabled && hasWifiInfoPermission(context)) {

            String ssid = wifiInfo.getSSID();
            if (ssid != null && !ssid.equals("") && !ssid.equals("<unknown ssid>")
                    && !("<unknown ssid>".equalsIgnoreCase(ssid))) {
                // A leading quote is taken to mean the name is wrapped in quotes, so the first and
                // last characters are removed: "\"home\"" becomes "home".
                if (ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
            return "-32768";
        }

        return "-16384";
    }

    /**
     * Above API 28 with a CellSignalStrengthGsm the value comes from it; otherwise it comes from
     * the SignalStrength getter. Only 0 to 7 and 99 pass, and anything else, or a null
     * SignalStrength on the fallback path, gives -32768. fillGsmSignal passes no SignalStrength,
     * so there it is -32768 below API 29.
     */
    public static int getGsmBitErrorRate(SignalStrength signalStrength, CellSignalStrengthGsm cssg) {

        int err;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cssg != null) {
            err = cssg.getBitErrorRate();
            if (isValidBitErrorRate(err)) {
                return err;
            }
            return -32768;
        }

        if (signalStrength == null) {
            return -32768;
        }

        err = signalStrength.getGsmBitErrorRate();
        if (isValidBitErrorRate(err)) {
            return err;
        }
        return -32768;
    }


    /**
     * Name of the SIM's carrier while the SIM is ready: the carrier-id name from API 28 when it is
     * present, otherwise getSimOperatorName. An absent SIM gives -16384. A null manager, any other
     * SIM state, or a null or empty name gives -32768.
     */
    public static String getSimCarrierName(TelephonyManager tm) {
        String carrierName;
        if (tm == null) {
            return "-32768";
        }

        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

            carrierName = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && tm.getSimCarrierIdName() != null) {
                carrierName = tm.getSimCarrierIdName().toString();

            }
            if (carrierName == null) {
                carrierName = tm.getSimOperatorName();
            }
            if (carrierName == null || carrierName.equals("")) {
                return "-32768";
            }
        } else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return "-16384";

        } else {
            return "-32768";

        }
        return carrierName;
    }


    /**
     * Calls the public method named methodName by reflection. It is invoked on signalStrength when
     * object is null, otherwise on object if that is a CellSignalStrengthLte or, from API 29, a
     * CellSignalStrengthTdscdma. Other object types, two null arguments, a method name that is not
     * found, or any exception give -32768. The first method with that name is the one used.
     */
    public static int getReflectedSignal(SignalStrength signalStrength, Object object, String methodName) {
        try {
            Method[] methods;
            if (object == null && signalStrength != null) {
                methods = SignalStrength.class.getMethods();
            } else {
                if (object == null) {
                    return -32768;
                }

                if (object instanceof CellSignalStrengthLte) {
                    methods = CellSignalStrengthLte.class.getMethods();
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && object instanceof CellSignalStrengthTdscdma) {
                        methods = CellSignalStrengthTdscdma.class.getMethods();

                    } else {
                        return -32768;
                    }
                }
            }

            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    int ssi;
                    if (object == null && signalStrength != null) {
                        ssi = (Integer) method.invoke(signalStrength);
                    } else if (object != null) {
                        ssi = (Integer) method.invoke(object);
                    } else {
                        ssi = -32768;

                    }
                    // Integer.MAX_VALUE and 268435455 are both mapped to -32768; any other int
                    // result is returned unchanged.
                    if (ssi == Integer.MAX_VALUE || ssi == 268435455) {
                        return -32768;
                    }

                    return ssi;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get Cell Signal failed: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
        }

        return -32768;
    }


    /**
     * Accepts 0 through 7 and also 99; 8 or -1 are rejected, and the callers then store -32768.
     */
    public static boolean isValidBitErrorRate(int err) {
        return (err >= 0 && err <= 7) || err == 99;
    }


    /**
     * For an active SIM configuration the hidden getNetworkType is invoked with the subscription
     * id, and its string result is parsed; a null result gives NETWORK_TYPE_UNKNOWN. An inactive
     * configuration falls back to PhoneProperties by slot.
     */
    public static int getNetworkTypeCode(TelephonyManager tm, SimConfig simConfig) {
        if (simConfig.active) {
            String networkType = SimConfig.invokeStringMethod(tm, "getNetworkType", simConfig.subId);
            return (networkType == null) ? TelephonyManager.NETWORK_TYPE_UNKNOWN : Integer.parseInt(networkType);
        } else {
            return (PhoneProperties.getNetworkType(simConfig.slotId, PhoneProperties.isSimInfoUnavailable()));
        }
    }


    /**
     * Returns [downstream, upstream] bandwidth in kbps from the first network whose capabilities
     * pass hasInternetTransport for this connection type. [-16384, -16384] comes back when there
     * is no ConnectivityManager, no network or no match, which includes every Ethernet or unknown
     * connection type. [-32768, -32768] comes back on an exception.
     */
    public static int[] getLinkBandwidths(Context context, ConnectionType connectionType) {
        try {
            int[] retVal = new int[]{-16384, -16384};
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return retVal;
            }

            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null || networks.length == 0) {
                return retVal;
            }

            for (Network network : networks) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc != null) {
                    if (hasInternetTransport(nc, connectionType)) {
                        int ldbw = nc.getLinkDownstreamBandwidthKbps();
                        int lubw = nc.getLinkUpstreamBandwidthKbps();
                        retVal = new int[]{ldbw, lubw};
                        break;
                    }
                }
            }
            return retVal;
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnectionInformation", "Error accessing Connectivity Manager.", e);
            return new int[]{-32768, -32768};
        }
    }

    /**
     * Returns the SIM carrier id, or the SIM-specific id when simSpecific is set. Below
     * androidVersion it returns -16384 without any call, and a null manager gives -32768. A SIM
     * that is not ready keeps -16384, and UNKNOWN_CARRIER_ID becomes -32768.
     */
    @SuppressLint("NewApi")
    public static int getSimCarrierId(TelephonyManager tm, boolean simSpecific, int androidVersion) {
        if (Build.VERSION.SDK_INT < androidVersion) {
            return -16384;
        }

        if (tm == null) {
            return -32768;
        }

        int carrierId = -16384;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (simSpecific) {
                carrierId = tm.getSimSpecificCarrierId();
            } else {
                carrierId = tm.getSimCarrierId();
            }
        }

        return carrierId != TelephonyManager.UNKNOWN_CARRIER_ID ? carrierId : -32768;
    }

    /**
     * NOT_METERED when the chosen network has the not-metered or temporarily-not-metered
     * capability, METERED otherwise. Up to API 22 the first network passing hasInternetTransport
     * is chosen; later levels use the active network. UNKNOWN is returned when no manager or
     * capabilities are found, or anything throws.
     */
    public static int getMeteredState(Context context, ConnectionType connectionType) {
        int state = MeteredState.UNKNOWN.getValue();
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return state;
            }
            NetworkCapabilities capabilities = null;
            if (sdkInt <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks == null) {
                    return state;
                }

                for (Network network : networks) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                    if (nc != null) {
                        if (hasInternetTransport(nc, connectionType)) {
                            capabilities = nc;
                            break;
                        }
                    }
                }
            } else {
                capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            }

            if (capabilities == null)
                return state;

            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                    || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)) {
                state = MeteredState.NOT_METERED.getValue();
            } else {
                state = MeteredState.METERED.getValue();
            }

        } catch (Exception ignore) {
        }
        return state;
    }

    /**
     * Reads an integer from text such as a signal strength's toString. It starts offset characters
     * after the first occurrence of stringSearch and stops before the next space. For "ss=-85
     * ber=99" with "ss=" and offset 3 it reads "-85" and returns -85. A missing key gives -32768,
     * and so does a parsed Integer.MAX_VALUE.
     */
    public static int parseSignalValue(String stringValue, String stringSearch, int offset) {
        if (stringValue.contains(stringSearch)) {
            int startIndex = stringValue.indexOf(stringSearch) + offset;
            // When the value is the last item with no following space, indexOf returns -1 and
            // substring throws; the WCDMA helpers catch that and return -32768.
            String ss = stringValue.substring(startIndex, stringValue.indexOf(" ", startIndex));
            int value = Integer.parseInt(ss);
            if (value == Integer.MAX_VALUE) {
                value = -32768;
            }
            return value;
        }

        return -32768;
    }


    /**
     * From API 29 the RSSI is parsed after "ss=" in the text, the offset 3 skipping that key;
     * earlier levels use getDbm. Exceptions are logged and give -32768.
     */
    public static int getWcdmaRssi(CellSignalStrengthWcdma cssw) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return parseSignalValue(cssw.toString(), "ss=", 3);
            }

            return cssw.getDbm();
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get rssi param failed: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
            return -32768;
        }
    }

    /**
     * Size of the cell list; -16384 without permission, and -32768 for a null list or when size
     * throws.
     */
    public static int getCellInfoCount(List iList, boolean permission) {
        int len = -32768;
        if (!permission) {
            len = -16384;
        } else {
            try {
                if (iList != null) {
                    len = iList.size();
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUConnectionInformation", "Ex retrieving cell info", e);
            }
        }
        return len;
    }



    /**
     * Carrier name of the subscription that provisioned the connected Wi-Fi network, looked up
     * through a TelephonyManager bound to WifiInfo's subscription id. It needs API above 30 and
     * location services; otherwise, or with subscription id -1, it stays -16384. An exception
     * gives -32768, and a null context is logged and returns -16384.
     */
    public static String getWifiProvisionerName(Context context, WifiInfo wifiInfo) {
        String operator = "-16384";
        if (context != null) {
            if (Build.VERSION.SDK_INT > 30 && UtilityFunctions.locationEnabled) {
                try {
                    int subId = wifiInfo.getSubscriptionId();
                    if (subId != -1) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        tm = tm.createForSubscriptionId(subId);
                        operator = getSimCarrierName(tm);
                    }
                } catch (Exception e) {
                    Diagnostics.logException("TUConnectionInformation", e, "getWifiProvisionerName");
                    operator = "-32768";
                }
            }
        } else {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation",
                    "Null Context passed to getWifiProvisionerName", null);
        }
        return operator;
    }

    /**
     * Channel width of the scan result whose BSSID equals bssid. It needs API 23, location
     * services and permission, else NOT_PERFORMED. A null list, a bssid of "-16384" or "-32768"
     * (the values getWifiBssid returns when it has none), or no match give UNKNOWN.
     */
    public static int getWifiChannelWidth(List scanResults, boolean hasLocationPermission, String bssid) {
        if (Build.VERSION.SDK_INT >= 23 && UtilityFunctions.locationEnabled && hasLocationPermission) {
            if (scanResults == null) {
                return WifiChannelWidth.UNKNOWN.getValue();
            }
            if (bssid.equals("-16384") || bssid.equals("-32768")) {
                return WifiChannelWidth.UNKNOWN.getValue();
            }
            for (ScanResult result : (List<ScanResult>) scanResults) {
                if (bssid.equals(result.BSSID)) {
                    int scanningChannelWidth = result.channelWidth;
                    return WifiChannelWidth.fromCode(scanningChannelWidth).getValue();
                }
            }
            return WifiChannelWidth.UNKNOWN.getValue();
        }
        return WifiChannelWidth.NOT_PERFORMED.getValue();
    }

    /**
     * Builds a bracketed, comma-separated list of the DataDisabledReason values for which
     * isDataEnabledForReason is false. If only the user and thermal reasons are disabled, the
     * result holds those two getValue codes, such as "[a,b]". It needs API above 30 and a
     * phone-state permission or privileged access; otherwise, for a null context, or on an
     * exception, "[]" is returned.
     */
    @SuppressLint("MissingPermission")
    public static String getMobileDataDisabledReasons(Context context, TelephonyManager tm) {
        String reasons = "[]";
        if (context == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation", "Null Context passed to getMobileDataEnabledReasons", null);
            return "[]";
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (UtilityFunctions.hasPhoneStatePermissionCheck(context)
                    || UtilityFunctions.privilegedAccess
                    || UtilityFunctions.hasBasicPhoneStatePermissionCheck(context)) {
                try {
                    StringBuilder reasonsBuilder = new StringBuilder("[");
                    String delimiter = "";

                    DataDisabledReason[] hidenReasons = DataDisabledReason.values();

                    for (DataDisabledReason reason : hidenReasons) {
                        int loopReason;
                        // The four enum constants map to the platform reason codes 0 to 3; any
                        // other constant is queried with -1.
                        switch (reason) {
                            case DATA_DISABLED_REASON_USER:
                                loopReason = 0;
                                break;
                            case DATA_DISABLED_REASON_POLICY:
                                loopReason = 1;
                                break;
                            case DATA_DISABLED_REASON_CARRIER:
                                loopReason = 2;
                                break;
                            case DATA_DISABLED_REASON_THERMAL:
                                loopReason = 3;
                                break;
                            default:
                                loopReason = -1;
                                break;
                        }
                        if (!tm.isDataEnabledForReason(loopReason)) {
                            // The delimiter starts empty and becomes a comma after the first
                            // entry, so the text never has a leading or trailing comma.
                            reasonsBuilder.append(delimiter);
                            reasonsBuilder.append(reason.getValue());
                            delimiter = ",";
                        }
                    }
                    reasons = reasonsBuilder.append("]").toString();
                } catch (Exception e) {
                    Diagnostics.logException("TUConnectionInformation", e, "getMobileDataDisabledReasons");
                    reasons = "[]";
                }
            }
        }
        return reasons;
    }


    /**
     * Reconciles a data network type, given as a rep number, with the cell's technology group.
     * NR_5G becomes FIVEG_LTE with a 4G cell and FIVEG_UNKNOWN with any group other than 5G, and
     * stays NR_5G with a 5G cell. For other known types, a known group that disagrees with the
     * type's own group turns the result into UNKNOWN: a type whose group is 4G combined with a 3G
     * cell gives UNKNOWN.
     */
    public static int normalizeTechnology(TechnologyGroup technologyGroup, int networkType) {

        if (networkType == NetworkType.NR_5G.getRepNumber()) {
            if (technologyGroup == TechnologyGroup._4G) {
                networkType = NetworkType.FIVEG_LTE.getRepNumber();
            } else if (technologyGroup != TechnologyGroup._5G) {
                networkType = NetworkType.FIVEG_UNKNOWN.getRepNumber();
            }
        } else if (networkType != NetworkType.UNKNOWN.getRepNumber() && technologyGroup != TechnologyGroup.UNKNOWN && TechnologyGroup.fromRadioTechnology(NetworkType.fromRepNumber(networkType)) != technologyGroup) {
            networkType = NetworkType.UNKNOWN.getRepNumber();
        }

        return networkType;
    }

    /**
     * -16384 below API 29; -32768 for a null manager, a SIM that is not ready, or a null name;
     * otherwise the SIM-specific carrier id name as text.
     */
    public static String getSimSpecificCarrierName(TelephonyManager tm) {
        if (Build.VERSION.SDK_INT < 29) {
            return "-16384";
        }

        if (tm == null) {
            return "-32768";
        }

        CharSequence specificCarrierIdName = null;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            specificCarrierIdName = tm.getSimSpecificCarrierIdName();
        }

        String simSpecificCarrierName = "-32768";

        if (specificCarrierIdName != null) {
            simSpecificCarrierName = specificCarrierIdName.toString();
        }

        return simSpecificCarrierName;
    }


    /**
     * Returns the NR entry whose "mcc|mnc" equals SdkState.lastCarrierId, otherwise the first NR
     * entry in the list, or null when there is none. With NR entries for "001|01" and "001|02" and
     * lastCarrierId "001|02", the second is returned even though the first came earlier.
     */
    @SuppressLint("NewApi")
    public static CellInfoNr findNrCellInfo(List<CellInfo> cellInfoList) {
        CellInfoNr match = null;
        if (cellInfoList != null && !cellInfoList.isEmpty()) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoNr) {
                    CellInfoNr nrCell = (CellInfoNr) cellInfo;
                    if (match == null) {
                        match = nrCell;
                    }
                    CellIdentityNr identity = (CellIdentityNr) nrCell.getCellIdentity();
                    String addr = identity.getMccString() + "|" + identity.getMncString();
                    if (addr.equals(SdkState.lastCarrierId)) {
                        return nrCell;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Classifies the current connection. A connected active network maps by type: Ethernet; any
     * mobile variant as MOBILE, or MOBILE_ROAMING when roaming; Wi-Fi or WiMAX as WIFI or
     * WIFI_ROAMING; any other type as NONE. Without a connected network, a cellular phone outside
     * airplane mode can report CALL_SERVICE_ONLY, its roaming form, or NO_SERVICE. A null context,
     * a TelephonyManager that cannot be obtained, a missing ConnectivityManager or a failing
     * getActiveNetworkInfo gives UNKNOWN.
     */
    public static ConnectionType getActiveConnectionType(Context context) {
        synchronized (lock) {
            if (context == null) {
                return ConnectionType.UNKNOWN;
            }
            TelephonyManager manager;
            try {
                manager = AppServices.getInstance().getTelephonyManager();
            } catch (ServiceException e) {
                return ConnectionType.UNKNOWN;
            }

            // The phone counts as cellular when it has a phone type and the configured SIM has a
            // non-negative mcc or mnc. These parseInt calls are not caught, so a non-numeric
            // stored code throws out of this method.
            boolean isCellualar = manager != null && (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                    && (Integer.parseInt(SdkPreferences.getConfigHolder(context).simConfig.mcc) >= 0
                    || Integer.parseInt(SdkPreferences.getConfigHolder(context).simConfig.mnc) >= 0);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return ConnectionType.UNKNOWN;
            }
            NetworkInfo ni;
            try {
                ni = cm.getActiveNetworkInfo();
            } catch (Exception ex) {
                return ConnectionType.UNKNOWN;
            }
            if (ni != null && ni.isConnected()) {
                boolean isRoaming = ni.isRoaming();
                int type = ni.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_ETHERNET:
                        return ConnectionType.ETHERNET;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        return isRoaming ? ConnectionType.MOBILE_ROAMING : ConnectionType.MOBILE;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        return isRoaming ? ConnectionType.WIFI_ROAMING : ConnectionType.WIFI;
                    default:
                        return ConnectionType.NONE;
                }
            }
            // getAirplaneMode returns 2 when airplane mode is on, so the service checks run only
            // when it is off or unreadable.
            if (isCellualar && getAirplaneMode(context) != 2) {
                boolean hasOrIsSIM1 = SdkPreferences.hasMultipleSdkConfigs(context);
                boolean c = UtilityFunctions.isLocationPermitted(context, true);
                boolean roaming = manager.isNetworkRoaming();
                int type = getDataNetworkType(context, manager);
                int registrationState = createTelephonyHolder(context).serviceStateValue;
                String mcc = getMccMnc(manager, c, NetworkType.fromTypeCode(type), hasOrIsSIM1, SdkPreferences.getConfigHolder(context).simConfig)[0];
                // Any one of three signs is enough for call service: registration state 0, a known
                // data type, or a non-negative mcc. An unknown data type with a negative mcc still
                // gives CALL_SERVICE_ONLY when the state is 0.
                if (registrationState == 0 || type != TelephonyManager.NETWORK_TYPE_UNKNOWN || Integer.parseInt(mcc) >= 0) {
                    if (roaming) {
                        return ConnectionType.CALL_SERVICE_ONLY_ROAMING;
                    }
                    return ConnectionType.CALL_SERVICE_ONLY;
                }
                // NO_SERVICE needs a ready SIM and registration state 1; every other combination
                // ends in NONE.
                if (SdkPreferences.getConfigHolder(context).simConfig.simState == TelephonyManager.SIM_STATE_READY && registrationState == 1) {
                    return ConnectionType.NO_SERVICE;
                }
            }
            return ConnectionType.NONE;
        }
    }

    /**
     * Returns the connected BSSID. It gives -16384 when Wi-Fi is not connected, location services
     * are off or the permission check fails, and -32768 when the BSSID is null or equals
     * 02:00:00:00:00:00 in any letter case.
     */
    public static String getWifiBssid(Context context, WifiInfo wifiInfo) {
        if (ConnectionInformation.isWifiConnected(context, false)
                && UtilityFunctions.locationEnabled && hasWifiInfoPermission(context)) {
            String bssid = wifiInfo.getBSSID();
            if (bssid != null && !"02:00:00:00:00:00".equalsIgnoreCase(bssid)) {
                return bssid;
            }
            return "-32768";
        }
        return "-16384";
    }

    /**
     * From API 30, with location services on and Wi-Fi connected, the WifiInfo standard is mapped
     * through WifiStandard; in every other case the result is NOT_PERFORMED.
     */
    @SuppressLint("NewApi")
    public static int getWifiStandard(Context context, WifiInfo wifiInfo) {
        int wifiStandard = WifiStandard.NOT_PERFORMED.getValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && UtilityFunctions.locationEnabled) {
            if (ConnectionInformation.isWifiConnected(context,
                    false)) {
                wifiStandard = WifiStandard.fromCode(wifiInfo.getWifiStandard()).getValue();
            }
        }
        return wifiStandard;
    }



    /**
     * Operator name for a SIM configuration, defaulting to -32768. An active configuration uses
     * its own subscription id. Otherwise the stored data subscription id is used above API 23, and
     * at API 23 or below the plain network operator name is returned when slot information exists
     * and the active slot is the default. With a subscription id the hidden per-subscription
     * getNetworkOperatorName is invoked; with -1 the name comes from system properties by slot.
     */
    public static String getOperatorName(Context context, TelephonyManager tm, SimConfig simConfig) {
        int subId = -1;
        String carrier = "-32768";

        if (simConfig.active) {
            subId = simConfig.subId;
        } else {
            if (Build.VERSION.SDK_INT > 23) {
                subId = SdkPreferences.getConfigHolder(context).dataSubscriptionId;
            } else {
                boolean j = SdkPreferences.getConfigHolder(context).slotInfoAvailable;
                if (j) {
                    SubscriptionInfo2 settings = SdkPreferences.getConfigHolder(context);
                    if (settings.activeSlot == settings.defaultSlot) {
                        return getNetworkOperatorName(tm);
                    }
                }
            }
        }
        if (subId == -1) {
            boolean hasSIM1 = PhoneProperties.isSimInfoUnavailable();
            int slot = simConfig.slotId;
            String carrierName;
            if (slot < 0) {
                carrierName = "-32768";
            } else {
                // gsm.operator.alpha holds the first slot, the second comes from the split value or its own property
                String carrierName2 = "-32768";
                carrierName = "-32768";
                try {
                    String alpha = PhoneProperties.getSystemProperty("gsm.operator.alpha");
                    // When the SIM-info flag is set and the property holds a comma, exactly two
                    // parts are expected: the first goes to carrierName2 and the second to
                    // carrierName. "A,B" thus gives slot 0 "A" and the other slots "B". Any other
                    // part count leaves both at -32768.
                    if (hasSIM1 && (alpha.contains(","))) {
                        String[] carrierSplit = alpha.split(",");
                        if (carrierSplit.length == 2) {
                            carrierName2 = carrierSplit[0];
                            carrierName = carrierSplit[1];
                        }
                    } else {
                        carrierName2 = alpha;
                        // Without a comma, the first property is the slot 0 name, and the other
                        // slot's name is read from gsm.operator.alpha.2 when the SIM-info flag is
                        // set and from gsm.operator.alpha2 otherwise.
                        if (hasSIM1) {
                            carrierName = PhoneProperties.getSystemProperty("gsm.operator.alpha.2");
                        } else {
                            carrierName = PhoneProperties.getSystemProperty("gsm.operator.alpha" + String.valueOf(2));
                        }
                    }

                    if (carrierName2.equals("")) {
                        carrierName2 = "-32768";
                    }
                    if (carrierName.equals("")) {
                        carrierName = "-32768";
                    }
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.INFO.low, "TUPhoneProperty", "Exception in get properties #3", e);
                }
                // Slot 0 takes carrierName2; every other non-negative slot keeps carrierName.
                // Empty property values were already turned into -32768 above.
                if (slot == 0) {
                    carrierName = carrierName2;
                }
            }
            if (!carrierName.equals("")) {
                carrier = carrierName;
            }
        } else {
            String operatorName = SimConfig.invokeStringMethod(tm, "getNetworkOperatorName", subId);
            if (operatorName != null && !operatorName.equals("")) {
                carrier = operatorName;
            }
        }
        return carrier;
    }


    /**
     * Chooses how to read the current data network type. API 33 and later with the basic
     * phone-state permission call getDataNetworkType. API 29 and later, for an app targeting 29 or
     * above without the full phone-state permission, read PhoneProperties by slot. Everything else
     * calls getNetworkType.
     */
    @SuppressLint("MissingPermission")
    public static int getDataNetworkType(Context context, TelephonyManager tm) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && UtilityFunctions.hasBasicPhoneStatePermissionCheck(context)) {
            result = tm.getDataNetworkType();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UtilityFunctions.getTargetSdkVersion(
                context) >= Build.VERSION_CODES.Q && !UtilityFunctions.hasPhoneStatePermissionCheck(context)) {
            result = PhoneProperties.getNetworkType(SdkPreferences.getConfigHolder(context).simConfig.slotId, PhoneProperties.isSimInfoUnavailable());
        } else {
            result = tm.getNetworkType();
        }
        return result;
    }

    public static String getDnsServers(Context context, ConnectionType connectionType) {
        List<InetAddress> dnsServers = null;
        String serverList = "[]";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return "[]";
            }

            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null) {
                return "[]";
            }

            for (Network network : networks) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc != null) {
                    if (hasInternetTransport(nc, connectionType)) {
                        LinkProperties lp = connectivityManager.getLinkProperties(network);
                        if (lp != null) {
                            dnsServers = lp.getDnsServers();
                            // The loop stops at the first matching network with link properties,
                            // even if that network lists no DNS servers; no later network is
                            // tried.
                            break;
                        }
                    }
                }
            }

            if (dnsServers == null || dnsServers.isEmpty()) {
                return serverList;
            }


            List<String> dnsIPs = new ArrayList<>();
            for (InetAddress dnsServerIP : dnsServers) {

                String ip;
                if (dnsServerIP.isSiteLocalAddress() || dnsServerIP.isLinkLocalAddress()) {
                    ip = "-16384";
                } else {
                    ip = dnsServerIP.getHostAddress();
                }
                dnsIPs.add(ip);
            }

            serverList = UtilityFunctions.listToString(dnsIPs);

        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Error accessing CM."), LogLevel.ERROR.low,
                    "TUConnectionInformation", e);
        }

        return serverList;
    }

    /**
     * Equivalent home PLMNs as a list string. It needs API above 30 and the phone-state
     * permission. A null context, a missing permission, a TelephonyManager that cannot be
     * obtained, or an exception all give "[]".
     */
    @SuppressLint("MissingPermission")
    public static String getEquivalentHomePlmns(Context context) {
        if (context == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation", "Null Context passed to getEquivalentHomePlmns", null);
            return "[]";
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && UtilityFunctions.hasPhoneStatePermissionCheck(context)) {
        } else {
            return "[]";
        }

        String listVal;
        try {
            TelephonyManager tm = AppServices.getInstance().getTelephonyManager();
            List<String> listPlmns = tm.getEquivalentHomePlmns();
            listVal = UtilityFunctions.listToString(listPlmns);
        } catch (ServiceException e) {
            return "[]";
        } catch (Exception ex) {
            Diagnostics.logException("TUConnectionInformation", ex, "getEquivalentHomePlmns");
            listVal = "[]";
        }
        return listVal;
    }

    /**
     * Encodes a scan result's information elements as Base64 inside WifiInfoCodec entries and
     * joins them into one string. It needs API 30 and the collector's
     * collectingInformationElements flag, else "[]". A positive informationElementsCount caps how
     * many elements are read, and a positive informationElementsByteLimit caps the bytes taken
     * from each: with a limit of 16, a 40-byte element contributes only its first 16 bytes.
     */
    public static String getWifiInformationElements(ScanResult scanResult) {
        String result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "[]";
        }

        if (!SdkState.getCollector().collectingInformationElements) {
            return "[]";
        }

        List<WifiInfoCodec.ScanInformationElement> list = new ArrayList<>();

        int listSize = scanResult.getInformationElements().size();
        if (SdkState.getCollector().informationElementsCount > 0) {
            listSize = Math.min(listSize, SdkState.getCollector().informationElementsCount);
        }

        int maxBytes = Integer.MAX_VALUE;
        if (SdkState.getCollector().informationElementsByteLimit > 0) {
            maxBytes = SdkState.getCollector().informationElementsByteLimit;
        }

        for (int i = 0; i < listSize; i++) {
            ScanResult.InformationElement ie = scanResult.getInformationElements().get(i);
            try {
                // An element that fails to copy or encode is logged and left out; the elements
                // after it are still processed.
                byte[] bytes = new byte[Math.min(maxBytes, ie.getBytes().remaining())];
                ie.getBytes().get(bytes);
                // trim drops the trailing newline that Base64.DEFAULT appends, so each encoded
                // value ends without line-break characters.
                WifiInfoCodec.ScanInformationElement value = new WifiInfoCodec.ScanInformationElement(ie.getId(), ie.getIdExt(), Base64.encodeToString(bytes, Base64.DEFAULT).trim());
                list.add(value);
            } catch (Exception e) {
                ErrorLogger.logError(e, MessageBuilder.start("Exception decoding information element bytes "),
                        LogLevel.WARNING.low, "TUConnectionInformation", e);
            }
        }
        result = UtilityFunctions.joinList(list);

        return result;
    }

    /**
     * Combines whether mobile data is on (enabled) and whether data roaming is allowed (roaming),
     * each 1, 0 or -1 for unknown, into one DataRoamingState. A SIM that is not ready gives
     * DATA_OFF_ROAMING_OFF. Above API 28 both flags come from TelephonyManager, and without the
     * basic phone-state permission or privileged access 0 is returned. Older levels read roaming
     * from the stored SIM config and data through the hidden getMobileDataEnabled by reflection.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static int getMobileDataRoamingState(Context context) {
        int result = 0;
        int enabled = -1;
        int roaming = -1;
        try {
            if (SdkPreferences.getConfigHolder(context).simConfig.simState != TelephonyManager.SIM_STATE_READY) {
                return DataRoamingState.DATA_OFF_ROAMING_OFF.getValue();
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (UtilityFunctions.hasBasicPhoneStatePermissionCheck(context) || UtilityFunctions.privilegedAccess) {
                    try {
                        TelephonyManager tm = AppServices.getInstance().getTelephonyManager();
                        enabled = tm.isDataEnabled() ? 1 : 0;
                        roaming = tm.isDataRoamingEnabled() ? 1 : 0;
                    } catch (ServiceException e) {
                        // When the TelephonyManager cannot be obtained, both flags stay -1, and
                        // the mapping below then leaves result at 0.
                        roaming = -1;
                    }
                } else {
                    return 0;
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                roaming = SdkPreferences.getConfigHolder(context).simConfig.dataRoaming;

                try {
                    final Method getMobileDataEnabledMethod = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
                    getMobileDataEnabledMethod.setAccessible(true);
                    enabled = ((Boolean) getMobileDataEnabledMethod.invoke(cm)) ? 1 : 0;
                } catch (Exception e) {
                }
            }

            // Each known pair maps to one state: enabled 1 with roaming -1 gives
            // DATA_ON_ROAMING_UNSUPPORTED, and enabled -1 with roaming 1 gives
            // DATA_UNSUPPORTED_ROAMING_ON. Both -1, or any value outside the three, leave result
            // at 0.
            if (enabled == 1 && roaming == -1) {
                result = DataRoamingState.DATA_ON_ROAMING_UNSUPPORTED.getValue();
            } else if (enabled == 0 && roaming == -1) {
                result = DataRoamingState.DATA_OFF_ROAMING_UNSUPPORTED.getValue();
            } else if (enabled == 1 && roaming == 0) {
                result = DataRoamingState.DATA_ON_ROAMING_OFF.getValue();
            } else if (enabled == 0 && roaming == 0) {
                result = DataRoamingState.DATA_OFF_ROAMING_OFF.getValue();
            } else if (enabled == 1 && roaming == 1) {
                result = DataRoamingState.DATA_ON_ROAMING_ON.getValue();
            } else if (enabled == 0 && roaming == 1) {
                result = DataRoamingState.DATA_OFF_ROAMING_ON.getValue();
            } else if (enabled == -1 && roaming == 0) {
                result = DataRoamingState.DATA_UNSUPPORTED_ROAMING_OFF.getValue();
            } else if (enabled == -1 && roaming == 1) {
                result = DataRoamingState.DATA_UNSUPPORTED_ROAMING_ON.getValue();
            }
        } catch (Exception ex) {
            Diagnostics.logMessage(LogLevel.ERROR.high, "TUConnectionInformation", "Ex thrown while accessing TM.", ex);
        }

        return result;
    }


    /**
     * Network operator name, with an empty name replaced by -32768.
     */
    public static String getNetworkOperatorName(TelephonyManager tm) {
        String result = tm.getNetworkOperatorName();
        if (result.equals("")) {
            result = "-32768";
        }
        return result;
    }

    /**
     * Reads the SIM's mcc and mnc. The resource configuration gives a first pair when both are
     * non-zero, with an mnc of 65535 written as 0. A ready SIM then overrides it with the first
     * three characters of getSimOperator and the rest. A SIM that is not ready, or a null manager,
     * returns -16384 for both, so the configuration pair survives only with a ready SIM whose
     * operator has fewer than three characters. An exception returns what was filled so far.
     */
    public static String[] getSimMccMnc(Context context, TelephonyManager tm) {
        String[] result = new String[]{"-32768", "-32768"};
        try {
            if (context != null) {
                int carrierMcc = context.getResources().getConfiguration().mcc;
                int carrierMnc = context.getResources().getConfiguration().mnc;
                if (carrierMcc != 0 && carrierMnc != 0) {
                    result[0] = String.valueOf(carrierMcc);
                    result[1] = String.valueOf((carrierMnc == 65535) ? 0 : carrierMnc);
                }
            }
            // "00101" splits into "001" and "01"; an operator of exactly three characters gives an
            // empty mnc.
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String operator = tm.getSimOperator();
                if (operator != null && operator.length() >= 3) {
                    result[0] = operator.substring(0, 3);
                    result[1] = operator.substring(3);
                }
                return result;
            }
            result[0] = "-16384";
            result[1] = "-16384";
            return result;
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Get SIM MCC MNC exception: "), LogLevel.WARNING.high,
                    "TUConnectionInformation", e);
            return result;
        }
    }


    /**
     * Group identifier level 1 of the SIM. Without permission it is -16384. With permission, a
     * null manager gives -32768, a SIM that is not ready keeps -16384, and a null or empty
     * identifier gives -32768.
     */
    @SuppressLint("MissingPermission")
    public static String getSimGroupId(TelephonyManager tm, boolean hasPermission) {
        String groupId = "-16384";
        if (hasPermission) {
            if (tm == null) {
                return "-32768";
            }

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                groupId = tm.getGroupIdLevel1();
            }
            return (groupId == null || groupId.isEmpty()) ? "-32768" : groupId;
        }
        return groupId;
    }


    /**
     * Integer capability codes of the active network as a list string, using getCapabilities from
     * API 31. "[]" is returned for a null context, older levels, no manager or no capabilities; on
     * an exception the "[]" default is kept.
     */
    @SuppressLint("NewApi")
    public static String getNetworkCapabilitiesJson(Context context) {
        String listVal = "[]";

        if (context == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation", "Null Context passed to getNetworkCapabilities", null);
            return "[]";
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return "[]";
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "[]";
            }

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities == null) {
                return "[]";
            }
            listVal = UtilityFunctions.intArrayToString(networkCapabilities.getCapabilities());

        } catch (Exception ex) {
            Diagnostics.logException("TUConnectionInformation", ex, "getNetworkCapabilities");
        }
        return listVal;
    }


    /**
     * Returns -32768 for a null or empty value, and the value itself otherwise.
     */
    public static String defaultIfEmpty(String val) {

        if (val == null || val.isEmpty()) {
            return "-32768";
        }
        return val;
    }

    /**
     * Collects transport codes for the active network into an insertion-ordered set: first the
     * legacy NetworkInfo type, then, from API 23, each transport flag of the active network's
     * capabilities. The set removes duplicates, so a Wi-Fi network gives a single TYPE_WIFI entry
     * although both sources report it. With no active NetworkInfo the first entry is ERROR. A
     * missing manager or an exception returns Defaults.fill(1, ...) with the ERROR code.
     */
    public static String getConnectionTypes(Context context) {
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return Defaults.fill(1, String.valueOf(NetworkTransportType.ERROR.getValue()));
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Exception getting connection network type "),
                    LogLevel.WARNING.low, "TUConnectionInformation", e);
            return Defaults.fill(1, String.valueOf(NetworkTransportType.ERROR.getValue()));
        }

        // A LinkedHashSet keeps the legacy type first in the output, ahead of the capability
        // transports that follow.
        Set<Integer> list = new LinkedHashSet<>();
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            list.add(NetworkTransportType.ERROR.getValue());
        } else {
            int type = networkInfo.getType();
            NetworkTransportType transportType;
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    transportType = NetworkTransportType.TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    transportType = NetworkTransportType.TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    transportType = NetworkTransportType.TYPE_MOBILE_MMS;
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    transportType = NetworkTransportType.TYPE_MOBILE_SUPL;
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    transportType = NetworkTransportType.TYPE_MOBILE_DUN;
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    transportType = NetworkTransportType.TYPE_MOBILE_HIPRI;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    transportType = NetworkTransportType.TYPE_WIMAX;
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    transportType = NetworkTransportType.TYPE_BLUETOOTH;
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    transportType = NetworkTransportType.TYPE_DUMMY;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    transportType = NetworkTransportType.TYPE_ETHERNET;
                    break;
                // Codes 10 to 13 are matched by number because no ConnectivityManager constant is
                // referenced for them here; each maps to its NetworkTransportType.
                case 10:
                    transportType = NetworkTransportType.TYPE_MOBILE_FOTA;
                    break;
                case 11:
                    transportType = NetworkTransportType.TYPE_MOBILE_IMS;
                    break;
                case 12:
                    transportType = NetworkTransportType.TYPE_MOBILE_CBS;
                    break;
                case 13:
                    transportType = NetworkTransportType.TYPE_WIFI_P2P;
                    break;
                case ConnectivityManager.TYPE_VPN:
                    transportType = NetworkTransportType.TYPE_VPN;
                    break;
                default:
                    transportType = NetworkTransportType.UNKNOWN;
                    break;
            }
            list.add(transportType.getValue());
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return UtilityFunctions.setToString(list);
        }

        NetworkCapabilities capabilities;
        try {
            capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception ex) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation",
                    "Exception getting getNetworkCapabilities " + ex.getMessage(), ex);
            return UtilityFunctions.setToString(list);
        }

        if (capabilities == null) {
            return UtilityFunctions.setToString(list);
        }

        // Each transport flag adds its own code, so a VPN over Wi-Fi yields both the VPN and the
        // Wi-Fi codes.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            list.add(NetworkTransportType.TYPE_MOBILE.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            list.add(NetworkTransportType.TYPE_WIFI.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            list.add(NetworkTransportType.TYPE_BLUETOOTH.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            list.add(NetworkTransportType.TYPE_VPN.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            list.add(NetworkTransportType.TYPE_ETHERNET.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            list.add(NetworkTransportType.TYPE_WIFI_AWARE.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            list.add(NetworkTransportType.TYPE_LOWPAN.getValue());
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)) {
            list.add(NetworkTransportType.TYPE_USB.getValue());
        }
        return UtilityFunctions.setToString(list);
    }

    @SuppressLint("MissingPermission")
    public static List<CellInfo> getAllCellInfo(Context context, TelephonyManager tm) {

        if (tm == null) {
            return null;
        }

        try {
            // From Q, apps targeting Q go through ExecutorCellInfoProvider. Other cases call
            // getAllCellInfo directly. Null is returned on failure or without tm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UtilityFunctions.getTargetSdkVersion(
                    context) >= Build.VERSION_CODES.Q) {
                // Passing Runnable::run as the executor means any task the provider submits runs
                // directly on the calling thread.
                return new ExecutorCellInfoProvider(new NetworkStateSource(context), Runnable::run).getCellInfo(tm);
            } else {
                return tm.getAllCellInfo();
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, MessageBuilder.start("Ex thrown in get cell infos #1: "), LogLevel.WARNING.low,
                    "TUConnectionInformation", ex);
            return null;
        }
    }


    /**
     * Below API 30, reads the global preferred_network_mode setting and maps it through
     * PreferredNetworkMode. API 30 and later return NOT_PERFORMED, and a missing or unreadable
     * setting returns ERROR, since getInt without a default throws when the setting is absent.
     */
    public static int getPreferredNetworkType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PreferredNetworkMode.NOT_PERFORMED.getValue();
        }

        int mode;
        try {
            mode = PreferredNetworkMode.fromCode(Settings.Global.getInt(context.
                    getContentResolver(), "preferred_network_mode")).getValue();
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Exception getting preferred network type "),
                    LogLevel.INFO.low, "TUConnectionInformation", e);
            return PreferredNetworkMode.ERROR.getValue();
        }
        return mode;
    }

    /**
     * True only when the active network is TYPE_MOBILE and connected, so other mobile variants
     * such as MMS or HIPRI count as false, as does any exception.
     */
    @SuppressLint("MissingPermission")
    public static boolean isOnMobileNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo cellularInfo = cm.getActiveNetworkInfo();
                if (cellularInfo != null && cellularInfo.getType() == ConnectivityManager.TYPE_MOBILE && cellularInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, MessageBuilder.start("Error verify if on Mobile: "), LogLevel.WARNING.low,
                    "TUConnectionInformation", ex);
        }
        return false;
    }




    /**
     * Converts the cell list into at most ten CellInfoRecord entries, one per supported class,
     * with each signal field range-checked and out-of-range values replaced by -32768. A null or
     * empty list returns null, and an empty list comes back if every entry is skipped. Entries are
     * skipped when only registered cells are collected and the entry is not registered, when
     * isCellFiltered rejects the identity, or when the class is not handled (NR and TD-SCDMA need
     * above API 28).
     */
    public static List<CellInfoRecord> getCellInfoList(Context context, NetworkType networkType, TelephonyManager tm, List<CellInfo> cells) {

        if (cells == null || cells.isEmpty()) {
            return null;
        }

        ArrayList<CellInfoRecord> cellInfoRecords = new ArrayList<>();

        boolean filterMnc;
        // CDMA-family data types and TD_SCDMA switch on filterMnc, which lets isCellFiltered
        // accept the non-positive mcc that CDMA records carry.
        switch (networkType) {
            case CDMA:
            case XRTT:
            case EHRPD:
            case EVDO0:
            case EVDOA:
            case EVDOB:
            case TD_SCDMA:
                filterMnc = true;
                break;
            default:
                filterMnc = false;
                break;
        }


        for (CellInfo cellInfo : cells) {

            // When only registered cells are collected, only registered (serving) cells are listed.
            // Neighbours are skipped before any filtering.
            if (SdkState.getCollector().collectOnlyRegisteredCells
                    && !cellInfo.isRegistered()) {
                continue;
            }

            CellInfoRecord cellSummary;
            if (cellInfo instanceof CellInfoLte) {
                String mcc;
                String mnc;
                // Above API 27 the string mcc and mnc getters are used; earlier levels convert the
                // int getters with String.valueOf.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    mcc = ((CellInfoLte) cellInfo).getCellIdentity().getMccString();
                    mnc = ((CellInfoLte) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((CellInfoLte) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((CellInfoLte) cellInfo).getCellIdentity().getMnc());
                }
                long cellId = (((CellInfoLte) cellInfo).getCellIdentity().getCi());
                int areaCode = (((CellInfoLte) cellInfo).getCellIdentity().getTac());
                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup._4G)) {
                    continue;
                }

                // isRegistered is stored as 1 or 0 in the record, and the PCI is then kept only if
                // isValidPci accepts it for 4G.
                cellSummary = new CellInfoRecord(TechnologyGroup._4G, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);

                int pci = (((CellInfoLte) cellInfo).getCellIdentity().getPci());

                if (!CellInfoRecord.isValidPci(pci, TechnologyGroup._4G)) {
                    pci = -32768;
                }
                cellSummary.pci = pci;


                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    int bandwidth = (((CellInfoLte) cellInfo).getCellIdentity().getBandwidth());
                    // A bandwidth of Integer.MAX_VALUE becomes -32768, and bandwidth is only read
                    // above API 27.
                    if (bandwidth == Integer.MAX_VALUE) {
                        bandwidth = -32768;
                    }
                    cellSummary.bandwidth = bandwidth;
                }

                applyCellStatus(cellSummary, cellInfo);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    cellSummary.setArfcn((((CellInfoLte) cellInfo).getCellIdentity().getEarfcn()));
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    cellSummary.bands = UtilityFunctions.intArrayToString(((CellInfoLte) cellInfo).getCellIdentity().getBands());
                    cellSummary.additionalPlmns = UtilityFunctions.setToString(((CellInfoLte) cellInfo).getCellIdentity().getAdditionalPlmns());
                    ClosedSubscriberGroupInfo info = ((CellInfoLte) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (info != null) {
                        cellSummary.setCsgIdentity(info.getCsgIdentity());
                        cellSummary.setCsgIndicator(info.getCsgIndicator());
                        cellSummary.setHomeNodebName(info.getHomeNodebName());
                    }
                }


                CellSignalStrengthLte cssl = ((CellInfoLte) cellInfo).getCellSignalStrength();
                cellSummary.setRssi(cssl.getDbm());
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());
                int timingAdvance = cssl.getTimingAdvance();
                // Timing advance must pass WifiParams.isValidChannel for 4G, otherwise -32768 is
                // stored.
                if (!WifiParams.isValidChannel(timingAdvance, TechnologyGroup._4G)) {
                    timingAdvance = -32768;
                }
                cellSummary.timingAdvance = timingAdvance;
                // CQI, RSRP, RSRQ and RSSNR need above API 25; below that the record keeps its
                // constructor defaults for these fields.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    int cqi = cssl.getCqi();
                    if (!WifiParams.isValidChannelIndex(cqi)) {
                        cqi = -32768;
                    }
                    cellSummary.cqi = cqi;

                    int rsrp = cssl.getRsrp();
                    if (!WifiParams.isValidRssi(rsrp)) {
                        rsrp = -32768;
                    }
                    cellSummary.rsrp = rsrp;


                    int rsrq = cssl.getRsrq();
                    if (!WifiParams.isValidSnr(rsrq)) {
                        rsrq = -32768;
                    }
                    cellSummary.rsrq = rsrq;

                    int rssnr = cssl.getRssnr();
                    // Exynos hardware reports unusable RSSNR values
                    if (Build.HARDWARE.toLowerCase().contains("exynos")) {
                        cellSummary.rssnr = -32768;
                    } else {
                        // On other hardware RSSNR is kept only within -200 to 300, so 301 becomes
                        // -32768.
                        if (rssnr < -200 || rssnr > 300) {
                            rssnr = -32768;
                        }
                        cellSummary.rssnr = rssnr;
                    }
                }
                // From API 29 the dBm value set earlier through setRssi is replaced by getRssi, so
                // the last write decides what the record holds.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    cellSummary.setRssi(cssl.getRssi());
                }
                // The CQI table index needs above API 30 and is passed through
                // replaceMaxIntWithSentinel before it is stored.
                if (Build.VERSION.SDK_INT > 30) {
                    cellSummary.cqiTableIndex = UtilityFunctions.replaceMaxIntWithSentinel(cssl.getCqiTableIndex());
                }

                cellInfoRecords.add(cellSummary);

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoNr) {
                CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                String mcc = identityNr.getMccString();
                String mnc = identityNr.getMncString();
                long cellId = identityNr.getNci();

                int areaCode = identityNr.getTac();

                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup._5G)) {
                    continue;
                }

                cellSummary = new CellInfoRecord(TechnologyGroup._5G, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);

                int pci = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getPci();


                if (!CellInfoRecord.isValidPci(pci, TechnologyGroup._5G)) {
                    pci = -32768;
                }
                cellSummary.pci = pci;
                cellSummary.setArfcn(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getNrarfcn());
                applyCellStatus(cellSummary, cellInfo);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellSummary.bands = UtilityFunctions.intArrayToString(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getBands());
                    cellSummary.additionalPlmns = UtilityFunctions.setToString(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getAdditionalPlmns());
                }

                CellSignalStrengthNr cssl = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();
                cellSummary.setRssi(cssl.getDbm());
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());

                // CSI-RSRP and CSI-RSRQ reuse the LTE RSRP and RSRQ validators; CSI-SINR must lie
                // within -23 to 23.
                int cSsiRsrp = cssl.getCsiRsrp();
                if (!WifiParams.isValidRssi(cSsiRsrp)) {
                    cSsiRsrp = -32768;
                }
                cellSummary.csiRsrp = cSsiRsrp;

                int cSsiRsRq = cssl.getCsiRsrq();
                if (!WifiParams.isValidSnr(cSsiRsRq)) {
                    cSsiRsRq = -32768;
                }
                cellSummary.csiRsrq = cSsiRsRq;

                int cSsiSinr = cssl.getCsiSinr();
                if (cSsiSinr < -23 || cSsiSinr > 23) {
                    cSsiSinr = -32768;
                }
                cellSummary.csiSinr = cSsiSinr;

                // SS-RSRP must lie within -156 to -31, SS-RSRQ within -43 to 20 and SS-SINR within
                // -23 to 40; an SS-RSRP of -30, for example, becomes -32768.
                int ssRsrp = cssl.getSsRsrp();
                if (ssRsrp < -156 || ssRsrp > -31) {
                    ssRsrp = -32768;
                }
                cellSummary.ssRsrp = ssRsrp;

                int ssRsrq = cssl.getSsRsrq();
                if (ssRsrq < -43 || ssRsrq > 20) {
                    ssRsrq = -32768;
                }
                cellSummary.ssRsrq = ssRsrq;

                int ssSinr = cssl.getSsSinr();
                if (ssSinr < -23 || ssSinr > 40) {
                    ssSinr = -32768;
                }
                cellSummary.ssSinr = ssSinr;
                if (Build.VERSION.SDK_INT > 30) {
                    cellSummary.csiCqiTableIndex = UtilityFunctions.replaceMaxIntWithSentinel(cssl.getCsiCqiTableIndex());
                    // The CQI report list's text form with all whitespace removed, so "[1, 2]"
                    // becomes "[1,2]".
                    cellSummary.csiCqiReport = cssl.getCsiCqiReport().toString().replaceAll("\\s+", "");

                }
                cellInfoRecords.add(cellSummary);

            } else if (cellInfo instanceof CellInfoWcdma) {
                String mcc;
                String mnc;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    mcc = ((CellInfoWcdma) cellInfo).getCellIdentity().getMccString();
                    mnc = ((CellInfoWcdma) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((CellInfoWcdma) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((CellInfoWcdma) cellInfo).getCellIdentity().getMnc());
                }
                long cellId = (((CellInfoWcdma) cellInfo).getCellIdentity().getCid());
                int areaCode = (((CellInfoWcdma) cellInfo).getCellIdentity().getLac());
                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup._3G)) {
                    continue;
                }
                cellSummary = new CellInfoRecord(TechnologyGroup._3G, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);
                int psc = (((CellInfoWcdma) cellInfo).getCellIdentity().getPsc());

                // PSC is kept only in 0 to 511; 512 or -1 become -32768.
                if ((psc < 0) || psc > 511) {
                    psc = -32768;
                }
                cellSummary.psc = psc;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    cellSummary.setArfcn((((CellInfoWcdma) cellInfo).getCellIdentity().getUarfcn()));
                }
                applyCellStatus(cellSummary, cellInfo);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    cellSummary.additionalPlmns = UtilityFunctions.setToString(((CellInfoWcdma) cellInfo).getCellIdentity().getAdditionalPlmns());
                    ClosedSubscriberGroupInfo info = ((CellInfoWcdma) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (info != null) {
                        cellSummary.setCsgIdentity(info.getCsgIdentity());
                        cellSummary.setCsgIndicator(info.getCsgIndicator());
                        cellSummary.setHomeNodebName(info.getHomeNodebName());
                    }
                }


                CellSignalStrengthWcdma cssl = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                // RSSI, Ec/No and RSCP come from the helpers above with their API fallbacks. Ec/No
                // is further limited to -24 to 1, so below API 28 the helper's -16384 also becomes
                // -32768.
                cellSummary.setRssi(getWcdmaRssi(cssl));
                int getEcNo = getWcdmaEcNo(cssl);
                if (getEcNo < -24 || getEcNo > 1) {
                    getEcNo = -32768;
                }
                cellSummary.ecno = getEcNo;
                cellSummary.setRscp(getWcdmaRscp(cssl));
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());
                cellInfoRecords.add(cellSummary);


            } else if (cellInfo instanceof CellInfoGsm) {
                String mcc;
                String mnc;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    mcc = ((CellInfoGsm) cellInfo).getCellIdentity().getMccString();
                    mnc = ((CellInfoGsm) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((CellInfoGsm) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((CellInfoGsm) cellInfo).getCellIdentity().getMnc());
                }
                long cellId = (((CellInfoGsm) cellInfo).getCellIdentity().getCid());
                int areaCode = (((CellInfoGsm) cellInfo).getCellIdentity().getLac());

                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup._2G)) {
                    continue;
                }
                cellSummary = new CellInfoRecord(TechnologyGroup._2G, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    cellSummary.setArfcn((((CellInfoGsm) cellInfo).getCellIdentity().getArfcn()));
                    int bsic = (((CellInfoGsm) cellInfo).getCellIdentity().getBsic());
                    // ARFCN and BSIC need above API 23, and BSIC is kept only in 0 to 63.
                    if (bsic < 0 || bsic > 63) {
                        bsic = -32768;
                    }
                    cellSummary.bsic = bsic;
                }
                applyCellStatus(cellSummary, cellInfo);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    cellSummary.additionalPlmns = UtilityFunctions.setToString(((CellInfoGsm) cellInfo).getCellIdentity().getAdditionalPlmns());
                }

                CellSignalStrengthGsm cssl = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                cellSummary.setRssi(cssl.getDbm());
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());
                // The bit error rate needs above API 28 and must pass isValidBitErrorRate. Timing
                // advance needs above API 25 and must pass isValidChannel for 2G.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    int bitErrorRate = cssl.getBitErrorRate();
                    if (!isValidBitErrorRate(bitErrorRate)) {
                        bitErrorRate = -32768;
                    }
                    cellSummary.bitErrorRate = bitErrorRate;
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    int timingAdvance = cssl.getTimingAdvance();
                    if (!WifiParams.isValidChannel(timingAdvance, TechnologyGroup._2G)) {
                        timingAdvance = -32768;
                    }
                    cellSummary.timingAdvance = timingAdvance;
                }
                cellInfoRecords.add(cellSummary);


            } else if (cellInfo instanceof CellInfoCdma) {
                // CDMA carries no mcc: the system id becomes the mnc, base-station id the cell id
                // and network id the area code. The mcc is fixed at "-16384", matching getMccMnc.
                String mnc = String.valueOf(((CellInfoCdma) cellInfo).getCellIdentity().getSystemId());
                long cellId = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                int areaCode = ((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId();
                // A null manager skips CDMA entries, because the EV-DO decision below needs the
                // data network type.
                if (tm == null) {
                    continue;
                }
                String mcc = "-16384";
                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup.CDMA)) {
                    continue;
                }

                // An identity whose base-station, network and system ids are all 0 is dropped even
                // when isCellFiltered passed it.
                if (cellId == 0 && areaCode == 0 && ((CellInfoCdma) cellInfo).getCellIdentity().getSystemId() == 0) {
                    continue;
                }
                cellSummary = new CellInfoRecord(TechnologyGroup.CDMA, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);

                CellSignalStrengthCdma cssl = ((CellInfoCdma) cellInfo).getCellSignalStrength();

                cellSummary.setRssi(cssl.getDbm());
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());

                boolean isEvdo;
                // The data network type is read again for each CDMA entry and mapped with
                // fromRepNumber. EV-DO types take the EV-DO SNR, kept only within 0 to 8, and the
                // EV-DO Ec/Io; other types take the CDMA Ec/Io and leave snr unset.
                NetworkType technology = NetworkType.fromRepNumber(getDataNetworkType(context, tm));
                switch (technology) {
                    case EVDO0:
                    case EVDOA:
                    case EVDOB:
                        isEvdo = true;
                        break;
                    default:
                        isEvdo = false;
                        break;
                }

                if (isEvdo) {
                    int etSnr = cssl.getEvdoSnr();
                    if (etSnr >= 0 && etSnr <= 8) {
                        cellSummary.snr = etSnr;
                    }
                }
                int evdoEcio;
                if (isEvdo) {
                    evdoEcio = cssl.getEvdoEcio();
                } else {
                    evdoEcio = cssl.getCdmaEcio();
                }
                // Ec/Io is kept within -160 to 0, so 1 or -161 become -32768.
                if (evdoEcio < -160 || evdoEcio > 0) {
                    evdoEcio = -32768;
                }

                cellSummary.evdoEcio = evdoEcio;
                applyCellStatus(cellSummary, cellInfo);
                cellInfoRecords.add(cellSummary);


            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoTdscdma) {

                String mcc = ((CellInfoTdscdma) cellInfo).getCellIdentity().getMccString();
                String mnc = ((CellInfoTdscdma) cellInfo).getCellIdentity().getMncString();
                long cellId = (((CellInfoTdscdma) cellInfo).getCellIdentity().getCid());
                int areaCode = (((CellInfoTdscdma) cellInfo).getCellIdentity().getLac());

                if (isCellFiltered(filterMnc, mcc, mnc, cellId, areaCode, TechnologyGroup.TD_SCDMA)) {
                    continue;
                }
                cellSummary = new CellInfoRecord(TechnologyGroup.TD_SCDMA, cellId, areaCode, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);
                int cpid = ((CellInfoTdscdma) cellInfo).getCellIdentity().getCpid();
                if (cpid < 0 || cpid > 127) {
                    cpid = -32768;
                }
                cellSummary.cpid = cpid;
                cellSummary.setArfcn((((CellInfoTdscdma) cellInfo).getCellIdentity().getUarfcn()));

                applyCellStatus(cellSummary, cellInfo);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    cellSummary.additionalPlmns = UtilityFunctions.setToString(((CellInfoTdscdma) cellInfo).getCellIdentity().getAdditionalPlmns());

                    ClosedSubscriberGroupInfo info = ((CellInfoTdscdma) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (info != null) {
                        cellSummary.setCsgIdentity(info.getCsgIdentity());
                        cellSummary.setCsgIndicator(info.getCsgIndicator());
                        cellSummary.setHomeNodebName(info.getHomeNodebName());
                    }
                }

                CellSignalStrengthTdscdma cssl = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
                // TD-SCDMA RSSI is read by reflection through getReflectedSignal, and an RSCP of
                // Integer.MAX_VALUE becomes -32768.
                cellSummary.setRssi(getReflectedSignal(null, cssl, "getRssi"));
                cellSummary.setAsuLevel(cssl.getAsuLevel());
                cellSummary.setLevel(cssl.getLevel());
                int rscp;
                if (cssl.getRscp() == Integer.MAX_VALUE) {
                    rscp = -32768;
                } else {
                    rscp = cssl.getRscp();
                }
                cellSummary.setRscp(rscp);
                cellInfoRecords.add(cellSummary);

            } else {
                continue;
            }

            // The list is capped at ten records; once the tenth is added, later entries are not
            // examined at all.
            if (cellInfoRecords.size() == 10) {
                break;
            }
        }

        return cellInfoRecords;
    }

    /**
     * Wraps the TelephonyHolder state kept by AppServices in a new TelephonySnapshot for this
     * context. A new snapshot object is built on every call.
     */
    @SuppressLint("MissingPermission")
    public static TelephonySnapshot createTelephonyHolder(Context context) {
        TelephonyHolder cellTelephonyHolder = AppServices.getInstance().getState();
        return new TelephonySnapshot(cellTelephonyHolder, context);
    }

    /**
     * Creates and queues a ConnDetailsReporter for the Wi-Fi or mobile connection described by
     * scanResult. It needs a device location, the collector's accuracy and age bounds, an elapsed
     * reporting interval and an enabled report type. Returns null when any of these fails. A
     * reporter whose enabled flag is false is returned without being published.
     */
    public static ConnDetailsReporter createConnectionReporter(Context context, ResultRecord scanResult, boolean isWifi, boolean forceEnabled, long timestamp) {
        boolean validCarrierId;
        if (DeviceCapabilities.hasLocation()) {
            // A fix must be kept, and the collector's two bounds (0 = no bound) must hold for it:
            // paused caps the fix accuracy and lastPingMs caps the fix age (hasLocation refreshes
            // locationAge).
            if ((SdkState.getCollector().paused == 0
                    || SdkState.getCollector().paused >= DeviceCapabilities.getAccuracy())
                    && (SdkState.getCollector().lastPingMs == 0
                    || !(SdkState.getCollector().lastPingMs < DeviceCapabilities.locationAge))) {
                validCarrierId = true;
                // Reporting is blocked when the lastUploadMs flag (validated connections only) is
                // set while the active network is not validated. It is also blocked while the last
                // report time plus the interval for the current transport and app state
                // (foreground or background) is still at or after timestamp. With a 60000 ms interval and a last report at 1000,
                // timestamps up to 61000 are refused.
                if (SdkState.getCollector().lastUploadMs && getConnectivityStatus(context) != 1
                        || (!isWifi
                        ? ConnDetailsReporter.getLastReportTime(context, isWifi)
                        + ((ProcessStateHelper.foregroundState == AppState.FOREGROUND.getValue()) ? SdkState.getCollector().mobileForegroundMs : SdkState.getCollector().mobileBackgroundMs) >= timestamp
                        : ConnDetailsReporter.getLastReportTime(context, isWifi)
                        + ((ProcessStateHelper.foregroundState == AppState.FOREGROUND.getValue()) ? SdkState.getCollector().wifiForegroundMs : SdkState.getCollector().wifiBackgroundMs) >= timestamp)) {
                    validCarrierId = false;
                }
            } else {
                validCarrierId = false;
            }
        } else {
            validCarrierId = false;
        }

        ConnDetailsReporter cdr = null;

        // The Wi-Fi report carries bssid and ssid from scanResult; the mobile branch carries cell
        // id, area code, mcc, mnc, technology and operator name. Each branch publishes with its
        // own tag, _CR_WIFI or _CR_MOBILE.
        if (validCarrierId
                && SdkState.getCollector().wifiReportEnabled
                && isWifi) {
            String bssid = scanResult.bssid;
            String ssid = scanResult.ssid;
            cdr = new ConnDetailsReporter(context, true, forceEnabled, timestamp);
            cdr.bssid = bssid;
            cdr.ssid = ssid;
            if (!cdr.enabled) {
                return cdr;
            }
            QueueMaintenance.publish(cdr, "_CR_WIFI");
            Diagnostics.logMessage(LogLevel.INFO.low, "TUConnectionInformation",
                    "Adding ConnectionDetailsReporterTagWiFi to queue.", null);
        } else if (validCarrierId
                && SdkState.getCollector().mobileReportEnabled
                && !isWifi) {
            // The mobile report takes its cell identity from the connection's ResultRecord.
            long cid = scanResult.cellId;
            int lac = scanResult.areaCode;
            String mcc = scanResult.mcc;
            String mnc = scanResult.mnc;
            int technology = scanResult.networkType;
            String provider = scanResult.operatorName;
            cdr = new ConnDetailsReporter(context, false, forceEnabled, timestamp);
            cdr.cid = cid;
            cdr.lac = lac;
            cdr.mcc = mcc;
            cdr.mnc = mnc;
            cdr.technology = technology;
            cdr.provider = provider;
            if (!cdr.enabled) {
                return cdr;
            }
            QueueMaintenance.publish(cdr, "_CR_MOBILE");
            Diagnostics.logMessage(LogLevel.INFO.low, "TUConnectionInformation",
                    "Adding ConnectionDetailsReporterTagMobile to queue.", null);
        }

        return cdr;
    }

    /**
     * 1 when the active network is validated (NET_CAPABILITY_VALIDATED), 0 when it is not or none
     * is active, -1 when it cannot be read.
     */
    @SuppressLint("MissingPermission")
    public static int getConnectivityStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager or no active network leads through the null checks to 0 rather
            // than to an exception; only a thrown exception yields -1.
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities nc = network == null ? null : cm.getNetworkCapabilities(network);
            return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Returns 2, 1 or 0. First the TETHER_STATE_CHANGED broadcast is read: a non-empty
     * tetherArray, or an empty tetherArray with a non-empty activeArray, gives 2, and otherwise 1.
     * Without that broadcast, or if reading it throws, the networks are scanned: any network with
     * the DUN capability gives 2, none gives 1, and a missing manager, no network list, a network
     * without capabilities or an exception give 0.
     */
    public static int getTetheringState(Context context) {
        try {
            // registerReceiver with a null receiver only returns the current sticky intent; no
            // receiver is registered, so nothing has to be unregistered later.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
            if (intent != null) {
                List tetherList = intent.getExtras().getStringArrayList("tetherArray");
                List activeList = intent.getExtras().getStringArrayList("activeArray");
                if (tetherList == null || tetherList.size() <= 0) {
                    if (activeList != null && activeList.size() > 0) {
                        return 2;
                    }
                    return 1;
                }
                return 2;
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionInformation", "Failing to reg receiver.", e);
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return 0;
            }
            Network[] networks = cm.getAllNetworks();
            if (networks == null) {
                return 0;
            }
            for (Network network : networks) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                // A network without capabilities ends the scan with 0 at once, even if a later
                // network would have the DUN capability.
                if (nc == null) {
                    return 0;
                }
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
                    return 2;
                }
            }
            return 1;
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TUConnectionInformation", "Ex accessing ConnectivityManager.", e);
            return 0;
        }
    }


    /**
     * Writes an LTE identity (CI, TAC, PCI, bandwidth, EARFCN, bands, PLMNs) into the snapshot and
     * sets the group to 4G last, so setMnc sees the previous group. Bandwidth needs above API 27,
     * EARFCN above API 23, bands and PLMNs above API 29. A PCI rejected for 4G is stored as -32768
     * after sanitizeError.
     */
    public static void fillLteIdentity(CellSnapshot cellInfo, CellIdentityLte identity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            cellInfo.setMcc(identity.getMccString());
            cellInfo.setMnc(identity.getMncString(), cellInfo.technology);
        } else {
            cellInfo.setMcc(String.valueOf(identity.getMcc()));
            cellInfo.setMnc(String.valueOf(identity.getMnc()), cellInfo.technology);
        }
        cellInfo.setAreaCode(identity.getTac());
        cellInfo.setCellId(identity.getCi());
        int pci = identity.getPci();
        if (!CellInfoRecord.isValidPci(pci, TechnologyGroup._4G)) {
            pci = -32768;
        }
        cellInfo.pci = UtilityFunctions.sanitizeError(pci);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            cellInfo.bandwidth = UtilityFunctions.sanitizeError(identity.getBandwidth());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cellInfo.arfcn = UtilityFunctions.sanitizeError(identity.getEarfcn());

        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cellInfo.bands = UtilityFunctions.intArrayToString(identity.getBands());
            cellInfo.additionalPlmns = UtilityFunctions.setToString(identity.getAdditionalPlmns());
        }

        cellInfo.technology = TechnologyGroup._4G;
    }


    /**
     * CDMA identity: mcc "-16384", system id as mnc, network id as area code and base-station id
     * as cell id. PCI is filled from -16384 through sanitizeError, and the group becomes CDMA.
     */
    public static void fillCdmaIdentity(CellSnapshot cellInfo, CellIdentityCdma identity) {

        cellInfo.setMcc("-16384");
        cellInfo.setMnc(String.valueOf(identity.getSystemId()), cellInfo.technology);
        cellInfo.setAreaCode(identity.getNetworkId());
        cellInfo.setCellId(identity.getBasestationId());
        cellInfo.pci = UtilityFunctions.sanitizeError(-16384);
        cellInfo.technology = TechnologyGroup.CDMA;
    }

    /**
     * GSM identity: mcc and mnc from the string getters above API 27, LAC and CID as area code and
     * cell id, PCI filled from -16384. Above API 23 the ARFCN and a BSIC kept only in 0 to 63 are
     * added, and above API 29 the additional PLMNs.
     */
    public static void fillGsmIdentity(CellSnapshot cellInfo, CellIdentityGsm identity) {


        if (Build.VERSION.SDK_INT > 27) {
            cellInfo.setMcc(identity.getMccString());
            cellInfo.setMnc(identity.getMncString(), cellInfo.technology);
        } else {
            cellInfo.setMcc(String.valueOf(identity.getMcc()));
            cellInfo.setMnc(String.valueOf(identity.getMnc()), cellInfo.technology);
        }
        cellInfo.setAreaCode(identity.getLac());
        cellInfo.setCellId(identity.getCid());
        cellInfo.pci = UtilityFunctions.sanitizeError(-16384);
        if (Build.VERSION.SDK_INT > 23) {
            cellInfo.arfcn = UtilityFunctions.sanitizeError(identity.getArfcn());
            int bsic = identity.getBsic();
            if ((bsic < 0) || bsic > 63) {
                bsic = -32768;
            }
            cellInfo.bsic = bsic;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cellInfo.additionalPlmns = UtilityFunctions.setToString(identity.getAdditionalPlmns());
        }

        cellInfo.technology = TechnologyGroup._2G;
    }


    /**
     * WCDMA identity: mcc and mnc, LAC and CID, PSC through its setter, PCI filled from -16384,
     * UARFCN above API 23 and additional PLMNs above API 29; the group becomes 3G at the end.
     */
    @SuppressLint("NewApi")
    public static void fillWcdmaIdentity(CellSnapshot cellInfo, CellIdentityWcdma identity) {

        if (Build.VERSION.SDK_INT > 27) {
            cellInfo.setMcc(identity.getMccString());
            cellInfo.setMnc(identity.getMncString(), cellInfo.technology);
        } else {
            cellInfo.setMcc(String.valueOf(identity.getMcc()));
            cellInfo.setMnc(String.valueOf(identity.getMnc()), cellInfo.technology);
        }

        cellInfo.setAreaCode(identity.getLac());
        cellInfo.setCellId(identity.getCid());
        cellInfo.setPsc(identity.getPsc());
        cellInfo.pci = UtilityFunctions.sanitizeError(-16384);
        if (Build.VERSION.SDK_INT > 23) {
            cellInfo.arfcn = UtilityFunctions.sanitizeError(identity.getUarfcn());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cellInfo.additionalPlmns = UtilityFunctions.setToString(identity.getAdditionalPlmns());
        }

        cellInfo.technology = TechnologyGroup._3G;
    }


    /**
     * Adds NR readings to a WifiParams that already holds LTE values. The NR reading comes from
     * findNrCellInfo, or else from the first CellSignalStrengthNr in the SignalStrength when it
     * lists more than one reading. fillNrSignal runs with foundNrCell false, so only the SS-RSRP,
     * SS-RSRQ and SS-SINR fields are written and the LTE rssi, level and ASU stay. Any exception
     * is logged.
     */
    public static void fillNrNsaSignal(WifiParams wifiParams, SignalStrength signalStrength, String signalStrengthString, List<CellInfo> cellInfoList) {
        try {
            CellInfoNr cellInfoNr = findNrCellInfo(cellInfoList);
            CellSignalStrengthNr cssn = null;
            if (cellInfoNr != null) {
                cssn = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
            }

            // Only a SignalStrength list with at least two readings is searched; a single reading
            // leaves cssn null and nothing is written.
            if (cssn == null && signalStrength != null && signalStrength.getCellSignalStrengths().size() > 1) {
                for (CellSignalStrength css1 : signalStrength.getCellSignalStrengths()) {
                    if (css1 instanceof CellSignalStrengthNr) {
                        cssn = (CellSignalStrengthNr) css1;
                        break;
                    }
                }

            }

            if (cssn != null) {
                fillNrSignal(wifiParams, cssn, signalStrengthString == null, false);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, MessageBuilder.start("Error while populating NR NSA signal strength vales: "),
                    LogLevel.ERROR.low, "TUConnectionInformation", ex);
        }
    }




    /**
     * With foundNrCell set, the NR reading is the primary one: dBm, level, ASU and the CSI fields
     * are written, the text label is written when useStringValue is set, and the CSI CQI fields
     * need above API 30. The SS fields are written through their setters in both cases.
     */
    @SuppressLint("NewApi")
    public static void fillNrSignal(WifiParams wifiParams, CellSignalStrengthNr cssn, boolean useStringValue, boolean foundNrCell) {
        if (foundNrCell) {

            wifiParams.rssi = cssn.getDbm();
            wifiParams.level = cssn.getLevel();
            wifiParams.asuLevel = cssn.getAsuLevel();

            wifiParams.setCsiRsrp(cssn.getCsiRsrp());

            // CSI-RSRQ is range-checked here with isValidSnr; CSI-RSRP and CSI-SINR are passed
            // straight to their setters.
            int cSSIRsrq = cssn.getCsiRsrq();
            if (!WifiParams.isValidSnr(cSSIRsrq)) {
                cSSIRsrq = -32768;
            }
            wifiParams.csiRsrq = cSSIRsrq;

            wifiParams.setCsiSinr(cssn.getCsiSinr());

            if (useStringValue) {
                wifiParams.label = cssn.toString();
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                wifiParams.csiCqiTableIndex = UtilityFunctions.replaceMaxIntWithSentinel(cssn.getCsiCqiTableIndex());
                wifiParams.csiCqiReport = UtilityFunctions.listToString(cssn.getCsiCqiReport());
            }
        }

        wifiParams.setSsRsrp(cssn.getSsRsrp());
        wifiParams.setSsRsrq(cssn.getSsRsrq());
        wifiParams.setSsSinr(cssn.getSsSinr());
    }


    /**
     * RSSI is read by reflection. From API 29 the RSCP goes into setQuality, with
     * Integer.MAX_VALUE turned into -32768, and the label is written only when useStringValue is
     * set.
     */
    public static void fillTdscdmaSignal(WifiParams wifiParams, CellSignalStrengthTdscdma cssg, boolean useStringValue) {

        wifiParams.rssi = getReflectedSignal(null, cssg, "getRssi");
        wifiParams.level = cssg.getLevel();
        wifiParams.asuLevel = cssg.getAsuLevel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int rscp;
            if (cssg.getRscp() == Integer.MAX_VALUE) {
                rscp = -32768;
            } else {
                rscp = cssg.getRscp();
            }
            wifiParams.setQuality(rscp);
        }
        if (useStringValue) {
            wifiParams.label = cssg.toString();
        }
    }

    /**
     * RSSI, Ec/No through setOffset and RSCP through setQuality all come from the WCDMA helpers,
     * so their API fallbacks (-16384 or -32768) reach the WifiParams unchanged.
     */
    public static void fillWcdmaSignal(WifiParams wifiParams, CellSignalStrengthWcdma cssw, boolean useStringValue) {
        wifiParams.rssi = getWcdmaRssi(cssw);
        wifiParams.setOffset(getWcdmaEcNo(cssw));
        wifiParams.level = cssw.getLevel();
        wifiParams.asuLevel = cssw.getAsuLevel();
        if (useStringValue) {
            wifiParams.label = cssw.toString();
        }
        wifiParams.setQuality(getWcdmaRscp(cssw));
    }

    /**
     * The bit error rate comes from getGsmBitErrorRate with no SignalStrength, so below API 29 it
     * is -32768. Timing advance needs above API 25 and must pass isValidChannel for 2G.
     */
    public static void fillGsmSignal(WifiParams wifiParams, CellSignalStrengthGsm cssg, boolean useStringValue) {
        wifiParams.rssi = cssg.getDbm();
        wifiParams.level = cssg.getLevel();
        wifiParams.asuLevel = cssg.getAsuLevel();
        wifiParams.bitErrorRate = getGsmBitErrorRate(null, cssg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            int timingAdvance = cssg.getTimingAdvance();

            if (!WifiParams.isValidChannel(timingAdvance, TechnologyGroup._2G)) {
                timingAdvance = -32768;
            }
            wifiParams.timingAdvance = timingAdvance;
        }
        if (useStringValue) {
            wifiParams.label = cssg.toString();
        }
    }

    /**
     * Picks readings by the data type. CDMA uses the CDMA dBm, Ec/Io and level; the EV-DO types
     * use the EV-DO dBm, Ec/Io, SNR and level; other types use only the generic dBm and level,
     * leaving Ec/Io and SNR at -16384.
     */
    public static void fillCdmaSignal(WifiParams wifiParams, CellSignalStrengthCdma cssg, NetworkType technology, boolean useStringValue) {

        int temp;
        int getEcio = -16384;
        int snr = -16384;
        int csl;
        if (technology == NetworkType.CDMA) {
            temp = cssg.getCdmaDbm();
            getEcio = cssg.getCdmaEcio();
            csl = cssg.getCdmaLevel();

        } else if (technology == NetworkType.EVDO0
                || technology == NetworkType.EVDOA
                || technology == NetworkType.EVDOB) {
            temp = cssg.getEvdoDbm();
            getEcio = cssg.getEvdoEcio();
            snr = cssg.getEvdoSnr();
            csl = cssg.getEvdoLevel();
        } else {
            temp = cssg.getDbm();
            csl = cssg.getLevel();
        }

        // A dBm of 0 from the technology-specific getter falls back to the generic getDbm.
        if (temp == 0) {
            temp = cssg.getDbm();
        }
        int getAsuLevel = cssg.getAsuLevel();

        // An Ec/Io of plus or minus Integer.MAX_VALUE becomes -32768. An SNR that was read is kept
        // only within 0 to 8, so 9 becomes -32768, while an SNR still at -16384 is left unchanged.
        if (getEcio == Integer.MAX_VALUE || getEcio == -Integer.MAX_VALUE) {
            getEcio = -32768;
        }

        if (snr != -16384) {
            if (snr < 0 || snr > 8) {
                snr = -32768;
            }
        }

        wifiParams.rssi = temp;

        wifiParams.ecio = getEcio;
        wifiParams.snr = snr;
        wifiParams.asuLevel = getAsuLevel;
        wifiParams.level = csl;
        if (useStringValue) {
            wifiParams.label = cssg.toString();
        }
    }

    /**
     * Fills LTE readings. Below API 29 the values come from SignalStrength by reflection, and the
     * cell's CellSignalStrengthLte replaces invalid values and supplies level and ASU. From API 29
     * the first reading of the SignalStrength list is used, or the cell's own strength when the
     * list has no LTE reading. Timing advance always comes from the cell's strength when one is
     * given.
     */
    public static void fillLteSignal(WifiParams wifiParams, SignalStrength signalStrength, CellSignalStrengthLte cssl) {
        int sdk = Build.VERSION.SDK_INT;
        CellSignalStrengthLte lteStrength = null;
        int rssnr;
        int rssi;
        int rsrq;
        int cqi;
        int lvl;
        int getAsuLevel;
        String signalStrengthString;
        int rsrp;
        int cqiTableIndex;

        if (sdk < Build.VERSION_CODES.Q) {

            if (signalStrength != null) {
                rssnr = getReflectedSignal(signalStrength, null, "getLteRssnr");
                // Below API 29 the reflected getLteRsrp result is held in rssi and later copied to
                // rsrp, so both fields carry the same RSRP value.
                rssi = getReflectedSignal(signalStrength, null, "getLteRsrp");
                rsrq = getReflectedSignal(signalStrength, null, "getLteRsrq");
                cqi = getReflectedSignal(signalStrength, null, "getLteCqi");
                // Level and ASU are reflected only when no cell strength is given, because with a
                // cell strength they are overwritten from it further down.
                if (cssl == null) {
                    lvl = getReflectedSignal(signalStrength, null, "getLevel");
                    getAsuLevel = getReflectedSignal(signalStrength, null, "getLteAsuLevel");
                } else {
                    lvl = -32768;
                    getAsuLevel = -32768;
                }
                signalStrengthString = signalStrength.toString();
            } else {
                signalStrengthString = "-32768";
                rssnr = -32768;
                rssi = -32768;
                rsrq = -32768;
                cqi = -32768;
                lvl = -32768;
                getAsuLevel = -32768;
            }

            if (cssl != null) {

                // An invalid reflected RSRP is replaced by the cell's dBm. RSRQ falls back to
                // getRsrq, reflected below API 26, and CQI falls back to getCqi, or -32768 below
                // API 26.
                if (!WifiParams.isValidRssi(rssi)) {
                    rssi = cssl.getDbm();
                }

                if (!WifiParams.isValidSnr(rsrq)) {
                    if (sdk > Build.VERSION_CODES.N_MR1) {
                        rsrq = cssl.getRsrq();
                    } else {
                        rsrq = getReflectedSignal(null, cssl, "getRsrq");
                    }
                }

                if (!WifiParams.isValidChannelIndex(cqi)) {
                    if (sdk > Build.VERSION_CODES.N_MR1) {
                        cqi = cssl.getCqi();
                    } else {
                        cqi = -32768;
                    }
                }

                if (signalStrength == null) {
                    signalStrengthString = cssl.toString();
                }

                getAsuLevel = cssl.getAsuLevel();
                lvl = cssl.getLevel();
            }
            rsrp = rssi;
            cqiTableIndex = -32768;
        } else {

            // RSSNR is only taken from the SignalStrength list; when that list has no LTE reading,
            // rssnr stays -32768 even though the cell's strength supplies the other fields.
            List<CellSignalStrengthLte> cssList;
            if (signalStrength != null
                    && (cssList = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) != null
                    && !cssList.isEmpty()) {
                lteStrength = ((CellSignalStrengthLte) signalStrength.getCellSignalStrengths().get(0));
                rssnr = lteStrength.getRssnr();
            } else {
                rssnr = -32768;
            }

            // The cell's strength is the fallback source; with neither source every field, and the
            // label, becomes -32768.
            if (lteStrength == null && cssl != null) {
                lteStrength = cssl;
            }
            if (lteStrength == null) {
                signalStrengthString = "-32768";
                rsrp = -32768;
                cqiTableIndex = -32768;
                rssi = -32768;
                rsrq = -32768;
                cqi = -32768;
                lvl = -32768;
                getAsuLevel = -32768;
            } else {
                rssi = lteStrength.getRssi();
                rsrp = lteStrength.getRsrp();
                rsrq = lteStrength.getRsrq();
                cqi = lteStrength.getCqi();
                getAsuLevel = lteStrength.getAsuLevel();
                lvl = lteStrength.getLevel();
                signalStrengthString = lteStrength.toString();
                if (sdk > 30) {
                    cqiTableIndex = lteStrength.getCqiTableIndex();
                } else {
                    cqiTableIndex = -32768;
                }
            }
        }

        int timingAdvance;
        if (cssl != null) {
            timingAdvance = cssl.getTimingAdvance();
        } else {
            timingAdvance = -32768;
        }

        wifiParams.rssi = rssi;
        wifiParams.rsrp = rsrp;
        wifiParams.rsrq = rsrq;
        wifiParams.rssnr = rssnr;

        wifiParams.cqi = cqi;
        if (!WifiParams.isValidChannel(timingAdvance, TechnologyGroup._4G)) {
            timingAdvance = -32768;
        }
        wifiParams.timingAdvance = timingAdvance;

        wifiParams.level = lvl;
        wifiParams.asuLevel = getAsuLevel;

        // The label is always overwritten here, with "-32768" when no source was available.
        wifiParams.label = signalStrengthString;

        wifiParams.cqiTableIndex = UtilityFunctions.replaceMaxIntWithSentinel(cqiTableIndex);
    }

    /**
     * Finds the registered CellInfo that matches cellId and areaCode within the technology group
     * implied by networkType, and runs the matching per-technology reader. If no registered entry
     * of a handled class was seen at all, the SignalStrength alone is used: from API 29 by its
     * reading list, below that by its legacy getters.
     */
    public static void fillSignalStrength(WifiParams wifiParams, NetworkType networkType, List<CellInfo> cell, TelephonySnapshot th, long cellId, int areaCode, SignalStrength signalStrength) {

        TechnologyGroup technologyGroup = TechnologyGroup.fromRadioTechnology(networkType);

        // readings older than one minute are ignored
        if (signalStrength != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && signalStrength.getTimestampMillis() < SystemClock.elapsedRealtime() - 60000L) {
            signalStrength = null;
        }

        // The text form is captured once; a null here later tells the readers to use their own
        // reading's text as the label.
        String signalStrengthString = signalStrength != null ? signalStrength.toString() : null;

        // found marks that a matching entry was read. registeredSeen marks a registered entry of a
        // handled class that did not match, and it decides whether the SignalStrength fallback
        // runs.
        boolean found = false;
        boolean registeredSeen = false;
        if (cell != null && cell.size() > 0) {
            for (CellInfo cellInfo : cell) {
                if (cellInfo.isRegistered()) {
                    if (cellInfo instanceof CellInfoLte) {
                        if ((technologyGroup == TechnologyGroup._4G || technologyGroup == TechnologyGroup._5G
                                || technologyGroup == TechnologyGroup.UNKNOWN)) {

                            CellInfoLte cil = (CellInfoLte) cellInfo;
                            // LTE needs an exact CI and TAC match. For a 5G group the loop
                            // continues after it, so a matching NR entry can replace the values,
                            // while other groups stop at this entry.
                            if (cil.getCellIdentity().getCi() == cellId && cil.getCellIdentity().getTac() == areaCode) {
                                fillLteSignal(wifiParams, signalStrength, cil.getCellSignalStrength());

                                // From API 29, NR readings are added when the TelephonySnapshot
                                // reports an NR connection, and the label becomes the
                                // SignalStrength text whenever one exists, replacing the LTE
                                // reading's text.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    if (th.isNrConnected()) {
                                        fillNrNsaSignal(wifiParams, signalStrength, signalStrengthString, cell);
                                    }
                                    if (signalStrengthString != null) {
                                        wifiParams.label = signalStrengthString;
                                    }
                                }
                                found = true;
                                if (technologyGroup == TechnologyGroup._5G) {
                                    continue;
                                }
                                break;
                            }
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        if ((technologyGroup == TechnologyGroup._3G || technologyGroup == TechnologyGroup.UNKNOWN)) {

                            CellInfoWcdma ciw = (CellInfoWcdma) cellInfo;
                            // WCDMA, GSM and TD-SCDMA accept a matching LAC with either a zero CID
                            // or the exact CID. With area code 600, an entry with LAC 600 and CID
                            // 0 matches whatever cellId was requested.
                            if (ciw.getCellIdentity().getLac() == areaCode && (ciw.getCellIdentity().getCid() == 0 || ciw.getCellIdentity().getCid() == cellId)) {
                                fillWcdmaSignal(wifiParams, ciw.getCellSignalStrength(), signalStrengthString == null);
                                found = true;
                                break;
                            }
                        }
                    } else if (cellInfo instanceof CellInfoGsm) {
                        if ((technologyGroup == TechnologyGroup._2G || technologyGroup == TechnologyGroup.UNKNOWN)) {
                            CellInfoGsm cig = (CellInfoGsm) cellInfo;
                            if (cig.getCellIdentity().getLac() == areaCode && (cig.getCellIdentity().getCid() == 0 || cig.getCellIdentity().getCid() == cellId)) {
                                fillGsmSignal(wifiParams, cig.getCellSignalStrength(), signalStrengthString == null);
                                found = true;
                                break;
                            }
                        }
                    } else if (cellInfo instanceof CellInfoCdma) {
                        if ((technologyGroup == TechnologyGroup.CDMA || technologyGroup == TechnologyGroup.UNKNOWN)) {
                            CellInfoCdma cic = (CellInfoCdma) cellInfo;
                            // CDMA needs both an exact base-station id and an exact network id;
                            // there is no zero wildcard here.
                            if (cic.getCellIdentity().getBasestationId() == cellId && cic.getCellIdentity().getNetworkId() == areaCode) {
                                fillCdmaSignal(wifiParams, cic.getCellSignalStrength(), networkType, signalStrengthString == null);
                                found = true;
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo instanceof CellInfoTdscdma)) {
                        if ((technologyGroup == TechnologyGroup.TD_SCDMA || technologyGroup == TechnologyGroup.UNKNOWN)) {
                            CellInfoTdscdma citd = (CellInfoTdscdma) cellInfo;
                            if (citd.getCellIdentity().getLac() == areaCode && (citd.getCellIdentity().getCid() == 0 || citd.getCellIdentity().getCid() == cellId)) {
                                CellSignalStrengthTdscdma cssg = citd.getCellSignalStrength();
                                fillTdscdmaSignal(wifiParams, cssg, signalStrengthString == null);
                                found = true;
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (cellInfo instanceof CellInfoNr)) {
                        if ((technologyGroup == TechnologyGroup._5G || technologyGroup == TechnologyGroup.UNKNOWN)) {
                            CellInfoNr cin = (CellInfoNr) cellInfo;
                            // NR needs a matching TAC with either a zero NCI or the exact NCI, and
                            // the matching entry is read as the primary reading.
                            if (((CellIdentityNr) cin.getCellIdentity()).getTac() == areaCode && (((CellIdentityNr) cin.getCellIdentity()).getNci() == 0L || ((CellIdentityNr) cin.getCellIdentity()).getNci() == cellId)) {
                                boolean useStringValue = signalStrengthString == null;
                                fillNrSignal(wifiParams, (CellSignalStrengthNr) cin.getCellSignalStrength(), useStringValue, true);
                                found = true;
                                break;
                            }
                        }
                    } else {
                        continue;
                    }
                    // Matches break or continue before this line, so it is reached only for a
                    // registered entry of a handled class that did not match. When such an entry
                    // exists but none matches, neither the fallback nor the final label assignment
                    // runs, and the reading stays empty.
                    registeredSeen = true;
                }
            }
        }

        // The fallback runs only when no registered handled entry exists at all, and only with a
        // SignalStrength that is fresh enough.
        if (!found && !registeredSeen) {
            if (signalStrength != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    TechnologyGroup cn = TechnologyGroup.fromRadioTechnology(networkType);
                    List<CellSignalStrength> cssList = signalStrength.getCellSignalStrengths();
                    if (cssList != null && !cssList.isEmpty()) {
                        switch (cn) {
                            case _4G:
                            case _5G:
                                wifiParams.label = signalStrength.toString();
                                // For NR_5G only the first reading is used, and only if it is NR.
                                // For other 4G and 5G types, any LTE reading triggers
                                // fillLteSignal without a cell strength. FIVEG_UNKNOWN without LTE
                                // takes the first reading if it is NR. Otherwise NR values are
                                // added when the snapshot reports an NR connection.
                                if (networkType == NetworkType.NR_5G) {
                                    if (cssList.get(0) instanceof CellSignalStrengthNr) {
                                        fillNrSignal(wifiParams, (CellSignalStrengthNr) cssList.get(0), true, true);
                                    }
                                    break;
                                }
                                boolean is4G = false;
                                for (CellSignalStrength css : cssList) {
                                    if (css instanceof CellSignalStrengthLte) {
                                        is4G = true;
                                        break;
                                    }
                                }
                                if (is4G) {
                                    fillLteSignal(wifiParams, signalStrength, null);
                                } else if (networkType == NetworkType.FIVEG_UNKNOWN) {
                                    if (cssList.get(0) instanceof CellSignalStrengthNr) {
                                        fillNrSignal(wifiParams, (CellSignalStrengthNr) cssList.get(0), true, true);
                                    }
                                    break;
                                }
                                if (th.isNrConnected()) {
                                    fillNrNsaSignal(wifiParams, signalStrength, null, null);
                                }
                                break;

                            case _3G:
                                // The 3G, 2G, CDMA and TD-SCDMA cases each use the first reading
                                // only when it has the expected class; any other first reading
                                // leaves the fields untouched.
                                if (cssList.get(0) instanceof CellSignalStrengthWcdma) {
                                    fillWcdmaSignal(wifiParams, (CellSignalStrengthWcdma) cssList.get(0), true);
                                }
                                break;

                            case _2G:
                                if (cssList.get(0) instanceof CellSignalStrengthGsm) {
                                    fillGsmSignal(wifiParams, (CellSignalStrengthGsm) cssList.get(0), true);
                                }
                                break;

                            case CDMA:
                                if (cssList.get(0) instanceof CellSignalStrengthCdma) {
                                    fillCdmaSignal(wifiParams, (CellSignalStrengthCdma) cssList.get(0), networkType, true);
                                }
                                break;

                            case TD_SCDMA:
                                if (cssList.get(0) instanceof CellSignalStrengthTdscdma) {
                                    fillTdscdmaSignal(wifiParams, (CellSignalStrengthTdscdma) cssList.get(0), true);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else {

                    // Below API 29 the legacy SignalStrength getters are used. CDMA and EV-DO read
                    // their own dBm and Ec/Io, and EV-DO also the SNR. A GSM-style reading takes
                    // dBm by reflection and, for a 2G group, the bit error rate. A non-GSM reading
                    // of any other type stores -32768 in rssi.
                    wifiParams.label = signalStrength.toString();
                    if (networkType == NetworkType.CDMA) {
                        wifiParams.rssi = signalStrength.getCdmaDbm();
                        wifiParams.ecio = signalStrength.getCdmaEcio();
                    } else if (networkType == NetworkType.EVDO0
                            || networkType == NetworkType.EVDOA
                            || networkType == NetworkType.EVDOB) {
                        wifiParams.rssi = signalStrength.getEvdoDbm();
                        wifiParams.ecio = signalStrength.getEvdoEcio();
                        wifiParams.snr = signalStrength.getEvdoSnr();
                    } else {
                        if (signalStrength.isGsm()) {
                            wifiParams.rssi = getReflectedSignal(signalStrength, null, "getDbm");
                            TechnologyGroup techGen = TechnologyGroup.fromRadioTechnology(networkType);
                            if (techGen == TechnologyGroup._2G) {
                                wifiParams.bitErrorRate = getGsmBitErrorRate(signalStrength, null);
                            }
                        } else {
                            wifiParams.rssi = -32768;
                        }
                    }
                    wifiParams.asuLevel = getReflectedSignal(signalStrength, null, "getAsuLevel");
                    wifiParams.level = getReflectedSignal(signalStrength, null, "getLevel");
                    // The same Ec/Io and SNR limits as in fillCdmaSignal are applied after the
                    // legacy getters.
                    int ecio = wifiParams.ecio;
                    if (ecio == Integer.MAX_VALUE || ecio == (-Integer.MAX_VALUE)) {
                        wifiParams.ecio = -32768;
                    }
                    int snr = wifiParams.snr;

                    if ((snr != -16384 && (snr < 0 || snr > 8))) {
                        wifiParams.snr = -32768;
                    }
                }
            }
        }
        // The SignalStrength text becomes the label only when no registered handled entry was seen
        // and no reader set one; without a SignalStrength the label stays null.
        if (!registeredSeen && wifiParams.label == null) {
            wifiParams.label = signalStrengthString;
        }
    }

    /**
     * Above API 28 the location check is called with true, and for API 26 to 28 with false. At API
     * 25 or below a background process is refused, and otherwise access is refused only when
     * needsLocationPermission holds and neither coarse nor fine location is granted. Exceptions
     * are logged and give false.
     */
    public static boolean hasWifiInfoPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT > 28) {

                return UtilityFunctions.isLocationPermitted(context, true);
            } else if (Build.VERSION.SDK_INT > 25) {

                return UtilityFunctions.isLocationPermitted(context, false);
            } else if (ProcessStateHelper.foregroundState == AppState.BACKGROUND.getValue()) {
                return false;
            } else if (ProcessStateHelper.needsLocationPermission(context) && !UtilityFunctions.hasCoarseOrFineLocation(context)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError(ex, MessageBuilder.start("Exception during check permission for WiFi Info "),
                    LogLevel.WARNING.high, "TUConnectionInformation", ex);
            return false;
        }
    }


    /**
     * From API 30 the override network type is taken from AppServices; lower levels return
     * NOT_PERFORMED without a query.
     */
    public static SubscriptionStatus getSubscriptionStatus() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? AppServices.getInstance().getOverrideNetworkType() : SubscriptionStatus.NOT_PERFORMED;
    }


    /**
     * Maps a platform network type code to NetworkType through fromTypeCode, the same mapping the
     * signal paths above use.
     */
    public static NetworkType toTechnology(int value) {
        return NetworkType.fromTypeCode(value);
    }


    /**
     * Returns 0 when the manager, the VPN NetworkInfo or the query is unavailable or throws, 2
     * when the VPN network is connected, and 1 otherwise.
     */
    public static int getVpnState(Context context) {

        boolean connected;
        ConnectivityManager cm;
        NetworkInfo networkInfo;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return 0;
            }

            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            if (networkInfo == null) {
                return 0;
            }
            connected = networkInfo.isConnected();
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnectionInformation",
                    "Exception in getNetworkInfo.", e);
            return 0;
        }
        if (connected) {
            return 2;
        }
        return 1;
    }


    /**
     * Fills NrCellDetails only from API 29, when SdkState.cellularGeneration is not 5G and the
     * TelephonySnapshot reports an NR connection; otherwise a default NrCellDetails is returned.
     * In that case every field first gets a -32768, "[]", ERROR or UNKNOWN default, and the fields
     * are then replaced from the NR entry findNrCellInfo picks, if there is one.
     */
    public static NrCellDetails buildNrCellDetails(List<CellInfo> cells, TelephonySnapshot th) {
        NrCellDetails nrDetails = new NrCellDetails();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || SdkState.cellularGeneration == TechnologyGroup._5G
                || !th.isNrConnected()) {
            return nrDetails;

        }

        nrDetails = new NrCellDetails();
        nrDetails.cellId = -32768;
        nrDetails.areaCode = -32768;
        nrDetails.pci = -32768;
        nrDetails.arfcn = -32768;

        nrDetails.bands = "[]";
        nrDetails.additionalPlmns = "[]";
        nrDetails.connectionStatus = CellConnectionStatus.ERROR;
        nrDetails.technology = TechnologyGroup.UNKNOWN;
        nrDetails.mcc = "-32768";
        nrDetails.mnc = "-32768";

        CellInfoNr nrCellInfo = findNrCellInfo(cells);
        if (nrCellInfo == null) {
            return nrDetails;
        }

        CellIdentityNr cellIdentityNr = (CellIdentityNr) nrCellInfo.getCellIdentity();

        // Invalid ids are replaced by CellSnapshot's validators rather than dropped.
        nrDetails.cellId = CellSnapshot.validCellId(cellIdentityNr.getNci(), TechnologyGroup._5G);
        nrDetails.areaCode = CellSnapshot.validAreaCode(cellIdentityNr.getTac(), TechnologyGroup._5G);

        int savedPci = cellIdentityNr.getPci();
        // A PCI that isValidPci rejects for 5G becomes -32768 before sanitizeError; bands and
        // additional PLMNs need API 30.
        nrDetails.pci = UtilityFunctions.sanitizeError(CellInfoRecord.isValidPci(savedPci, TechnologyGroup._5G) ? savedPci : -32768);

        nrDetails.arfcn = UtilityFunctions.sanitizeError(cellIdentityNr.getNrarfcn());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            nrDetails.bands = UtilityFunctions.intArrayToString(cellIdentityNr.getBands());
            nrDetails.additionalPlmns = UtilityFunctions.setToString(cellIdentityNr.getAdditionalPlmns());
        }

        // The connection status is stored as the CellConnectionStatus itself, not as its getValue
        // code as in the CellSnapshot and CellInfoRecord paths.
        nrDetails.connectionStatus = CellConnectionStatus.fromCode(nrCellInfo.getCellConnectionStatus());

        nrDetails.technology = TechnologyGroup._5G;
        String mcc = cellIdentityNr.getMccString();

        // mcc and mnc are kept only when CellSnapshot's validators accept them, otherwise
        // "-32768"; the mnc is checked against the 5G group.
        nrDetails.mcc = CellSnapshot.isValidMcc(mcc) ? mcc : "-32768";

        String mnc = cellIdentityNr.getMncString();
        nrDetails.mnc = CellSnapshot.isValidMnc(mnc, TechnologyGroup._5G) ? mnc : "-32768";

        return nrDetails;
    }
}
