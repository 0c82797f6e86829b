package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.m_2;

import connection.ConnectionInfo;

import serialization.ParcelWriter;
import serialization.ParcelableBase;

public final class ValidateAccountResponse extends ParcelableBase {
    public static final Parcelable.Creator<ValidateAccountResponse> CREATOR = new ValidateAccountResponseCreator();
    final int version;
    private final ConnectionInfo account;
    private final m_2 config;

    ValidateAccountResponse(int version, ConnectionInfo account, m_2 config) {
        this.version = version;
        this.account = account;
        this.config = config;
    }

    /**
     * Returns null when the parcel that built this object had no field 2.
     */
    public final ConnectionInfo getAccount() {
        return account;
    }

    public final m_2 getConfig() {
        return config;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel);
        // Ids 1 to 3 must match ValidateAccountResponseCreator; account and config may be written
        // as null.
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.account, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, this.config, flags, false);
        ParcelWriter.finishObject(parcel, header);
    }
}
