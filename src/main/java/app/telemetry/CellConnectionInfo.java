/*
 * Builds a snapshot of the current mobile cell connection for a result record. Every field is
 * first set to a default (-16384, "[]" or a NOT_PERFORMED enum value), so an early return or
 * exception still leaves each field with a value. The constructor gets the telephony manager from
 * AppServices and picks a network subtype. It reads MCC and MNC and, with location access, the
 * cell list. It passes these to ConnectionInformation.buildCellInfo and copies the fields of the
 * returned CellSnapshot. Exceptions in the lookup stage are logged as warnings and not rethrown.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public final class CellConnectionInfo extends ResultRecordBase {
   public String networkOperator;
   public long cellTimestamp;
   public int locationAreaCode;
   public String mobileCountryCode;
   public String mobileNetworkCode;
   public int signalStrength;
   public int connectionType;
   public int cellBandwidth;
   public int cellQuality;
   public int cellFrequency;
   public int cellTechnology;
   public int cellPci;
   public int cellNrState;
   public TechnologyGroup networkType;
   public String cellTowerType;
   public String cellSubNetwork;
   public String cellProfile;
   public String cellLocation;
   public String deviceNetworkName;
   public int dataAllowed;
   public String dataRestrictionReason;
   public int roamingState;
   public int cellDistance;

   @SuppressLint("MissingPermission")
   public CellConnectionInfo(Context context, long time, ConnectionType type) {
      super(time, type, false);
      networkOperator = "-16384";
      cellTimestamp = -16384;
      locationAreaCode = -16384;
      mobileCountryCode = "-16384";
      mobileNetworkCode = "-16384";
      signalStrength = -16384;
      connectionType = NetworkType.UNKNOWN.getRepNumber();
      cellBandwidth = -16384;
      cellQuality = -16384;
      cellFrequency = -16384;
      cellTechnology = -16384;
      cellPci = -16384;
      networkType = TechnologyGroup.UNKNOWN;
      cellTowerType = "-16384";
      cellSubNetwork = "-16384";
      cellProfile = "[]";
      cellLocation = "[]";
      deviceNetworkName = "[]";
      dataAllowed = DataAllowance.NOT_PERFORMED.getValue();
      dataRestrictionReason = "[]";
      roamingState = CellConnectionStatus.NOT_PERFORMED.getValue();
      cellDistance = NrBearerStatus.NOT_PERFORMED.getValue();
      cellNrState = NrState.NOT_PERFORMED.getValue();
      // With no telephony manager, or when AppServices throws ServiceException, the object keeps
      // all of its defaults.
      TelephonyManager manager;
      try {
         manager = AppServices.getInstance().getTelephonyManager();
         if (manager == null) {
            return;
         }
      } catch (ServiceException e) {
         return;
      }
      // Any exception below is caught at the end; fields assigned before the throw keep their new
      // values and the rest keep their defaults.
      try {
         boolean hasLocationAccess = UtilityFunctions.isLocationPermitted(context, true);
         boolean multiSim = SdkPreferences.getConfigHolder(context).simCount > 1;
         int subtype;
         // Multi-SIM devices below SDK 24 take the subtype from the active network. A subtype of 0
         // (no active mobile network) falls back to getNetworkTypeCode for the configured SIM. All
         // other devices use getDataNetworkType in the else branch.
         if (multiSim && Build.VERSION.SDK_INT < 24) {
            SimConfig subscription = SdkPreferences.getConfigHolder(context).simConfig;
            networkOperator = ConnectionInformation.getOperatorName(context, manager, subscription);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // Returning here leaves networkOperator set but every cell field at its default.
            if (connectivityManager == null) {
               return;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Type 0 is a mobile connection.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == 0) {
               subtype = activeNetworkInfo.getSubtype();
            } else {
               subtype = 0;
            }
            if (subtype == 0) {
               subtype = ConnectionInformation.getNetworkTypeCode(manager, subscription);
            }
         } else {
            subtype = ConnectionInformation.getDataNetworkType(context, manager);
            networkOperator = ConnectionInformation.getNetworkOperatorName(manager);
         }
         NetworkType mobileNetworkType = ConnectionInformation.toTechnology(subtype);
         List<CellInfo> cellInfoList = null;
         String[] operatorCodes = ConnectionInformation.getMccMnc(manager, hasLocationAccess, mobileNetworkType, multiSim,
                 multiSim ? SdkPreferences.getConfigHolder(context).simConfig : null);
         TelephonySnapshot signalContext;
         // Cell info and the telephony holder are requested only with location access; without it
         // buildCellInfo receives a null list and a null signal context.
         if (hasLocationAccess) {
            cellInfoList = ConnectionInformation.getAllCellInfo(context, manager);
            signalContext = ConnectionInformation.createTelephonyHolder(context);
         } else {
            signalContext = null;
         }
         // A single SIM passes slot 0 and a SIM count of 1.
         CellSnapshot snapshot = ConnectionInformation.buildCellInfo(cellInfoList, manager, signalContext, hasLocationAccess,
                 operatorCodes[0], operatorCodes[1], ConnectionInformation.toTechnology(subtype),
                 multiSim ? SdkPreferences.getConfigHolder(context).simConfig.slotId : 0,
                 multiSim ? SdkPreferences.getConfigHolder(context).simCount : 1);
         cellTimestamp = snapshot.cellId;
         locationAreaCode = snapshot.areaCode;
         signalStrength = snapshot.psc;
         cellTechnology = snapshot.cpid;
         cellPci = snapshot.pci;
         cellFrequency = snapshot.arfcn;
         cellBandwidth = snapshot.bandwidth;
         cellQuality = snapshot.bsic;
         mobileCountryCode = snapshot.mcc;
         mobileNetworkCode = snapshot.mnc;
         networkType = snapshot.technology;
         cellTowerType = snapshot.originalMcc;
         cellSubNetwork = snapshot.originalMnc;
         cellProfile = snapshot.bands;
         cellLocation = snapshot.additionalPlmns;
         deviceNetworkName = ConnectionInformation.getEquivalentHomePlmns(context);
         // connectionType merges the snapshot's technology with the subtype's own representation
         // number through normalizeTechnology.
         connectionType = ConnectionInformation.normalizeTechnology(networkType, ConnectionInformation.toTechnology(subtype).getRepNumber());
         dataAllowed = ConnectionInformation.getMobileDataAllowed(context, manager);
         // Restriction reasons are fetched only when data is NOT_ALLOWED; otherwise the field
         // stays "[]".
         if (dataAllowed == DataAllowance.NOT_ALLOWED.getValue()) {
            dataRestrictionReason = ConnectionInformation.getMobileDataDisabledReasons(context, manager);
         }
         roamingState = snapshot.connectionStatus;
         // The NR state is taken from AppServices, not from the snapshot.
         cellNrState = AppServices.getInstance().getNrState().getValue();
         cellDistance = snapshot.nrBearerStatus;
      } catch (Exception e) {
         // The failure is only logged; the caller gets a partly filled object and no exception.
         Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnection_Cell_Info",
                 "Could not retrieve cell info when creating TUCell_Connection_Info object", e);
      }
   }
}
