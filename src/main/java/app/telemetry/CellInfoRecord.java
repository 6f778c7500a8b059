package app.telemetry;

/**
 * Constructor defaults of -16384 mean "not measured"; setters store -32768 when they reject a
 * value.
 */
public final class CellInfoRecord {
   public final TechnologyGroup technology;
   public final long identifier;
   public final int sessionId;
   public final String clientIp;
   public final String serverIp;
   public final int testId;
   public int statusCode;
   public int csgStatus;
   public int qosStatus;
   public int qosLevel;
   public int ipVersion;
   public int minLatency;
   public int maxLatency;
   public int jitter;
   public int packetLoss;
   public int downloadSpeed;
   public int uploadSpeed;
   public int sampleCount;
   public int errorCount;
   public int retryCount;
   public String serverName;
   public String serverAddress;
   public int signalLevel;
   public int rssi;
   public int rsrp;
   public int cellId;
   public String cellTower;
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

   // Physical cell id range: 0-503 on 4G, 0-1007 otherwise.
   public static boolean isValidForNetwork(int value, TechnologyGroup technology) {
      if (technology == TechnologyGroup._4G) {
         return value >= 0 && value <= 503;
      }
      return value >= 0 && value <= 1007;
   }

   /**
    * Accepts 0 to 99 inclusive; 100 or -1 store -32768.
    */
   public final void setSignalLevel(int level) {
      if (level < 0 || level > 99) {
         level = -32768;
      }
      this.signalLevel = level;
   }

   /**
    * Accepts -160 to -1; 0 or any positive value becomes -32768.
    */
   public final void setRssi(int rssi) {
      if (rssi < -160 || rssi > -1) {
         rssi = -32768;
      }
      this.rssi = rssi;
   }

   /**
    * Accepts -120 to -24; -121 or -23 store -32768.
    */
   public final void setRsrp(int rsrp) {
      if (rsrp < -120 || rsrp > -24) {
         rsrp = -32768;
      }
      this.rsrp = rsrp;
   }

   /**
    * 134217727 is 2^27 - 1, so any id that fits in 27 bits is kept.
    */
   public final void setCellId(int cellId) {
      if (cellId >= 0 && cellId <= 134217727) {
         this.cellId = cellId;
      } else {
         this.cellId = -32768;
      }
   }

   /**
    * A null or empty tower is stored as the string "-32768", matching the integer sentinel.
    */
   public final void setCellTower(String tower) {
      if (tower != null && tower.length() != 0) {
         this.cellTower = tower;
      } else {
         this.cellTower = "-32768";
      }
   }

   public final void setCsgRestricted(boolean restricted) {
      this.csgStatus = (restricted ? CsgStatus.CSG_RESTRICTED : CsgStatus.CSG_NOT_RESTRICTED).getValue();
   }

   /**
    * Integer.MAX_VALUE is treated as "no measurement" and stored as -32768.
    */
   public final void setMaxLatency(int maxLatency) {
      if (maxLatency == Integer.MAX_VALUE) {
         maxLatency = -32768;
      }
      this.maxLatency = maxLatency;
   }

   /**
    * Values outside 0 to 4 become 0, not -32768 as in the other setters.
    */
   public final void setIpVersion(int ipVersion) {
      this.ipVersion = ipVersion < 0 || ipVersion > 4 ? 0 : ipVersion;
   }

   /**
    * List-valued strings start as "[]". Identifier, session id and server IP are checked per
    * technology. An invalid IP is stored as "-32768".
    */
   public CellInfoRecord(TechnologyGroup technology, long identifier, int sessionId, String clientIp, String serverIp, int testId) {
      this.statusCode = -16384;
      this.maxLatency = -16384;
      this.qosStatus = -16384;
      this.qosLevel = -16384;
      this.minLatency = -16384;
      this.jitter = -16384;
      this.rssi = -32768;
      this.signalLevel = -16384;
      this.ipVersion = -16384;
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
      this.rsrp = -16384;
      this.cellId = -16384;
      this.csgStatus = CsgStatus.CSG_NOT_PERFORMED.getValue();
      this.cellTower = "-16384";
      this.throughputMin = -16384;
      this.throughputMax = -16384;
      this.ipAddressList = "[]";
      this.roamingState = RoamingStatus.NOT_PERFORMED.getValue();
      this.technology = technology;
      this.identifier = CellSnapshot.sanitizeIdentifier(identifier, technology);
      this.sessionId = CellSnapshot.sanitizeSessionId(sessionId, technology);
      this.clientIp = !CellSnapshot.isValidIpv4(clientIp) ? "-32768" : clientIp;
      this.serverIp = !CellSnapshot.isValidIp(serverIp, technology) ? "-32768" : serverIp;
      this.testId = testId;
   }
}
