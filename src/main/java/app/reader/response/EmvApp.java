package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled as a single Bundle under "_index", "_priority" and "_name". readFromParcel and
 * writeToParcel must keep the same keys and order of use.
 */
public class EmvApp implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public EmvApp createFromParcel(Parcel in) {
            return new EmvApp(in);
        }

        @Override
        public EmvApp[] newArray(int size) {
            return new EmvApp[size];
        }
    };
    short index;
    byte[] name;
    short priority;

    public EmvApp() {
    }

    protected EmvApp(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Missing keys read back as 0 for the shorts and null for the name.
     */
    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(EmvApp.class.getClassLoader());

        this.index = bundle.getShort("_index");
        this.priority = bundle.getShort("_priority");
        this.name = bundle.getByteArray("_name");
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    public int describeContents() {
        return 0;
    }

    void setIndex(short index) {
        this.index = index;
    }

    /**
     * The array is stored by reference, so later changes by the caller show through.
     */
    void setName(byte[] name) {
        this.name = name;
    }

    void setPriority(short priority) {
        this.priority = priority;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or
     *                 {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putShort("_index", this.index);
        bundle.putShort("_priority", this.priority);
        bundle.putByteArray("_name", this.name);

        dest.writeBundle(bundle);
    }
}
