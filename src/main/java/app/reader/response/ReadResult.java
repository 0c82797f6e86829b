/*
 * Extends BaseResponse with everything KdcReader decodes from one frame: the lengths, raw and hex
 * data, the CRC, the card type chosen by the type byte's range checks, and the finished output
 * record. The range checks use the static name tables, and getData returns the built record
 * instead of the payload text.
 */
package app.reader.response;

/**
 * One read decoded by KdcReader from a reader frame. The type byte of the frame selects the card
 * type: 0x00-0x3F barcode (index into the symbology names), 0x40 MSR, 0x41 MSR variant, 0x50 GPS
 * and 0x70 onwards NFC (index type - 0x70 into nfcTypes).
 */
public class ReadResult extends BaseResponse {
    static String[] symbologies = {
            "Code 39", "Code 128", "EAN-13", "EAN-8", "UPC-A", "UPC-E", "Codabar", "Interleaved 2 of 5",
            "Code 93", "Code 11", "MSI", "Plessey", "Industrial 2 of 5", "Matrix 2 of 5", "IATA 2 of 5", "Code 32",
            "Trioptic Code 39", "Full ASCII Code 39", "GS1-128", "ISBT 128", "GS1 DataBar", "GS1 DataBar Limited",
            "GS1 DataBar Expanded", "ISBN", "ISSN", "EAN-13 Add-on 2", "EAN-13 Add-on 5", "UPC-A Add-on 2",
            "UPC-A Add-on 5", "UPC-E1", "Telepen", "Code 16K", "Code 49", "Codablock F", "PDF417", "MicroPDF417",
            "QR Code", "Micro QR", "Data Matrix", "Aztec", "MaxiCode", "Han Xin", "Grid Matrix", "DotCode",
            "GS1 Composite", "Postnet", "Planet", "Intelligent Mail", "Royal Mail 4-State", "KIX", "Australia Post",
            "Japan Post", "Korea Post", "China Post", "UPU 4-State", "Canada Post", "Coupon", "Sensible Code",
            "Italian Pharmacode", "Pharmacode", "HIBC Code 39", "HIBC Code 128", "NEC 2 of 5", "Straight 2 of 5"
    };
    /**
     * This is the same array as symbologies, so the barcodeModel flag does not change which types
     * count as barcodes.
     */
    static String[] barcodeModelSymbologies = symbologies;
    static String[] nfcTypes = {"ISO14443A", "ISO14443B", "FeliCa", "ISO15693"};

    int frameLength;
    int dataLength;
    byte[] rawData;
    String text;
    String crc;
    CardType cardType;
    String symbology;
    String nfcType;
    boolean msrVariant;
    String hexData;
    String reversedHex;
    byte[] extraData;
    String extraHex;
    String gpsText;
    /**
     * The record built by KdcReader: [deviceId;][symbology;]data[;gps][;crc] and the line ending.
     */
    String output;

    public ReadResult() {
        super();
    }

    boolean isBarcodeType(boolean barcodeModel, int type) {
        // The 64 names cover types 0x00-0x3F; for example, 0x24 is index 36, "QR Code".
        return type >= 0 && type < (barcodeModel ? barcodeModelSymbologies : symbologies).length;
    }

    boolean isNfcType(int type) {
        // The four names cover 0x70-0x73; for example, 0x71 is index 1, "ISO14443B".
        return type >= 0x70 && type < 0x70 + nfcTypes.length;
    }

    boolean isMsrType(int type) {
        return type == 0x40;
    }

    boolean isMsrVariantType(int type) {
        return type == 0x41;
    }

    boolean isGpsType(boolean barcodeModel, int type) {
        return type == 0x50;
    }

    String getWedgeString() {
        // Returns the hex form of the data, not the text.
        return hexData;
    }

    String getExtraHex() {
        return extraHex;
    }

    String getDataString() {
        return text;
    }

    /**
     * The output record, e.g. "deviceId;symbology;data;crc\r\n".
     */
    @Override
    public String getData() {
        // null until KdcReader builds the record; the payload text from BaseResponse.getData is
        // not used here.
        return output;
    }
}
