/*
 * Holds five byte arrays from a card read and moves them across Android Parcels inside a single
 * Bundle. writeToParcel and readFromParcel must use the same key for each field, and the key for
 * bypassPin is spelled "bypassPIN" in both.
 */
package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CashCard implements Parcelable {
    byte[] bypassPin;
    byte[] encryptedData;
    byte[] cardSerialNumber;
    byte[] issuerCode;
    byte[] track3Data;

    public static final Creator CREATOR = new Creator() {
        @Override
        public CashCard createFromParcel(Parcel in) {
            return new CashCard(in);
        }

        @Override
        public CashCard[] newArray(int size) {
            return new CashCard[size];
        }
    };

    protected CashCard(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The arrays are stored as given, without copying, so later changes by the caller show
     * through. Any of them may be null, and a null is written and read back as null.
     */
    public CashCard(byte[] issuerCode, byte[] track3Data, byte[] cardSerial, byte[] bypassPin, byte[] encryptedData) {
        this.issuerCode = issuerCode;
        this.track3Data = track3Data;
        this.cardSerialNumber = cardSerial;
        this.bypassPin = bypassPin;
        this.encryptedData = encryptedData;
    }

    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(CashCard.class.getClassLoader());

        this.issuerCode = bundle.getByteArray("issuerCode");
        this.track3Data = bundle.getByteArray("track3Data");
        this.cardSerialNumber = bundle.getByteArray("cardSerialNumber");
        this.bypassPin = bundle.getByteArray("bypassPIN");
        this.encryptedData = bundle.getByteArray("encryptedData");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one Bundle, which the Parcel constructor reads back with a single readBundle call.
     * Adding a field needs a put here and a matching get in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putByteArray("issuerCode", this.issuerCode);
        b.putByteArray("track3Data", this.track3Data);
        b.putByteArray("cardSerialNumber", this.cardSerialNumber);
        b.putByteArray("bypassPIN", this.bypassPin);
        b.putByteArray("encryptedData", this.encryptedData);
        dest.writeBundle(b);
    }
}
