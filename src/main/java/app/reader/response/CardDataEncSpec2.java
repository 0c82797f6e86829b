/*
 * Converts a raw card record into a fixed 127-byte block plus a four-character flag, and carries
 * both across Android Parcels. parseRecord fills the two fields. writeToParcel and the Parcel
 * constructor move them through one Bundle under "_isEncrypted" and "_rawData", so both sides must
 * keep the same keys. Until parseRecord succeeds, both fields are null and travel as null.
 */
package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

class CardDataEncSpec2 implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public CardDataEncSpec2 createFromParcel(Parcel in) {
            return new CardDataEncSpec2(in);
        }

        @Override
        public CardDataEncSpec2[] newArray(int size) {
            return new CardDataEncSpec2[size];
        }
    };
    /**
     * Together these two arrays fill bytes 0 to 7 of rawData, ahead of the copied record fields.
     */
    private static final byte[] headerPrefix = { 83, 69, 67, 85 };
    private static final byte[] headerSuffix = { 75, 53, 48, 48 };
    private String encryptedFlag = null;
    private byte[] rawData = null;

    public CardDataEncSpec2() {
        this.encryptedFlag = null;
        this.rawData = null;
    }

    protected CardDataEncSpec2(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(CardDataEncSpec2.class.getClassLoader());
        this.encryptedFlag = bundle.getString("_isEncrypted");
        this.rawData = bundle.getByteArray("_rawData");
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * The record must be at least 96 bytes long, because the last copy reads record[32..95]. A
     * shorter record throws inside the try, so the method returns false and rawData is left partly
     * filled. The resulting layout is: bytes 0-7 headers, 8-11 from record[4..7], 12-13 from
     * record[8..9], 16-35 from record[12..31], and 36-99 from record[32..95]. Bytes 14-15 and
     * 100-126 stay spaces, and record[10..11] is not used.
     */
    boolean parseRecord(byte[] record) {
        boolean isParseSuccess = false;

        if (record == null) {
            return false;
        }

        try {
            byte[] flagData = new byte[4];
            this.rawData = new byte[127];

            // Every byte that no later copy overwrites stays a space.
            Arrays.fill(this.rawData, (byte) 32);

            System.arraycopy(record, 0, flagData, 0, 4);

            // The flag is decoded with the platform default charset.
            this.encryptedFlag = new String(flagData);

            System.arraycopy(headerPrefix, 0, this.rawData, 0, 4);
            System.arraycopy(headerSuffix, 0, this.rawData, 4, 4);
            System.arraycopy(record, 4, this.rawData, 8, 4);
            System.arraycopy(record, 8, this.rawData, 12, 2);
            System.arraycopy(record, 12, this.rawData, 16, 20);
            System.arraycopy(record, 32, this.rawData, 36, 64);

            isParseSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isParseSuccess = false;
        }

        return isParseSuccess;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags parameter.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();

        bundle.putString("_isEncrypted", this.encryptedFlag);
        bundle.putByteArray("_rawData", this.rawData);

        parcel.writeBundle(bundle);
    }
}
