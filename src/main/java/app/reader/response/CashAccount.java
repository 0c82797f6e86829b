package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled as a Bundle under "_index" and "_info". The index is 0 until it is set.
 */
public class CashAccount implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public CashAccount createFromParcel(Parcel in) {
            return new CashAccount(in);
        }

        @Override
        public CashAccount[] newArray(int size) {
            return new CashAccount[size];
        }
    };
    short index = 0;
    byte[] info;

    public CashAccount() {

    }

    protected CashAccount(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The info array is stored by reference, not copied.
     */
    public CashAccount(short index, byte[] info) {
        this.index = index;
        this.info = info;
    }

    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(CashAccount.class.getClassLoader());

        this.index = bundle.getShort("_index");
        this.info = bundle.getByteArray("_info");
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or
     *                 {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putShort("_index", this.index);
        b.putByteArray("_info", this.info);
        dest.writeBundle(b);
    }
}
