package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Every field is preset to "-16384", "[]" or NOT_PERFORMED first. That way an early return or an
 * exception leaves values meaning "not collected".
 */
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
      connectionType = MobileNetworkType.UNKNOWN.getRepNumber();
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
      dataAllowed = DataAllowedState.NOT_PERFORMED.getValue();
      dataRestrictionReason = "[]";
      roamingState = RoamingStatus.NOT_PERFORMED.getValue();
      cellDistance = DistanceState.NOT_PERFORMED.getValue();
      cellNrState = NrState.NOT_PERFORMED.getValue();
      TelephonyManager manager;
      try {
         manager = TelephonyProvider.getInstance().getTelephonyManager();
         // With no telephony manager, the object keeps all of its defaults.
         if (manager == null) {
            return;
         }
      } catch (TelephonyProviderException e) {
         return;
      }
      try {
         boolean hasLocationAccess = UtilityFunctions.hasLocationAccess(context, true);
         boolean multiSim = SimInfo.getActiveSimCount(context) > 1;
         int subtype;
         // On multi-SIM devices below API 24, the operator comes from the data subscription. The
         // subtype comes from the active network when it is mobile, otherwise from the
         // subscription.
         if (multiSim && Build.VERSION.SDK_INT < 24) {
            SubscriptionDetails subscription = SimInfo.getDataSubscription(context);
            networkOperator = ConnectionInformation.getSubscriptionOperator(context, manager, subscription);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // If this returns, networkOperator is already set, but all cell fields keep their
            // defaults.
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
            // 0 here means the active network was not mobile or reported no subtype.
            if (subtype == 0) {
               subtype = ConnectionInformation.getSubscriptionNetworkType(manager, subscription);
            }
         } else {
            subtype = ConnectionInformation.getDataNetworkType(context, manager);
            networkOperator = ConnectionInformation.getNetworkOperator(manager);
         }
         MobileNetworkType mobileNetworkType = ConnectionInformation.toMobileNetworkType(subtype);
         List<CellInfo> cellInfoList = null;
         // The result is indexed at 0 and 1 below, so it must hold at least two entries.
         String[] operatorCodes = ConnectionInformation.getOperatorCodes(manager, hasLocationAccess, mobileNetworkType, multiSim,
                 multiSim ? SimInfo.getDataSubscription(context) : null);
         SignalContext signalContext;
         // Without location access, no cell list or signal context is read, and the snapshot is
         // built from nulls.
         if (hasLocationAccess) {
            cellInfoList = ConnectionInformation.getAllCellInfo(context, manager);
            signalContext = ConnectionInformation.getSignalContext(context);
         } else {
            signalContext = null;
         }
         // A single SIM passes subscription id 0 and a SIM count of 1.
         CellSnapshot snapshot = ConnectionInformation.buildCellSnapshot(cellInfoList, manager, signalContext, hasLocationAccess,
                 operatorCodes[0], operatorCodes[1], ConnectionInformation.toMobileNetworkType(subtype),
                 multiSim ? SimInfo.getDataSubscription(context).getSubscriptionId() : 0,
                 multiSim ? SimInfo.getActiveSimCount(context) : 1);
         cellTimestamp = snapshot.getCellTimestamp();
         locationAreaCode = snapshot.getLocationAreaCode();
         signalStrength = snapshot.getSignalStrength();
         cellTechnology = snapshot.getCellTechnology();
         cellPci = snapshot.getCellPci();
         cellFrequency = snapshot.getCellFrequency();
         cellBandwidth = snapshot.getCellBandwidth();
         cellQuality = snapshot.getCellQuality();
         mobileCountryCode = snapshot.getMobileCountryCode();
         mobileNetworkCode = snapshot.getMobileNetworkCode();
         networkType = snapshot.getNetworkType();
         cellTowerType = snapshot.getCellTowerType();
         cellSubNetwork = snapshot.getCellSubNetwork();
         cellProfile = snapshot.getCellProfile();
         cellLocation = snapshot.getCellLocation();
         deviceNetworkName = ConnectionInformation.getDeviceNetworkName(context);
         connectionType = ConnectionInformation.getConnectionType(networkType, ConnectionInformation.toMobileNetworkType(subtype).getValue());
         dataAllowed = ConnectionInformation.getDataAllowedState(context, manager);
         // The restriction reason is looked up only when data is not allowed; otherwise it stays
         // "[]".
         if (dataAllowed == DataAllowedState.NOT_ALLOWED.getValue()) {
            dataRestrictionReason = ConnectionInformation.getDataRestrictionReason(context, manager);
         }
         roamingState = snapshot.getRoamingState();
         cellNrState = ConnectionInformation.getNrState(context);
         cellDistance = snapshot.getCellDistance();
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnection_Cell_Info",
                 "Could not retrieve cell info when creating TUCell_Connection_Info object", e);
      }
   }
}
