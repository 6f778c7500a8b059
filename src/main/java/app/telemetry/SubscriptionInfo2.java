package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's SIM set-up as the SDK last read it: the data SIM's configuration, how many SIMs
 * are active and which subscription carries data. Counts read -32768 when the subscriptions
 * cannot be read (no phone-state permission or no subscription service).
 */
public final class SubscriptionInfo2 {
    public final Context context;
    public SimConfig simConfig;
    public int simCount = 1;
    public int configCount = 1;
    public int sdkCount = 1;
    public int activeSubCount = -32768;
    public String activeSubscriptions = null;
    public int dataSubscriptionId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    public boolean slotInfoAvailable = false;
    public int activeSlot = -1;
    public int defaultSlot = -1;

    public SubscriptionInfo2(Context context) {
        this.context = context;
        TelephonyManager tm;
        try {
            tm = AppServices.getInstance().getTelephonyManager();
        } catch (ServiceException e) {
            tm = null;
        }
        update(tm);
    }

    /**
     * Reads the SIM set-up again: the data SIM's configuration and the active subscriptions.
     */
    @SuppressLint("MissingPermission")
    public void update(TelephonyManager tm) {
        simConfig = new SimConfig(context, true);
        if (context == null || !UtilityFunctions.hasPhoneStatePermissionCheck(context)) {
            return;
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (sm == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
            }
            List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
            activeSubCount = sm.getActiveSubscriptionInfoCount();
            ArrayList<Integer> ids = new ArrayList<>();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    ids.add(info.getSubscriptionId());
                    if (info.getSubscriptionId() == dataSubscriptionId) {
                        activeSlot = info.getSimSlotIndex();
                    }
                }
                slotInfoAvailable = !infos.isEmpty();
                defaultSlot = slotInfoAvailable ? infos.get(0).getSimSlotIndex() : -1;
            }
            activeSubscriptions = UtilityFunctions.listToString(ids);
            simCount = Math.max(1, activeSubCount);
            configCount = simCount;
            sdkCount = simCount;
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TU_SIM_Config", "Error reading subscriptions", e);
        }
    }
}
