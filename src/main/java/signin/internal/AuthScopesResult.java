package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.errors.HasStatus;

import com.google.android.gms.common.api.Status;

import java.util.List;

import serialization.ParcelWriter;
import serialization.ParcelableBase;

public final class AuthScopesResult extends ParcelableBase implements HasStatus {
    public static final Parcelable.Creator<AuthScopesResult> CREATOR = new AuthScopesResultCreator();
    private final List<String> scopes;
    private final String serverAuthCode;

    public AuthScopesResult(List<String> scopes, String serverAuthCode) {
        this.scopes = scopes;
        this.serverAuthCode = serverAuthCode;
    }

    @Override
    public final Status getStatus() {
        // Status depends only on serverAuthCode: non-null gives Status.g, null gives Status.i,
        // whatever scopes holds.
        return this.serverAuthCode != null ? Status.g : Status.i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field 1 holds scopes and field 2 the auth code, matching AuthScopesResultCreator.
        int header = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeStringList(parcel, 1, this.scopes, false);
        ParcelWriter.writeString(parcel, 2, this.serverAuthCode, false);
        ParcelWriter.finishObject(parcel, header);
    }
}
