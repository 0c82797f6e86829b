/*
 * Classifies the connected reader for KdcDeviceInfo.
 */
package app.reader.response;

/**
 * Kind of the connected reader. UNKNOWN means its model could not be read.
 */
public enum DeviceKind {
    UNKNOWN,
    BARCODE,
    POS
}
