/*
 * Turns one raw reader packet into a Parcelable response object. The packet constructor takes the
 * command and event codes from a fixed header and stores the remaining bytes in the inherited
 * payload. A separate call to parseEventData then decodes that payload into typed fields, with a
 * layout chosen by the event code. Several layouts end with an encryption spec byte and a two-byte
 * size, and these hand off to parseDataBlock, which fills the encrypted track, digest and key
 * serial fields. writeToParcel and readFromParcel move the same fields through one Bundle under
 * matching string keys, so the two key lists must change together.
 */
package app.reader.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ReaderResponse extends BaseResponse {

    private short commandCode = 0;
    private short eventCode = 0;
    private byte[] eventData = null;
    private byte[] barcodeData = null;
    /**
     * Set only when parseEventData handles event 0x010C; otherwise it keeps the Java default of 0.
     */
    private short nfcType;

    /**
     * The fixed 256-byte track buffers are zeroed in place by reset rather than reallocated. Event
     * 0x0103 copies at most 79, 40 and 107 bytes into them, so those copies always fit. After a
     * parcel round trip, these fields hold whatever arrays the Bundle returned.
     */
    private byte[] track1Data = new byte[256];
    private byte[] track2Data = new byte[256];
    private byte[] track3Data = new byte[256];
    private byte[] pinblockData = null;
    private byte[] ksnPINBlock = null;

    private short errorCode = 0;

    private byte[] deviceSerialNumber = null;

    // Fields for encrypted track data.
    private short encryptionSpec = 1;
    /**
     * Taken from the first header byte of a format 1 data block in parseDataBlock, masked to the
     * range 0–255.
     */
    private short encryptionType = 0;
    /**
     * Built from two payload bytes through ByteUtils.toInt. Any nonzero value makes the event
     * parser call parseDataBlock at the bytes that follow.
     */
    private int encryptedDataSize = 0;

    /**
     * Allocated as exactly 20 bytes when a format 1 block is parsed; reset sets it back to null.
     */
    private byte[] ksnCardData = null;

    /**
     * These four lengths are read from the format 1 header, but parseDataBlock copies no bytes for
     * them.
     */
    private short unencryptedTrack1Length = 0;
    private short unencryptedTrack2Length = 0;
    private short unencryptedTrack3Length = 0;
    private short unencryptedPANLength = 0;

    private byte[] maskedTrack1Data = new byte[256];
    private byte[] maskedTrack2Data = new byte[256];
    private byte[] maskedTrack3Data = new byte[256];

    /**
     * Each length is one unsigned header byte, 0–255. Copying it into the 512-byte buffers below
     * can therefore never overrun them.
     */
    private short encryptedTrack1Length = 0;
    private short encryptedTrack2Length = 0;
    private short encryptedTrack3Length = 0;
    private short encryptedPANLength = 0;

    private byte[] encryptedTrack1Data = new byte[512];
    private byte[] encryptedTrack2Data = new byte[512];
    private byte[] encryptedTrack3Data = new byte[512];
    private byte[] encryptedPANData = new byte[512];

    /**
     * reset sets this to 1. A format 1 block then overwrites it with its header byte.
     */
    private short digestType;
    /**
     * Digest lengths come from unsigned bytes and can reach 255, but the digest buffers hold 128
     * bytes. A larger length makes System.arraycopy throw, and parseDataBlock's catch turns that
     * into false.
     */
    private short track1DigestLength = 0;
    private short track2DigestLength = 0;
    private short track3DigestLength = 0;
    private short panDigestLength = 0;

    private byte[] track1Digest = new byte[128];
    private byte[] track2Digest = new byte[128];
    private byte[] track3Digest = new byte[128];
    private byte[] panDigest = new byte[128];

    /**
     * The initializer and reset both use 144. Only event 0x0103, when its payload is long enough,
     * and event 0x0116 replace it.
     */
    private short posEntryMode = 144;
    private byte[] valueEntered = null;

    private boolean isAutoAppSelection = false;

    /**
     * Holds the signed count byte from event 0x0104. It sizes emvApps only when positive.
     */
    private short numberOfAIDs = 0;
    private EmvApp[] emvApps;

    private TagList tagList = null;
    private short emvResultCode = 0;
    /**
     * Stays -1 unless event 0x0123 supplies a byte; reset restores -1.
     */
    private short emvFallbackType = -1;

    private char keyPressed = 0x00;
    private short batteryStatus = 0;
    private short selectItemIdx = 0;

    /**
     * Each Paypass length is paired with a 128-byte buffer. The parser rejects any length above
     * 128 before copying, so the buffer cannot overflow through these paths.
     */
    private short paypassUIRequestDataLength = 0;
    private byte[] paypassUIRequestData = new byte[128];
    private short paypassOutcomeDataLength = 0;
    private byte[] paypassOutcomeData = new byte[128];
    private short paypassDataRecordLength = 0;
    private TagList paypassDataRecord = null;
    private short paypassDiscretionaryDataLength = 0;
    private TagList paypassDiscretionaryData = null;

    private short paywaveTransactionResult = 0;

    /**
     * Filled with exactly 32 bytes by a format 2 data block and zeroed in place by reset.
     */
    private byte[] ssgEncodedPanData = new byte[32];
    private CardDataEncSpec2 [] cardDataEncSpec2List;

    /**
     * Holds the signed account count from event 0x0128. icCashAccounts is allocated only when this
     * is positive.
     */
    private short numberOfAccounts = 0;
    private CashAccount[] icCashAccounts = null;
    private CashCard icCashCard = null;

    /**
     * Builds a response from the first dataLength bytes of a packet. Bytes 8–9 give the command
     * code, bytes 10–11 the event code, and the payload starts at byte 12. Payload decoding is
     * deferred to parseEventData.
     */
    ReaderResponse(byte[] data, int dataLength) {
        super();
        // reset runs before any header check, so a packet that is too short still yields a
        // response with the reset defaults in place.
        reset();

        // Fewer than 14 bytes cannot hold the header plus the two trailing bytes excluded below.
        // Such a packet keeps commandCode and eventCode at 0.
        if (dataLength < 14) {
            return;
        }

        // Extract command code from bytes 8 and 9 of the packet
        byte[] rawCode = new byte[2];
        // The two-byte buffer is reused for both codes. Each code is converted to a short before
        // the buffer is overwritten.
        System.arraycopy(data, 8, rawCode, 0, 2);
        commandCode = ByteUtils.toShort(rawCode);

        // Extract event code from the next 2 bytes
        System.arraycopy(data, 10, rawCode, 0, 2);
        eventCode = ByteUtils.toShort(rawCode);

        // Map the generic event codes to command specific ones
        if (eventCode == 0x0101) {
            if (commandCode == 0x5003) {
                eventCode = 0x0201;
            } else if (commandCode == 0x5005) {
                eventCode = 0x0301;
            }
        } else if (eventCode == 0x0102) {
            if (commandCode == 0x5003) {
                eventCode = 0x0202;
            } else if (commandCode == 0x5005) {
                eventCode = 0x0302;
            }
        }

        // The payload length leaves out two bytes at the end. For example, with dataLength 20 the
        // payload is 6 bytes taken from offsets 12 to 17, and offsets 18 and 19 are not copied.
        // When nothing follows the header, payload is not assigned here.
        int eventDataLength = dataLength - 14;
        if (eventDataLength > 0) {
            // Extract event code data
            payload = new byte[eventDataLength];
            System.arraycopy(data, 12, payload, 0, eventDataLength);
        }
    }

    /**
     * The superclass reads its own part of the parcel first, then this class reads its Bundle.
     * This mirrors the order used in writeToParcel.
     */
    ReaderResponse(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Passing this class's loader lets the Bundle rebuild the nested Parcelable values, such
        // as TagList, EmvApp and CashCard, stored under the keys below.
        Bundle data = in.readBundle(ReaderResponse.class.getClassLoader());

        // A key missing from the Bundle yields 0 for shorts and null for arrays and Parcelables. A
        // field absent from the parcel therefore loses its initializer value rather than keeping
        // it.
        commandCode = data.getShort("_commandCode");
        eventCode = data.getShort("_eventCode");
        eventData = data.getByteArray("_eventData");

        barcodeData = data.getByteArray("_barcodeData");

        nfcType = data.getShort("_nfcType");

        track1Data = data.getByteArray("_track1Data");
        track2Data = data.getByteArray("_track2Data");
        track3Data = data.getByteArray("_track3Data");

        pinblockData = data.getByteArray("_pinblockData");
        ksnPINBlock = data.getByteArray("_ksnPINBlock");
        errorCode = data.getShort("_errorCode");

        deviceSerialNumber = data.getByteArray("_deviceSerialNumber");

        encryptionSpec = data.getShort("_encryptionSpec");
        encryptionType = data.getShort("_encryptionType");
        encryptedDataSize = data.getInt("_encryptedDataSize");

        ksnCardData = data.getByteArray("_ksnCardData");

        unencryptedTrack1Length = data.getShort("_unencryptedTrack1Length");
        unencryptedTrack2Length = data.getShort("_unencryptedTrack2Length");
        unencryptedTrack3Length = data.getShort("_unencryptedTrack3Length");
        unencryptedPANLength = data.getShort("_unencryptedPANLength");

        maskedTrack1Data = data.getByteArray("_maskedTrack1Data");
        maskedTrack2Data = data.getByteArray("_maskedTrack2Data");
        maskedTrack3Data = data.getByteArray("_maskedTrack3Data");

        encryptedTrack1Length = data.getShort("_encryptedTrack1Length");
        encryptedTrack2Length = data.getShort("_encryptedTrack2Length");
        encryptedTrack3Length = data.getShort("_encryptedTrack3Length");
        encryptedPANLength = data.getShort("_encryptedPANLength");

        encryptedTrack1Data = data.getByteArray("_encryptedTrack1Data");
        encryptedTrack2Data = data.getByteArray("_encryptedTrack2Data");
        encryptedTrack3Data = data.getByteArray("_encryptedTrack3Data");
        encryptedPANData = data.getByteArray("_encryptedPANData");

        digestType = data.getShort("_digestType");
        track1DigestLength = data.getShort("_track1DigestLength");
        track2DigestLength = data.getShort("_track2DigestLength");
        track3DigestLength = data.getShort("_track3DigestLength");
        panDigestLength = data.getShort("_panDigestLength");

        track1Digest = data.getByteArray("_track1Digest");
        track2Digest = data.getByteArray("_track2Digest");
        track3Digest = data.getByteArray("_track3Digest");
        panDigest = data.getByteArray("_panDigest");

        posEntryMode = data.getShort("_posEntryMode");
        valueEntered = data.getByteArray("_valueEntered");

        isAutoAppSelection = data.getBoolean("_isAutoAppSelection");

        numberOfAIDs = data.getShort("_numberOfAIDs");

        // getParcelableArray returns a plain Parcelable[]. Casting that directly to EmvApp[] would
        // throw ClassCastException, so typedArray copies it into a correctly typed array.
        emvApps = typedArray(data.getParcelableArray("_emvApps"), EmvApp[].class);

        tagList = data.getParcelable("_tagList");
        emvResultCode = data.getShort("_emvResultCode");
        emvFallbackType = data.getShort("_emvFallbackType");

        keyPressed = data.getChar("_keyPressed");
        batteryStatus = data.getShort("_batteryStatus");

        paypassUIRequestDataLength = data.getShort("_paypassUIRequestDataLength");
        paypassUIRequestData = data.getByteArray("_paypassUIRequestData");
        paypassOutcomeDataLength = data.getShort("_paypassOutcomeDataLength");
        paypassOutcomeData = data.getByteArray("_paypassOutcomeData");
        paypassDataRecordLength = data.getShort("_paypassDataRecordLength");
        paypassDataRecord = data.getParcelable("_paypassDataRecord");
        paypassDiscretionaryDataLength = data.getShort("_paypassDiscretionaryDataLength");
        paypassDiscretionaryData = data.getParcelable("_paypassDiscretionaryData");

        paywaveTransactionResult = data.getShort("_paywaveTransactionResult");

        ssgEncodedPanData = data.getByteArray("_SSG_encodedPanData");
        cardDataEncSpec2List = typedArray(data.getParcelableArray("_cardDataEncSpec2List"), CardDataEncSpec2[].class);

        numberOfAccounts = data.getShort("_numberOfAccounts");
        icCashAccounts = typedArray(data.getParcelableArray("_icCashAccounts"), CashAccount[].class);
        icCashCard = data.getParcelable("_icCashCard");

        selectItemIdx = data.getShort("_selectItemIdx");
    }

    /**
     * A Bundle gives back a plain Parcelable[]; this copies it into an array of the given type.
     */
    private static <T> T[] typedArray(Parcelable[] array, Class<T[]> type) {
        // Arrays.copyOf with an array class allocates a new array of that component type and
        // copies the references into it. A null input stays null, matching a null array written by
        // writeToParcel.
        return array == null ? null : Arrays.copyOf(array, array.length, type);
    }

    /**
     * Decodes the encrypted card data block that starts at startIndex in data. Format 1 fills
     * lengths, a key serial, encrypted parts and digests; format 2 fills the encoded PAN and a
     * list of CardDataEncSpec2 records. Any other format returns false. Among the event parser's
     * callers, only the 0x0119, 0x011A and 0x011E case checks the result.
     */
    private boolean parseDataBlock(byte[] data, int startIndex,
                                   int formatSpec) {
        try {

            int index = startIndex;

            if (formatSpec == 1) {
                // A format 1 block begins with 14 one-byte header fields, each masked to 0–255. A
                // 20-byte key serial follows, then the encrypted track 1, 2, 3 and PAN parts, then
                // their digests in the same order. For example, with encrypted lengths 10, 0, 0, 8
                // and no digests, the key serial spans start+14 to start+33, track 1 spans
                // start+34 to start+43, and the PAN spans start+44 to start+51.
                encryptionType = (short)(data[index++] & 0xFF);

                unencryptedTrack1Length = (short)(data[index++] & 0xFF);
                unencryptedTrack2Length = (short)(data[index++] & 0xFF);
                unencryptedTrack3Length = (short)(data[index++] & 0xFF);
                unencryptedPANLength = (short)(data[index++] & 0xFF);
                encryptedTrack1Length = (short)(data[index++] & 0xFF);
                encryptedTrack2Length = (short)(data[index++] & 0xFF);
                encryptedTrack3Length = (short)(data[index++] & 0xFF);
                encryptedPANLength = (short)(data[index++] & 0xFF);

                digestType = (short)(data[index++] & 0xFF);
                track1DigestLength = (short)(data[index++] & 0xFF);
                track2DigestLength = (short)(data[index++] & 0xFF);
                track3DigestLength = (short)(data[index++] & 0xFF);
                panDigestLength = (short)(data[index++] & 0xFF);

                ksnCardData = new byte[20];
                System.arraycopy(data, index, ksnCardData, 0, ksnCardData.length);
                index += ksnCardData.length;

                // A part whose length is zero takes no bytes in the block. index advances only
                // past parts that are present, which keeps every later part aligned.
                if (encryptedTrack1Length > 0) {
                    System.arraycopy(data, index, encryptedTrack1Data, 0, encryptedTrack1Length);
                    index += encryptedTrack1Length;
                }
                if (encryptedTrack2Length > 0) {
                    System.arraycopy(data, index, encryptedTrack2Data, 0, encryptedTrack2Length);
                    index += encryptedTrack2Length;
                }
                if (encryptedTrack3Length > 0) {
                    System.arraycopy(data, index, encryptedTrack3Data, 0, encryptedTrack3Length);
                    index += encryptedTrack3Length;
                }
                if (encryptedPANLength > 0) {
                    System.arraycopy(data, index, encryptedPANData, 0, encryptedPANLength);
                    index += encryptedPANLength;
                }

                if (track1DigestLength > 0) {
                    System.arraycopy(data, index, track1Digest, 0, track1DigestLength);
                    index += track1DigestLength;
                }
                if (track2DigestLength > 0) {
                    System.arraycopy(data, index, track2Digest, 0, track2DigestLength);
                    index += track2DigestLength;
                }
                if (track3DigestLength > 0) {
                    System.arraycopy(data, index, track3Digest, 0, track3DigestLength);
                    index += track3DigestLength;
                }
                if (panDigestLength > 0) {
                    // index is not advanced after the PAN digest because nothing further is read
                    // from the block.
                    System.arraycopy(data, index, panDigest, 0, panDigestLength);
                }
            } else if (formatSpec == 2) {
                // Skip the header preceding the encoded PAN
                index += 41;
                System.arraycopy(data, index, ssgEncodedPanData, 0, 32);
                index += 32;

                byte[] b = new byte[2];
                b[0] = payload[index++];
                b[1] = payload[index++];

                short cardDataDekSpecLength = ByteUtils.toShort(b);
                short numOfTracks = 0;

                // When the spec length is positive, one count byte, masked to 0–255, gives the
                // number of track records. Each record is a 4-byte header that is skipped,
                // followed by 96 bytes handed to parseRecord. Two tracks therefore consume 200
                // bytes after the count byte.
                if (cardDataDekSpecLength > 0) {
                    numOfTracks = (short)(data[index++] & 0xFF);

                    if (numOfTracks > 0) {
                        cardDataEncSpec2List = new CardDataEncSpec2[numOfTracks];

                        // The same 96-byte buffer is refilled for each record before parseRecord
                        // runs on it.
                        b = new byte[96];
                        for (int i = 0; i < numOfTracks; i++) {
                            // Skip the 4 byte block header
                            index += 4;
                            System.arraycopy(data, index, b, 0, b.length);
                            index += b.length;

                            cardDataEncSpec2List[i] = new CardDataEncSpec2();
                            // The first record that fails to parse returns false. Earlier entries
                            // stay filled and later entries stay null.
                            if (!cardDataEncSpec2List[i].parseRecord(b)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Restores the parse-related fields to their defaults. The fixed-size buffers are zeroed in
     * place so they keep the sizes that the parsing code copies into. commandCode, eventCode,
     * eventData, nfcType, batteryStatus and selectItemIdx are not touched. encryptionSpec ends at
     * 0 even though its initializer is 1, and digestType ends at 1.
     */
    private void reset() {
        errorCode = 0;
        pinblockData = null;
        ksnPINBlock = null;
        barcodeData = null;

        unencryptedTrack1Length = 0;
        unencryptedTrack2Length = 0;
        unencryptedTrack3Length = 0;
        unencryptedPANLength = 0;

        deviceSerialNumber = null;

        encryptionSpec = 0;
        encryptedDataSize = 0;
        ksnCardData = null;

        encryptedTrack1Length = 0;
        encryptedTrack2Length = 0;
        encryptedTrack3Length = 0;
        encryptedPANLength = 0;

        encryptionType = 0;

        digestType = 1;
        track1DigestLength = 0;
        track2DigestLength = 0;
        track3DigestLength = 0;
        panDigestLength = 0;

        valueEntered = null;

        isAutoAppSelection = false;
        numberOfAIDs = 0;
        emvApps = null;
        tagList = null;
        emvResultCode = 0;
        emvFallbackType = -1;
        posEntryMode = 144;

        keyPressed = 0x00;

        Arrays.fill(track1Data, (byte) 0x00);
        Arrays.fill(track2Data, (byte) 0x00);
        Arrays.fill(track3Data, (byte) 0x00);
        Arrays.fill(maskedTrack1Data, (byte) 0x00);
        Arrays.fill(maskedTrack2Data, (byte) 0x00);
        Arrays.fill(maskedTrack3Data, (byte) 0x00);
        Arrays.fill(encryptedTrack1Data, (byte) 0x00);
        Arrays.fill(encryptedTrack2Data, (byte) 0x00);
        Arrays.fill(encryptedTrack3Data, (byte) 0x00);
        Arrays.fill(encryptedPANData, (byte) 0x00);

        Arrays.fill(track1Digest, (byte) 0x00);
        Arrays.fill(track2Digest, (byte) 0x00);
        Arrays.fill(track3Digest, (byte) 0x00);
        Arrays.fill(panDigest, (byte) 0x00);

        paypassUIRequestDataLength = 0;
        Arrays.fill(paypassUIRequestData, (byte) 0x00);
        paypassOutcomeDataLength = 0;
        Arrays.fill(paypassOutcomeData, (byte) 0x00);
        paypassDataRecordLength = 0;
        paypassDataRecord = null;
        paypassDiscretionaryDataLength = 0;
        paypassDiscretionaryData = null;

        paywaveTransactionResult = 0;

        Arrays.fill(ssgEncodedPanData, (byte) 0x00);
        cardDataEncSpec2List = null;

        numberOfAccounts = 0;
        icCashAccounts = null;
        icCashCard = null;
    }

    // Parses the event payload according to the event code
    boolean parseEventData() {
        int index = 0;
        // This two-byte buffer is shared by every case that reads a 16-bit field. Each value is
        // converted before the buffer is reused.
        byte[] rawValue = new byte[2];

        try {
            switch (eventCode) {

                case 0x0125:
                    if (payload.length < 1) {
                        return false;
                    }
                    keyPressed = (char) payload[index++];
                    break;
                case 0x0126:
                    if (payload.length < 1) {
                        return false;
                    }
                    // Without a 0xFF mask, a byte of 0xC8 is stored as -56.
                    batteryStatus = (short) payload[index++];
                    break;
                case 0x0106:
                    // A payload shorter than two bytes skips the read, leaves errorCode at 0 and
                    // still returns true.
                    if (payload.length >= 2) {
                        try {
                            System.arraycopy(payload, index, rawValue, 0, 2);
                        } catch (Exception e) {
                            return false;
                        }
                        errorCode = ByteUtils.toShort(rawValue);
                    }
                    break;
                case 0x0107:
                    // The minimum of 17 bytes covers the 16-byte PIN block plus the key serial
                    // length byte. That length byte is signed, so a value of 0x80 or more leaves
                    // ksnPINBlock null. A length longer than the remaining bytes throws, and the
                    // outer catch returns false with pinblockData already set.
                    if (payload.length < 17) {
                        return false;
                    }

                    pinblockData = new byte[16];
                    try {
                        System.arraycopy(payload, index, pinblockData, 0, pinblockData.length);
                    } catch (Exception e) {
                        return false;
                    }
                    index += pinblockData.length;

                    short pinKsnLength = payload[index++];

                    if (pinKsnLength > 0) {
                        ksnPINBlock = new byte[pinKsnLength];
                        System.arraycopy(payload, index, ksnPINBlock, 0, ksnPINBlock.length);
                    }
                    break;
                case 0x0103:
                    // This layout uses fixed offsets. Three length bytes sit at offsets 0–2, and
                    // the tracks start at offsets 3, 83 and 131. The limits 79, 40 and 107 keep
                    // each track inside its slot: 3+79 = 82, 83+40 = 123 and 131+107 = 238 all
                    // stay below the next start. A length byte of 0x80 or more reads as negative,
                    // passes the limit check and copies nothing.
                    if (payload.length < 243) {
                        return false;
                    }

                    int track1Length = payload[index++];
                    int track2Length = payload[index++];
                    int track3Length = payload[index++];

                    if ((track1Length <= 79) && (track2Length <= 40) && (track3Length <= 107)) {
                        if (track1Length > 0) {
                            try {
                                System.arraycopy(payload, 3, track1Data, 0, track1Length);
                            } catch (Exception e) {
                                return false;
                            }
                        }
                        if (track2Length > 0) {
                            try {
                                System.arraycopy(payload, 83, track2Data, 0, track2Length);
                            } catch (Exception e) {
                                return false;
                            }
                        }
                        if (track3Length > 0) {
                            try {
                                System.arraycopy(payload, 131, track3Data, 0, track3Length);
                            } catch (Exception e) {
                                return false;
                            }
                        }
                        try {
                            // posEntryMode at offset 243 is read only when the payload is at least
                            // 246 bytes long. A 244-byte payload therefore keeps the default of
                            // 144.
                            if (payload.length - 2 > 243) {
                                posEntryMode = (short) (payload[243] & 0xFF);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        return false;
                    }

                    break;
                case 0x010B:
                    if (payload.length < 4) {
                        return false;
                    }

                    // Bytes 0 and 1 are not read. The barcode length comes from bytes 2–3, and the
                    // barcode data starts at offset 4.
                    rawValue[0] = payload[index + 2];
                    rawValue[1] = payload[index + 3];
                    int barcodeDataLength = ByteUtils.toInt(rawValue);

                    // A length that does not fit leaves barcodeData null but still returns true.
                    // With a 10-byte payload, a length of 6 copies offsets 4 to 9, while a length
                    // of 7 copies nothing.
                    if (barcodeDataLength > 0 && barcodeDataLength <= payload.length - 4) {
                        barcodeData = new byte[barcodeDataLength];
                        System.arraycopy(payload, 4, barcodeData, 0, barcodeDataLength);
                    }
                    break;
                case 0x011B:
                    if (payload.length < 1) {
                        return false;
                    }
                    // The length is masked to 0–255, but the buffer holds 128 bytes, so anything
                    // larger is rejected before the copy. The rejected length stays stored in the
                    // field.
                    paypassUIRequestDataLength = (short) (payload[index++] & 0xFF);
                    if (paypassUIRequestDataLength > 128) {
                        // Paypass UI Request Data length cannot be more than 128.
                        return false;
                    } else if (paypassUIRequestDataLength > 0) {
                        System.arraycopy(payload, index, paypassUIRequestData, 0, paypassUIRequestDataLength);
                    }
                    break;
                case 0x011C:
                    // The layout is a one-byte outcome length and the outcome data, then a
                    // two-byte length and the data record, then a two-byte length and the
                    // discretionary data. An encryption spec byte and a two-byte encrypted size
                    // close it. With every variable part empty, that is 1+2+2+1+2 = 8 bytes, which
                    // is the minimum checked here.
                    if (payload.length < 8) {
                        return false;
                    }
                    paypassOutcomeDataLength = (short) (payload[index++] & 0xFF);
                    if (paypassOutcomeDataLength > 128) {
                        // Paypass Outcome Data length cannot be more than 128.
                        return false;
                    } else if (paypassOutcomeDataLength > 0) {
                        System.arraycopy(payload, index, paypassOutcomeData, 0, paypassOutcomeDataLength);
                        index += paypassOutcomeDataLength;
                    }

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    // The assignment inside the condition stores the record length even when it is
                    // zero or negative. A TagList is built only for a positive length.
                    if ((paypassDataRecordLength = ByteUtils.toShort(rawValue)) > 0) {
                        byte[] paypassRecord = new byte[paypassDataRecordLength];
                        System.arraycopy(payload, index, paypassRecord, 0, paypassDataRecordLength);
                        index += paypassDataRecordLength;

                        paypassDataRecord = new TagList(paypassRecord, paypassDataRecordLength);
                    }

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    if ((paypassDiscretionaryDataLength = ByteUtils.toShort(rawValue)) > 0) {
                        byte[] paypassDiscretionary = new byte[paypassDiscretionaryDataLength];
                        System.arraycopy(payload, index, paypassDiscretionary, 0, paypassDiscretionaryDataLength);
                        index += paypassDiscretionaryDataLength;

                        paypassDiscretionaryData = new TagList(paypassDiscretionary, paypassDiscretionaryDataLength);
                    }

                    // Parsing Encryption spec here
                    encryptionSpec = (short) (payload[index++] & 0xFF);

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];

                    encryptedDataSize = ByteUtils.toInt(rawValue);
                    if (encryptedDataSize > 0) {
                        // Here the block's return value is ignored, so a malformed encrypted block
                        // still lets this case return true.
                        parseDataBlock(payload, index, encryptionSpec);
                    }
                    break;
                case 0x011D:
                    // The layout is a one-byte result, a two-byte tag list length and the list,
                    // then the encryption spec byte and the two-byte size. The minimum of 6 is
                    // 1+2+1+2 with an empty list.
                    if (payload.length < 6) {
                        return false;
                    }
                    paywaveTransactionResult = (short) payload[index++];

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    short paywaveTagListLength = ByteUtils.toShort(rawValue);

                    if (paywaveTagListLength > 0) {
                        byte[] paywaveResult = new byte[paywaveTagListLength];
                        System.arraycopy(payload, index, paywaveResult, 0, paywaveTagListLength);
                        index += paywaveTagListLength;

                        tagList = new TagList(paywaveResult, paywaveTagListLength);
                    }

                    // Parsing Encryption spec here
                    encryptionSpec = (short) (payload[index++] & 0xFF);

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    encryptedDataSize = ByteUtils.toInt(rawValue);

                    if (encryptedDataSize > 0) {
                        parseDataBlock(payload, index, encryptionSpec);
                    }
                    break;
                case 0x0115:
                    if (payload.length < 2) {
                        return false;
                    }
                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    emvResultCode = ByteUtils.toShort(rawValue);
                    break;
                // These codes, like the mapped 0x0201–0x0302 codes and 0x0108, 0x011F and 0x0122,
                // carry no fields to decode and return true.
                case 0x0101:
                case 0x0102:
                    break;
                case 0x0104:
                    // Byte 0 is the auto-selection flag, true only when it equals 0x01. Byte 1 is
                    // a signed application count. Each application then gives an index byte, a
                    // priority byte, a label length byte and the label. For example, two
                    // applications with 3-byte and empty labels need 2 + 6 + 3 = 11 bytes.
                    if (payload.length < 2) {
                        return false;
                    }

                    isAutoAppSelection = (payload[index++] == 0x01);
                    numberOfAIDs = (short) payload[index++];

                    if (numberOfAIDs > 0) {
                        emvApps = new EmvApp[numberOfAIDs];

                        // A payload that ends partway through an application throws. The outer
                        // catch then returns false with emvApps partly filled.
                        for (int i = 0; i < numberOfAIDs; i++) {
                            emvApps[i] = new EmvApp();

                            emvApps[i].setIndex((short) payload[index++]);
                            emvApps[i].setPriority((short) payload[index++]);
                            short labelLength = (short) payload[index++];

                            if (labelLength > 0) {
                                byte[] label = new byte[labelLength];
                                System.arraycopy(payload, index, label, 0, label.length);
                                index += label.length;

                                emvApps[i].setName(label);
                            }
                        }
                    }
                    break;
                case 0x0201:
                case 0x0202:
                case 0x0301:
                case 0x0302:
                    break;
                case 0x0123:
                    if (payload.length < 1) {
                        return false;
                    }
                    emvFallbackType = (short) payload[index++];
                    break;
                case 0x0108:
                case 0x011F:
                case 0x0122:
                    break;
                case 0x010D:
                    if (payload.length < 1) {
                        return false;
                    }
                    selectItemIdx = (short) payload[index++];
                    break;
                case 0x010C:
                    // Byte 0 gives the NFC type and byte 1 the UID length. The UID starts at
                    // offset 2 and may be at most 12 bytes, so it fits before offset 14. The ATS
                    // length is always read from offsets 14–15, whatever the UID length, and the
                    // ATS bytes start at offset 16.
                    if (payload.length < 16) {
                        return false;
                    }
                    nfcType = (short) payload[index++];
                    short uidLength = payload[index++];
                    if (uidLength > 0 && uidLength <= 12) {
                        byte[] uidData = new byte[uidLength];
                        System.arraycopy(payload, index, uidData, 0, uidLength);
                        // uid is converted before the reverse, which works on uidData in place.
                        // For UID bytes 01 02 03 04, uid is built from that order and reversedUid
                        // from 04 03 02 01. uid, reversedUid, atsBytes and ats are inherited
                        // fields.
                        uid = ByteUtils.toHexString(uidData);

                        ByteUtils.reverse(uidData);
                        reversedUid = ByteUtils.toHexString(uidData);
                    }

                    rawValue[0] = payload[14];
                    rawValue[1] = payload[15];
                    int atsDataLength = ByteUtils.toInt(rawValue);

                    if (atsDataLength > 0 && atsDataLength <= payload.length - 16) {
                        atsBytes = new byte[atsDataLength];
                        System.arraycopy(payload, 16, atsBytes, 0, atsDataLength);
                        ats = ByteUtils.toHexString(atsBytes);
                    }

                    break;
                case 0x010E:
                    if (payload.length < 1) {
                        return false;
                    }

                    // Masking keeps the length in 0–255, so only the test for zero decides whether
                    // anything is copied. A length longer than the remaining payload throws and
                    // returns false.
                    int pinLength = payload[index++] & 0xFF;

                    if (pinLength > 0 && pinLength <= 255) {
                        valueEntered = new byte[pinLength];
                        System.arraycopy(payload, index, valueEntered, 0, valueEntered.length);
                    }

                    break;
                case 0x0114:
                    if (payload.length < 22) {
                        return false;
                    }

                    // A 16-byte PIN block is followed by a signed key serial length byte and the
                    // key serial, then a two-byte decision length and its tag list. Each variable
                    // part is skipped when its length is zero or negative.
                    pinblockData = new byte[16];
                    System.arraycopy(payload, index, pinblockData, 0, pinblockData.length);
                    index += pinblockData.length;

                    short rawKsnLength = payload[index++];

                    if (rawKsnLength > 0) {
                        ksnPINBlock = new byte[rawKsnLength];
                        System.arraycopy(payload, index, ksnPINBlock, 0, ksnPINBlock.length);
                        index += ksnPINBlock.length;
                    }

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    short paypassDecisionLength = ByteUtils.toShort(rawValue);

                    if (paypassDecisionLength > 0) {
                        byte[] paypassDecisionData = new byte[paypassDecisionLength];

                        System.arraycopy(payload, index, paypassDecisionData, 0, paypassDecisionData.length);
                        index += paypassDecisionData.length;

                        tagList = new TagList(paypassDecisionData, paypassDecisionLength);
                    }

                    // The encryption section is parsed only when at least three bytes remain,
                    // enough for the spec byte and the two-byte size. The spec byte here is not
                    // masked, so a byte of 0x81 becomes -127 and parseDataBlock returns false.
                    if (payload.length - 2 > index) {
                        encryptionSpec = (short) payload[index++];

                        rawValue[0] = payload[index++];
                        rawValue[1] = payload[index++];
                        encryptedDataSize = ByteUtils.toInt(rawValue);

                        if (encryptedDataSize > 0) {
                            parseDataBlock(payload, index, encryptionSpec);
                        }
                    }
                    break;
                case 0x0116:
                    // The 20-byte serial is at offset 0, and the 56 skipped bytes bring index to
                    // offset 76. posEntryMode is at 76, the encryption spec at 77 and the
                    // encrypted size at 78–79. That is why at least 80 bytes are required before
                    // any encrypted block at offset 80.
                    if (payload.length < 80) {
                        return false;
                    }

                    deviceSerialNumber = new byte[20];
                    System.arraycopy(payload, index, deviceSerialNumber, 0, deviceSerialNumber.length);
                    index += deviceSerialNumber.length;

                    // Skip to the POS entry mode at offset 76
                    index += 56;
                    posEntryMode = (short) (payload[index++] & 0xFF);
                    encryptionSpec = (short) (payload[index++] & 0xFF);

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    encryptedDataSize = ByteUtils.toInt(rawValue);

                    if (encryptedDataSize > 0) {
                        parseDataBlock(payload, index, encryptionSpec);
                    }
                    break;
                case 0x0119:
                case 0x011A:
                case 0x011E:
                    // The layout is a two-byte tag list length and the list, then the spec byte
                    // and the two-byte encrypted size. The minimum of 5 is 2+1+2 with an empty
                    // list. This is the only case where a failed parseDataBlock makes the whole
                    // parse return false.
                    if (payload.length < 5) {
                        return false;
                    }

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    short primaryDataLength = ByteUtils.toShort(rawValue);

                    if (primaryDataLength > 0) {
                        byte[] primaryData = new byte[primaryDataLength];
                        System.arraycopy(payload, index, primaryData, 0, primaryData.length);
                        index += primaryData.length;

                        tagList = new TagList(primaryData, primaryDataLength);
                    }

                    encryptionSpec = (short) (payload[index++] & 0xFF);

                    rawValue[0] = payload[index++];
                    rawValue[1] = payload[index++];
                    encryptedDataSize = ByteUtils.toInt(rawValue);

                    if (encryptedDataSize > 0) {
                        if (!parseDataBlock(payload, index, encryptionSpec)) {
                            return false;
                        }
                    }
                    break;
                case 0x0128:
                    // Byte 0 is the signed account count. Each account is an account number byte,
                    // a signed log length byte and the log bytes. The minimum of 3 covers the
                    // count byte plus one account's two header bytes.
                    if (payload.length < 3) {
                        return false;
                    }
                    numberOfAccounts = (short) payload[index++];

                    if (numberOfAccounts > 0) {
                        icCashAccounts = new CashAccount[numberOfAccounts];

                        for (int i = 0; i < numberOfAccounts; i++) {
                            short icCashAccountNumber = (short) payload[index++];

                            byte[] rawAccountTransLog = null;
                            short accountTransLength = (short) payload[index++];

                            if (accountTransLength > 0) {
                                rawAccountTransLog = new byte[accountTransLength];
                                System.arraycopy(payload, index, rawAccountTransLog, 0, rawAccountTransLog.length);
                                index += rawAccountTransLog.length;
                            }

                            // When the log length is zero or negative, the account is built with a
                            // null log.
                            icCashAccounts[i] = new CashAccount(icCashAccountNumber, rawAccountTransLog);
                        }
                    }
                    break;
                case 0x0127:
                    // This case has no length check. It reads five fixed sections from offset 0,
                    // totalling 3+30+16+2+132 = 183 bytes. A shorter payload throws, the outer
                    // catch returns false, and icCashCard stays null.
                    byte[] icAppData = new byte[3];
                    byte[] icCashAccount = new byte[30];
                    byte[] appDataSet1 = new byte[16];
                    byte[] appDataSet2 = new byte[2];
                    byte[] appDataSet3 = new byte[132];

                    System.arraycopy(payload, 0, icAppData, 0, icAppData.length);
                    index += icAppData.length;
                    System.arraycopy(payload, index, icCashAccount, 0, icCashAccount.length);
                    index += icCashAccount.length;
                    System.arraycopy(payload, index, appDataSet1, 0, appDataSet1.length);
                    index += appDataSet1.length;
                    System.arraycopy(payload, index, appDataSet2, 0, appDataSet2.length);
                    index += appDataSet2.length;
                    System.arraycopy(payload, index, appDataSet3, 0, appDataSet3.length);
                    icCashCard = new CashCard(icAppData, icCashAccount, appDataSet1, appDataSet2, appDataSet3);
                    break;
                default:
                    // An unrecognised event code returns false without reading the payload.
                    return false;
            }
        } catch (Exception e) {
            // Any exception from a case lands here and becomes false, including reads past the
            // payload's end and a null payload. Fields assigned before the failure keep their
            // values.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first so that the parcel constructor can call super(in) before
        // readFromParcel. Every key written below must match the key read in readFromParcel.
        super.writeToParcel(dest, flags);

        Bundle data = new Bundle();

        data.putShort("_commandCode", commandCode);
        data.putShort("_eventCode", eventCode);
        data.putByteArray("_eventData", eventData);

        data.putByteArray("_barcodeData", barcodeData);

        data.putShort("_nfcType", nfcType);

        data.putByteArray("_track1Data", track1Data);
        data.putByteArray("_track2Data", track2Data);
        data.putByteArray("_track3Data", track3Data);

        data.putByteArray("_pinblockData", pinblockData);
        data.putByteArray("_ksnPINBlock", ksnPINBlock);

        data.putShort("_errorCode", errorCode);

        data.putByteArray("_deviceSerialNumber", deviceSerialNumber);

        data.putShort("_encryptionSpec", encryptionSpec);
        data.putShort("_encryptionType", encryptionType);
        data.putInt("_encryptedDataSize", encryptedDataSize);

        data.putByteArray("_ksnCardData", ksnCardData);

        data.putShort("_unencryptedTrack1Length", unencryptedTrack1Length);
        data.putShort("_unencryptedTrack2Length", unencryptedTrack2Length);
        data.putShort("_unencryptedTrack3Length", unencryptedTrack3Length);
        data.putShort("_unencryptedPANLength", unencryptedPANLength);

        data.putByteArray("_maskedTrack1Data", maskedTrack1Data);
        data.putByteArray("_maskedTrack2Data", maskedTrack2Data);
        data.putByteArray("_maskedTrack3Data", maskedTrack3Data);

        data.putShort("_encryptedTrack1Length", encryptedTrack1Length);
        data.putShort("_encryptedTrack2Length", encryptedTrack2Length);
        data.putShort("_encryptedTrack3Length", encryptedTrack3Length);
        data.putShort("_encryptedPANLength", encryptedPANLength);

        data.putByteArray("_encryptedTrack1Data", encryptedTrack1Data);
        data.putByteArray("_encryptedTrack2Data", encryptedTrack2Data);
        data.putByteArray("_encryptedTrack3Data", encryptedTrack3Data);
        data.putByteArray("_encryptedPANData", encryptedPANData);

        data.putShort("_digestType", digestType);
        data.putShort("_track1DigestLength", track1DigestLength);
        data.putShort("_track2DigestLength", track2DigestLength);
        data.putShort("_track3DigestLength", track3DigestLength);
        data.putShort("_panDigestLength", panDigestLength);

        data.putByteArray("_track1Digest", track1Digest);
        data.putByteArray("_track2Digest", track2Digest);
        data.putByteArray("_track3Digest", track3Digest);
        data.putByteArray("_panDigest", panDigest);

        data.putShort("_posEntryMode", posEntryMode);
        data.putByteArray("_valueEntered", valueEntered);

        data.putBoolean("_isAutoAppSelection", isAutoAppSelection);

        data.putShort("_numberOfAIDs", numberOfAIDs);
        data.putParcelableArray("_emvApps", emvApps);

        data.putParcelable("_tagList", tagList);
        data.putShort("_emvResultCode", emvResultCode);
        data.putShort("_emvFallbackType", emvFallbackType);

        data.putChar("_keyPressed", keyPressed);
        data.putShort("_batteryStatus", batteryStatus);

        data.putShort("_paypassUIRequestDataLength", paypassUIRequestDataLength);
        data.putByteArray("_paypassUIRequestData", paypassUIRequestData);
        data.putShort("_paypassOutcomeDataLength", paypassOutcomeDataLength);
        data.putByteArray("_paypassOutcomeData", paypassOutcomeData);
        data.putShort("_paypassDataRecordLength", paypassDataRecordLength);
        data.putParcelable("_paypassDataRecord", paypassDataRecord);
        data.putShort("_paypassDiscretionaryDataLength", paypassDiscretionaryDataLength);
        data.putParcelable("_paypassDiscretionaryData", paypassDiscretionaryData);

        data.putShort("_paywaveTransactionResult", paywaveTransactionResult);

        data.putByteArray("_SSG_encodedPanData", ssgEncodedPanData);
        data.putParcelableArray("_cardDataEncSpec2List", cardDataEncSpec2List);

        data.putShort("_numberOfAccounts", numberOfAccounts);
        data.putParcelableArray("_icCashAccounts", icCashAccounts);
        data.putParcelable("_icCashCard", icCashCard);

        data.putShort("_selectItemIdx", selectItemIdx);

        dest.writeBundle(data);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. createFromParcel goes
     * through the parcel constructor, which reads the superclass part and then this class's
     * Bundle.
     */
    public static final Parcelable.Creator<ReaderResponse> CREATOR = new Parcelable.Creator<ReaderResponse>() {

        public ReaderResponse createFromParcel(Parcel source) {
            return new ReaderResponse(source);
        }

        public ReaderResponse[] newArray(int size) {
            // Returns an array of the requested size with every element null, as the Parcelable
            // contract requires for newArray.
            return new ReaderResponse[size];
        }
    };
}
