/*
 * Checks whether the device's current call situation matches one fixed call mode. The constructor
 * stores the mode and derives the reported state from it once. isSatisfied re-reads the provider's
 * on-call flag and the audio manager's mode on every call, then applies the one test that the mode
 * selects.
 */
package app.telemetry;

import java.util.Objects;

public final class AudioCallCondition extends StateMatcher {
    public final CallMode callMode;
    public final CallStateProvider callStateProvider;
    public final ScanType currentState;

    public AudioCallCondition(CallMode callMode, CallStateProvider callStateProvider) {
        super(callStateProvider);
        this.callMode = callMode;
        this.callStateProvider = callStateProvider;
        // Derived once from the mode, so getCurrentState returns the same value for the life of
        // this instance.
        this.currentState = callMode.getScanType();
    }

    @Override
    public final ScanType getCurrentState() {
        return this.currentState;
    }

    @Override
    public final boolean isSatisfied(ExecutionContext event) {
        boolean result = this.callStateProvider.isOnCall();
        CallStateProvider callStateProvider = this.callStateProvider;
        int mode = callStateProvider.audioManager.getMode();
        // Mode values 1, 2, 4 and 5 count as a telephony call; for example, mode 3 makes this
        // false.
        boolean onTelephonyCall = (mode == 1 || mode == 2 || mode == 4 || mode == 5);
        CallStateProvider callStateProvider2 = this.callStateProvider;
        int mode1 = callStateProvider2.audioManager.getMode();
        // Mode values 1, 3, 4 and 6 count as VoIP, so modes 1 and 4 pass both this test and the
        // telephony test.
        boolean onVoipCall = (mode1 == 1 || mode1 == 6 || mode1 == 3 || mode1 == 4);
        boolean satisfied;
        switch (this.callMode) {
            case AUDIO_NOT_ON_TELEPHONY_CALL:
                satisfied = !onTelephonyCall;
                break;
            case AUDIO_NOT_ON_VOIP_CALL:
                satisfied = !onVoipCall;
                break;
            case AUDIO_NOT_ON_CALL:
                // The plain on-call and not-on-call modes use the provider's isOnCall flag, not
                // the audio mode, so they can disagree with the telephony and VoIP tests.
                satisfied = !result;
                break;
            case AUDIO_ON_VOIP_CALL:
                satisfied = onVoipCall;
                break;
            case AUDIO_ON_TELEPHONY_CALL:
                satisfied = onTelephonyCall;
                break;
            case AUDIO_ON_CALL:
                satisfied = result;
                break;
            default:
                // Reached only for a mode constant not handled above; an unhandled mode throws
                // instead of returning false.
                throw new Errors.UnknownTestTypeException();
        }
        Objects.toString(this.callMode);
        return satisfied;
    }
}
