package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountRequest;

import serialization.ParcelReader;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);

        // Missing fields leave version at 0 and connectionResult null.
        int version = 0;
        AccountRequest connectionResult = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {

                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    connectionResult = ParcelReader.readParcelable(parcel, header, AccountRequest.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped, and checkEnd below then confirms reading stopped
                    // exactly at end.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }

        ParcelReader.checkEnd(parcel, end);
        return new ResolveAccountResponse(version, connectionResult);
    }

    @Override
    public final Object[] newArray(int length) {
        return new ResolveAccountResponse[length];
    }
}
