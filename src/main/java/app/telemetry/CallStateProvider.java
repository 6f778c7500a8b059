package app.telemetry;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The device's call state as the audio call conditions read it: the audio mode, and whether the
 * phone is on a call (ringing or off-hook). It has no event of its own.
 */
public final class CallStateProvider extends ScanSourceBase {
    public final AudioManager audioManager;
    public final TelephonyManager telephonyManager;
    public final List<ScanType> scanTypes = kotlin.collections.CollectionsKt.listOf(new ScanType[]{
            ScanType.AUDIO_ON_CALL, ScanType.AUDIO_NOT_ON_CALL, ScanType.AUDIO_ON_TELEPHONY_CALL,
            ScanType.AUDIO_NOT_ON_TELEPHONY_CALL, ScanType.AUDIO_ON_VOIP_CALL, ScanType.AUDIO_NOT_ON_VOIP_CALL});

    public CallStateProvider(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** False without a telephony manager or the permission to read the call state. */
    public final boolean isOnCall() {
        try {
            return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return ScanTrigger.UNKNOWN;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return scanTypes;
    }
}
