/*
 * Holds one cell's identity and measurements. The identity fields are final and checked in the
 * constructor through CellSnapshot. The measurement fields stay mutable and start at -16384, or
 * "[]" for list-valued strings. Several are filled through range-checking setters that store
 * -32768 for out-of-range input; assigning those public fields directly skips that check.
 */
package app.telemetry;

public final class CellInfoRecord {
   public final TechnologyGroup technology;
   public final long cellId;
   public final int areaCode;
   public final String mcc;
   public final String mnc;
   public final int registered;
   public int statusCode;
   public int csgStatus;
   public int qosStatus;
   public int qosLevel;
   public int level;
   public int minLatency;
   public int csgIdentity;
   public int jitter;
   public int packetLoss;
   public int downloadSpeed;
   public int uploadSpeed;
   public int sampleCount;
   public int errorCount;
   public int retryCount;
   public String serverName;
   public String serverAddress;
   public int asuLevel;
   public int rssi;
   public int rscp;
   public int arfcn;
   public String homeNodebName;
   public int pingAvg;
   public int pingMax;
   public int pingMin;
   public int rttAvg;
   public int rttMax;
   public int rttMin;
   public int jitterAvg;
   public int jitterMax;
   public int lossRate;
   public int throughputMin;
   public int throughputMax;
   public int roamingState;
   public String ipAddressList;
   /**
    * Field initializers run before the constructor body, and the constructor reassigns none of
    * these, so they keep these starting values until set later.
    */
   public int connectionStatus = CellConnectionStatus.NOT_PERFORMED.getValue();
   public int pci = -16384;
   public int psc = -16384;
   public int cpid = -16384;
   public int bsic = -16384;
   public int bandwidth = -16384;
   public int rsrp = -16384;
   public int rsrq = -16384;
   public int rssnr = -16384;
   public int cqi = -16384;
   public int cqiTableIndex = -16384;
   public int timingAdvance = -16384;
   public int bitErrorRate = -16384;
   public int ecno = -16384;
   public int evdoEcio = -16384;
   public int snr = -16384;
   public int ssRsrp = -16384;
   public int ssRsrq = -16384;
   public int ssSinr = -16384;
   public int csiRsrp = -16384;
   public int csiRsrq = -16384;
   public int csiSinr = -16384;
   public int csiCqiTableIndex = -16384;
   public String csiCqiReport = "[]";
   public String bands = "[]";
   public String additionalPlmns = "[]";

   // Physical cell id range: 0-503 on 4G, 0-1007 otherwise.
   public static boolean isValidPci(int value, TechnologyGroup technology) {
      // Example: 700 is accepted for any group other than _4G and rejected for _4G.
      if (technology == TechnologyGroup._4G) {
         return value >= 0 && value <= 503;
      }
      return value >= 0 && value <= 1007;
   }

   public final void setAsuLevel(int level) {
      // ASU must lie in 0..99; 31 is stored as is, 120 becomes -32768.
      if (level < 0 || level > 99) {
         level = -32768;
      }
      this.asuLevel = level;
   }

   public final void setRssi(int rssi) {
      // Only -160..-1 is accepted, so 0 or any positive reading becomes -32768.
      if (rssi < -160 || rssi > -1) {
         rssi = -32768;
      }
      this.rssi = rssi;
   }

   public final void setRscp(int rscp) {
      // Accepted range is -120..-24; -125 becomes -32768.
      if (rscp < -120 || rscp > -24) {
         rscp = -32768;
      }
      this.rscp = rscp;
   }

   public final void setArfcn(int arfcn) {
      // Negative values and anything above 134217727 become -32768.
      if (arfcn >= 0 && arfcn <= 134217727) {
         this.arfcn = arfcn;
      } else {
         this.arfcn = -32768;
      }
   }

   /**
    * A null or empty name is stored as the string "-32768", matching the integer sentinel.
    */
   public final void setHomeNodebName(String name) {
      if (name != null && name.length() != 0) {
         this.homeNodebName = name;
      } else {
         this.homeNodebName = "-32768";
      }
   }

   public final void setCsgIndicator(boolean restricted) {
      this.csgStatus = (restricted ? CsgStatus.CSG_RESTRICTED : CsgStatus.CSG_NOT_RESTRICTED).getValue();
   }

   public final void setCsgIdentity(int csgIdentity) {
      // Only Integer.MAX_VALUE is mapped to -32768; every other value, negative ones included, is
      // stored unchanged.
      if (csgIdentity == Integer.MAX_VALUE) {
         csgIdentity = -32768;
      }
      this.csgIdentity = csgIdentity;
   }

   public final void setLevel(int level) {
      // Unlike the other setters, an out-of-range level becomes 0, not -32768: setLevel(7) and
      // setLevel(-1) both store 0.
      this.level = level < 0 || level > 4 ? 0 : level;
   }

   /**
    * List-valued strings start as "[]". The cell id, area code and MNC are checked per
    * technology; an invalid MCC or MNC is stored as "-32768".
    */
   public CellInfoRecord(TechnologyGroup technology, long cellId, int areaCode, String mcc, String mnc, int registered) {
      this.statusCode = -16384;
      this.csgIdentity = -16384;
      this.qosStatus = -16384;
      this.qosLevel = -16384;
      this.minLatency = -16384;
      this.jitter = -16384;
      // rssi starts at -32768, the value setRssi stores for rejected input, while most other
      // metrics start at -16384.
      this.rssi = -32768;
      this.asuLevel = -16384;
      this.level = -16384;
      this.packetLoss = -16384;
      this.downloadSpeed = -16384;
      this.uploadSpeed = -16384;
      this.sampleCount = -16384;
      this.errorCount = -16384;
      this.retryCount = -16384;
      this.pingAvg = -16384;
      this.pingMax = -16384;
      this.pingMin = -16384;
      this.rttAvg = -16384;
      this.rttMax = -16384;
      this.rttMin = -16384;
      this.jitterAvg = -16384;
      this.jitterMax = -16384;
      this.lossRate = -16384;
      this.serverName = "[]";
      this.serverAddress = "[]";
      this.rscp = -16384;
      this.arfcn = -16384;
      this.csgStatus = CsgStatus.CSG_NOT_PERFORMED.getValue();
      this.homeNodebName = "-16384";
      this.throughputMin = -16384;
      this.throughputMax = -16384;
      this.ipAddressList = "[]";
      this.roamingState = RoamingState.NOT_PERFORMED.getValue();
      this.technology = technology;
      this.cellId = CellSnapshot.validCellId(cellId, technology);
      this.areaCode = CellSnapshot.validAreaCode(areaCode, technology);
      this.mcc = !CellSnapshot.isValidMcc(mcc) ? "-32768" : mcc;
      this.mnc = !CellSnapshot.isValidMnc(mnc, technology) ? "-32768" : mnc;
      // registered is stored without any check.
      this.registered = registered;
   }
}
