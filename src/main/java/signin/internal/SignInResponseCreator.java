package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's fields stop, so the loop reads field headers until it
        // reaches it.
        int end = ParcelReader.readHeader(parcel);
        Intent data = null;
        
        // Fields missing from the parcel keep these defaults: 0 for both codes and null for data.
        int statusCode = 0;
        int resultCode = 0;
        
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    statusCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resultCode = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    data = ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                    break;
                // Unknown ids are skipped, so a parcel carrying extra fields still decodes.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        
        ParcelReader.checkEnd(parcel, end);
        return new SignInResponse(statusCode, resultCode, data);
    }

    @Override
    public final Object[] newArray(int length) {
        return new SignInResponse[length];
    }
}
