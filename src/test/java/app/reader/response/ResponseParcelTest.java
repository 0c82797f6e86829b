/*
 * Builds reader packets by hand and checks that ReaderResponse parses them and survives a Parcel
 * round trip. response() lays out a packet of header, command, event and payload. It asserts
 * parseEventData before returning, so a test never round-trips an unparsed response. roundTrip()
 * writes the response, recreates it through CREATOR, writes the copy and compares the two byte
 * images. The last test feeds TagList a tag whose length byte is 0x80 and checks that its final
 * value byte is still there.
 */
package app.reader.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reader (POS) responses that no stand-in sends: their parsing and their trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParcelTest {
    /** A packet of the event with this payload: 8 header bytes, command 0x5001, the event, the payload, 2 check bytes. */
    static ReaderResponse response(int event, int... payload) {
        // The 14 fixed bytes are 8 header, 2 command, 2 event and 2 check bytes. A 9-byte payload
        // gives 23 bytes, and the check bytes stay zero.
        byte[] p = new byte[payload.length + 14];
        p[8] = 0x50;
        p[9] = 0x01;
        // The event is stored big-endian: 0x0104 puts 0x01 in p[10] and 0x04 in p[11].
        p[10] = (byte) (event >> 8);
        p[11] = (byte) event;
        for (int i = 0; i < payload.length; i++)
            p[12 + i] = (byte) payload[i];
        ReaderResponse r = new ReaderResponse(p, p.length);
        // Parsing has to succeed before the round trip, so a packet the parser rejects fails here
        // rather than as a byte mismatch.
        assertTrue(r.parseEventData());
        return r;
    }

    /** Written, read back through CREATOR and written again: both writes hold the same bytes. */
    static void roundTrip(ReaderResponse r) {
        Parcel p = Parcel.obtain(), q = Parcel.obtain();
        r.writeToParcel(p, 0);
        // The write leaves the position at the end, so the parcel is rewound before CREATOR reads
        // it.
        p.setDataPosition(0);
        ReaderResponse.CREATOR.createFromParcel(p).writeToParcel(q, 0);
        // A field that writeToParcel writes but createFromParcel loses shows up as a difference
        // between the first and second write.
        assertArrayEquals(p.marshall(), q.marshall());
        p.recycle();
        q.recycle();
    }

    @Test
    public void emvApplicationsCashAccountsAndSpec2CardDataComeBackFromAParcel() {
        // Each call sends one event code through parse and round trip: 0x0104, 0x0128 and 0x0119.
        roundTrip(response(0x0104, 1, 1, 1, 1, 4, 'V', 'I', 'S', 'A'));
        roundTrip(response(0x0128, 1, 1, 2, 0x11, 0x22));
        int[] spec2 = new int[181]; // empty tag list, spec 2, 100 bytes: PAN at 46, spec length at 78, 1 track
        spec2[2] = 2;
        spec2[4] = 100;
        spec2[79] = 100;
        spec2[80] = 1;
        // Indices 85 to 180 get ASCII digits cycling by index: spec2[85] is '5' and spec2[90] is
        // '0', giving 96 digit bytes.
        for (int i = 85; i < 181; i++)
            spec2[i] = '0' + i % 10;
        roundTrip(response(0x0119, spec2));
    }

    @Test
    public void tagValueOf128BytesIsKept() {
        byte[] data = new byte[139]; // 00 84 05 A0 00 00 00 03, then 9F 1F 80 and 128 value bytes
        data[1] = (byte) 0x84;
        data[2] = 5;
        data[3] = (byte) 0xA0;
        data[7] = 3;
        data[8] = (byte) 0x9F;
        data[9] = 0x1F;
        data[10] = (byte) 0x80;
        data[138] = 0x55;
        // The count is passed as a short, and data.length 139 fits easily.
        TagList t = new TagList(data, (short) data.length);
        // tlvsLength is one less than the 139 bytes given, and the two assertions below show
        // tlvs[i] holding data[i + 1].
        assertEquals(138, t.tlvsLength);
        // 0x80 read as a signed Java byte is -128, so the assertion compares against the byte cast
        // rather than the int 128.
        assertEquals((byte) 0x80, t.tlvs[9]);
        // The last value byte, data[138], arriving at tlvs[137] shows that all 128 value bytes
        // were copied.
        assertEquals(0x55, t.tlvs[137]);
    }
}
