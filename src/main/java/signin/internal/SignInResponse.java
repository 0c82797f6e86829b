package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.errors.HasStatus;

import com.google.android.gms.common.api.Status;

import serialization.ParcelWriter;
import serialization.ParcelableBase;

/**
 * Field ids 1 to 3 written below must match the ids SignInResponseCreator switches on.
 */
public final class SignInResponse extends ParcelableBase implements HasStatus {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int statusCode;
    private int resultCode;
    private Intent data;

    /**
     * The no-argument form fixes statusCode at 2 and resultCode at 0, with no intent attached.
     */
    public SignInResponse() {
        this(2, 0, null);
    }

    SignInResponse(int statusCode, int resultCode, Intent data) {
        this.statusCode = statusCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Only a resultCode of exactly 0 gives Status.g; any other value, negative included, gives
        // Status.i.
        return this.resultCode == 0 ? Status.g : Status.i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.statusCode);
        ParcelWriter.writeInt(parcel, 2, this.resultCode);
        ParcelWriter.writeParcelable(parcel, 3, this.data, flags, false);
        ParcelWriter.finishObject(parcel, header);
    }
}
