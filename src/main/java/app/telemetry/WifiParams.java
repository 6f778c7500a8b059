/*
 * Holds Wi-Fi and cellular signal readings as public fields that start at -16384, plus setters
 * that keep or reject new values. The range-checked setters replace a value outside their bounds
 * with -32768. A field therefore reads -16384 if nothing was stored and -32768 if an out-of-range
 * reading was given. The plain setters and direct field writes store anything. The static isValid
 * methods only report whether a value is in range and change no field.
 */
package app.telemetry;

public final class WifiParams {
    public int maxRate = -16384;
    public int level = -16384;
    public int maxChannel = -16384;
    public int minChannel = -16384;
    public int maxSnr = -16384;
    public int minSnr = -16384;
    public int bandwidth = -16384;
    public int minRate = -16384;
    public int maxNoise = -16384;
    public int minNoise = -16384;
    public int maxGain = -16384;
    public int minGain = -16384;
    public int rssi = -16384;
    public int quality = -16384;
    public int minQuality = -16384;
    public int maxQuality = -16384;
    public int minPower = -16384;
    public int maxPower = -16384;
    /**
     * Holds the text "-16384" from String.valueOf, the same unset value as the int fields in
     * String form; id starts the same way.
     */
    public String label = String.valueOf(-16384);
    public int minDistance = -16384;
    public int signalLevel = -16384;
    public int noiseLevel = -16384;
    public int snr = -16384;
    public int offset = -16384;
    /**
     * pattern and csiCqiReport start as "[]", the text of an empty list, instead of the -16384
     * used elsewhere.
     */
    public String pattern = "[]";
    // Serving-cell signal values and the Wi-Fi link speeds ConnectionInformation fills in.
    public int asuLevel = -16384;
    public int rsrp = -16384;
    public int rsrq = -16384;
    public int rssnr = -16384;
    public int cqi = -16384;
    public int cqiTableIndex = -16384;
    public int timingAdvance = -16384;
    public int bitErrorRate = -16384;
    public int ecio = -16384;
    public int csiRsrp = -16384;
    public int csiRsrq = -16384;
    public int csiSinr = -16384;
    public int csiCqiTableIndex = -16384;
    public String csiCqiReport = "[]";
    public int ssRsrp = -16384;
    public int ssRsrq = -16384;
    public int ssSinr = -16384;
    public int linkSpeed = -16384;
    public int rxLinkSpeed = -16384;
    // Connected Wi-Fi link details that InsertDataHelper.insertQosRow copies into the QoS row.
    public int rssiScore = -16384;
    public String id = String.valueOf(-16384);
    public int frequency = -16384;
    public int channel = -16384;
    public int txLinkSpeed = -16384;
    public int channelWidth = -16384;
    public int wifiStandard = -16384;
    public int maxSupportedTxSpeed = -16384;
    public int maxSupportedRxSpeed = -16384;
    public int stationCount = -16384;
    public int channelUtilization = -16384;
    public int availableCapacity = -16384;
    public int securityType = -16384;
    public int txPower = -16384;
    public int beaconInterval = -16384;
    public int dtimPeriod = -16384;

    /**
     * The setters from here to setDtimPeriod store the value unchanged with no range check. For
     * example, setChannel(5000) keeps 5000 even though isValidChannel rejects it for every
     * technology group.
     */
    public final void setChannel(int value) {
        this.channel = value;
    }

    public final void setBandwidth(int value) {
        this.bandwidth = value;
    }

    public final void setStationCount(int value) {
        this.stationCount = value;
    }

    public final void setAvailableCapacity(int value) {
        this.availableCapacity = value;
    }

    public final void setSecurityType(int value) {
        this.securityType = value;
    }

    public final void setTxPower(int value) {
        this.txPower = value;
    }

    public final void setBeaconInterval(int value) {
        this.beaconInterval = value;
    }

    public final void setDtimPeriod(int value) {
        this.dtimPeriod = value;
    }

    /**
     * Channel utilization is the BSS load element's 0 to 255 scale.
     */
    public static boolean isValidChannelUtilization(int value) {
        return value >= 0 && value <= 255;
    }

    public WifiParams() {
        Defaults config = Defaults.INSTANCE;
    }

    public static boolean isValidChannelIndex(int value) {
        return value >= 0 && value <= 15;
    }

    /**
     * _2G allows channels 0 to 219, and every other group, null included, allows 0 to 1282. For
     * example, 500 passes for a non-2G group but fails for _2G.
     */
    public static boolean isValidChannel(int value, TechnologyGroup technologyGroup) {
        if (technologyGroup == TechnologyGroup._2G) {
            return value >= 0 && value <= 219;
        }
        return value >= 0 && value <= 1282;
    }

    public static boolean isValidNoise(int value) {
        return value >= -140 && value <= -44;
    }

    public static boolean isValidRssi(int value) {
        return value >= -156 && value <= -31;
    }

    public static boolean isValidSnr(int value) {
        return value >= -20 && value <= -3;
    }

    /**
     * The accepted range is -23 to 40 inclusive: setLevel(40) stores 40, while setLevel(41) stores
     * -32768.
     */
    public final void setLevel(int value) {
        if (value < -23 || value > 40) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.level = value;
    }

    public final void setNoiseLevel(int value) {
        if (value < -43 || value > 20) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.noiseLevel = value;
    }

    public final void setOffset(int value) {
        if (value < -24 || value > 1) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.offset = value;
    }

    public final void setQuality(int value) {
        if (value < -120 || value > -24) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.quality = value;
    }

    /**
     * setRssi, setCsiRsrp and setSsRsrp all use isValidRssi's -156 to -31 range, and
     * setSignalLevel repeats the same bounds inline. So -30 becomes -32768 in all four, while -31
     * is kept.
     */
    public final void setRssi(int value) {
        if (!isValidRssi(value)) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.rssi = value;
    }

    public final void setSignalLevel(int value) {
        if (value < -156 || value > -31) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.signalLevel = value;
    }

    /**
     * setSnr and setCsiSinr accept -23 to 23, while setSsSinr accepts -23 to 40. A value of 30 is
     * therefore kept by setSsSinr but stored as -32768 by setSnr.
     */
    public final void setSnr(int value) {
        if (value < -23 || value > 23) {
            Defaults config = Defaults.INSTANCE;
            value = -32768;
        }
        this.snr = value;
    }

    public final void setCsiRsrp(int value) {
        this.csiRsrp = isValidRssi(value) ? value : -32768;
    }

    public final void setCsiSinr(int value) {
        this.csiSinr = value < -23 || value > 23 ? -32768 : value;
    }

    public final void setSsRsrp(int value) {
        this.ssRsrp = isValidRssi(value) ? value : -32768;
    }

    public final void setSsRsrq(int value) {
        this.ssRsrq = value < -43 || value > 20 ? -32768 : value;
    }

    public final void setSsSinr(int value) {
        this.ssSinr = value < -23 || value > 40 ? -32768 : value;
    }
}
