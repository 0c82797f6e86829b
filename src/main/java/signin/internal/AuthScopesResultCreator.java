package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import serialization.ParcelReader;

public final class AuthScopesResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);

        // Both stay null when their field is absent, so a parcel without field 2 yields a result
        // with Status.i.
        ArrayList<String> scopes = null;
        String authCode = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {

                case 1:
                    scopes = ParcelReader.readStringList(parcel, header);
                    break;
                case 2:
                    authCode = ParcelReader.readString(parcel, header);
                    break;
                // Skipping unknown ids lets a sender add fields without breaking this reader.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }

        ParcelReader.checkEnd(parcel, end);
        return new AuthScopesResult(scopes, authCode);
    }

    @Override
    public final Object[] newArray(int length) {
        return new AuthScopesResult[length];
    }
}
