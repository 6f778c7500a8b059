package app.telemetry;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;

/**
 * The telephony view the network-generation conditions read: the data network type, the
 * generation it belongs to, and the display override that tells 5G (NSA, mmWave) apart.
 */
public final class TelephonyManagerWrapper {
    public final Context context;
    public final TelephonyBase telephony;
    public final ConnectivityInfo connectivityInfo;
    public final GenerationMapper generationMapper = new GenerationMapper();
    public final FiveGState fiveGState = new FiveGState();

    public TelephonyManagerWrapper(Context context, TelephonyBase telephony, ConnectivityInfo connectivityInfo) {
        this.context = context;
        this.telephony = telephony;
        this.connectivityInfo = connectivityInfo;
    }

    /** A TelephonyManager NETWORK_TYPE_* code; unknown without a telephony manager. */
    public int getDataNetworkType() {
        try {
            return ConnectionInformation.getDataNetworkType(context, telephony.getTelephonyManager());
        } catch (ServiceException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The cells the device sees; none without a telephony manager or when the read fails. */
    public List<CellInfo> getAllCellInfo() {
        try {
            List<CellInfo> cells = ConnectionInformation.getAllCellInfo(context, telephony.getTelephonyManager());
            return cells != null ? cells : Collections.<CellInfo>emptyList();
        } catch (ServiceException e) {
            return Collections.emptyList();
        }
    }

    /** 5G is offered while the display override shows an NR carrier. */
    public boolean isFiveGNetworkAvailable() {
        SubscriptionStatus override = telephony.getOverrideNetworkType();
        return override == SubscriptionStatus.NR_NSA || override == SubscriptionStatus.NR_NSA_MMWAVE
                || override == SubscriptionStatus.NR_ADVANCED;
    }

    public static final class GenerationMapper {
        /** The generation of a data network type; null for a type of none (unknown, IWLAN aside). */
        public NetworkTypes.Generation fromNetworkType(int networkType) {
            NetworkType type = NetworkType.fromTypeCode(networkType);
            switch (TechnologyGroup.fromRadioTechnology(type)) {
                case _2G:
                    return NetworkTypes.Generation.TWO_G;
                case CDMA:
                    return type == NetworkType.CDMA || type == NetworkType.XRTT
                            ? NetworkTypes.Generation.TWO_G : NetworkTypes.Generation.THREE_G;
                case _3G:
                case TD_SCDMA:
                    return NetworkTypes.Generation.THREE_G;
                case _4G:
                    return NetworkTypes.Generation.FOUR_G;
                case _5G:
                    return NetworkTypes.Generation.FIVE_G;
                default:
                    return null;
            }
        }
    }

    public final class FiveGState {
        /** mmWave (NR advanced from API 31) as the display override reports it. */
        public boolean isMmWave() {
            SubscriptionStatus override = telephony.getOverrideNetworkType();
            return override == SubscriptionStatus.NR_NSA_MMWAVE || override == SubscriptionStatus.NR_ADVANCED;
        }
    }
}
