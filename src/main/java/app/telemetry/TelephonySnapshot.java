/*
 * Captures the device's cellular radio state from an Android ServiceState and an optional NR state
 * provider: operator names, duplex mode, cell bandwidths, carrier aggregation, ENDC availability,
 * NR state and NR frequency range. The constructor reads everything, choosing sources by SDK level
 * and by whether the technology group is 4G or 5G. Each value is tried through reflection on
 * ServiceState's declared methods first, then through regexes over ServiceState.toString() or
 * positional Parcel reads. Static fields hold the method cache, the latest operator summary and
 * per-feature lookup switches, so every instance shares them.
 */
package app.telemetry;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import com.cyleren.sdk.framework.SdkState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TelephonySnapshot {
    /**
     * Static, so each constructor call with a non-null ServiceState overwrites it for every
     * instance; getSummary reads it.
     */
    public static String cachedSummary;
    /**
     * Declared methods of the last ServiceState class, filled by the constructor and by
     * resolveNrState when asked; the reflective helpers scan it, and a null array throws inside
     * their try and sends them to the fallback.
     */
    public static Method[] cachedMethods;
    /**
     * Process-wide switches that start true; each is set false once its reflective lookup fails or
     * finds nothing, after which all later calls use only the text or parcel fallback.
     */
    public static boolean carrierAggregationLookup = true;
    public static boolean nrStateLookup = true;
    public static boolean nrFrequencyLookup = true;
    public static boolean endcLookup = true;
    public boolean nrSupported = false;
    /**
     * Both stay -16384 unless the provider reports an NR state other than NONE, in which case they
     * take range[0] and range[1].
     */
    public int bandwidthLow = -16384;
    public int bandwidthHigh = -16384;
    public NrState nrState = NrState.NOT_PERFORMED;
    public NrState nrStateCombined = NrState.NOT_PERFORMED;
    public EndcState endcState = EndcState.NOT_PERFORMED;
    public FrequencyRange nrFrequencyRange = FrequencyRange.NOT_PERFORMED;
    public DuplexMode duplexMode = DuplexMode.NOT_PERFORMED;
    public LteCaState carrierAggregation = LteCaState.NOT_PERFORMED;
    public int[] cellBandwidths = new int[0];
    public int serviceStateValue = 4;
    public NetworkRegistrationInfo registrationInfo = null;
    public String registrationInfoString = "-16384";

    public ServiceState serviceState = null;

    public TelephonySnapshot(final TelephonyHolder holder, final Context context) {
        TechnologyGroup tech;
        // An UNKNOWN network mode falls back to the cellular generation; only the 4G and 5G groups
        // get the NR, carrier aggregation and registration reads below.
        if (SdkState.getNetworkMode() == NetworkType.UNKNOWN)
            tech = SdkState.getCellularGeneration();
        else
            tech = TechnologyGroup.fromRadioTechnology(SdkState.getNetworkMode());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            nrSupported = isNrSupported();
            if (nrSupported
                    && (tech == TechnologyGroup._4G || tech == TechnologyGroup._5G)
                    && NrStateProvider.get(context) != null) {
                nrStateCombined = NrStateProvider.get(context).getNrState();
                if (nrStateCombined != NrState.NONE) {
                    int[] range = NrStateProvider.get(context).getBandwidths();
                    bandwidthLow = range[0];
                    bandwidthHigh = range[1];
                }
                // On SDK 28 these provider values stand, because the ServiceState block below
                // skips ENDC, frequency and nrState there when NR is supported.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    endcState = NrStateProvider.get(context).getEndcState();
                    nrFrequencyRange = FrequencyRange.UNKNOWN;
                }
            }
        }

        serviceState = holder.getServiceState();
        if (serviceState != null) {
            serviceStateValue = serviceState.getState();
            cachedSummary = buildOperatorString();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N
                    && (tech == TechnologyGroup._4G || tech == TechnologyGroup._5G)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The first registered NetworkRegistrationInfo in the PS domain is used; if
                    // none qualifies, registrationInfo stays null and registrationInfoString keeps
                    // -16384.
                    for (NetworkRegistrationInfo nri : serviceState.getNetworkRegistrationInfoList()) {
                        if (nri.isRegistered() && nri.getDomain() == NetworkRegistrationInfo.DOMAIN_PS) {
                            registrationInfo = nri;
                            updateRegistrationInfo(nri);
                            break;
                        }
                    }
                }

                cachedMethods = serviceState.getClass().getDeclaredMethods();

                carrierAggregation = getCarrierAggregation(serviceState);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    duplexMode = toDuplexMode(serviceState.getDuplexMode());
                    // Must come before getNrFrequency, whose parcel fallback sizes its int array
                    // from cellBandwidths.length.
                    cellBandwidths = serviceState.getCellBandwidths();
                    // holder.getSignal() is the existing state that resolveNrState may return on
                    // SDK 30 and above when reflection yields nothing.
                    if (!nrSupported || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        nrState = resolveNrState(serviceState, holder.getSignal(), false);
                        endcState = getEndcAvailability(serviceState);
                        nrFrequencyRange = getNrFrequency(serviceState);
                    }
                }
            }
        }
    }

    public TelephonySnapshot() {}


    /**
     * Reflection first: the first declared method whose lowercase name contains getnrstat is
     * invoked, and codes 0 to 3 become NONE, RESTRICTED, NOT_RESTRICTED and CONNECTED, with any
     * other code giving UNKNOWN. A null result, no such method, or an exception switches
     * reflection off for the process and uses the fallback below.
     */
    public static NrState resolveNrState(final ServiceState serviceState,
                                                 final NrState existing,
                                                 final boolean invalidateCache
    ) {
        if (nrStateLookup) {
            try {
                if (invalidateCache)
                    cachedMethods = serviceState.getClass().getDeclaredMethods();
                for (Method method : cachedMethods)
                    if (method.getName().toLowerCase().contains("getnrstat")) {
                        method.setAccessible(true);
                        Integer nr = (Integer) method.invoke(serviceState);
                        if (nr != null)
                            switch (nr) {
                                case 0:
                                    return NrState.NONE;
                                case 1:
                                    return NrState.RESTRICTED;
                                case 2:
                                    return NrState.NOT_RESTRICTED;
                                case 3:
                                    return NrState.CONNECTED;
                                default:
                                    return NrState.UNKNOWN;
                            }
                        break;
                    }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "SS", "Ex while retrieving n state.", e);
            }
        }
        // fallback
        nrStateLookup = false;
        // Example: on SDK 29 with no matching PS entry the result is UNKNOWN whatever existing
        // holds; on SDK 30 it is existing unless that is NOT_PERFORMED.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            String plain = serviceState.toString();
            NrState tempNrExtracted = NrState.UNKNOWN;
            if (plain != null) {
                /*
                 Parse the nrState of the PS-domain entries in ServiceState.toString().
                 The first value found is taken as is; later ones replace it only when
                 the registration is HOME or ROAMING and the access network is LTE.
                 */
                try {
                    // The lazy [^/]*? ends each match at the first nrStat key after domain=PS
                    // without crossing '/', so a text ending in nrState=NOT_RESTRICTED captures
                    // NOT_RESTRICTED.
                    Pattern pt = Pattern.compile("domain=PS[^/]*?nrStat\\w+=(\\w+)", Pattern.CASE_INSENSITIVE);
                    Matcher mt = pt.matcher(plain);
                    Matcher conn;
                    while (mt.find()) {
                        // parseNrStateName never gives UNKNOWN for a matched group, so after the
                        // first match every later one goes through the HOME, ROAMING and LTE
                        // checks, all compared case-sensitively.
                        if (tempNrExtracted != NrState.UNKNOWN) {
                            // Verify the registration is HOME or ROAMING
                            conn = Pattern.compile("registrationState=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(mt.group(0));
                            if (conn.find() && (conn.group(1).equals("HOME") || conn.group(1).equals("ROAMING"))) {
                                // Verify the access network is LTE
                                conn = Pattern.compile("accessNetworkTechnology=(\\w+)",
                                        Pattern.CASE_INSENSITIVE).matcher(mt.group(0));
                                if (conn.find() && conn.group(1).equals("LTE"))
                                    tempNrExtracted = parseNrStateName(mt.group(1));
                            }

                        } else
                            tempNrExtracted = parseNrStateName(mt.group(1));
                    }
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS", "Exception during parsing nrState.", e);
                }
            }

            // On SDK 30, keep the state passed in when parsing found nothing.
            return (Build.VERSION.SDK_INT == Build.VERSION_CODES.R
                    && tempNrExtracted == NrState.UNKNOWN
                    && existing != NrState.NOT_PERFORMED)
                    ? existing : tempNrExtracted;

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            // Above SDK 30, use the state passed in
            return existing;

        return NrState.UNKNOWN;
    }

    /**
     * Case-sensitive exact match: null gives UNKNOWN, and any other text, such as connected or an
     * empty string, gives NONE.
     */
    public static NrState parseNrStateName(final String st) {
        if (st == null)
            return NrState.UNKNOWN;
        switch (st) {
            case "CONNECTED":
                return NrState.CONNECTED;
            case "RESTRICTED":
                return NrState.RESTRICTED;
            case "NOT_RESTRICTED":
                return NrState.NOT_RESTRICTED;
            default:
                return NrState.NONE;
        }
    }

    /**
     * Platform codes 1 to 4 map to LOW, MID, HIGH and MMWAVE; 0, negatives and larger codes give
     * UNKNOWN.
     */
    public static FrequencyRange toFrequencyRange(int i) {
        switch (i) {
            case 1:
                return FrequencyRange.LOW;
            case 2:
                return FrequencyRange.MID;
            case 3:
                return FrequencyRange.HIGH;
            case 4:
                return FrequencyRange.MMWAVE;
            default:
                return FrequencyRange.UNKNOWN;
        }
    }

    /**
     * Writes the registration to a Parcel and reads it back positionally: three ints, one more
     * when q is true, three more ints, a boolean, a list and three parcelables are skipped, and
     * the next int is taken as the state. A layout that differs from the platform's write order
     * gives a wrong value or an exception, and an exception leaves UNKNOWN's value.
     */
    public int readParcelNrState(final NetworkRegistrationInfo nri, boolean q) {
        int nrState = NrState.UNKNOWN.getValue();
        try {
            Parcel parcel = Parcel.obtain();
            nri.writeToParcel(parcel, 1);
            parcel.setDataPosition(0);
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            if (q)
                parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readBoolean();
            parcel.readList(new ArrayList(), Integer.class.getClassLoader());
            parcel.readParcelable(CellIdentity.class.getClassLoader());
            parcel.readParcelable(Object.class.getClassLoader());
            parcel.readParcelable(Object.class.getClassLoader());
            nrState = parcel.readInt();
            parcel.readString();
        } catch (Exception e) {
            Diagnostics.logMessage((Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
                            ? LogLevel.WARNING.low
                            : LogLevel.INFO.low,
                    TelephonySnapshot.class.getName(),
                    "Error retrieving parcelable NR STATE ", e);
        }
        return NrState.fromCode(nrState).getValue();
    }

    /**
     * Reflection first, through a declared method whose lowercase name contains getendcstat: 0
     * gives NOT_AVAILABLE, a positive code gives AVAILABLE, and null or a negative code falls
     * through to the text parse.
     */
    public EndcState getEndcAvailability(final ServiceState serviceState) {
        if (endcLookup) {
            try {
                for (Method method : cachedMethods)
                    if (method.getName().toLowerCase().contains("getendcstat")) {
                        method.setAccessible(true);
                        Integer endcAvail = (Integer) method.invoke(serviceState);
                        if (endcAvail != null && endcAvail >= 0)
                            return endcAvail == 0 ? EndcState.NOT_AVAILABLE : EndcState.AVAILABLE;
                        break;
                    }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "SS", "Ex while retrieving n state.", e);
            }
        }

        // fallback
        endcLookup = false;
        String reflectionToString = serviceState.toString();
        if (reflectionToString != null) {
            try {
                Matcher ms,
                        mss = Pattern.compile("[^/]*?EndcStatus=(\\w+)\\s", Pattern.CASE_INSENSITIVE).matcher(reflectionToString),
                        mDc = Pattern.compile("domain=PS[^/]*?endcAvailable\\s=\\s(\\w+)", Pattern.CASE_INSENSITIVE).matcher(reflectionToString);

                // Forms are tried in order: EndcStatus=x, then endcAvailable = x with spaces
                // inside a PS entry, then endcAvailable=x. The first and third need whitespace
                // after the value, and find(0) restarts the chosen matcher from the beginning.
                if (mss.find(0))
                    ms = mss;
                else if (mDc.find(0))
                    ms = mDc;
                else
                    ms = Pattern.compile("domain=PS[^/]*?endcAvailable=(\\w+)\\s", Pattern.CASE_INSENSITIVE).matcher(reflectionToString);

                if (ms.find(0)) {
                    String group = ms.group(1);
                    // Only 1 or true, compared case-sensitively, mean available;
                    // endcAvailable=false or TRUE gives NOT_AVAILABLE.
                    if (group != null)
                        return group.equals("1") || group.equals("true") ? EndcState.AVAILABLE : EndcState.NOT_AVAILABLE;
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS", "Exception during parsing en-dc.", e);
            }
        }
        return EndcState.UNKNOWN;
    }

    public DuplexMode toDuplexMode(int i) {
        switch (i) {
            case 1:
                return DuplexMode.FDD;
            case 2:
                return DuplexMode.TDD;
            default:
                return DuplexMode.UNKNOWN;
        }
    }

    /**
     * On SDK 30 and above the text is nri's toString; on SDK 31 and above it is also prefixed with
     * NRState=, the parcel-read code and a semicolon. On SDK 29 it is a PS entry cut from the
     * stored ServiceState's text when that is set, and nri is ignored. Below that it is left
     * unchanged. The cell identity is then masked when location is not permitted.
     */
    public void updateRegistrationInfo(final NetworkRegistrationInfo nri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            registrationInfoString = "-32768";

            registrationInfoString = nri.toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On SDK 33 and above the layout with the extra int is read first, and the other
                // layout only if that yields UNKNOWN's value; SDK 31 and 32 read only the other
                // layout.
                int start = NrState.UNKNOWN.getValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    start = readParcelNrState(nri, true);
                if (start == NrState.UNKNOWN.getValue())
                    start = readParcelNrState(nri, false);
                // Example: code n and text T give NRState=n;T, which getRegistrationString cuts to
                // NRState=n for any result other than COMPLETED.
                registrationInfoString = "NRState=" + start + ";" +
                        (registrationInfoString != null
                                ? registrationInfoString : "");
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && serviceState != null) {
            String plain = serviceState.toString();
            registrationInfoString = "-32768";
            try {
                Pattern pt = Pattern.compile("(NetworkRegistrationInfo.?\\{[^/\\{]*?domain=PS[^/]*?\\}+?)[,\\]]",
                        Pattern.CASE_INSENSITIVE);
                Matcher matcher = pt.matcher(plain);
                // The first PS block is kept whatever its state; each later block registered HOME
                // or ROAMING replaces it, so the last such later block wins.
                if (matcher.find()) {
                    registrationInfoString = matcher.group(1);
                    while (matcher.find()) {
                        String i = matcher.group(1);
                        Matcher conn = Pattern.compile("registrationState=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(i);
                        if (conn.find() && (conn.group(1).equals("HOME") || conn.group(1).equals("ROAMING"))) {
                            registrationInfoString = i;
                        }
                    }
                }
            } catch (Exception ex) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS",
                        "Exception during parsing NRI.", ex);
            }
        }
        // Location permission anonymization.
        if (!UtilityFunctions.isLocationPermitted(SdkState.appContext, true)) {
            // The greedy .+ runs to the last '} voiceSpecificInfo=' on the line, so that whole
            // span becomes cellIdentity=null; text without that shape, such as -16384, stays as
            // is.
            registrationInfoString = registrationInfoString.replaceAll("cellIdentity=.+:\\{.+\\} voiceSpecificInfo=",
                    "cellIdentity=null voiceSpecificInfo=");
        }
    }

    public boolean isNrSupported() {
        // On Android 9, checks once for the codeaurora NR classes; 2 means present, 1 absent.
        if (SdkState.sequenceNumber == 0 && Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
            try {
                Class.forName("org.codeaurora.internal.NetworkCallbackBase");
                Class.forName("org.codeaurora.internal.NrIconType");
                SdkState.sequenceNumber = 2;
            } catch (Exception e) {
                SdkState.sequenceNumber = 1;
            }
        // sequenceNumber lives in SdkState and is shared process-wide; on any SDK other than 28
        // nothing is probed, so the result is true only if it already holds 2.
        return SdkState.sequenceNumber == 2;
    }

    /**
     * Example: {Integer.MAX_VALUE, 20000} gives [-32768], since only the first entry is checked;
     * any other array, an empty one included, goes to UtilityFunctions.intArrayToString.
     */
    public String bandwidthsString() {
        return (cellBandwidths.length > 0 && cellBandwidths[0] == Integer.MAX_VALUE)
                ? String.format(Locale.ENGLISH, "[%d]", -32768)
                : UtilityFunctions.intArrayToString(cellBandwidths);
    }

    /**
     * Returns the registration info string. Unless the result code is COMPLETED,
     * on SDK 31 and above only the part before the first ';' is returned.
     * @param resultCode the result code
     * @return Registration state information.
     */
    public String getRegistrationString(int resultCode) {
        if (resultCode == ErrorCode.COMPLETED.getCode())
            return registrationInfoString;

        // With no ';' split returns the whole text; a text made only of ';' splits into an empty
        // array, and the index error lands in the catch, which returns the full text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !registrationInfoString.equals("-16384"))
            try {
                return registrationInfoString.split(";")[0];
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "NRI String", "Error getting NRI String.", e);
                return registrationInfoString;
            }
        else
            return registrationInfoString;

    }

    /**
     * Reflection through the declared method named exactly isUsingCarrierAggregation; a null
     * result, no such method, or an exception switches reflection off for the process, and
     * UsingCarrierAggregation= is parsed from the text instead.
     */
    public LteCaState getCarrierAggregation(final ServiceState serviceState) {
        if (carrierAggregationLookup) {
            try {
                for (Method method : cachedMethods)
                    if (method.getName().equals("isUsingCarrierAggregation")) {
                        method.setAccessible(true);
                        Boolean ca = (Boolean) method.invoke(serviceState);
                        if (ca != null)
                            return ca ? LteCaState.USING_LTE_CA : LteCaState.NOT_USING_LTE_CA;
                        break;
                    }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "SS", "Ex while retrieving CA.", e);
            }
        }

        // fallback
        carrierAggregationLookup = false;
        String plain = serviceState.toString();
        if (plain != null) {
            try {
                Pattern pt = Pattern.compile("[^/]*?UsingCarrierAggregation=(\\w+)", Pattern.CASE_INSENSITIVE);
                Matcher mt = pt.matcher(plain);
                // Boolean.parseBoolean accepts true in any letter case; any other value, such as
                // 1, gives NOT_USING_LTE_CA.
                if (mt.find(0)) {
                    String group = mt.group(1);
                    if (group != null)
                        return Boolean.parseBoolean(group) ? LteCaState.USING_LTE_CA : LteCaState.NOT_USING_LTE_CA;
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS", "Exception during parsing NrFreq.", e);
            }
        }
        return LteCaState.UNKNOWN;
    }

    /**
     * Builds "[short,long,manual,numeric]". A null or empty field becomes -32768 when location is
     * permitted and stays -16384 otherwise. Manual selection is written as a CheckResult value.
     */
    public String buildOperatorString() {
        boolean locationPermitted = UtilityFunctions.isLocationPermitted(SdkState.appContext, false);

        String operatorNameShort = "-16384",
                operatorNameLong = "-16384",
                operatorCodeMCCMNC = "-16384";

        String data = serviceState.getOperatorAlphaShort();
        if (data != null && !data.isEmpty())
            operatorNameShort = data;
        else if (locationPermitted)
            operatorNameShort = "-32768";

        data = serviceState.getOperatorAlphaLong();
        if (data != null && !data.isEmpty())
            operatorNameLong = data;
        else if (locationPermitted)
            operatorNameLong = "-32768";

        data = serviceState.getOperatorNumeric();
        if (data != null && !data.isEmpty())
            operatorCodeMCCMNC = data;
        else if (locationPermitted)
            operatorCodeMCCMNC = "-32768";

        // Example: short name A, a null long name, numeric B, location permitted and automatic
        // selection give [A,-32768,v,B], with v being CheckResult.NO's value.
        return String.format(Locale.ENGLISH, "[%s,%s,%d,%s]", operatorNameShort, operatorNameLong,
                (serviceState.getIsManualSelection() ? CheckResult.YES : CheckResult.NO).getValue(), operatorCodeMCCMNC);
    }

    /**
     * Reflection through the declared method named exactly getNrFrequencyRange; failing that, SDK
     * 31 and above read the value from a ServiceState parcel, and older levels read
     * mNrFrequencyRange from its text.
     */
    public FrequencyRange getNrFrequency(final ServiceState serviceState) {
        if (nrFrequencyLookup) {
            try {
                for (Method method : cachedMethods)
                    if (method.getName().equals("getNrFrequencyRange")) {
                        method.setAccessible(true);
                        Integer i = (Integer) method.invoke(serviceState);
                        if (i != null)
                            return toFrequencyRange(i);
                        break;
                    }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "SS", "Ex while retrieving n state.", e);
            }
        }

        nrFrequencyLookup = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int frequencyEnum = FrequencyRange.UNKNOWN.getValue();
            // Parcel.readIntArray(int[]) throws unless the array length equals the stored count,
            // so cursor must be this ServiceState's bandwidth count; a mismatch lands in the catch
            // and gives UNKNOWN.
            int cursor = cellBandwidths.length;
            if (serviceState != null)
                try {
                    Parcel parcel = Parcel.obtain();
                    serviceState.writeToParcel(parcel, 1);
                    parcel.setDataPosition(0);
                    // Fields are skipped in the platform's write order up to the registration
                    // list, one int and the bandwidth array; the next int is taken as the
                    // frequency range.
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readString();
                    parcel.readString();
                    parcel.readString();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readInt();
                    parcel.readList(new ArrayList(), NetworkRegistrationInfo.class.getClassLoader());
                    parcel.readInt();
                    parcel.readIntArray(new int[cursor]);
                    frequencyEnum = parcel.readInt();
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS", "Exception during NrFreq from parcelable. ", e);
                }
            return frequencyEnum != FrequencyRange.UNKNOWN.getValue() ? toFrequencyRange(frequencyEnum) : FrequencyRange.UNKNOWN;
        } else {
            // fallback
            String plain = serviceState.toString();
            if (plain != null) {
                try {
                    // One digit with an optional minus: mNrFrequencyRange=4 gives MMWAVE, -1 gives
                    // UNKNOWN, and a two-digit value keeps only its first digit.
                    Pattern fp = Pattern.compile("mNrFrequencyRange=(-?[0-9])", Pattern.CASE_INSENSITIVE);
                    Matcher acFp = fp.matcher(plain);
                    if (acFp.find(0)) {
                        String group = acFp.group(1);
                        if (group != null)
                            return toFrequencyRange(Integer.parseInt(group));
                    }
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TUServiceS",
                            "Exception during parsing NrFreq.", e);
                }
            }
        }
        return FrequencyRange.UNKNOWN;
    }

    /**
     * The provider's combined state is chosen only when NR is supported, nrState is NONE,
     * NOT_PERFORMED or UNKNOWN, and nrStateCombined is CONNECTED, RESTRICTED or NOT_RESTRICTED.
     * For example, UNKNOWN with CONNECTED gives CONNECTED's value, while a RESTRICTED nrState is
     * always returned as is.
     */
    public int getNrStateValue() {
        return nrSupported && ((nrState == NrState.NONE
                || nrState == NrState.NOT_PERFORMED
                || nrState == NrState.UNKNOWN)
                && (nrStateCombined == NrState.CONNECTED
                || nrStateCombined == NrState.RESTRICTED
                || nrStateCombined == NrState.NOT_RESTRICTED))
                ? nrStateCombined.getValue()
                : nrState.getValue();
    }

    /**
     * Before any snapshot with a ServiceState it returns [-16384,-16384,v,-16384], with v being
     * CheckResult.NOT_PERFORMED's value; after that it returns the latest snapshot's summary,
     * whichever instance is asked.
     */
    public String getSummary() {
        if (cachedSummary == null)
            return String.format(Locale.ENGLISH, "[%s,%s,%d,%s]",
                    "-16384", "-16384",
                    CheckResult.NOT_PERFORMED.getValue(), "-16384");
        return cachedSummary;
    }

    public boolean isNrConnected() {
        return getNrStateValue() == NrState.CONNECTED.getValue();
    }
}
