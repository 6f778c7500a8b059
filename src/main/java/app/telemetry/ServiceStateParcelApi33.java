/*
 * Pulls one int from a NetworkRegistrationInfo by writing it to a Parcel and reading through the
 * fields ahead of it in a fixed sequence, as the readNrState step of a ParcelReader, while getName
 * labels the reader. The first pass accepts only values from 0 to 3. A null result from that pass,
 * caused by any exception, also triggers the second layout. A failure in the second layout returns
 * null.
 */
package app.telemetry;

import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;

import java.util.ArrayList;

public final class ServiceStateParcelApi33 extends ParcelReader {

    // Reads past the preceding parcel fields; retried with one int fewer if the value is out of range.
    @Override
    public final Integer readNrState(NetworkRegistrationInfo networkRegistrationInfo) {
        // Stays null if any read in the first pass throws, which sends control to the retry.
        Integer num = null;
        try {
            Parcel parcel = Parcel.obtain();
            networkRegistrationInfo.writeToParcel(parcel, 1);
            parcel.setDataPosition(0);
            // Seven ints and a boolean are skipped here, against six ints in the retry; every
            // other step is identical.
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readInt();
            parcel.readBoolean();
            // The list, the CellIdentity and the two further parcelables are read only to move the
            // data position forward; their values are discarded.
            parcel.readList(new ArrayList(), Integer.class.getClassLoader(), Integer.class);
            parcel.readParcelable(CellIdentity.class.getClassLoader(), CellIdentity.class);
            parcel.readParcelable(Object.class.getClassLoader());
            parcel.readParcelable(Object.class.getClassLoader());
            num = Integer.valueOf(parcel.readInt());
        } catch (Exception ignored) {
        }
        if (num == null || num.intValue() < 0 || num.intValue() > 3) {
            try {
                Parcel retryParcel = Parcel.obtain();
                networkRegistrationInfo.writeToParcel(retryParcel, 1);
                retryParcel.setDataPosition(0);
                retryParcel.readInt();
                retryParcel.readInt();
                retryParcel.readInt();
                retryParcel.readInt();
                retryParcel.readInt();
                retryParcel.readInt();
                retryParcel.readBoolean();
                retryParcel.readList(new ArrayList(), Integer.class.getClassLoader(), Integer.class);
                retryParcel.readParcelable(CellIdentity.class.getClassLoader(), CellIdentity.class);
                retryParcel.readParcelable(Object.class.getClassLoader());
                retryParcel.readParcelable(Object.class.getClassLoader());
                // Unlike the first pass, this value is returned without a range check.
                return Integer.valueOf(retryParcel.readInt());
            } catch (Exception ignored) {
                return null;
            }
        } else {
            return num;
        }
    }

    @Override
    public final String getName() {
        return "ServiceStateParcelApi33";
    }
}
