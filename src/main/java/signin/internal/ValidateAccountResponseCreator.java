package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.m_2;

import connection.ConnectionInfo;

import serialization.ParcelReader;

public final class ValidateAccountResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read in any order until end; a repeated id overwrites the earlier value.
        int end = ParcelReader.readHeader(parcel);

        // Both stay null when field 2 or 3 is absent, and version stays 0 without field 1.
        ConnectionInfo account = null;
        m_2 config = null;

        int version = 0;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    account = ParcelReader.readParcelable(parcel, header, ConnectionInfo.CREATOR);
                    break;
                case 3:
                    config = ParcelReader.readParcelable(parcel, header, m_2.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped so that extra fields from a sender do not break
                    // decoding.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }

        ParcelReader.checkEnd(parcel, end);
        return new ValidateAccountResponse(version, account, config);
    }

    @Override
    public final Object[] newArray(int length) {
        return new ValidateAccountResponse[length];
    }
}
