/*
 * Tags a reader result by the kind of data it carries.
 */
package app.reader.response;

/**
 * What a read result holds.
 */
public enum CardType {
    BARCODE,
    NFC,
    MSR,
    GPS,
    UNKNOWN
}
