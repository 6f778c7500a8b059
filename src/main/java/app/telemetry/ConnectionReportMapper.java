/*
 * Turns a FlushConnectionEntry into a HashMap keyed by upper-case column names. The identity and
 * version keys are always written, even when their values are null. Each optional key is added
 * only when its source value is non-null, so a missing value shows up as an absent key. Booleans
 * become 1 or 0, the cell tower becomes its JSON text, and location keys are written only for a
 * valid location.
 */
package app.telemetry;

import java.util.HashMap;

public final class ConnectionReportMapper implements Converter {
   @Override
   public final Object convert(Object input) {
      // An input of any other type fails here with ClassCastException.
      FlushConnectionEntry entry = (FlushConnectionEntry) input;
      HashMap<String, Object> map = new HashMap<>();
      map.put("_id", entry.id);
      map.put("TIME", entry.timeOfResult);
      map.put("NAME", entry.taskName);
      map.put("APP_VRS_CODE", entry.appVrsCode);
      map.put("DC_VRS_CODE", entry.dcVrsCode);
      map.put("DB_VRS_CODE", entry.dbVrsCode);
      map.put("ANDROID_VRS", entry.androidVrs);
      map.put("ANDROID_SDK", entry.androidSdk);
      map.put("CLIENT_VRS_CODE", entry.clientVrsCode);
      map.put("COHORT_ID", entry.cohortId);
      map.put("REPORT_CONFIG_REVISION", entry.reportConfigRevision);
      map.put("REPORT_CONFIG_ID", entry.reportConfigId);
      map.put("CONFIG_HASH", entry.configHash);
      map.put("CONNECTION_ID", entry.connectionId);
      // From here on, optional values are added only when non-null and are never mapped to null.
      Long startTime = entry.connectionStartTime;
      if (startTime != null) {
         map.put("CONNECTION_START_TIME", startTime);
      }

      Long endTime = entry.connectionEndTime;
      if (endTime != null) {
         map.put("CONNECTION_END_TIME", endTime);
      }

      Integer connectionType = entry.deviceConnectionType;
      if (connectionType != null) {
         map.put("DEVICE_CONNECTION_TYPE", connectionType);
      }

      Integer mobileSubtype = entry.deviceConnectionMobileSubtype;
      if (mobileSubtype != null) {
         map.put("DEVICE_CONNECTION_MOBILE_SUBTYPE", mobileSubtype);
      }

      String wifiBssid = entry.wifiBssid;
      if (wifiBssid != null) {
         map.put("DEVICE_CONNECTION_WIFI_BSSID", wifiBssid);
      }

      CellTower cellTower = entry.cellTower;
      // Declared here but set only inside the location block, so it stays null when there is no
      // valid location.
      Integer mockingEnabled = null;
      String cellTowerText;
      if (cellTower != null) {
         // The tower is stored as the string form of its JSON, not as a nested object.
         cellTowerText = cellTower.toJson().toString();
      } else {
         cellTowerText = null;
      }

      if (cellTowerText != null) {
         map.put("DEVICE_CONNECTION_CELL_TOWER", cellTowerText);
      }

      // Roaming is always present, written as 1 for true and 0 for false.
      map.put("DEVICE_CONNECTION_IS_ROAMING", entry.deviceConnectionIsRoaming ? 1 : 0);
      String simNetworkId = entry.networkIdSim;
      if (simNetworkId != null) {
         map.put("DEVICE_CONNECTION_NETWORK_ID_SIM", simNetworkId);
      }

      String simNetworkName = entry.networkNameSim;
      if (simNetworkName != null) {
         map.put("DEVICE_CONNECTION_NETWORK_NAME_SIM", simNetworkName);
      }

      DeviceLocation location = entry.location;
      // A location that is null or fails isValid() adds no location keys at all, even if some of
      // its fields are set.
      if (location != null && location.isValid()) {
         Double altitude = location.altitude;
         if (altitude != null) {
            map.put("ALTITUDE", altitude);
         }

         Double latitude = location.latitude;
         if (latitude != null) {
            map.put("LATITUDE", latitude);
         }

         Double longitude = location.longitude;
         if (longitude != null) {
            map.put("LONGITUDE", longitude);
         }

         Double accuracy = location.accuracy;
         if (accuracy != null) {
            map.put("LOC_ACCURACY", accuracy);
         }

         Long age = location.age;
         if (age != null) {
            map.put("LOC_AGE", age);
         }

         Boolean mocking = location.mockingEnabled;
         if (mocking != null) {
            // The Boolean is turned into 1 or 0 to match the roaming encoding.
            mockingEnabled = mocking.booleanValue() ? 1 : 0;
         }

         if (mockingEnabled != null) {
            map.put("LOC_MOCKING_ENABLED", mockingEnabled);
         }

         Double speed = location.speed;
         if (speed != null) {
            map.put("LOC_SPEED", speed);
         }

         Long locationTime = location.time;
         if (locationTime != null) {
            map.put("LOC_TIME", locationTime);
         }

         String provider = location.provider;
         if (provider != null) {
            map.put("LOC_PROVIDER", provider);
         }

         Double mslAltitude = location.mslAltitudeMeters;
         if (mslAltitude != null) {
            map.put("LOC_MSL_ALTITUDE_METERS", mslAltitude);
         }

         Float mslAltitudeAccuracy = location.mslAltitudeAccuracyMeters;
         if (mslAltitudeAccuracy != null) {
            map.put("LOC_MSL_ALTITUDE_ACCURACY_METERS", mslAltitudeAccuracy);
         }

         Float altitudeAccuracy = location.altitudeAccuracyMeters;
         if (altitudeAccuracy != null) {
            map.put("ALTITUDE_ACCURACY_METERS", altitudeAccuracy);
         }
      }

      Integer nrState = entry.nrState;
      if (nrState != null) {
         map.put("DEVICE_CONNECTION_NR_STATE", nrState);
      }

      Long lastTaskTime = entry.lastTaskTime;
      if (lastTaskTime != null) {
         map.put("DEVICE_CONNECTION_LAST_TASK_TIME", lastTaskTime);
      }

      return map;
   }
}
