package app.telemetry;

/**
 * The serving cell's identity as ConnectionInformation builds it: PLMN, ids, channel and band
 * details. Ids that fail their technology's range are stored as -32768; fields never read keep
 * -16384 ("[]" for lists).
 */
public final class CellSnapshot {
    public final String originalMcc;
    public final String originalMnc;
    public final NetworkType networkType;
    public String mcc;
    public String mnc;
    public TechnologyGroup technology;
    public long cellId = -32768;
    public int areaCode = -32768;
    public int pci = -16384;
    public int psc = -16384;
    public int cpid = -16384;
    public int bsic = -16384;
    public int arfcn = -16384;
    public int bandwidth = -16384;
    public String bands = "[]";
    public String additionalPlmns = "[]";
    public int connectionStatus = CellConnectionStatus.NOT_PERFORMED.getValue();
    public int nrBearerStatus = NrBearerStatus.NOT_PERFORMED.getValue();

    public CellSnapshot(String mcc, String mnc, NetworkType networkType) {
        this.originalMcc = mcc;
        this.originalMnc = mnc;
        this.mcc = mcc;
        this.mnc = mnc;
        this.networkType = networkType;
        this.technology = networkType == null ? TechnologyGroup.UNKNOWN : TechnologyGroup.fromRadioTechnology(networkType);
    }

    public void setMcc(String mcc) {
        this.mcc = isValidMcc(mcc) ? mcc : Constants2.sentinelA;
    }

    public void setMnc(String mnc, TechnologyGroup technology) {
        this.mnc = isValidMnc(mnc, technology) ? mnc : Constants2.sentinelA;
    }

    public void setCellId(long cellId) {
        this.cellId = validCellId(cellId, technology);
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = validAreaCode(areaCode, technology);
    }

    public void setPsc(int psc) {
        this.psc = psc >= 0 && psc <= 511 ? psc : -32768;
    }

    /**
     * Three digits; CDMA records carry the placeholder "-16384" instead.
     */
    public static boolean isValidMcc(String mcc) {
        return mcc != null && (mcc.matches("[0-9]{3}") || mcc.equals(Constants2.sentinelB));
    }

    /**
     * Two or three digits; on CDMA the system id (0-32767) stands in for it.
     */
    public static boolean isValidMnc(String mnc, TechnologyGroup technology) {
        if (mnc == null) {
            return false;
        }
        if (technology == TechnologyGroup.CDMA) {
            return mnc.matches("[0-9]{1,5}") && Integer.parseInt(mnc) <= 32767;
        }
        return mnc.matches("[0-9]{2,3}");
    }

    /**
     * The id if it lies in the technology's range (28 bits for LTE, UMTS and TD-SCDMA, 36 bits for
     * NR, 16 bits for GSM and CDMA), else -32768.
     */
    public static long validCellId(long cellId, TechnologyGroup technology) {
        long max;
        if (technology == TechnologyGroup._5G) {
            max = 68719476735L;
        } else if (technology == TechnologyGroup._2G || technology == TechnologyGroup.CDMA) {
            max = 65535L;
        } else {
            max = 268435455L;
        }
        return cellId >= 0 && cellId <= max ? cellId : -32768;
    }

    /**
     * The area code if it lies in the technology's range (24 bits for the NR TAC, 16 bits
     * otherwise), else -32768.
     */
    public static int validAreaCode(int areaCode, TechnologyGroup technology) {
        int max = technology == TechnologyGroup._5G ? 16777215 : 65535;
        return areaCode >= 0 && areaCode <= max ? areaCode : -32768;
    }
}
