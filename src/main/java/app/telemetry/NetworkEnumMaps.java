/*
 * Builds lookup tables that map the ordinal of each listed enum constant to a fixed case number,
 * for AppState, DataDisabledReason and NetworkType. All three tables are filled once, in the
 * static initializer, when the class is first loaded. Each assignment sits in its own try block. A
 * constant that is missing from the enum at run time then throws NoSuchFieldError, which leaves
 * its slot at 0 while the other slots are still filled. Any slot left unassigned keeps the int
 * default of 0, which matches no case number.
 */
package app.telemetry;

/** Case numbers of enum constants, indexed by ordinal, for use in switch statements. */
public final class NetworkEnumMaps {
    /**
     * Sized by values().length, so any real constant's ordinal is a valid index. Slots start at 0
     * until the static block writes them.
     */
    public static final int[] appStateSwitchMap = new int[AppState.values().length];
    /**
     * A blank final, so it must be assigned exactly once, in the static block below, before any
     * write into it.
     */
    public static final int[] dataDisabledReasonSwitchMap;
    public static final int[] networkTypeSwitchMap;

    static {
        // NoSuchFieldError is the error raised when a referenced enum constant no longer exists at
        // run time. Catching it skips only this one entry.
        try {
            // If BACKGROUND has ordinal 0, slot 0 becomes 1, and a switch over
            // appStateSwitchMap[state.ordinal()] reaches case 1 for it.
            appStateSwitchMap[AppState.BACKGROUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            appStateSwitchMap[AppState.FOREGROUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            appStateSwitchMap[AppState.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated here, after the AppState entries, and it must come before the writes just
        // below.
        dataDisabledReasonSwitchMap = new int[DataDisabledReason.values().length];
        try {
            dataDisabledReasonSwitchMap[DataDisabledReason.DATA_DISABLED_REASON_USER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            dataDisabledReasonSwitchMap[DataDisabledReason.DATA_DISABLED_REASON_POLICY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            dataDisabledReasonSwitchMap[DataDisabledReason.DATA_DISABLED_REASON_CARRIER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            dataDisabledReasonSwitchMap[DataDisabledReason.DATA_DISABLED_REASON_THERMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Case numbers follow the listing order below, from GPRS as 1 to FIVEG_UNKNOWN as 22, not
        // the enum's ordinal order. Reordering the enum therefore changes slots but not case
        // numbers.
        networkTypeSwitchMap = new int[NetworkType.values().length];
        try {
            networkTypeSwitchMap[NetworkType.GPRS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.GSM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.EDGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.IDEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.CDMA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.XRTT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.EVDO0.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.EVDOA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.EVDOB.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.EHRPD.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.UMTS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.HSDPA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.HSUPA.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.HSPA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.HSPAP.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.TD_SCDMA.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.LTE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.LTE_CA.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.IWLAN.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.NR_5G.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypeSwitchMap[NetworkType.FIVEG_LTE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        // Last entry; any NetworkType constant not listed above keeps 0 in this table.
        try {
            networkTypeSwitchMap[NetworkType.FIVEG_UNKNOWN.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
    }
}
