/*
 * Callback through which a barcode read arrives as a BaseResponse.
 */
package app.reader.response;

/**
 * Receives each barcode read, on a reader thread.
 */
public interface BarcodeListener {
    void onBarcode(BaseResponse response);
}
