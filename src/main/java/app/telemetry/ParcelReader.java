package app.telemetry;

import android.telephony.NetworkRegistrationInfo;

/**
 * Reads the NR state a NetworkRegistrationInfo keeps but does not expose, from its parcelled form;
 * each subclass replays the field order of one platform release.
 */
public abstract class ParcelReader {
    // The release layout the reader follows, for the logs.
    public abstract String getName();

    // The NR state, or null where it cannot be read.
    public abstract Integer readNrState(NetworkRegistrationInfo networkRegistrationInfo);
}
