/*
 * Rebuilds a buffer of tag-length-value records into a compact copy and picks a one-letter card
 * brand from the record whose tag bytes are 0x00 0x84. Each input record has a three-byte header,
 * two tag bytes and then one length byte, followed by that many value bytes. A leading zero tag
 * byte is dropped in the copy. The default constructor gives an empty list with brand 'M', and the
 * Parcel methods carry length, bytes and brand through one Bundle.
 */
package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TagList implements Parcelable {
    short tlvsLength;
    byte[] tlvs;

    /**
     * card brand
     */
    char cardBrand;

    public static final Creator<TagList> CREATOR = new Creator<TagList>() {
        @Override
        public TagList createFromParcel(Parcel in) {
            return new TagList(in);
        }

        @Override
        public TagList[] newArray(int size) {
            return new TagList[size];
        }
    };

    public TagList() {
        tlvsLength = 0;
        tlvs = null;
        cardBrand = 'M';
    }

    protected TagList(Parcel parcel) {
        readFromParcel(parcel);
    }

    public TagList(byte[] data, short length) {
        parseTlvs(data, length);
    }

    /**
     * Works in two passes. The first walks the records to count zero tag bytes, which fixes the
     * output size, and to find the brand record; the second copies. For example, {00 84 02 AA BB
     * 9F 02 01 CC} with length 9 has one zero byte, so tlvsLength is 8 and tlvs becomes {84 02 AA
     * BB 9F 02 01 CC}. A record that runs past the buffer throws, leaving tlvs null and tlvsLength
     * 0. Null data or zero length leaves the fields unset.
     */
    private void parseTlvs(byte[] data, short bufferLen) {
        if (data != null && bufferLen != 0) {
            try {
                int zeroCount = 0;

                //count tags with a leading 0 byte, which is dropped in the copy,
                //and detect the card brand from tag 0x84
                for (int i = 0; i < bufferLen; i += ((data[i + 2] & 0xFF) + 3)) {
                    if (data[i] == 0) {
                        zeroCount++;
                    }

                    if ((data[i] == 0 && (data[i + 1] & 0xFF) == 0x84)) {
                        detectBrand(data, i + 3, data[i + 2] & 0xFF);
                    }
                }

                tlvsLength = (short)(bufferLen - zeroCount);
                tlvs = new byte[tlvsLength];

                int out = 0;
                int len;

                for (int i = 0; i < bufferLen; i += 3 + len) {
                    if (data[i] == 0) {
                        tlvs[out++] = data[i + 1];
                    } else {
                        tlvs[out++] = data[i];
                        tlvs[out++] = data[i+1];
                    }

                    len = data[i + 2] & 0xFF;
                    tlvs[out++] = (byte)len;
                    System.arraycopy(data, i + 3, this.tlvs, out, len);

                    out += len;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tlvs = null;
                tlvsLength = 0;
            }
        }
    }

    /**
     * Needs at least five value bytes, otherwise the brand stays as it was. Two fixed byte
     * patterns give 'V' and one gives 'C'; any other value, or an exception, gives 'M'.
     */
    private void detectBrand(byte[] data, int startIndex, int len) {
        if (len < 5) {
            return;
        }

        try {
            if (((((data[startIndex] & 0xFF) == 0xa0 && data[startIndex + 1] == 0x00) &&
                    data[startIndex + 2] == 0x00)
                    && data[startIndex + 3] == 0x00)
                    && data[startIndex + 4] == 0x03
                    || (((data[startIndex] & 0xFF) == 0xd4 && data[startIndex + 1] == 0x10 &&
                    data[startIndex + 2] == 0x00 &&
                    data[startIndex + 3] == 0x00 &&
                    data[startIndex + 4] == 0x01) &&
                    data[startIndex + 5] == 0x10)) {

                this.cardBrand = 'V';
            } else if (((((data[startIndex] & 0xFF) == 0xa0 && data[startIndex + 1] == 0x00) &&
                    data[startIndex + 2] == 0x00) &&
                    data[startIndex + 3] == 0x03) && data[startIndex + 4] == 0x33) {

                this.cardBrand = 'C';
            } else {

                this.cardBrand = 'M';
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cardBrand = 'M';
        }
    }

    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(TagList.class.getClassLoader());

        this.tlvsLength = bundle.getShort("_tlvsLength");
        this.tlvs = bundle.getByteArray("_tlvs");
        this.cardBrand = bundle.getChar("_cardBrand");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();

        b.putShort("_tlvsLength", this.tlvsLength);
        b.putByteArray("_tlvs", this.tlvs);
        b.putChar("_cardBrand", this.cardBrand);

        dest.writeBundle(b);
    }
}
