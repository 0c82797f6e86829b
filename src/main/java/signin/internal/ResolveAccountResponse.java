package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountRequest;

import serialization.ParcelWriter;
import serialization.ParcelableBase;

public final class ResolveAccountResponse extends ParcelableBase {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    final int version;
    final AccountRequest connectionResult;

    ResolveAccountResponse(int version, AccountRequest connectionResult) {
        this.version = version;
        this.connectionResult = connectionResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Ids 1 for version and 2 for connectionResult must match ResolveAccountResponseCreator,
        // or the reader skips the value and keeps its default.
        int header = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        ParcelWriter.finishObject(parcel, header);
    }
}
