package app.telemetry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

/**
 * Manages a broadcast receiver that reacts to new locations by starting a QoS test. It also
 * configures the location client from the collector settings.
 */
public final class LocationService {
   public static BroadcastReceiver locationReceiver;
   public static boolean receiverRegistered = false;
   public static long receiverReadyAtMillis = 0L;

   static {
      locationReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            Logger.info("TNAT_LISTENER_Location", "new Location Received");
            // Broadcasts that arrive before receiverReadyAtMillis are dropped, to avoid a test
            // burst right after registration.
            if(LocationService.isReceiverReady()) {
               try {
                  AutomatedCollection.requestQosTest(CollectionTrigger.LocationChange, 0L);
               } catch (Exception e) {
                  Logger.error("TNAT_LISTENER_Location", "NEW Location Received Error.", e);
               }

            }
         }
      };
   }

   /**
    * If background location is restricted, updates are stopped and everything is torn down.
    * Otherwise the receiver is registered once, and the client is reconfigured and reconnected
    * using the current collector intervals.
    */
   public static void connectLocationServices(boolean background) {
      Logger.info("TNAT_LISTENER_Location", "connect To Location Services ");
      if(ProcessStateHelper.isBackgroundLocationRestricted(ProcessStateHelper.foregroundState)) {
         Logger.info("TNAT_LISTENER_Location", "STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION");
         DeviceCapabilities.stopLocationUpdates();
         removeLocationServices();
         return;
      }

      if(!background) {
         Object companion = DeviceCapabilities.companion;
         // The status is reset to 0 when background permission is required but missing, or when
         // the status is 3.
         if(ProcessStateHelper.requiresBackgroundPermission() && !UtilityFunctions.hasBackgroundLocationPermission(SdkState.appContext) || DeviceCapabilities.locationStatus == 3) {
            DeviceCapabilities.locationStatus = 0;
         }
      }

      if(!receiverRegistered) {
         // broadcasts arriving within 10 seconds of registration are ignored
         receiverReadyAtMillis = System.currentTimeMillis() + 10000L;
         IntentFilter filter = new IntentFilter("tusdk_10");
         LocalBroadcastManager.getInstance(SdkState.appContext).registerReceiver(locationReceiver, filter);
         receiverRegistered = true;
      }

      // The collector intervals are in seconds and are converted to milliseconds here, so 30
      // becomes 30000.
      long activeInterval = (long)SdkState.getCollector().locationUpdateTime * 1000L;
      long passiveInterval = (long)SdkState.getCollector().locationPassiveUpdateTime * 1000L;
      // In background mode on API 23 and above, the active interval is replaced by the background
      // interval.
      if(background && Build.VERSION.SDK_INT > 22) {
         activeInterval = (long)SdkState.getCollector().locationBackgroundUpdateTime * 1000L;
      }

      StringBuilder message = new StringBuilder();
      message.append("Init GooglePlayServ - BG:");
      message.append(background);
      message.append(",A:");
      message.append(activeInterval);
      message.append(", P:");
      message.append(passiveInterval);
      Logger.debug("TNAT_LISTENER_Location", message.toString());
      if(SdkState.deviceState == null) {
         SdkState.deviceState = new DeviceCapabilities<>();
      }

      DeviceCapabilities locationClient = SdkState.deviceState;
      if(locationClient != null) {
         Context context = SdkState.appContext;
         // Unlike the other intervals, the fastest interval is used without conversion.
         long fastestInterval = (long)SdkState.getCollector().locationFastestInterval;
         LocationPriority configuredPriority = SdkState.getCollector().locationRequestType;
         LocationPriority noPower = LocationPriority.PRIORITY_NO_POWER;
         LocationRequestPriority priority;
         // Unrecognised priorities fall back to balanced power accuracy.
         switch(configuredPriority) {
         case PRIORITY_HIGH_ACCURACY:
            priority = LocationRequestPriority.PRIORITY_HIGH_ACCURACY;
            break;
         case PRIORITY_LOW_POWER:
            priority = LocationRequestPriority.PRIORITY_LOW_POWER;
            break;
         case PRIORITY_NO_POWER:
            priority = LocationRequestPriority.PRIORITY_NO_POWER;
            break;
         default:
            priority = LocationRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY;
            break;
         }

         boolean locationFlag = SdkState.getCollector().useLocationAvailabilityFlag;
         int maxUpdates;
         if(background) {
            maxUpdates = SdkState.getCollector().locationMaxUpdatesBackground;
         } else {
            maxUpdates = SdkState.getCollector().locationMaxUpdatesForeground;
         }

         // These flags are set before the attempt, so they stay set even if permissions are
         // missing and the method returns early.
         DeviceCapabilities.connectRequested = true;
         DeviceCapabilities.connectFailed = false;

         try {
            locationClient.context = context;
            // An existing connection is dropped before the new settings are applied.
            if(locationClient.locationClient != null || locationClient.apiClient != null) {
               locationClient.disconnect();
            }

            locationClient.passiveIntervalMillis = passiveInterval;
            locationClient.activeIntervalMillis = activeInterval;
            locationClient.fastestIntervalMillis = fastestInterval;
            locationClient.priority = priority;
            locationClient.locationFlag = locationFlag;
            locationClient.maxUpdates = maxUpdates;
            if(!UtilityFunctions.hasCoarseOrFineLocation(context)) {
               Diagnostics.logMessage(LogLevel.INFO.high, "TUGoogleLocationService", "No Location permissions enabled.", null);
               DeviceCapabilities.stopLocationUpdates();
               return;
            }

            locationClient.initClients();
            // With Play Services 11717000 or newer, updates are requested directly, without the
            // GoogleApiClient connect step.
            if(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 11717000) {
               locationClient.requestLocationUpdates();
               return;
            }

            // On older versions, the first call only starts the connect. Updates are requested
            // once the client reports ready.
            if(!DeviceCapabilities.isConnected) {
               GoogleApiClient apiClient = locationClient.apiClient;
               if(apiClient != null) {
                  apiClient.connect();
                  return;
               }
            }

            if(locationClient.clientReady && locationClient.apiClient != null) {
               locationClient.requestLocationUpdates();
            }
         } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TUGoogleLocationService", "Failed connect to Google Play Services", e);
         }
      }

   }

   /**
    * Uses strict comparison, so it is false exactly at the ready time.
    */
   public static boolean isReceiverReady() {
      boolean ready;
      if(System.currentTimeMillis() > receiverReadyAtMillis) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Formats the five counters as "[connect,suspend,fail,update,remove]".
    */
   public static String describeState() {
      StringBuilder state = new StringBuilder();
      state.append("[");
      state.append(DeviceCapabilities.connectCount);
      state.append(",");
      state.append(DeviceCapabilities.suspendCount);
      state.append(",");
      state.append(DeviceCapabilities.failCount);
      state.append(",");
      state.append(DeviceCapabilities.updateCount);
      state.append(",");
      state.append(DeviceCapabilities.removeCount);
      state.append("]");
      return state.toString();
   }

   /**
    * 1 when the kept fix came from GPS, 2 from another provider, 0 before the first fix.
    */
   public static int getProvider() {
      return DeviceCapabilities.provider;
   }

   /**
    * The kept fix as "[latitude,longitude]".
    */
   public static String getLocationString() {
      return String.format(java.util.Locale.ENGLISH, "[%f,%f]", DeviceCapabilities.latitude, DeviceCapabilities.longitude);
   }

   /**
    * Returns 3 whenever background permission is required but not granted. Otherwise it returns
    * the stored status.
    */
   public static int getLocationStatus() {
      boolean backgroundDenied = true;
      Object companion = DeviceCapabilities.companion;
      if(!ProcessStateHelper.requiresBackgroundPermission() || UtilityFunctions.hasBackgroundLocationPermission(SdkState.appContext)) {
         backgroundDenied = false;
      }

      return backgroundDenied ? 3 : DeviceCapabilities.locationStatus;
   }

   /**
    * Unregisters the receiver only if it was registered, and drops the location client so the next
    * connect builds a new one.
    */
   public static void removeLocationServices() {
      Logger.info("TNAT_LISTENER_Location", "Removing location services");
      if(receiverRegistered && locationReceiver != null) {
         LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(locationReceiver);
         receiverRegistered = false;
      }

      DeviceCapabilities locationClient = SdkState.deviceState;
      if(locationClient != null) {
         locationClient.disconnect();
         SdkState.deviceState = null;
      }

   }
}
