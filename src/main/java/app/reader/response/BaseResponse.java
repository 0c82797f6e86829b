/*
 * Base reader result that carries the raw payload and card identifiers and can be passed around as
 * a Parcelable. Subclasses fill the protected fields, and getData turns the payload into text.
 */
package app.reader.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of every reader result: the payload and the card identifiers filled by the parsers.
 */
public class BaseResponse implements Parcelable {
    protected byte[] payload = null;
    protected String uid = null;
    protected String reversedUid = null;
    protected String ats = null;
    protected byte[] atsBytes = null;

    public BaseResponse() {
    }

    /**
     * Reads back, in the same order, what writeToParcel() wrote.
     */
    protected BaseResponse(Parcel in) {
        // Parcel reads are positional, so this order must match writeToParcel exactly. A null
        // array written there comes back as null.
        payload = in.createByteArray();
        uid = in.readString();
        reversedUid = in.readString();
        ats = in.readString();
        atsBytes = in.createByteArray();
    }

    /**
     * The payload as text (default charset), or null when there is none.
     */
    public String getData() {
        return payload != null ? new String(payload) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(payload);
        dest.writeString(uid);
        dest.writeString(reversedUid);
        dest.writeString(ats);
        dest.writeByteArray(atsBytes);
    }
}
