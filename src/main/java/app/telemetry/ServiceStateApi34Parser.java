package app.telemetry;

import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;

import java.util.ArrayList;

/**
 * Reads one integer from a parcelled NetworkRegistrationInfo by replaying its field order for API
 * 34.
 */
public final class ServiceStateApi34Parser extends ParcelReader {
    @Override
    public final String getName() {
        return "BaseServiceStateApi34";
    }

    @Override
    public final Integer readNrState(NetworkRegistrationInfo networkRegistrationInfo) {
        Parcel parcel = Parcel.obtain();
        // Writes with flag 1, which is PARCELABLE_WRITE_RETURN_VALUE.
        networkRegistrationInfo.writeToParcel(parcel, 1);
        parcel.setDataPosition(0);
        // skip the fields written before the value of interest
        parcel.readInt();
        parcel.readInt();
        parcel.readInt();
        parcel.readInt();
        parcel.readInt();
        parcel.readInt();
        parcel.readInt();
        parcel.readBoolean();
        parcel.readList(new ArrayList(), Integer.class.getClassLoader(), Integer.class);
        parcel.readParcelable(CellIdentity.class.getClassLoader(), CellIdentity.class);
        parcel.readParcelable(Object.class.getClassLoader());
        parcel.readParcelable(Object.class.getClassLoader());
        return Integer.valueOf(parcel.readInt());
    }
}
